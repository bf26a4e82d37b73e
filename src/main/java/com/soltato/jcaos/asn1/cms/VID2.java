/*
 * Represents a VID as an algorithm identifier followed by the VID bytes in an octet string.
 * Sequence parsing takes exactly two elements, reading the algorithm from element 0 and the octet
 * string from element 1. toASN1Object writes the algorithm untagged and wraps the value in tag 0.
 */
package com.soltato.jcaos.asn1.cms;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * VID ::= SEQUENCE {
 * 		algorithm AlqorithmIdentifier,
 * 		value [0] OCTET STRING }
 */
public class VID2 extends ASN1Encodable {
	AlgorithmIdentifier algorithm;
	ASN1OctetString value;
	
	public VID2(
		AlgorithmIdentifier	algorithm,
		byte[]				vid) {
		this.algorithm = algorithm;
		// The given bytes are wrapped at construction, so getValue returns the octet string
		// wrapper.
		this.value = new DEROctetString(vid);
	}
	
	public VID2(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException(
				Resource.getErrMsg_InvalidFormat("VID"));
		}
		algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		value = ASN1OctetString.getInstance(seq.getObjectAt(1));
	}
	
	/**
	 * EncryptContent decodes its first element through this method, so a nested VID arrives here
	 * as an ASN1Sequence. Other types, null included, raise the unknown-object error.
	 */
	public static VID2 fromObject(Object obj) {
		if (obj instanceof VID2) {
			return (VID2)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new VID2((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
			Resource.getErrMsg("err.unknown.object"));
	}
	
	public static VID2 fromTagged(
		ASN1TaggedObject obj,
		boolean explicit) {
		return new VID2(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}
	
	public ASN1OctetString getValue() {
		return value;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		
		v.add(algorithm);
		v.add(new DERTaggedObject(0, value));
		
		return new DERSequence(v);
	}
}
