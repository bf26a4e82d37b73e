/*
 * Holds the three optional algorithm identifiers of the RSAES-OAEP parameters (hash, mask
 * generation and p source) and converts them to and from a DER sequence of tagged elements. A
 * field is null when it is absent. The parser accepts tags 0, 1 and 2 only in that order and at
 * most once each, and toASN1Object writes the non-null fields back with the same tag numbers in
 * the same order.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

public class RsaesOaepParams extends ASN1Encodable
{
    AlgorithmIdentifier hashAlgorithm;
    AlgorithmIdentifier maskGenAlgorithm;
    AlgorithmIdentifier pSourceAlgorithm;
    
    /**
     * All three fields stay null, which encodes as an empty sequence.
     */
    public RsaesOaepParams()
    {
    	this.hashAlgorithm = null;
    	this.maskGenAlgorithm = null;
    	this.pSourceAlgorithm = null;
    }

    public RsaesOaepParams(AlgorithmIdentifier hashAlgorithm, AlgorithmIdentifier maskGenAlgorithm, AlgorithmIdentifier pSourceAlgorithm)
    {
        this.hashAlgorithm = hashAlgorithm;
        this.maskGenAlgorithm = maskGenAlgorithm;
        this.pSourceAlgorithm = pSourceAlgorithm;
    }

    public RsaesOaepParams(ASN1Sequence seq)
    {
    	if (seq.size() > 3) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAES_OAEP_params"));
        }   
    	
    	// nIndex points at the next unread element and nSize counts the elements not yet consumed;
    	// each step reads only while nSize is positive, so an empty or short sequence is never
    	// indexed past its end.
    	int nIndex = 0;
    	int nSize = seq.size();
    	// Each element is cast to DERTaggedObject before its tag is checked, so an untagged
    	// element ends in ClassCastException rather than IllegalArgumentException.
    	if(nSize>0 && ((DERTaggedObject)seq.getObjectAt(nIndex)).getTagNo()==0){
    		this.hashAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(nIndex++), true);
    		nSize--;
    	}
    	if(nSize>0 && ((DERTaggedObject)seq.getObjectAt(nIndex)).getTagNo()==1){
    		this.maskGenAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(nIndex++), true);
    		nSize--;
    	}
    	if(nSize>0 && ((DERTaggedObject)seq.getObjectAt(nIndex)).getTagNo()==2){
    		this.pSourceAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(nIndex++), true);
    		nSize--;
    	}
    	// Leftover elements mean a tag was repeated, out of order or not 0 to 2. For example, with
    	// [1],[0] the tag 1 step consumes the first element, the tag 2 step then sees tag 0 and
    	// skips it, and nSize stays at 1.
    	if(nSize!=0){
        	throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAES_OAEP_params"));    		
    	}
    }

    public static RsaesOaepParams getInstance(Object obj)
    {
        if (obj instanceof RsaesOaepParams)
        {
            return (RsaesOaepParams)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new RsaesOaepParams((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static RsaesOaepParams getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new RsaesOaepParams(ASN1Sequence.getInstance(obj, explicit));
    }

    public AlgorithmIdentifier getHashAlgorithm()
    {
        return hashAlgorithm;
    }

    public AlgorithmIdentifier getMaskGenAlgorithm()
    {
        return maskGenAlgorithm;
    }

    public AlgorithmIdentifier getPSourceAlgorithm()
    {
    	return pSourceAlgorithm;
    }

    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();

        if(hashAlgorithm!=null) v.add(new DERTaggedObject(0, hashAlgorithm));
        if(maskGenAlgorithm!=null) v.add(new DERTaggedObject(1, maskGenAlgorithm));
        if(pSourceAlgorithm!=null) v.add(new DERTaggedObject(2, pSourceAlgorithm));

        return new DERSequence(v);
    }

}
