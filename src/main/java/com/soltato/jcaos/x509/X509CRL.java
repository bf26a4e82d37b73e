package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.x509.CertificateList;

/**
 * X.509 CRL.<br>
 * Holds the parsed CertificateList; so far only what the cms package uses.
 */
public class X509CRL {

	CertificateList crl;

	X509CRL(CertificateList crl) {
		this.crl = crl;
	}

	/**
	 * @param obj X509CRL, CertificateList or its SEQUENCE
	 */
	public static X509CRL getInstance(Object obj) {
		if (obj instanceof X509CRL) {
			return (X509CRL) obj;
		}
		return new X509CRL(CertificateList.getInstance(obj));
	}

	public CertificateList toASN1Object() {
		return crl;
	}
}
