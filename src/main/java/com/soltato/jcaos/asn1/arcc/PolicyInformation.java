/*
 * Pairs a mandatory PKIStatusInfoStructure with an optional GeneralName and converts the pair to
 * and from an untagged DER sequence of one or two elements. The optional part carries no tag, so
 * the sequence length alone decides whether it is present. toASN1Object omits it when it is null.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.cmp.PKIStatusInfoStructure;
import com.soltato.jcaos.asn1.x509.GeneralName;

/**
 * PolicyInformation ::= SEQUENCE
 * {
 * policyId PKIStatusInfoStructure,
 * qualifiers GeneralName OPTIONAL 
 * }
 */

public class PolicyInformation
extends ASN1Encodable {
    PKIStatusInfoStructure policyId;
    GeneralName qualifiers;

    public PolicyInformation(PKIStatusInfoStructure policyIdValue, GeneralName qualifiersValue) {
        policyId = policyIdValue;
        qualifiers = qualifiersValue;
    }

    /**
     * A 1-element sequence fills only policyId, and a 2-element one also parses index 1 as the
     * GeneralName. A sequence of 0 or 3 or more elements throws IllegalArgumentException.
     */
    public PolicyInformation(ASN1Sequence seq) {
        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("bad sequence size : " + seq.size());
        }

        policyId = PKIStatusInfoStructure.getInstance(seq.getObjectAt(0));

        if (seq.size() == 2) {
            qualifiers = GeneralName.getInstance(seq.getObjectAt(1));
        }
    }

    /**
     * Returns an existing instance unchanged, parses a sequence, and throws
     * IllegalArgumentException for other types, null included.
     */
    public static PolicyInformation getInstance(Object o) {
        if (o instanceof PolicyInformation) {
            return (PolicyInformation)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new PolicyInformation((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    /**
     * DistributionPointName reaches this from its tag [1] branch with explicit set to true, which
     * unwraps the tagged content as a sequence before parsing.
     */
    public static PolicyInformation getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public PKIStatusInfoStructure getPolicyId() {
        return policyId;
    }

    public GeneralName getQualifiers() {
        return qualifiers;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(policyId);

        if (qualifiers != null) {
            v.add(qualifiers);
        }

        return new DERSequence(v);
    }
}
