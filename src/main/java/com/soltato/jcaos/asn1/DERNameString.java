/*
 * Wraps text as PrintableString. getInstance keeps an existing DERNameString, subclasses included,
 * and otherwise copies the string of another text object.
 */
package com.soltato.jcaos.asn1;

/**
 * PrintableString (국가, 일련번호 등 이름에 쓰이는 문자열)
 */
public class DERNameString extends DERTextString {

	public DERNameString(String string) {
		super(PRINTABLE_STRING, string);
	}

	DERNameString(byte[] contents) {
		super(PRINTABLE_STRING, contents);
	}

	public static DERNameString getInstance(Object obj) {
		if (obj == null || obj instanceof DERNameString) {
			return (DERNameString) obj;
		}
		return new DERNameString(DERTextString.getInstance(obj).getString());
	}

	public static DERNameString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, PRINTABLE_STRING));
	}
}
