package com.soltato.jcaos.jce.provider;

/**
 * Secret key factories of the JCAOS provider: BouncyCastle's, which take a SecretKeySpec and,
 * for DES and DESede, a DESKeySpec or DESedeKeySpec.
 */
public class JCAOSSecretKeyFactory {

	/**
	 * These only place BouncyCastle's factories under this provider's classes; key checks are the
	 * library's.
	 */
	public static class SEED extends org.bouncycastle.jcajce.provider.symmetric.SEED.KeyFactory {
	}

	public static class DES extends org.bouncycastle.jcajce.provider.symmetric.DES.KeyFactory {
	}

	public static class DESede extends org.bouncycastle.jcajce.provider.symmetric.DESede.KeyFactory {
	}
}
