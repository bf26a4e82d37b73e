/*
 * Wraps the two AlgorithmIdentifiers of a PBMAC1 parameter block, the key derivation function and
 * then the message authentication scheme, and converts them to and from a DER sequence of exactly
 * those two elements. getInstance is the parsing entry point and toASN1Object the encoding one;
 * both use element 0 for the key derivation function and element 1 for the MAC scheme.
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
 * PBMAC1params ASN.1 structure builder class.<br>
 * 
 * <pre>{@code
 * 
 * [ASN1]
 * PBMAC1-params ::= SEQUENCE {
 *   keyDerivationFunc AlgorithmIdentifier {{PBMAC1-KDFs}},
 *   messageAuthScheme AlgorithmIdentifier {{PBMAC1-MACs}}
 * }
 * 
 * }</pre>
 */
public class PBMAC1Parameters extends ASN1Encodable {
    AlgorithmIdentifier keyDerivationFunc;
    AlgorithmIdentifier messageAuthScheme;

    public PBMAC1Parameters(AlgorithmIdentifier keyDerivationFunc, AlgorithmIdentifier messageAuthScheme) {
        this.keyDerivationFunc = keyDerivationFunc;
        this.messageAuthScheme = messageAuthScheme;
    }

    /**
     * Only a sequence of size 2 is accepted; any other size throws IllegalArgumentException with
     * the PBMAC1_params format message.
     */
    public PBMAC1Parameters(ASN1Sequence asn1Sequence) {
        if(asn1Sequence.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PBMAC1_params"));
        }

        this.keyDerivationFunc = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(0));
        this.messageAuthScheme = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(1));

    }

    /**
     * Null, and any type other than PBMAC1Parameters or ASN1Sequence, reaches the else branch and
     * throws.
     */
    public static PBMAC1Parameters getInstance(Object o) {
        if(o instanceof PBMAC1Parameters) {
            return (PBMAC1Parameters) o;
        } else if(o instanceof ASN1Sequence) {
            return new PBMAC1Parameters((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }
    /**
     * Tagged input is first turned into a sequence by ASN1Sequence.getInstance with the caller's
     * flag.
     */
    public static PBMAC1Parameters getInstance(ASN1TaggedObject o, boolean flag) {
        return getInstance(ASN1Sequence.getInstance(o, flag));
    }

    public AlgorithmIdentifier getKeyDerivationFunc() {
        return this.keyDerivationFunc;
    }
    public AlgorithmIdentifier getMessageAuthScheme() {
        return this.messageAuthScheme;
    }

    public DERObject toASN1Object() {
        DEREncodableVector vector = new ASN1EncodableVector();

        vector.add(this.keyDerivationFunc);
        vector.add(this.messageAuthScheme);

        return new DERSequence(vector);
    }
}
