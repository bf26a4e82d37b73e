/*
 * Holds one entry of the list that RSAPrivateKey carries as its optional tenth element: a prime,
 * an exponent and a coefficient, each as a DER integer. OtherPrimeInfos stores these entries and
 * turns each one back into this class through getInstance when it is read. toASN1Object writes
 * prime, exponent and coefficient in the order the sequence constructor reads them.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class OtherPrimeInfo extends ASN1Encodable
{
    DERInteger prime;
    DERInteger exponent;
    DERInteger coefficient;
    
    public OtherPrimeInfo(byte[] prime, byte[] exponent, byte[] coefficient)
    {
        this.prime = new DERInteger(prime);
        this.exponent = new DERInteger(exponent);
        this.coefficient = new DERInteger(coefficient);
    }

    /**
     * Only a sequence of exactly three elements is accepted, and the positions are fixed: 0 is the
     * prime, 1 the exponent and 2 the coefficient.
     */
    public OtherPrimeInfo(ASN1Sequence seq)
    {
        if (seq.size() != 3)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("OtherPrimeInfo"));
        }

        this.prime = DERInteger.getInstance(seq.getObjectAt(0));
        this.exponent = DERInteger.getInstance(seq.getObjectAt(1));
        this.coefficient = DERInteger.getInstance(seq.getObjectAt(2));
    }
    
    /**
     * Returns an existing OtherPrimeInfo as is, parses a sequence, and throws
     * IllegalArgumentException for null or any other type; OtherPrimeInfos.get relies on this to
     * convert the elements it stores.
     */
    public static OtherPrimeInfo getInstance(Object obj)
    {
        if (obj instanceof OtherPrimeInfo)
        {
            return (OtherPrimeInfo)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new OtherPrimeInfo((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static OtherPrimeInfo getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new OtherPrimeInfo(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * 
     * @return prime
     */
    public DERInteger getPrime()
    {
        return prime;
    }
    
    /**
     * 
     * @return exponent
     */
    public DERInteger getExponent()
    {
        return exponent;
    }

    /**
     * 
     * @return coefficient 
     */
    public DERInteger getCoefficient()
    {
        return coefficient;
    }

    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();

        v.add(prime);
        v.add(exponent);
        v.add(coefficient);
        
        return new DERSequence(v);
    }

}
