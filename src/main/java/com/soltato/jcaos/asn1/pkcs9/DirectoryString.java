package com.soltato.jcaos.asn1.pkcs9;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERPrintableString;
import com.soltato.jcaos.asn1.DERTextString;
import com.soltato.jcaos.asn1.DERUTF8String;

/**
 * PKCS #9 DirectoryString, as used by challengePassword.
 * <pre>
 * DirectoryString ::= CHOICE {
 *   printableString PrintableString,
 *   utf8String      UTF8String
 *   ... (other string types)
 * }
 * </pre>
 * A new value is written as a UTF8String.
 */
public class DirectoryString extends ASN1Encodable implements ASN1Choice {
	DERTextString string;

	public DirectoryString(String string) {
		// New values are always written as UTF8String.
		this.string = new DERUTF8String(string);
	}

	DirectoryString(DERTextString string) {
		this.string = string;
	}

	public static DirectoryString getInstance(Object obj) {
		if (obj instanceof DirectoryString) {
			return (DirectoryString) obj;
		}
		// A decoded value keeps its own string type, so re-encoding keeps that type too.
		return new DirectoryString(DERTextString.getInstance(obj));
	}

	/**
	 * @return the PrintableString, or null if another type is chosen
	 */
	public DERPrintableString getPrintableString() {
		// Both getters return null when the chosen type is neither PrintableString nor UTF8String.
		return string instanceof DERPrintableString ? (DERPrintableString) string : null;
	}

	/**
	 * @return the UTF8String, or null if another type is chosen
	 */
	public DERUTF8String getUTF8String() {
		return string instanceof DERUTF8String ? (DERUTF8String) string : null;
	}

	public DERObject toASN1Object() {
		return string;
	}
}
