/*
 * Pairs an algorithm identifier with a bit string and converts them to and from a DER sequence;
 * Declaration uses it as its final, mandatory signature element. Parsing requires exactly two
 * elements. Encoding writes the algorithm first and then the bits if present.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;

/**
 * SignedBits ::= SEQUENCE
 * {
 * 	algorithm			AlgorithmIdentifier,
 *  bits				BIT STRING
 * }
 */

public class SignedBits
extends ASN1Encodable {
    AlgorithmIdentifier algorithm;
    DERBitString bits;

    /**
     * bitBytes are wrapped in a DERBitString here, so getBits returns the wrapper rather than the
     * array.
     */
    public SignedBits(AlgorithmIdentifier algorithmId, byte[] bitBytes) {
        algorithm = algorithmId;
        bits = new DERBitString(bitBytes);
    }

    public SignedBits(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException("The sequence size is not 2.");
        }

        // Order matters: index 0 is read as the algorithm and index 1 as the bit string, which
        // matches toASN1Object's output.
        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        bits = DERBitString.getInstance(seq.getObjectAt(1));
    }

    public static SignedBits getInstance(Object o) {
        if (o instanceof SignedBits) {
            return (SignedBits)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new SignedBits((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static SignedBits getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    public DERBitString getBits() {
        return bits;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);

        // A null bits field is left out, which gives a one-element sequence.
        if (bits != null) {
            v.add(bits);
        }

        return new DERSequence(v);
    }

}
