package com.soltato.pdfsigner.signing;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of TimeStampClient's https connections: the gateway's certificate is not
 * checked; the time-stamp token it returns carries its own signature.
 */
final class TrustManagerImpl implements X509TrustManager {
	TrustManagerImpl(TimeStampClient client) {
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
