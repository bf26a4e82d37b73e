/*
 * Models a CHOICE between a CertRequest and NULL, marked with ASN1Choice and held in one field. A
 * SEQUENCE decodes to the CertRequest alternative and a NULL decodes to the empty one. Encoding
 * returns the held alternative's own object without adding a tag.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Null;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;

/**
**    CertRequest 또는 NULL 선택 규격
 */
public class SubjectName extends ASN1Encodable implements ASN1Choice{
	DEREncodable choice;

	public SubjectName(CertRequest choice){
		this.choice = choice;
	}

	public SubjectName(){
		this.choice = new DERNull();
	}

	public static SubjectName fromObject(Object obj){
		if(obj instanceof SubjectName)
			return (SubjectName)obj;

		if(obj instanceof ASN1Sequence)
			return new SubjectName(CertRequest.getInstance(obj));

		if(obj instanceof ASN1Null)
			return new SubjectName();

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	/**
	 * Reads the tag's inner object as either alternative.
	 */
	public static SubjectName fromTagged(ASN1TaggedObject tagged, boolean explicit){
		// Unlike IssuerName.fromTagged, this does not force the inner object into a SEQUENCE
		// first, which lets a tagged NULL reach the NULL branch of fromObject.
		return fromObject(tagged.getObject());
	}

	public CertRequest getChoiceNames(){
		if(choice instanceof CertRequest)
			return (CertRequest)choice;
		return null;
	}

	public ASN1Null getNullMarker(){
		if(choice instanceof ASN1Null)
			return (ASN1Null)choice;
		return null;
	}

	public DERObject toASN1Object(){
		if(choice instanceof CertRequest)
			return ((CertRequest)choice).toASN1Object();
		return ((DERNull)choice).toASN1Object();
	}
}
