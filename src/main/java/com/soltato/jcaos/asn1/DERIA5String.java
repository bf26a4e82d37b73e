/*
 * Wraps text as IA5String. getInstance keeps an existing DERIA5String and otherwise copies another
 * text object's string into a new one.
 */
package com.soltato.jcaos.asn1;

/**
 * IA5String
 */
public class DERIA5String extends DERTextString {

	public DERIA5String(String string) {
		super(IA5_STRING, string);
	}

	DERIA5String(byte[] contents) {
		super(IA5_STRING, contents);
	}

	public static DERIA5String getInstance(Object obj) {
		if (obj == null || obj instanceof DERIA5String) {
			return (DERIA5String) obj;
		}
		return new DERIA5String(DERTextString.getInstance(obj).getString());
	}

	public static DERIA5String getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, IA5_STRING));
	}
}
