/*
 * Reads a nominee certificate identifier held in an ExtensionValue, in one of the two forms that
 * ARCCertRequestGenerator.setNomineeCert writes: issuer plus serial number, or subject key
 * identifier. The getters for the form that is not present return null, so a caller can tell the
 * forms apart by which getter returns a value. Instances come from raw bytes or from a decoded
 * ExtensionValue.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.ExtensionValue;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;
import java.math.BigInteger;

/**
 * 인증서 식별자를 처리하기 위한 클래스
 */
public class CertIdentifier {
	ExtensionValue identifier;

	CertIdentifier(byte[] data) throws IOException {
		this(ExtensionValue.getInstance(new ASN1InputStream(data).readObject()));
	}

	CertIdentifier(ExtensionValue identifier) {
		this.identifier = identifier;
	}

	public static CertIdentifier getInstance(Object o) throws IOException {
		if(o instanceof byte[]) {
			return new CertIdentifier((byte[])o);
		} else if(o instanceof ExtensionValue) {
			return new CertIdentifier((ExtensionValue)o);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	/**
	 * 인증서식별자 값을 반환한다.
	 * @return byte[]
	 */
	public byte[] getEncoded() throws IOException {
		return identifier.getDEREncoded();
	}

	/**
	 * 피발급자 인증서의 발급자 DN을 반환한다.
	 * @return com.soltato.jcaos.x509.X500Principal
	 */
	public X500Principal getIssuer() throws ParsingException, IOException {
		if(identifier.getIssuerAndSerial() != null) {
			IssuerAndSerial is = identifier.getIssuerAndSerial();

			// The issuer is re-encoded to DER and then parsed by X500Principal, which may throw
			// ParsingException.
			return new X500Principal(is.getIssuer().getDEREncoded());
		} else {
			return null;
		}
	}

	/**
	 * 피발급자의 일련번호를 반환한다.
	 * @return java.math.BigInteger
	 */
	public BigInteger getSerialNum() {
		if(identifier.getIssuerAndSerial() != null) {
			// Unwraps the ASN.1 integer to its BigInteger value.
			return identifier.getIssuerAndSerial().getSerialNumber().getValue();
		} else {
			return null;
		}
	}

	/**
	 * 피발급자의 주체자 공개키의 식별자를 반환한다.
	 * @return byte[]
	 */
	public byte[] getSubjectKeyIdentifier() {
		// Present only when the identifier was built from a subject key identifier.
		if(identifier.getOctets() != null) {
			return identifier.getOctets().getOctets();
		} else {
			return null;
		}
	}
}
