/*
 * Holds a PBE salt and iteration count, either wrapped from raw values or read from a two-element
 * sequence. It writes them back as a new SEQUENCE of salt followed by count. getInstance accepts
 * only an existing PBEParameter or an ASN1Sequence, and refuses other objects with an
 * IllegalArgumentException rather than converting them.
 */
package com.soltato.jcaos.asn1.pbe;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * PBEParameter ASN.1 structure builder class (PKCS #5 PBES1, PKCS #12 pbeIds).<br>
 *
 * <pre>{@code
 * PBEParameter ::= SEQUENCE {
 *   salt OCTET STRING,
 *   iterationCount INTEGER
 * }
 * }</pre>
 */
public class PBEParameter extends ASN1Encodable {
    ASN1OctetString salt;
    DERInteger iterationCount;

    public PBEParameter(byte[] salt, int iterationCount) {
        this.salt = new DEROctetString(salt);
        this.iterationCount = new DERInteger(iterationCount);
    }

    PBEParameter(ASN1Sequence seq) {
        // Exactly two elements are required, so a missing count or a trailing extra element both
        // fail before any field is read.
        if(seq.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PBEParameter"));
        }
        this.salt = ASN1OctetString.getInstance(seq.getObjectAt(0));
        this.iterationCount = DERInteger.getInstance(seq.getObjectAt(1));
    }

    public static PBEParameter getInstance(Object o) {
        if(o instanceof PBEParameter) {
            return (PBEParameter) o;
        } else if(o instanceof ASN1Sequence) {
            return new PBEParameter((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }

    public ASN1OctetString getSalt() {
        return this.salt;
    }
    public DERInteger getIterationCount() {
        return this.iterationCount;
    }

    public DERObject toASN1Object() {
        // The salt is added before the count to match the element order the decoding constructor
        // reads.
        DEREncodableVector vector = new ASN1EncodableVector();
        vector.add(this.salt);
        vector.add(this.iterationCount);
        return new DERSequence(vector);
    }
}
