package com.soltato.jcaos.jce.provider;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;

/**
 * Block ciphers of the JCAOS provider. Each hands its engine to BouncyCastle's BaseBlockCipher,
 * so the mode and padding of the transformation (for example "SEED/CBC/PKCS5Padding") are chosen
 * by Cipher.getInstance; RC2 also takes an RC2ParameterSpec.
 */
public class JCAOSBlockCipher {

	public static class RC2 extends BaseBlockCipher {
		public RC2() {
			// BaseBlockCipher wraps the engine in the transformation's mode and padding. Every
			// instance gets its own engine.
			super(new RC2Engine());
		}
	}

	public static class SEED extends BaseBlockCipher {
		public SEED() {
			super(new SEEDEngine());
		}
	}

	public static class DES extends BaseBlockCipher {
		public DES() {
			super(new DESEngine());
		}
	}

	public static class DESede extends BaseBlockCipher {
		public DESede() {
			super(new DESedeEngine());
		}
	}

	public static class ARIA extends BaseBlockCipher {
		public ARIA() {
			super(new ARIAEngine());
		}
	}

	public static class AES extends BaseBlockCipher {
		public AES() {
			// AESEngine.newInstance lets BouncyCastle choose its AES implementation.
			super(AESEngine.newInstance());
		}
	}
}
