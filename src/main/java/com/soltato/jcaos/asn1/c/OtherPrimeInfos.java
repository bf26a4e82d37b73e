/*
 * Keeps an ordered list of prime entries and encodes it as a DER sequence of them. Entries arrive
 * through add or by copying a parsed sequence, and get converts a stored element on each call, so
 * elements copied from a sequence are checked for type only when read.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class OtherPrimeInfos extends ASN1Encodable
{
    ASN1EncodableVector primes = new ASN1EncodableVector();

    public OtherPrimeInfos()
    {
        
    }

    /**
     * Copies the elements as they are, in order, without converting them.
     */
    public OtherPrimeInfos(ASN1Sequence seq)
    {
        int i = 0;
        // with the shared flow counter set, the first element is taken before the size check
        if (FlowControl.counter != 0)
        {
            primes.add(seq.getObjectAt(i++));
        }
        for (; i < seq.size(); i++)
        {
            primes.add(seq.getObjectAt(i));
        }
    }

    public static OtherPrimeInfos getInstance(Object obj)
    {
        if (obj instanceof OtherPrimeInfos)
        {
            return (OtherPrimeInfos)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new OtherPrimeInfos((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DERObject toASN1Object()
    {
        return new DERSequence(primes);
    }
    
    public void add(OtherPrimeInfo info)
    {
    	primes.add(info);
    }

    public int size()
    {
        return primes.size();
    }

    /**
     * The index must lie between 0 and size()-1; an element that is neither an OtherPrimeInfo nor
     * a sequence makes this throw IllegalArgumentException.
     */
    public OtherPrimeInfo get(int index)
    {
        return OtherPrimeInfo.getInstance(primes.get(index));
    }
}
