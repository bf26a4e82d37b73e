/*
 * Concrete OCTET STRING. The object constructor stores another value's DER bytes, and getInstance
 * casts the base lookup to this class.
 */
package com.soltato.jcaos.asn1;

/**
 * OCTET STRING
 */
public class DEROctetString extends ASN1OctetString {

	public DEROctetString(byte[] string) {
		super(string);
	}

	/**
	 * 객체의 DER 인코딩을 담는다.
	 */
	public DEROctetString(DEREncodable obj) {
		super(obj.getDERObject().getDEREncoded());
	}

	public static DEROctetString getInstance(Object obj) {
		return (DEROctetString) ASN1OctetString.getInstance(obj);
	}

	public static DEROctetString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return (DEROctetString) ASN1OctetString.getInstance(obj, explicit);
	}
}
