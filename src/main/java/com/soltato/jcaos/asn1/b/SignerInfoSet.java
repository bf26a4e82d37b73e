/*
 * Holds the signer records of a SET, filled from a decoded set or by addSignerInfo, and encodes
 * them as a DER set. getSignerInfo parses each stored element through SignerInfo2.getInstance, so
 * decoded raw sequences and added SignerInfo2 objects both come back as SignerInfo2.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.resources.Resource;

/*
SignerInfos ::= SET OF SignerInfo
*/
public class SignerInfoSet extends ASN1Encodable {

    ASN1EncodableVector signerInfos = new ASN1EncodableVector();

    public SignerInfoSet() {
    }

    public SignerInfoSet(EncodableSet sis) {
        for (int i = 0; i != sis.size(); i++) {
            signerInfos.add(sis.getObjectAt(i));
        }
    }

    public static SignerInfoSet getInstance(ASN1TaggedObject obj, boolean isExplicit) {
        return getInstance(EncodableSet.getInstance(obj, isExplicit));
    }

    public static SignerInfoSet getInstance(Object obj) {
        if (obj instanceof SignerInfoSet) {
            return (SignerInfoSet) obj;
        } else if (obj instanceof EncodableSet) {
            return new SignerInfoSet((EncodableSet) obj);
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }

    public DERObject toASN1Object() {
        return new DERSet(signerInfos);
    }

    public int size() {
        return signerInfos.size();
    }

    /**
     * A raw stored sequence is parsed again on every call and returns a new object each time, so
     * setUnsignedAttributes on the result does not change the stored element.
     */
    public SignerInfo2 getSignerInfo(int index) {
        return SignerInfo2.getInstance(signerInfos.get(index));
    }
    
    public void addSignerInfo(SignerInfo2 signerInfo) {
        signerInfos.add(signerInfo);
    }

}
