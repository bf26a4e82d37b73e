package com.soltato.jcaos.asn1.x509;

/**
 * X.500 이름 (RDNSequence 의 다른 이름)
 */
public class X509Name extends ObjectDigestInfo {

	/**
	 * Returns the same object if it is already an X509Name, otherwise fills a new one through
	 * read.
	 */
	public static X509Name getInstance(Object obj) {
		return obj instanceof X509Name ? (X509Name) obj : read(new X509Name(), obj);
	}
}
