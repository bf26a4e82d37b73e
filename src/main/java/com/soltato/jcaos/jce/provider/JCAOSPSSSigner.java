package com.soltato.jcaos.jce.provider;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.PSSSignatureSpi;

/**
 * RSASSA-PSS signatures of the JCAOS provider, on BouncyCastle's PSSSignatureSpi: the generic
 * signer takes a PSSParameterSpec; the others use their digest for the hash and MGF1.
 */
public class JCAOSPSSSigner {

	/**
	 * Each subclass adds nothing, so hash, MGF1 and salt length come from the BouncyCastle class
	 * it extends.
	 */
	public static class PSSwithRSA extends PSSSignatureSpi.PSSwithRSA {
	}

	public static class SHA1withRSA extends PSSSignatureSpi.SHA1withRSA {
	}

	public static class SHA256withRSA extends PSSSignatureSpi.SHA256withRSA {
	}
}
