/*
 * Uses the same PrintableString tag as DERNameString, but getInstance returns DERPrintableString,
 * copying a plain DERNameString or other text object into a new instance.
 */
package com.soltato.jcaos.asn1;

/**
 * PrintableString
 */
public class DERPrintableString extends DERNameString {

	public DERPrintableString(String string) {
		super(string);
	}

	DERPrintableString(byte[] contents) {
		super(contents);
	}

	public static DERPrintableString getInstance(Object obj) {
		if (obj == null || obj instanceof DERPrintableString) {
			return (DERPrintableString) obj;
		}
		return new DERPrintableString(DERTextString.getInstance(obj).getString());
	}

	public static DERPrintableString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, PRINTABLE_STRING));
	}
}
