package com.soltato.jcaos.jce.provider;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * Random number generators of the JCAOS provider.
 */
public class JCAOSSecureRandom {

	/**
	 * The general-purpose generator of FIPS 186-2 (change notice 1), Appendix 3.1, with b = 160
	 * and G built from the SHA-1 compression function (Appendix 3.3). For each 20-byte output
	 * block w: XVAL = (XKEY + XSEED) mod 2^b, w = G(t, XVAL), XKEY = (1 + XKEY + w) mod 2^b.
	 * XKEY starts from the platform's DRBG; a seed given to setSeed is hashed into the XSEED of the
	 * next block.
	 */
	public static class FIPS186 extends SecureRandomSpi {
		private static final long serialVersionUID = 1L;

		/**
		 * Replaced in place after every block, so it must stay exactly 20 bytes.
		 */
		private final byte[] xkey;
		private byte[] xseed = new byte[20];
		private final byte[] block = new byte[20];
		/**
		 * Starts at 20 so that the first nextBytes call makes a block before handing out any byte.
		 */
		private int used = 20;

		public FIPS186() {
			this(systemRandom().generateSeed(20));
		}

		/** Starts from the given 20-byte XKEY, as in the standard's examples. */
		FIPS186(byte[] xkey) {
			this.xkey = xkey.clone();
		}

		/**
		 * A null seed throws. Seeds given before the next block add up in XSEED; XSEED goes back
		 * to zero once that block is made.
		 */
		protected synchronized void engineSetSeed(byte[] seed) {
			org.bouncycastle.crypto.digests.SHA1Digest sha1 = new org.bouncycastle.crypto.digests.SHA1Digest();
			sha1.update(seed, 0, seed.length);
			byte[] h = new byte[20];
			sha1.doFinal(h, 0);
			add(xseed, h, 0);
		}

		protected synchronized void engineNextBytes(byte[] bytes) {
			for (int i = 0; i < bytes.length; i++) {
				if (used == 20) {
					// Aliases xseed: the sum lands in the current XSEED array, which is dropped at
					// the next line but one.
					byte[] xval = xseed;
					add(xval, xkey, 0);
					g(xval, block);
					// The carry-in 1 gives XKEY = 1 + XKEY + w in a single pass.
					add(xkey, block, 1);
					xseed = new byte[20];
					used = 0;
				}
				bytes[i] = block[used++];
			}
		}

		/**
		 * Seeds come from the platform's DRBG, not from this generator.
		 */
		protected byte[] engineGenerateSeed(int numBytes) {
			return systemRandom().generateSeed(numBytes);
		}

		/** Adds b and the carry-in c to a, modulo 2^160 (big-endian). */
		private static void add(byte[] a, byte[] b, int c) {
			// Walks from the least significant byte. The carry out of byte 0 is dropped, which
			// gives the mod 2^160. Example: ...00 FF plus ...00 01 gives ...01 00.
			for (int i = 19; i >= 0; i--) {
				c += (a[i] & 0xff) + (b[i] & 0xff);
				a[i] = (byte)c;
				c >>= 8;
			}
		}

		/** G(t, c): one SHA-1 compression of c padded with zeros to 512 bits, without length padding. */
		static void g(byte[] c, byte[] out) {
			int[] w = new int[80];
			for (int i = 0; i < 5; i++) {
				// Only the 5 words of c are loaded. Words 5 to 15 stay 0, which is the zero
				// padding; no length block is added.
				w[i] = (c[4 * i] & 0xff) << 24 | (c[4 * i + 1] & 0xff) << 16 | (c[4 * i + 2] & 0xff) << 8 | (c[4 * i + 3] & 0xff);
			}
			for (int i = 16; i < 80; i++) {
				w[i] = Integer.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
			}
			// The standard SHA-1 initial values and round constants, so G is a single SHA-1
			// compression step.
			int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0};
			int a = h[0], b = h[1], cc = h[2], d = h[3], e = h[4];
			for (int i = 0; i < 80; i++) {
				int f = i < 20 ? ((b & cc) | (~b & d)) + 0x5a827999
					: i < 40 ? (b ^ cc ^ d) + 0x6ed9eba1
					: i < 60 ? ((b & cc) | (b & d) | (cc & d)) + 0x8f1bbcdc
					: (b ^ cc ^ d) + 0xca62c1d6;
				int t = Integer.rotateLeft(a, 5) + f + e + w[i];
				e = d;
				d = cc;
				cc = Integer.rotateLeft(b, 30);
				b = a;
				a = t;
			}
			h[0] += a; h[1] += b; h[2] += cc; h[3] += d; h[4] += e;
			for (int i = 0; i < 20; i++) {
				// Big-endian output. Example: i = 5 takes bits 23..16 of h[1].
				out[i] = (byte)(h[i / 4] >>> (24 - 8 * (i % 4)));
			}
		}

		/** The platform's own DRBG, asked by name so that this provider is never asked for itself. */
		private static SecureRandom systemRandom() {
			try {
				return SecureRandom.getInstance("DRBG");
			}
			catch (NoSuchAlgorithmException e) {
				// Used when the platform has no "DRBG" algorithm.
				return new SecureRandom();
			}
		}
	}
}
