package com.soltato.jcaos.jce.provider;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Algorithm parameter generators of the JCAOS provider. The block cipher ones make a random IV
 * (BouncyCastle's generators), from which getParameterSpec(IvParameterSpec.class) reads it; DES
 * serves DESede as well.
 */
public class JCAOSAlgorithmParameterGenerator {

	public static class RC2 extends org.bouncycastle.jcajce.provider.symmetric.RC2.AlgParamGen {
	}

	public static class SEED extends org.bouncycastle.jcajce.provider.symmetric.SEED.AlgParamGen {
	}

	public static class DES extends org.bouncycastle.jcajce.provider.symmetric.DES.AlgParamGen {
	}

	public static class ARIA extends org.bouncycastle.jcajce.provider.symmetric.ARIA.AlgParamGen {
	}

	public static class AES extends org.bouncycastle.jcajce.provider.symmetric.AES.AlgParamGen {
	}

	/** New KCDSA domain parameters with a p of the size given to init (2048 bits by default). */
	public static class KCDSA extends AlgorithmParameterGeneratorSpi {
		private int size = 2048;
		private SecureRandom random;

		protected void engineInit(int size, SecureRandom random) {
			// size goes to KCDSAKeys.generateParameters unchanged. A null random is replaced when
			// parameters are generated.
			this.size = size;
			this.random = random;
		}

		protected void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException {
			// Every AlgorithmParameterSpec is refused, so only init(int) configures this
			// generator.
			throw new InvalidAlgorithmParameterException("KCDSA parameter generation takes only a size");
		}

		/**
		 * Without init, this uses a 2048-bit p and a new SecureRandom.
		 */
		protected AlgorithmParameters engineGenerateParameters() {
			try {
				// The result is the provider's KCDSA1 parameters object. Any failure becomes an
				// IllegalStateException, since this method declares no checked exception.
				AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA1", KCDSAKeys.provider());
				params.init(KCDSAKeys.generateParameters(size, random != null ? random : new SecureRandom()));
				return params;
			}
			catch (Exception e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}
}
