/*
 * Holds RC5-CBC parameters (version, rounds, block size in bits and an optional IV) and converts
 * them to and from a three- or four-element DER sequence. It does not extend ASN1Encodable, though
 * it offers the same getInstance and toASN1Object pair as the other parameter classes. The value
 * constructor range-checks its inputs. It also updates the static PBES1Parameters.controlFlag when
 * ASN1Encodable.controlCounter is nonzero, and PBKDF2Parameters reads that flag.
 */
package com.soltato.jcaos.asn1.pbe;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * RC5-CBC-Parameters ASN.1 structure builder class.<br>
 * 
 * <pre>{@code
 * 
 * RC5-CBC-Parameters ::= SEQUENCE {
 *   version INTEGER,
 *   rounds INTEGER,
 *   blockSizeInBits INTEGER,
 *   iv OCTET STRING OPTIONAL
 * }
 * 
 * }</pre>
 */
public class RC5CBCParameters {
    DERInteger version;
    DERInteger rounds;
    DERInteger blockSize;
    ASN1OctetString iv;

    public RC5CBCParameters(int version, int rounds, int blockSize) {
        this(version, rounds, blockSize, null);
    }

    /**
     * Accepts version 0x10 only, rounds 8 through 127 and block sizes 64 or 128. For example,
     * rounds 12 with block 64 pass, while rounds 7 or block 32 throw.
     */
    public RC5CBCParameters(int version, int rounds, int blockSize, byte[] iv) {
        int flag = PBES1Parameters.controlFlag;

        if(version != 0x10) {
            throw new IllegalArgumentException(Resource.getErrMsg("err.invalid.version"));
        }

        if(rounds < 8 || rounds > 127) {
            throw new IllegalArgumentException(Resource.getErrMsg("err.invalid.rounds"));
        }

        if(blockSize != 64 && blockSize != 128) {
            throw new IllegalArgumentException(Resource.getErrMsg("err.invalid.block.size"));
        }

        this.version = new DERInteger(version);
        this.rounds = new DERInteger(rounds);
        this.blockSize = new DERInteger(blockSize);

        // A null or zero-length IV leaves iv null, so the encoding has three elements.
        if(iv != null) {
            if(iv.length != 0) {
                this.iv = new DEROctetString(iv);
            }
        }            
        // When the shared counter is nonzero, controlFlag becomes the value read at the start of
        // the constructor plus one; for example, 0 becomes 1.
        if(ASN1Encodable.controlCounter != 0) {
            flag++;
            PBES1Parameters.controlFlag = flag;
        }
    }

    /**
     * Size 3 means no IV, and size 4 means an IV at index 3; other sizes throw. The version,
     * rounds and block size ranges are not re-checked here.
     */
    public RC5CBCParameters(ASN1Sequence asn1Sequence) {
        if(asn1Sequence.size() < 3 || asn1Sequence.size() > 4) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RC5_CBC_Parameters"));
        }

        this.version = DERInteger.getInstance(asn1Sequence.getObjectAt(0));
        this.rounds = DERInteger.getInstance(asn1Sequence.getObjectAt(1));
        this.blockSize = DERInteger.getInstance(asn1Sequence.getObjectAt(2));
        if(asn1Sequence.size() == 4) {
            this.iv = ASN1OctetString.getInstance(asn1Sequence.getObjectAt(3));
        }
    }

    public static RC5CBCParameters getInstance(Object o) {
        if(o instanceof RC5CBCParameters) {
            return (RC5CBCParameters) o;
        } else if(o instanceof ASN1Sequence) {
            return new RC5CBCParameters((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }
    public static RC5CBCParameters getInstance(ASN1TaggedObject o, boolean flag) {
        return getInstance(ASN1Sequence.getInstance(o, flag));
    }

    public DERInteger getVersion() {
        return this.version;
    }
    public DERInteger getRounds() {
        return this.rounds;
    }
    public DERInteger getBlockSize() {
        return this.blockSize;
    }
    public ASN1OctetString getIv() {
        return this.iv;
    }

    public DERObject toASN1Object() {
        DEREncodableVector vector = new ASN1EncodableVector();

        vector.add(this.version);
        vector.add(this.rounds);
        vector.add(this.blockSize);

        // The IV goes last, matching the parser, which reads it only from index 3.
        if(this.iv != null) {
            vector.add(this.iv);
        }

        return new DERSequence(vector);
    }
}
