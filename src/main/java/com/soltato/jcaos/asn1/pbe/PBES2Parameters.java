/*
 * Holds the two AlgorithmIdentifiers of a PBES2 parameter block, the key derivation function
 * followed by the encryption scheme, and converts between them and a two-element DER sequence.
 * Objects are built directly from the identifiers or by parsing a sequence through getInstance,
 * and toASN1Object writes the fields back in the order the parser reads them.
 */
package com.soltato.jcaos.asn1.pbe;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * PBES2_params ASN.1 structure builder class.<br>
 * 
 * <pre>{@code
 * 
 * [ASN1]
 * PBES2-params ::= SEQUENCE {
 *   keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 *   encryptionScheme AlgorithmIdentifier {{PBES2-Encs}}
 * }
 * 
 * }</pre>
 */
public class PBES2Parameters extends ASN1Encodable {
    AlgorithmIdentifier keyDerivationFunc;
    AlgorithmIdentifier encryptionScheme;

    public PBES2Parameters(AlgorithmIdentifier keyDerivationFunc, AlgorithmIdentifier encryptionScheme) {
        this.keyDerivationFunc = keyDerivationFunc;
        this.encryptionScheme = encryptionScheme;
    }


    /**
     * The sequence must hold exactly two elements; otherwise IllegalArgumentException is thrown
     * before any field is set, so an empty or three-element sequence never gives a half-filled
     * object.
     */
    public PBES2Parameters(ASN1Sequence asn1Sequence) {
        if(asn1Sequence.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PBES2_params"));
        }

        this.keyDerivationFunc = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(0));
        this.encryptionScheme = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(1));
    }

    /**
     * An existing PBES2Parameters is returned unchanged and an ASN1Sequence is parsed; everything
     * else is rejected, including null, which fails both instanceof tests.
     */
    public static PBES2Parameters getInstance(Object o) {
        if(o instanceof PBES2Parameters) {
            return (PBES2Parameters) o;
        } else if(o instanceof ASN1Sequence) {
            return new PBES2Parameters((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }
    /**
     * The tagged object is first turned into a sequence by ASN1Sequence.getInstance with the
     * caller's flag, then parsed as above.
     */
    public static PBES2Parameters getInstance(ASN1TaggedObject o, boolean flag) {
        return getInstance(ASN1Sequence.getInstance(o, flag));
    }

    public AlgorithmIdentifier getKeyDerivationFunc() {
        return this.keyDerivationFunc;
    }

    public AlgorithmIdentifier getEncryptionScheme() {
        return this.encryptionScheme;
    }

    public DERObject toASN1Object() {
        DEREncodableVector vector = new ASN1EncodableVector();

        // Elements go in the order the sequence constructor reads them back: index 0 is the key
        // derivation function and index 1 the encryption scheme.
        vector.add(this.keyDerivationFunc);
        vector.add(this.encryptionScheme);

        return new DERSequence(vector);
    }
}
