/*
 * Models a CHOICE between GeneralNames and NameRelativeToIssuer, held in one field. getInstance
 * picks the alternative from the context tag (0 or 1) of an ASN1TaggedObject, and toASN1Object
 * reverses this by choosing the tag from the held value's class.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/***
 * DistributionPointName ASN.1 구현
 * <pre>
 * DistributionPointName ::= CHOICE {
 *   fullName [0] GeneralNames,
 *   nameRelativeToCRLIssuer [1] RelativeDistinguishedName
 * }
 * </pre>
 * @see GeneralNames
 * @see NameRelativeToIssuer
 */
public class DistributionPointName extends ASN1Encodable implements ASN1Choice {
    /**
     * Holds either alternative; any value that is not a GeneralNames is encoded under tag 1.
     */
    DEREncodable pointName;

    public DistributionPointName(GeneralNames pointName) {
        this.pointName = pointName;
    }
    
    public DistributionPointName(NameRelativeToIssuer pointName) {
        this.pointName = pointName;
    }

    public static DistributionPointName getInstance(Object point)
    {
        if (point instanceof DistributionPointName)
        {
            return (DistributionPointName)point;
        }
        else if (point instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject to = (ASN1TaggedObject)point;
            
            // Both alternatives are read with implicit tagging (false), so the context tag
            // replaces the inner type's own tag; any other tag number falls through to the
            // exception.
            switch (to.getTagNo()) {
                case 0:
                    return new DistributionPointName(GeneralNames
                            .getInstance(to, false));
                case 1:
                    return new DistributionPointName(NameRelativeToIssuer
                            .getInstance(to, false));
                default:
                    break;
            }
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public static DistributionPointName getInstance(ASN1TaggedObject obj,
            boolean explicit)
    {
        // The explicit flag is ignored; the unwrapped content must itself be a
        // DistributionPointName or a tagged object, or getInstance(Object) throws.
        return getInstance(obj.getObject());
    }

    public DEREncodable getPointName()
    {
        return this.pointName;
    }
    
    public DERObject toASN1Object() {
        return pointName instanceof GeneralNames ? new DERTaggedObject(false, 0, pointName) 
                : new DERTaggedObject(false, 1, pointName);
    }
}
