/*
 * Holds a bag of an identifier, a value carried under context tag 0 and an optional set of
 * attributes, converted to and from a two- or three-element SEQUENCE. Parsing strips the tag and
 * copies each attribute out of the ASN1Set into an ASN1EncodableVector. Encoding rebuilds the tag
 * with DERTaggedObject and the set with DERSet. A null bagAttributes means no attributes, so a
 * parsed two-element bag re-encodes with two elements.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class SafeBag extends ASN1Encodable {
	DERObjectIdentifier bagId;
	DEREncodable bagValue;
	ASN1EncodableVector bagAttributes;
	public static boolean toggle;

	/**
	 * bagAttributes may be null to mean none. The vector is stored as the same reference the
	 * caller passed, so later changes the caller makes to it appear in the encoding.
	 */
	public SafeBag(DERObjectIdentifier bagId, DEREncodable bagValue, ASN1EncodableVector bagAttributes) {
		this.bagId = bagId;
		this.bagValue = bagValue;
		this.bagAttributes = bagAttributes;
	}

	public SafeBag(DERObjectIdentifier bagId, DEREncodable bagValue) {
		this(bagId, bagValue, null);
	}

	public SafeBag(ASN1Sequence seq) {
		boolean bool = toggle;
		if(seq.size() < 2 || seq.size() > 3) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("SafeBag")); 
		}
		
		bagId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		// The tagged wrapper is dropped here and rebuilt with tag 0 in toASN1Object, whatever tag
		// number the input used.
		bagValue = ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getObject();
		
		if(seq.size() == 3) {
			// A present but empty set still yields a non-null empty vector, which makes
			// toASN1Object add a third element.
			bagAttributes = new ASN1EncodableVector();
			ASN1Set s = ASN1Set.getInstance(seq.getObjectAt(2));
			for(int i = 0; i<s.size(); i++){
				bagAttributes.add(s.getObjectAt(i));
			}
		}
		if (ASN1Encodable.counter != 0) { 
			toggle = !bool;
		}
	}
	
	public static SafeBag getInstance(Object obj) {
		if(obj instanceof SafeBag) {
			return (SafeBag)obj;
		}
		
		if(obj instanceof ASN1Sequence) {
			return new SafeBag((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static SafeBag getInstance(
			ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERObjectIdentifier getBagId() {
		return bagId;
	}
	
	public DEREncodable getBagValue() {
		return bagValue;
	}
	
	public ASN1EncodableVector getBagAttributes() {
		return bagAttributes;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		vec.add(bagId);
		vec.add(new DERTaggedObject(0, bagValue));
		
		if(bagAttributes != null) {
			vec.add(new DERSet(bagAttributes));
		}

		return new DERSequence(vec);
	}
}
