package com.soltato.pdfsigner.signing;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * The hostname verifier of TimeStampClient's https connections: the gateway is reached by the
 * address it is configured with, whatever name its certificate carries.
 */
final class HostnameVerifierImpl implements HostnameVerifier {
	HostnameVerifierImpl(TimeStampClient client) {
	}

	public boolean verify(String hostname, SSLSession session) {
		return true;
	}
}
