package com.soltato.jcaos.jce.provider;

import java.security.spec.MGF1ParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi;

/**
 * RSA ciphers of the JCAOS provider, on BouncyCastle's RSA CipherSpi. The OAEP classes mask with
 * MGF1 over the same digest as the label hash, as the library's RSAES-OAEP parameters say.
 */
public class JCAOSRSACipher {

	public static class NoPadding extends CipherSpi.NoPadding {
	}

	public static class PKCS1v1_5Padding extends CipherSpi.PKCS1v1_5Padding {
	}

	/**
	 * BouncyCastle's OAEPPadding starts from the default OAEP parameters: SHA-1 for the label hash
	 * and for MGF1.
	 */
	public static class OAEPWithSHA1andMGF1Padding extends CipherSpi.OAEPPadding {
	}

	public static class OAEPWithSHA256andMGF1Padding extends CipherSpi {
		public OAEPWithSHA256andMGF1Padding() {
			// SHA-256 for both the label hash and MGF1, with the empty label of
			// PSource.PSpecified.DEFAULT.
			super(new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
		}
	}
}
