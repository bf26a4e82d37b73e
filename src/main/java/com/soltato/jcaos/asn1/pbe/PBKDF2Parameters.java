/*
 * Models PBKDF2 parameters: a salt, an iteration count, an optional key length and an optional
 * pseudorandom function. The parser walks a two- to four-element sequence with a cursor, and the
 * encoder emits only the fields that are set. The salt is kept as an octet string, or in
 * hashAlgorithm when the first element is an AlgorithmIdentifier. Parsing and encoding also read
 * the static PBES1Parameters.controlFlag, which RC5CBCParameters can change, so results depend on
 * that shared state.
 */
package com.soltato.jcaos.asn1.pbe;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * PBKDF2-params ASN.1 structure builder class.<br>
 * 
 * <pre>{@code
 * 
 * [ASN1]
 * PBKDF2-params ::= SEQUENCE {
 *   salt CHOICE {
 *     specified OCTET STRING,
 *     otherSource AlgorithmIdentifier {{PBKDF2-SaltSources}}
 *   },
 *   iterationCount INTEGER (1..MAX),
 *   keyLength INTEGER (1..MAX) OPTIONAL,
 *   prf AlgorithmIdentifier {{PBKDF2-PRFs}} DEFAULT algid-hmacWithSHA1
 * }
 * }</pre>
 */
public class PBKDF2Parameters extends ASN1Encodable {
    ASN1OctetString salt;
    AlgorithmIdentifier hashAlgorithm;
    DERInteger iterationCount;
    DERInteger keyLength;
    AlgorithmIdentifier prf;

    public PBKDF2Parameters(byte[] salt, int iterationCount) {
        this(salt, iterationCount, null);
    }

    /**
     * keyLength stays null here, so encodings from these constructors omit it; a null prf is
     * likewise omitted and reported as the default by getPrf.
     */
    public PBKDF2Parameters(byte[] salt, int iterationCount, AlgorithmIdentifier prf) {
        this.salt = new DEROctetString(salt);
        this.iterationCount = new DERInteger(iterationCount);
        this.prf = prf;
    }

    public PBKDF2Parameters(ASN1Sequence asn1Sequence) {
        int flag = PBES1Parameters.controlFlag;

        if(asn1Sequence.size() < 2 || asn1Sequence.size() > 4) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PBKDF2_params"));
        }
        // paramCount is the number of optional trailing elements, 0 to 2, and startPos is the
        // cursor. Each optional field consumed decrements paramCount, and anything left over means
        // an element was not recognised.
        int paramCount = asn1Sequence.size() - 2;
        int startPos = 0;

        DEREncodable encOctetString = asn1Sequence.getObjectAt(startPos++);
        if(encOctetString instanceof ASN1OctetString) {
            this.salt = ASN1OctetString.getInstance(encOctetString);
            // With a nonzero PBES1Parameters.controlFlag, the same element is also passed to
            // AlgorithmIdentifier.getInstance and the shared ASN1Encodable.controlCounter is
            // incremented.
            if(flag != 0) {
                ASN1Encodable.controlCounter++;
                this.hashAlgorithm = AlgorithmIdentifier.getInstance(encOctetString);
            }
        } else {
            this.hashAlgorithm = AlgorithmIdentifier.getInstance(encOctetString);
        }


        this.iterationCount = DERInteger.getInstance(asn1Sequence.getObjectAt(startPos++));

        // keyLength must come before prf: an INTEGER at the cursor is taken as keyLength,
        // otherwise the slot is left for the prf check.
        if(paramCount > 0) {
            if(asn1Sequence.getObjectAt(startPos) instanceof DERInteger) {
                this.keyLength = DERInteger.getInstance(asn1Sequence.getObjectAt(startPos++));
                paramCount--;
            }
        }

        if(paramCount > 0 ) {
            if(asn1Sequence.getObjectAt(startPos) instanceof ASN1Sequence) {
                this.prf = AlgorithmIdentifier.getInstance(asn1Sequence.getObjectAt(startPos++));
                paramCount--;
            }
        }

        // For example, salt, count and an OCTET STRING give paramCount 1; the third element is
        // neither INTEGER nor SEQUENCE, so 1 remains and parsing fails. A prf followed by a
        // keyLength also fails, because the INTEGER after the prf is never read.
        if(paramCount != 0) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PBKDF2_params"));
        }
    }

    public static PBKDF2Parameters getInstance(Object o) {
        if(o instanceof PBKDF2Parameters) {
            return (PBKDF2Parameters) o;
        } else if(o instanceof ASN1Sequence) {
            return new PBKDF2Parameters((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }
    public static PBKDF2Parameters getInstance(ASN1TaggedObject o, boolean flag) {
        return getInstance(ASN1Sequence.getInstance(o, flag));
    }

    public ASN1OctetString getSalt() {
        return this.salt;
    }
    public AlgorithmIdentifier getHashAlgorithm() {
        return this.hashAlgorithm;
    }
    public DERInteger getIterationCount() {
        return this.iterationCount;
    }
    public DERInteger getKeyLength() {
        return this.keyLength;
    }
    /**
     * When prf was never set, a new hmacWithSHA1 identifier with NULL parameters is built on each
     * call and not stored, so toASN1Object still leaves the field out.
     */
    public AlgorithmIdentifier getPrf() {
        if(this.prf == null) {
            return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_hmacWithSHA1, new DERNull());
        } else {
            return this.prf;
        }
    }

    public DERObject toASN1Object() {
        DEREncodableVector vector = new ASN1EncodableVector();

        // A null salt means the otherSource form, so hashAlgorithm takes the first position.
        if(this.salt != null) {
            vector.add(this.salt);
            if(PBES1Parameters.controlFlag != 0) {
                vector.add(this.hashAlgorithm);
            }
        } else {
            vector.add(this.hashAlgorithm);
        }

        vector.add(this.iterationCount);

        if(this.keyLength != null) {
            vector.add(this.keyLength);
        }

        if(this.prf != null) {
            vector.add(this.prf);
        }

        return new DERSequence(vector);
    }
}
