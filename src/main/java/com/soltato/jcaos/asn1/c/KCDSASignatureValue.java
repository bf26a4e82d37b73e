/*
 * Holds a KCDSA signature as a bit string together with an integer counter, and maps it to and
 * from a two-element DER sequence. Values come from raw signature bytes and a BigInteger, or from
 * a parsed sequence via getInstance. toASN1Object emits signature then counter, the same order the
 * parsing constructor expects.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

public class KCDSASignatureValue extends ASN1Encodable
{

    DERBitString signature;
    DERInteger counter;
    
    /**
     * Constructor
     * @param signature 서명값
     * @param counter 
     */
    public KCDSASignatureValue(byte[] signature, BigInteger counter)
    {
        this.signature = new DERBitString(signature);
        this.counter = new DERInteger(counter);
    }

    /**
     * Requires exactly two elements so both index reads stay in range; position 0 is read as the
     * bit string and position 1 as the integer, so the order of the sequence decides which field
     * gets which value.
     */
    public KCDSASignatureValue(ASN1Sequence seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("KCDSASignatureValue"));
        }

        this.signature = DERBitString.getInstance(seq.getObjectAt(0));
        this.counter = DERInteger.getInstance(seq.getObjectAt(1));
    }

    /**
     * Passes an existing KCDSASignatureValue through unchanged and builds a new one from a
     * sequence; null and every other type reach the IllegalArgumentException.
     */
    public static KCDSASignatureValue getInstance(Object obj)
    {
        if (obj instanceof KCDSASignatureValue)
        {
            return (KCDSASignatureValue)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new KCDSASignatureValue((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static KCDSASignatureValue getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new KCDSASignatureValue(ASN1Sequence.getInstance(obj, explicit));
    }
   
    /**
     * signature
     * @return signature
     */
    public DERBitString getSignature()
    {
        return signature;
    }
    
    /**
     * 
     * @return counter
     */
    public DERInteger getCounter()
    {
        return counter;
    }
    
    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();

        v.add(signature);
        v.add(counter);
        
        return new DERSequence(v);
    }

}
