package com.soltato.jcaos.asn1.x509;

/**
 * X.500 이름 (RDNSequence 의 다른 이름)
 */
public class X500NameAsn extends ObjectDigestInfo {

	/**
	 * Returns the same object if it is already an X500NameAsn, otherwise fills a new one through
	 * read.
	 */
	public static X500NameAsn getInstance(Object obj) {
		return obj instanceof X500NameAsn ? (X500NameAsn) obj : read(new X500NameAsn(), obj);
	}
}
