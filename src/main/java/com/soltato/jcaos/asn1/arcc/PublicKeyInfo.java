/*
 * Pairs an algorithm identifier with public key bits and converts them to and from a two-element
 * DER sequence: the algorithm, then the BIT STRING. Instances come either from an identifier plus
 * raw key bytes or from parsing through getInstance.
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
 * PublicKeyInfo ::= SEQUENCE
 * { algorithm AlgorithmIdentifier,
 * publicKey BIT STRING 
 * }
 */

public class PublicKeyInfo
extends ASN1Encodable {
    AlgorithmIdentifier algorithm;
    DERBitString bits;

    /**
     * keyBytes are wrapped in a DERBitString, so getBits returns the wrapped form rather than the
     * original array.
     */
    public PublicKeyInfo(AlgorithmIdentifier algorithmId, byte[] keyBytes) {
        algorithm = algorithmId;
        bits = new DERBitString(keyBytes);
    }

    public PublicKeyInfo(ASN1Sequence seq) {
        // Both members are mandatory and untagged, so any count other than 2 is rejected before
        // either is read.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("The sequence size is not 2.");
        }

        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        bits = DERBitString.getInstance(seq.getObjectAt(1));
    }

    /**
     * Returns an existing instance unchanged, parses an ASN1Sequence, and throws
     * IllegalArgumentException for other types, null included.
     */
    public static PublicKeyInfo getInstance(Object o) {
        if (o instanceof PublicKeyInfo) {
            return (PublicKeyInfo)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new PublicKeyInfo((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static PublicKeyInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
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
        v.add(bits);

        return new DERSequence(v);
    }
}
