/*
 * Represents RC2-CBC parameters: an 8-byte IV with an optional version integer. They are built
 * from raw values or from a one- or two-element sequence, and written back as a DER sequence with
 * the version first when it is present.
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
 * RC2-CBC-Parameters ASN.1 structure builder class.<br>
 * 
 * <pre>{@code
 * 
 * [ASN1]
 * RC2-CBC-Parameters ::= SEQUENCE {
 *   rc2ParameterVersion INTEGER OPTIONAL,
 *   iv OCTET STRING
 * }
 * 
 * }</pre>
 */
public class RC2CBCParameter extends ASN1Encodable {
    DERInteger version;
    ASN1OctetString iv;

    /**
     * Only an 8-byte IV is accepted, and a null array fails with NullPointerException at the
     * length check. version stays null, so the encoding has a single element.
     */
    public RC2CBCParameter(byte[] iv) {
        if(iv.length != 8) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidLength("iv", 8));
        }
        this.iv = new DEROctetString(iv);
    }

    public RC2CBCParameter(int version, byte[] iv) {
        if(iv.length != 8) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidLength("iv", 8));
        }
        this.version = new DERInteger(version);
        this.iv = new DEROctetString(iv);
    }


    /**
     * The size gives the layout: one element is just the IV, and two are version then IV; sizes 0
     * or 3 and above throw. The IV length is not checked on this path, unlike the byte-array
     * constructors.
     */
    public RC2CBCParameter(ASN1Sequence asn1Sequence) {
        if(asn1Sequence.size() < 1 || asn1Sequence.size() > 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RC2_CBC_Parameter"));
        }

        int startPos = 0;
        // startPos moves past the version only when it exists, so the IV is read from index 0 or
        // 1.
        if(asn1Sequence.size() == 2) {
            this.version = DERInteger.getInstance(asn1Sequence.getObjectAt(startPos++));
        }

        this.iv = ASN1OctetString.getInstance(asn1Sequence.getObjectAt(startPos++));
    }

    public static RC2CBCParameter getInstance(Object o) {
        if(o instanceof RC2CBCParameter) {
            return (RC2CBCParameter) o;
        } else if(o instanceof ASN1Sequence) {
            return new RC2CBCParameter((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }
    public static RC2CBCParameter getInstance(ASN1TaggedObject o, boolean flag) {
        return getInstance(ASN1Sequence.getInstance(o, flag));
    }

    public DERInteger getVersion() {
        return this.version;
    }
    public ASN1OctetString getIv() {
        return this.iv;
    }

    public DERObject toASN1Object() {
        DEREncodableVector vector = new ASN1EncodableVector();

        // Leaving out a null version keeps the encoding one element long, which the parser reads
        // back as IV only.
        if(this.version != null) {
            vector.add(this.version);
        }

        vector.add(this.iv);

        return new DERSequence(vector);
    }
}
