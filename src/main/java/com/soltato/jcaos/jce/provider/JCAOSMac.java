/*
 * Builds MAC engines for the provider by wrapping BouncyCastle's HMac around a digest, or
 * CBCBlockCipherMac around DES. BaseMac adapts each one to the JCA Mac API.
 */
package com.soltato.jcaos.jce.provider;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseMac;

/**
 * MACs of the JCAOS provider: HMAC over each digest, and the DES CBC-MAC with a 32-bit (DESMAC),
 * 16-bit (DESMAC16) or 64-bit (DESMAC64) result.
 */
public class JCAOSMac {

	public static class SHA1 extends BaseMac {
		public SHA1() {
			super(new HMac(new SHA1Digest()));
		}
	}

	public static class SHA256 extends BaseMac {
		public SHA256() {
			super(new HMac(new SHA256Digest()));
		}
	}

	public static class MD5 extends BaseMac {
		public MD5() {
			super(new HMac(new MD5Digest()));
		}
	}

	/**
	 * The HMAC block size comes from HAS160Digest's GeneralDigest base, which is 64 bytes.
	 */
	public static class HAS160 extends BaseMac {
		public HAS160() {
			super(new HMac(new HAS160Digest()));
		}
	}

	public static class DES extends BaseMac {
		public DES() {
			super(new CBCBlockCipherMac(new DESEngine()));
		}
	}

	/**
	 * The second argument is the MAC length in bits, so 16 gives a 2-byte result and 64 gives the
	 * whole 8-byte DES block.
	 */
	public static class DES16 extends BaseMac {
		public DES16() {
			super(new CBCBlockCipherMac(new DESEngine(), 16));
		}
	}

	public static class DES64 extends BaseMac {
		public DES64() {
			super(new CBCBlockCipherMac(new DESEngine(), 64));
		}
	}
}
