/*
 * Models a sequence of two optional, explicitly tagged parts, a GeneralNames under [0] and an
 * ExtensionValue under [1], and converts it to and from DER. Parsing consumes the elements
 * strictly in tag order and rejects anything left over. Encoding emits only the non-null fields,
 * in the same order.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.GeneralNames;

/**
 * NomineeInfo ::= SEQUENCE
 * {
 * names		[0] EXPLICIT GeneralNames OPTIONAL,
 * nominee		[1] EXPLICIT ExtensionValue  OPTIONAL 
 * }
 */

public class NomineeInfo
extends ASN1Encodable {
    GeneralNames names;
    ExtensionValue nominee;

    /**
     * Either argument may be null; a null field is omitted when encoding.
     */
    public NomineeInfo(GeneralNames namesValue, ExtensionValue nomineeValue) {
        names = namesValue;
        nominee = nomineeValue;
    }

    public NomineeInfo(ASN1Sequence seq) {

        if (seq.size() < 1 || seq.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size : " + seq.size());
        }

        // size counts the elements not yet consumed, and each matched field decrements it. index
        // advances only on a match, so the next check looks at the same element.
        int index = 0;
        int size = seq.size();
        int tag;

        if (size > 0) {
            // Each element is cast to DERTaggedObject, so an untagged element throws
            // ClassCastException.
            tag = ((DERTaggedObject) seq.getObjectAt(index)).getTagNo();
            if (tag == 0) {
                names = GeneralNames.getInstance(((DERTaggedObject) seq.getObjectAt(index++)), true);
                size--;
            }
        }

        if (size > 0) {
            tag = ((DERTaggedObject) seq.getObjectAt(index)).getTagNo();
            if (tag == 1) {
                nominee = ExtensionValue.getInstance(((DERTaggedObject) seq.getObjectAt(index++)), true);
                size--;
            }
        }
        // Example: a sequence holding [1] then [0] reads nothing at the first check, because tag 1
        // is not 0. It then takes index 0 as the nominee and leaves size at 1, so this check
        // rejects the out-of-order input.
        if (size != 0) {
            throw new IllegalArgumentException("sequence is not NomineeInfo format.");
        }
    }

    public static NomineeInfo getInstance(Object o) {
        if (o instanceof NomineeInfo) {
            return (NomineeInfo)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new NomineeInfo((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static NomineeInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public GeneralNames getNames() {
        return names;
    }

    public ExtensionValue getNominee() {
        return nominee;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        if (names != null) {
            v.add(new DERTaggedObject(0, names));
        }

        if (nominee != null) {
            v.add(new DERTaggedObject(1, nominee));
        }

        return new DERSequence(v);
    }

}
