/*
 * Pairs a hash algorithm identifier with a digest value and converts between that pair and a
 * two-element DER sequence. Values are built from raw digest bytes or by parsing a sequence,
 * usually through getInstance. toASN1Object writes algorithm first and digest second, the same
 * order the parsing constructor reads, so a parsed value re-encodes to the same element layout.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

public class DigestInfo extends ASN1Encodable
{

    AlgorithmIdentifier algorithm;
    ASN1OctetString digest;
    
    /**
     * Constructor
     * @param algorithm 해시함수
     * @param octetString digest
     */
    public DigestInfo(AlgorithmIdentifier algorithm, byte[] octetString)
    {
        this.algorithm = algorithm;
        this.digest = new DEROctetString(octetString);
    }
    
    /**
     * Rejects any sequence that does not hold exactly two elements before reading, so
     * getObjectAt(0) and getObjectAt(1) stay in range; converting each element is left to the
     * getInstance of its type.
     */
    public DigestInfo(ASN1Sequence seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("DigestInfo"));
        }

        this.algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.digest = ASN1OctetString.getInstance(seq.getObjectAt(1));
       
    }
    
    /**
     * Returns the object itself when it is already a DigestInfo and parses it when it is a
     * sequence; null fails both instanceof tests, so null and every other type end in
     * IllegalArgumentException.
     */
    public static DigestInfo getInstance(Object obj)
    {
        if (obj instanceof DigestInfo)
        {
            return (DigestInfo)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new DigestInfo((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static DigestInfo getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new DigestInfo(ASN1Sequence.getInstance(obj, explicit));
    }
    
    /**
     * 해시함수
     */
    public AlgorithmIdentifier getAlgorithm()
    {
        return algorithm;
    }

    /**
     * digest
     */
    public ASN1OctetString getDigest()
    {
        return digest;
    }

    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();
        
        v.add(algorithm);
        v.add(digest);
        
        return new DERSequence(v);
    }

}
