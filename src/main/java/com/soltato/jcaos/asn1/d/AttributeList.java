/*
 * Wraps a SEQUENCE OF attribute type-and-value elements in a vector that is filled from a parsed
 * sequence or through add, and encoded back as a DER SEQUENCE in insertion order.
 */
package com.soltato.jcaos.asn1.d;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.resources.Resource;

/**
 * AttributeList structure를 구현한 class<br>
 * <br>
 * AttributeList ::= SEQUENCE OF AttributeTypeAndValue<br>
 */
public class AttributeList extends ASN1Encodable {
	ASN1EncodableVector attributes = new ASN1EncodableVector();
	
	public AttributeList() {
	}
	
	public AttributeList(ASN1Sequence seq) {
		// Elements are stored as parsed, with no conversion or checking; each becomes an
		// AttributeTypeAndValue only when read through get.
		for(int i=0; i<seq.size(); i++) {
			attributes.add(seq.getObjectAt(i));
		}
	}
	
	public static AttributeList getInstance(Object obj) {
		if(obj instanceof AttributeList) {
			return (AttributeList)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new AttributeList((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	@Override
	public DERObject toASN1Object() {
		return new DERSequence(this.attributes);
	}
	
	public void add(AttributeTypeAndValue attrAndValue) {
		this.attributes.add(attrAndValue);
	}
	
	public int size() {
		return this.attributes.size();
	}
	
	/**
	 * The index is zero-based over the stored elements, and the conversion is redone on every
	 * call.
	 */
	public AttributeTypeAndValue get(int i) {
		return AttributeTypeAndValue.getInstance(this.attributes.get(i));
	}
}
