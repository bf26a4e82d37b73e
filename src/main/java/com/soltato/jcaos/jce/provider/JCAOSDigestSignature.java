package com.soltato.jcaos.jce.provider;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi;

/**
 * RSA PKCS#1 v1.5 signatures of the JCAOS provider, on BouncyCastle's DigestSignatureSpi.
 */
public class JCAOSDigestSignature {

	/**
	 * Empty subclasses: the hash and the RSA signing come entirely from the DigestSignatureSpi
	 * class each one extends.
	 */
	public static class MD5WithRSAEncryption extends DigestSignatureSpi.MD5 {
	}

	public static class SHA1WithRSAEncryption extends DigestSignatureSpi.SHA1 {
	}

	public static class SHA256WithRSAEncryption extends DigestSignatureSpi.SHA256 {
	}

	public static class SHA512WithRSAEncryption extends DigestSignatureSpi.SHA512 {
	}
}
