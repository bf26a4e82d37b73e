/*
 * Wraps a parsed certificatePolicies extension and gives indexed access to each policy's OID and
 * qualifiers. getInstance returns an existing wrapper, parses DER bytes through the public
 * constructor, and hands any other object to CertificatePolicies.getInstance.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;

import java.io.IOException;

/**
 * 인증서 정책 확장
 */
public class X509CertificatePolicies {

	CertificatePolicies policies;

	/**
	 * @param encoded 확장 값 (CertificatePolicies 의 DER)
	 */
	public X509CertificatePolicies(byte[] encoded) throws IOException {
		this(CertificatePolicies.getInstance(new ASN1InputStream(encoded).readObject()));
	}

	X509CertificatePolicies(CertificatePolicies policies) {
		this.policies = policies;
	}

	public static X509CertificatePolicies getInstance(Object obj) throws IOException {
		if (obj instanceof X509CertificatePolicies) {
			return (X509CertificatePolicies) obj;
		}
		if (obj instanceof byte[]) {
			return new X509CertificatePolicies((byte[]) obj);
		}
		return new X509CertificatePolicies(CertificatePolicies.getInstance(obj));
	}

	public int size() {
		return policies.size();
	}

	/**
	 * @return 정책 OID
	 */
	public String getPolicyIdentifier(int index) {
		// The index counts from 0 in encoding order, up to size() - 1.
		return policies.getPolicyInfo(index).getPolicyId().getId();
	}

	/**
	 * @return 정책 한정자, 없으면 null
	 */
	public X509PolicyQualifiers getPolicyQualifiers(int index) {
		ASN1Sequence qualifiers = policies.getPolicyInfo(index).getPolicyQualifiers();
		// Qualifiers are optional per policy; without them this returns null rather than an empty
		// wrapper.
		return qualifiers == null ? null : new X509PolicyQualifiers(qualifiers);
	}
}
