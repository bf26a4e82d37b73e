/*
 * Holds a CRL bag as a pair of an object identifier and a value, parsed from or encoded to a
 * two-element SEQUENCE. On the wire the value sits inside context tag 0. Parsing strips the tag
 * through ASN1TaggedObject and keeps the inner object, and toASN1Object wraps it again with
 * DERTaggedObject(0, ...), so the field never holds the tag itself.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class CRLBag extends ASN1Encodable {
	DERObjectIdentifier bagId;
	DEREncodable bagValue;
	
	public CRLBag(DERObjectIdentifier bagId, DEREncodable bagValue) {
		this.bagId = bagId;
		this.bagValue = bagValue;
	}
	
	/**
	 * Exactly two elements are required, so a sequence of one or three is rejected before any
	 * field is set.
	 */
	public CRLBag(ASN1Sequence seq) {
		if(seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("CRLBag")); 
		}
		
		bagId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		// Only the inner object is kept, and no tag number is checked here, just that the element
		// is a tagged object.
		bagValue = ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getObject();
	}
	
	public static CRLBag getInstance(Object obj) {
		if(obj instanceof CRLBag) {
			return (CRLBag)obj;
		}
		
		if(obj instanceof ASN1Sequence) {
			return new CRLBag((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static CRLBag getInstance(
			ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERObjectIdentifier getBagId() {
		return bagId;
	}
	
	public DEREncodable getBagValue() {
		return bagValue;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		vec.add(bagId);
		vec.add(new DERTaggedObject(0, bagValue));
		
		return new DERSequence(vec); 
	}
}
