/*
 * Tags text as BMPString. getInstance returns an existing BMPString as is, and otherwise builds a
 * new one from the string of any text object that DERTextString.getInstance accepts.
 */
package com.soltato.jcaos.asn1;

/**
 * BMPString
 */
public class BMPString extends DERTextString {

	public BMPString(String string) {
		super(BMP_STRING, string);
	}

	BMPString(byte[] contents) {
		super(BMP_STRING, contents);
	}

	public static BMPString getInstance(Object obj) {
		if (obj == null || obj instanceof BMPString) {
			return (BMPString) obj;
		}
		return new BMPString(DERTextString.getInstance(obj).getString());
	}

	public static BMPString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(DERTextString.getInstance(obj, explicit, BMP_STRING));
	}
}
