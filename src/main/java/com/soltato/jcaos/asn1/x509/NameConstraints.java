package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/**
 * Models NameConstraints: permitted subtrees under implicit tag 0 and excluded subtrees under
 * implicit tag 1, each optional.
 */
public class NameConstraints extends ASN1Encodable {
    /**
     * The name range to be permitted
     */
    GeneralSubtrees permittedSubtrees;

    /**
     * The name range to be excluded
     */
    GeneralSubtrees excludedSubtrees;

    /**
     * Constructor from given parameters
     *
     * @param permittedSubtrees the permittedSubtrees
     * @param excludedSubtrees  the excludedSubtrees
     */
    public NameConstraints(
            GeneralSubtrees permittedSubtrees,
            GeneralSubtrees excludedSubtrees) {
        this.permittedSubtrees = permittedSubtrees;
        this.excludedSubtrees = excludedSubtrees;
    }

    /**
     * Constructor from given parameters
     *
     * @param seq the ASN.1 sequence
     */
    public NameConstraints(ASN1Sequence seq) {
        int i = 0;
        int left = seq.size();

        // An empty sequence is rejected, so at least one of the two subtree lists must be present.
        // More than two elements is also rejected.
        if (left < 1 || left > 2) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat("NameConstraints"));
        }
        // Tag 0 must come before tag 1. Elements that are out of order or unknown stay unread and
        // trigger the check below.
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 0) {
            this.permittedSubtrees =
                    GeneralSubtrees.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 1) {
            this.excludedSubtrees =
                    GeneralSubtrees.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        // Leftover elements, such as a duplicate tag 0 or an unknown tag, make the whole sequence
        // invalid.
        if (left != 0) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat("NameConstraints"));
        }
    }

    /**
     * Get a ASN.1 encodable object from the object
     *
     * @param o an object
     * @return the ASN.1 encodable object
     */
    public static NameConstraints getInstance(Object o) {
        if (o instanceof NameConstraints) {
            return (NameConstraints) o;
        } else if (o instanceof ASN1Sequence) {
            return new NameConstraints((ASN1Sequence) o);
        }
        throw new IllegalArgumentException(
                Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * Get a ASN.1 encodable object from the object.
     *
     * @param obj        an object
     * @param isExplicit is explicitly tagged
     * @return the ASN.1 encodable object
     */
    public static NameConstraints getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    /**
     * Get the permitted subtrees
     *
     * @return the permitted subtrees
     */
    public GeneralSubtrees getPermittedSubtrees() {
        return permittedSubtrees;
    }

    /**
     * Get the excluded subtrees
     *
     * @return the excluded subtrees
     */
    public GeneralSubtrees getExcludedSubtrees() {
        return excludedSubtrees;
    }

    /**
     * {@inheritDoc}
     */
    public DERObject toASN1Object() {
        // Fields that are null are omitted. When both are null the result is an empty SEQUENCE,
        // which the parsing constructor would reject.
        DEREncodableVector vec = new ASN1EncodableVector();
        if (permittedSubtrees != null) {
            vec.add(new DERTaggedObject(false, 0, permittedSubtrees));
        }
        if (excludedSubtrees != null) {
            vec.add(new DERTaggedObject(false, 1, excludedSubtrees));
        }
        return new DERSequence(vec);
    }
}
