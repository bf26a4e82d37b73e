/*
 * Pairs an algorithm identifier with a digest value and converts the pair to and from a
 * two-element DER sequence. Values are built either directly from an identifier and raw digest
 * bytes or by parsing through getInstance. toASN1Object writes them back in the order algorithm,
 * digest.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;

/**
 * DigestInfo ::= SEQUENCE
 * {
 * 	algorithm			AlgorithmIdentifier,
 *  digest				OCTET STRING
 * }
 */

public class DigestInfo
extends ASN1Encodable {
    AlgorithmIdentifier algorithm;
    ASN1OctetString digest;

    /**
     * The raw bytes are wrapped in a DEROctetString here, so getDigest returns the wrapped form,
     * not the array.
     */
    public DigestInfo(AlgorithmIdentifier algorithmId, byte[] digestBytes) {
        algorithm = algorithmId;
        digest = new DEROctetString(digestBytes);
    }

    public DigestInfo(ASN1Sequence seq) {
        // Exactly two elements are accepted because both fields are mandatory and neither is
        // tagged, so position alone identifies each one.
        if (seq.size() != 2) {
            throw new IllegalArgumentException("The sequence size is not 2.");
        }

        algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        digest = DEROctetString.getInstance(seq.getObjectAt(1));
    }

    /**
     * Returns an existing DigestInfo unchanged, parses an ASN1Sequence, and throws
     * IllegalArgumentException for anything else, including null.
     */
    public static DigestInfo getInstance(Object o) {
        if (o instanceof DigestInfo) {
            return (DigestInfo)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new DigestInfo((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static DigestInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public AlgorithmIdentifier getAlgorithm() {
        return algorithm;
    }

    public ASN1OctetString getDigest() {
        return digest;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(algorithm);
        v.add(digest);

        return new DERSequence(v);
    }

}
