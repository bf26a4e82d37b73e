package com.soltato.jcaos.jce.provider;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseStreamCipher;

/**
 * Stream ciphers of the JCAOS provider.
 */
public class JCAOSStreamCipher {

	/**
	 * RC4 through BouncyCastle's engine. The library asks for "RC4/NONE/PKCS5Padding": a stream
	 * cipher has neither mode nor padding, so the mode names NONE and ECB and the padding names
	 * NoPadding and PKCS5Padding are all accepted and the data is just streamed.
	 */
	public static class RC4 extends BaseStreamCipher {
		public RC4() {
			// The 0 is the IV length: RC4 takes no IV.
			super(new RC4Engine(), 0);
		}

		/**
		 * Only accepts the name; there is nothing to set up.
		 */
		protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
			if (!mode.equalsIgnoreCase("NONE") && !mode.equalsIgnoreCase("ECB")) {
				throw new NoSuchAlgorithmException("can't support mode " + mode);
			}
		}

		/**
		 * PKCS5Padding is accepted but has no effect, so the output has the same length as the
		 * input.
		 */
		protected void engineSetPadding(String padding) throws NoSuchPaddingException {
			if (!padding.equalsIgnoreCase("NoPadding") && !padding.equalsIgnoreCase("PKCS5Padding")) {
				throw new NoSuchPaddingException("Padding " + padding + " unknown.");
			}
		}
	}
}
