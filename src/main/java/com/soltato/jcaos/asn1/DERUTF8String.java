/*
 * Narrows the text string to UTF8String. getInstance turns any other string type into a new
 * UTF8String that carries the same Java string.
 */
package com.soltato.jcaos.asn1;

/**
 * UTF8String
 */
public class DERUTF8String extends DERTextString {

	public DERUTF8String(String string) {
		super(UTF8_STRING, string);
	}

	DERUTF8String(byte[] contents) {
		super(UTF8_STRING, contents);
	}

	public static DERUTF8String getInstance(Object obj) {
		if (obj == null || obj instanceof DERUTF8String) {
			return (DERUTF8String) obj;
		}
		// For example, a BMP string holding "abc" becomes a UTF8String "abc", whose contents() are
		// then encoded as UTF-8.
		return new DERUTF8String(DERTextString.getInstance(obj).getString());
	}

	public static DERUTF8String getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, UTF8_STRING));
	}
}
