/*
 * Wraps free text as UTF8String. getInstance copies the string of any accepted text object into a
 * new instance unless the argument already has this class.
 */
package com.soltato.jcaos.asn1;

/**
 * 자유 형식 문자열 (UTF8String)
 */
public class DERFreeTextString extends DERTextString {

	public DERFreeTextString(String string) {
		super(UTF8_STRING, string);
	}

	DERFreeTextString(byte[] contents) {
		super(UTF8_STRING, contents);
	}

	public static DERFreeTextString getInstance(Object obj) {
		if (obj == null || obj instanceof DERFreeTextString) {
			return (DERFreeTextString) obj;
		}
		return new DERFreeTextString(DERTextString.getInstance(obj).getString());
	}

	public static DERFreeTextString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, UTF8_STRING));
	}
}
