/*
 * Models an ASN.1 record holding a UTF-8 text, an optional explicitly tagged list of strings and a
 * signature block, and converts between it and DER. Callers either build one from Java values or
 * parse one from an ASN1Sequence through getInstance. toASN1Object writes the fields back in the
 * same order and tags the optional list with [0], so the element count alone tells a reader
 * whether the list is there.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.DERUTF8String;

/**
 * Declaration ::= SEQUENCE
 * {
 * text  UTF8STRING,
 * source		[0] EXPLICIT StringSequence,	OPTIONAL
 * signature		SignedBits
 * }
 */

public class Declaration
extends ASN1Encodable {
    DERUTF8String text;
    StringSequence source;
    SignedBits signature;

    /**
     * srcSequence may be null, in which case toASN1Object leaves the [0] element out.
     */
    public Declaration(String textString, StringSequence srcSequence, SignedBits signBits) {
        text = new DERUTF8String(textString);
        source = srcSequence;
        signature = signBits;
    }

    public Declaration(ASN1Sequence seq) {
        if (seq.size() < 2 || seq.size() > 3) {
            throw new IllegalArgumentException("Bad sequence size : " + seq.size());
        }

        int index = 0;
        // remain counts the elements beyond the two mandatory ones. A 3-element sequence gives 1,
        // so index 1 is read as the tagged source and the signature comes from index 2. A
        // 2-element sequence gives 0, so the signature comes from index 1.
        int remain = seq.size() - 2;

        text = DERUTF8String.getInstance(seq.getObjectAt(index++));

        if (remain > 0) {
            // The middle element must be a DERTaggedObject, or the cast throws ClassCastException;
            // its content is unwrapped as an explicit tag.
            source = StringSequence.getInstance(((DERTaggedObject) seq.getObjectAt(index++)), true);
            remain--;
        }

        signature = SignedBits.getInstance(seq.getObjectAt(index));
    }

    public static Declaration getInstance(Object o) {
        if (o instanceof Declaration) {
            return (Declaration)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new Declaration((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static Declaration getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public DERUTF8String getText() {
        return text;
    }

    public StringSequence getSource() {
        return source;
    }

    public SignedBits getSignature() {
        return signature;
    }

    /**
     * Encodes the text, then the source under explicit tag [0] only when it is non-null, then the
     * signature, which is the order the parsing constructor expects.
     */
    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(text);

        if (source != null) {
            v.add(new DERTaggedObject(0, source));
        }

        v.add(signature);

        return new DERSequence(v);
    }
}
