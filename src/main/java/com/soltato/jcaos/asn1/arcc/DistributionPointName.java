/*
 * Holds one of two alternatives, a CertInfo under context tag [0] or a PolicyInformation under tag
 * [1], and maps between that choice and its tagged DER form. getInstance picks the alternative
 * from the tag number. The two getters return the stored value only when it has the matching type.
 * toASN1Object works out the tag again from the stored value's type.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;

public class DistributionPointName
extends ASN1Encodable
implements ASN1Choice {
    /**
     * Holds either a CertInfo or a PolicyInformation; the constructors are the only writers.
     */
    DEREncodable value;

    public DistributionPointName(CertInfo certInfo) {
        value = certInfo;
    }

    public DistributionPointName(PolicyInformation policyInformation) {
        value = policyInformation;
    }

    public static DistributionPointName getInstance(Object o) {
        if (o instanceof DistributionPointName) {
            return (DistributionPointName)o;
        }

        // Any input that is not already a DistributionPointName is cast to ASN1TaggedObject, so
        // other types fail with ClassCastException rather than IllegalArgumentException.
        if (((ASN1TaggedObject) o).getTagNo() == 0) {
            return new DistributionPointName(CertInfo.getInstance((ASN1TaggedObject) o, true));
        }
        else if (((ASN1TaggedObject) o).getTagNo() == 1) {
            return new DistributionPointName(PolicyInformation.getInstance((ASN1TaggedObject) o, true));
        }
        else {
            throw new IllegalArgumentException("unknown object in getInstance.");
        }

    }

    /**
     * The explicit flag is not consulted; the tagged object's inner content is passed to
     * getInstance(Object), which then reads that content's own tag.
     */
    public static DistributionPointName getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(obj.getObject());
    }

    public CertInfo getFirstChoice() {
        if (value instanceof CertInfo) {
            return CertInfo.getInstance(value);
        }
        else {
            return null;
        }
    }

    public PolicyInformation getSecondChoice() {
        if (value instanceof PolicyInformation) {
            return PolicyInformation.getInstance(value);
        }
        else {
            return null;
        }
    }

    public DERObject toASN1Object() {

        // Any value that is not a CertInfo is written under tag 1, so the tag follows from which
        // constructor was used.
        if (value instanceof CertInfo) {
            return new DERTaggedObject(0, value);
        }
        else {
            return new DERTaggedObject(1, value);
        }
    }
}
