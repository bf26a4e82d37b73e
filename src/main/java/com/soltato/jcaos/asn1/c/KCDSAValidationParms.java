/*
 * Stores KCDSA validation data, a seed octet string and an integer counter, and converts it to and
 * from a two-element DER sequence. KCDSAParameters reads one of these as its optional trailing
 * sequence element. toASN1Object writes seed before counter, so the output matches the order the
 * sequence constructor reads.
 */
package com.soltato.jcaos.asn1.c;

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

import java.math.BigInteger;

public class KCDSAValidationParms extends ASN1Encodable
{

    ASN1OctetString seed;
    DERInteger counter;
    
    public KCDSAValidationParms(byte[] seed, BigInteger counter)
    {
        this.seed = new DEROctetString(seed);
        this.counter = new DERInteger(counter);
    }

    /**
     * Anything but exactly two elements is rejected up front; the seed is then read from position
     * 0 and the counter from position 1.
     */
    public KCDSAValidationParms(ASN1Sequence seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("KCDSAValidationParms"));
        }

        this.seed = ASN1OctetString.getInstance(seq.getObjectAt(0));
        this.counter = DERInteger.getInstance(seq.getObjectAt(1));
    }

    public static KCDSAValidationParms getInstance(Object obj)
    {
        if (obj instanceof KCDSAValidationParms)
        {
            return (KCDSAValidationParms)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new KCDSAValidationParms((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    /**
     * Takes the sequence out of a tagged object, with explicit choosing how the tag is unwrapped,
     * and parses it exactly like the sequence constructor, including the two-element check.
     */
    public static KCDSAValidationParms getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new KCDSAValidationParms(ASN1Sequence.getInstance(obj, explicit));
    }
    
    
    public ASN1OctetString getSeed()
    {
        return seed;
    }
    
    public DERInteger getCounter()
    {
        return counter;
    }

    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();
        
        v.add(seed);
        v.add(counter);
        
        return new DERSequence(v);
    }

}
