package com.soltato.jcaos.jce.provider;

import org.bouncycastle.crypto.CipherKeyGenerator;
import org.bouncycastle.crypto.generators.DESKeyGenerator;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseKeyGenerator;

/**
 * Secret key generators of the JCAOS provider, on BouncyCastle's BaseKeyGenerator. The second
 * constructor argument is the default key size in bits; init(int) changes it, except for the
 * size-suffixed ARIA and AES generators, which keep theirs.
 */
public class JCAOSKeyGenerator {

	/**
	 * Read by JCAOSProvider.installProviderAt before it prints its diagnostics; 0 by default.
	 */
	public static int loading;

	public static class RC2 extends BaseKeyGenerator {
		public RC2() {
			// Defaults to 128 bits, and init(int) can choose another RC2 size.
			super("RC2", 128, new CipherKeyGenerator());
		}
	}

	public static class RC4 extends BaseKeyGenerator {
		public RC4() {
			super("RC4", 128, new CipherKeyGenerator());
		}
	}

	public static class SEED extends BaseKeyGenerator {
		public SEED() {
			super("SEED", 128, new CipherKeyGenerator());
		}
	}

	/** DES keys with parity set and weak keys refused. */
	public static class DES extends BaseKeyGenerator {
		public DES() {
			// 64 bits, parity bits included.
			super("DES", 64, new DESKeyGenerator());
		}
	}

	/** Three-key triple DES by default; init(112) gives two-key. */
	public static class DESede extends BaseKeyGenerator {
		public DESede() {
			super("DESede", 192, new DESedeKeyGenerator());
		}
	}

	/** The generator registered under the des-ede3-cbc object identifier. */
	public static class DESede3 extends DESede {
	}

	public static class ARIA extends BaseKeyGenerator {
		public ARIA() {
			super("ARIA", 128, new CipherKeyGenerator());
		}
	}

	/**
	 * Unlike ARIA, this ignores the size given to init.
	 */
	public static class ARIA128 extends Fixed {
		public ARIA128() {
			super("ARIA", 128);
		}
	}

	public static class ARIA192 extends Fixed {
		public ARIA192() {
			super("ARIA", 192);
		}
	}

	public static class ARIA256 extends Fixed {
		public ARIA256() {
			super("ARIA", 256);
		}
	}

	public static class AES extends BaseKeyGenerator {
		public AES() {
			super("AES", 128, new CipherKeyGenerator());
		}
	}

	public static class AES128 extends Fixed {
		public AES128() {
			super("AES", 128);
		}
	}

	public static class AES192 extends Fixed {
		public AES192() {
			super("AES", 192);
		}
	}

	public static class AES256 extends Fixed {
		public AES256() {
			super("AES", 256);
		}
	}

	/** A generator whose key size is part of its name: init(int) only takes a new random source. */
	static class Fixed extends BaseKeyGenerator {
		Fixed(String name, int size) {
			super(name, size, new CipherKeyGenerator());
		}

		protected void engineInit(int keySize, java.security.SecureRandom random) {
			// The requested size is dropped for defaultKeySize, the size given to the constructor,
			// so AES256 after init(128) still makes 256-bit keys.
			super.engineInit(defaultKeySize, random);
		}
	}
}
