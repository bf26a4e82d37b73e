/*
 * Wraps the platform's default X509 trust manager: the constructor obtains it once, and each
 * client check, server check and issuer query is passed to it unchanged, so this class adds no
 * trust rules of its own.
 */
package com.soltato.pdfsigner.signing;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of TimeStampClient's https connections: the gateway's certificate must chain
 * to the JVM's trust store (javax.net.ssl.trustStore, else the JDK's cacerts).
 */
final class TrustManagerImpl implements X509TrustManager {
	private final X509TrustManager trusted;

	TrustManagerImpl(TimeStampClient client) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the default trust store instead of a
		// caller-supplied one.
		factory.init((KeyStore) null);
		// The cast assumes the first manager from the default algorithm is an X509TrustManager; if
		// it is not, construction fails with ClassCastException.
		trusted = (X509TrustManager) factory.getTrustManagers()[0];
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trusted.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trusted.checkServerTrusted(chain, authType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trusted.getAcceptedIssuers();
	}
}
