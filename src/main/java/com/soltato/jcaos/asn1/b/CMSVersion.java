/*
 * A CMS version INTEGER whose int constructor rejects values outside 0 to 4.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.resources.Resource;

/*
CMSVersion ::= INTEGER  { v0(0), v1(1), v2(2), v3(3), v4(4) }
*/
public class CMSVersion extends DERInteger {

    public CMSVersion(int value) {
        super(value);
        if(value<0 || value>4)
            throw new IllegalArgumentException(Resource.getErrMsg("err.invalid.version"));
    }
    
    public CMSVersion(DERInteger value) {
        // Takes a decoded integer's value as is; the range check lives only in the int
        // constructor.
        super(value.getValue());
    }
}
