/*
 * Types a key identifier as a DER OCTET STRING and builds it from raw bytes or from any
 * octet-string input.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.DEROctetString;

/**
 * SubjectKeyIdentifier ::= KeyIdentifier (OCTET STRING)
 */
public class SubjectKeyIdentifier extends DEROctetString {

	public SubjectKeyIdentifier(byte[] keyIdentifier) {
		super(keyIdentifier);
	}

	public static SubjectKeyIdentifier getInstance(Object obj) {
		if (obj instanceof SubjectKeyIdentifier) {
			return (SubjectKeyIdentifier) obj;
		}
		// Input other than this type is read as an octet string, and its bytes go into a new
		// instance.
		return new SubjectKeyIdentifier(ASN1OctetString.getInstance(obj).getOctets());
	}
}
