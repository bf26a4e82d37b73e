/*
 * Same tag as BMPString, but getInstance returns DERBMPString and rebuilds from text unless the
 * argument already is one, so a plain BMPString is copied.
 */
package com.soltato.jcaos.asn1;

/**
 * BMPString
 */
public class DERBMPString extends BMPString {

	public DERBMPString(String string) {
		super(string);
	}

	DERBMPString(byte[] contents) {
		super(contents);
	}

	public static DERBMPString getInstance(Object obj) {
		if (obj == null || obj instanceof DERBMPString) {
			return (DERBMPString) obj;
		}
		return new DERBMPString(DERTextString.getInstance(obj).getString());
	}

	public static DERBMPString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, BMP_STRING));
	}
}
