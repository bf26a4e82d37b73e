package com.soltato.jcaos.jce.provider;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;

/**
 * Key pair generators of the JCAOS provider.
 */
public class JDKKeyPairGenerator {

	/** RSA through BouncyCastle's generator. */
	public static class RSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyPairGeneratorSpi {
	}

	/**
	 * KCDSA key pairs. initialize(DSAParameterSpec) gives the domain parameters; initialize(int)
	 * makes new ones with a p of that size (2048 bits by default) on the first key pair.
	 */
	public static class KCDSA extends KeyPairGeneratorSpi {
		/**
		 * Used only when there are no parameters, either before any initialize call or after
		 * initialize(int).
		 */
		private int size = 2048;
		private KCDSAKeys.Params params;
		private SecureRandom random;

		public void initialize(int keysize, SecureRandom random) {
			this.size = keysize;
			// Drops the parameters made or given before, so the next key pair builds new ones with
			// keysize.
			this.params = null;
			this.random = random;
		}

		public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(spec instanceof DSAParameterSpec)) {
				throw new InvalidAlgorithmParameterException("KCDSA needs a DSAParameterSpec");
			}
			DSAParameterSpec s = (DSAParameterSpec)spec;
			// The key size stays as it was; these parameters are used until the next
			// initialize(int).
			this.params = new KCDSAKeys.Params(s.getP(), s.getQ(), s.getG());
			this.random = random;
		}

		public KeyPair generateKeyPair() {
			if (random == null) {
				// Kept for later calls, like the parameters below.
				random = new SecureRandom();
			}
			if (params == null) {
				// Parameter generation runs only on the first key pair. Later pairs share the same
				// p, q and g.
				params = KCDSAKeys.generateParameters(size, random);
			}
			// Gives x in [1, q-1], so the inverse taken in publicValue always exists.
			BigInteger x = KCDSAKeys.randomBelow(params.getQ(), random);
			BigInteger y = KCDSAKeys.publicValue(x, params);
			return new KeyPair(new KCDSAKeys.PublicKeyImpl(y, params.getP(), params.getQ(), params.getG()),
				new KCDSAKeys.PrivateKeyImpl(x, params.getP(), params.getQ(), params.getG()));
		}
	}
}
