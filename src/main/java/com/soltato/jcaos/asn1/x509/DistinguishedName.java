package com.soltato.jcaos.asn1.x509;

/**
 * X.500 이름 (RDNSequence 의 다른 이름)
 */
public class DistinguishedName extends ObjectDigestInfo {

	public static DistinguishedName getInstance(Object obj) {
		// read fills a new DistinguishedName, so the result is always this class, even when given
		// another name type.
		return obj instanceof DistinguishedName ? (DistinguishedName) obj : read(new DistinguishedName(), obj);
	}
}
