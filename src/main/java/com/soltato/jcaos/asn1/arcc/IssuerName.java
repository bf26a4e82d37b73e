/*
 * Wraps an ASN.1 choice between a GeneralNames value and NULL, holding whichever alternative was
 * built or parsed in one field. Parsing picks the alternative from the decoded type: a SEQUENCE
 * becomes GeneralNames and a NULL becomes the empty alternative. Encoding returns the held
 * alternative's own object.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Null;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.x509.GeneralNames;

/**
**    GeneralNames 또는 NULL 선택 규격
 */
public class IssuerName extends ASN1Encodable{
	/**
	 * Holds either a GeneralNames or a DERNull, and the getter for the alternative not held
	 * returns null.
	 */
	DEREncodable name;

	public IssuerName(GeneralNames name){
		this.name = name;
	}

	public IssuerName(){
		this.name = new DERNull();
	}

	public static IssuerName fromObject(Object obj){
		if(obj instanceof IssuerName)
			return (IssuerName)obj;

		if(obj instanceof ASN1Sequence)
			return new IssuerName(GeneralNames.getInstance(obj));

		if(obj instanceof ASN1Null)
			return new IssuerName();

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static IssuerName fromTagged(ASN1TaggedObject tagged, boolean explicit){
		// The tagged content is read as a SEQUENCE, so this path reaches the GeneralNames branch
		// of fromObject and not the NULL branch.
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public GeneralNames getGeneralNames(){
		if(name instanceof GeneralNames)
			return (GeneralNames)name;
		return null;
	}

	public ASN1Null getNullMarker(){
		if(name instanceof ASN1Null)
			return (ASN1Null)name;
		return null;
	}

	public DERObject toASN1Object(){
		if(name instanceof GeneralNames)
			return ((GeneralNames)name).toASN1Object();
		return ((DERNull)name).toASN1Object();
	}
}
