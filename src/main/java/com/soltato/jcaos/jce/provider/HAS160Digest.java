package com.soltato.jcaos.jce.provider;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.CryptoServicePurpose;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.util.Memoable;

/**
 * HAS-160 (TTAS.KO-12.0011/R2): 512-bit blocks of little-endian words, a 160-bit chaining value
 * with SHA-1's initial value, and four rounds of twenty steps. Each round reads the sixteen message
 * words in its own order plus four extra words X16..X19, each the XOR of four message words.
 */
class HAS160Digest extends GeneralDigest {

	/** Left rotation of A in step j of every round. */
	private static final int[] ROT = {5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13};
	/** Left rotation of B in each round. */
	private static final int[] ROT_B = {10, 17, 25, 30};
	private static final int[] K = {0x00000000, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc};
	/** Round r reads message word (START[r] + STEP[r] * i) mod 16 as its i-th word. */
	private static final int[] START = {0, 3, 12, 7};
	private static final int[] STEP = {1, 3, 9, 11};
	/** Steps 0, 5, 10 and 15 of a round read these extra words instead. */
	private static final int[] EXTRA = {18, 19, 16, 17};

	/**
	 * h0..h4 hold the chaining value. x holds the 16 message words, then X16..X19. xOff counts the
	 * words of the current block.
	 */
	private int h0, h1, h2, h3, h4;
	private final int[] x = new int[20];
	private int xOff;

	HAS160Digest() {
		super(CryptoServicePurpose.ANY);
		reset();
	}

	HAS160Digest(HAS160Digest other) {
		super(other);
		copyFrom(other);
	}

	private void copyFrom(HAS160Digest d) {
		copyIn(d);
		h0 = d.h0; h1 = d.h1; h2 = d.h2; h3 = d.h3; h4 = d.h4;
		// X16..X19 are rebuilt in every round, so only the message words need copying.
		System.arraycopy(d.x, 0, x, 0, 16);
		xOff = d.xOff;
	}

	public String getAlgorithmName() {
		return "HAS-160";
	}

	public int getDigestSize() {
		return 20;
	}

	protected void processWord(byte[] in, int off) {
		// Little-endian: the first byte is the least significant.
		x[xOff++] = (in[off] & 0xff) | (in[off + 1] & 0xff) << 8 | (in[off + 2] & 0xff) << 16 | in[off + 3] << 24;
		if (xOff == 16) {
			processBlock();
		}
	}

	protected void processLength(long bitLength) {
		// Words 14 and 15 take the 64-bit bit length, low word first. If the block already reaches
		// them, it is processed first, and the length goes into a fresh zeroed block.
		if (xOff > 14) {
			processBlock();
		}
		x[14] = (int)bitLength;
		x[15] = (int)(bitLength >>> 32);
	}

	public int doFinal(byte[] out, int outOff) {
		finish();
		int[] h = {h0, h1, h2, h3, h4};
		for (int i = 0; i < 20; i++) {
			// Little-endian per word, so h0's low byte is written first.
			out[outOff + i] = (byte)(h[i / 4] >>> (8 * (i % 4)));
		}
		reset();
		return 20;
	}

	public void reset() {
		super.reset();
		h0 = 0x67452301; h1 = 0xefcdab89; h2 = 0x98badcfe; h3 = 0x10325476; h4 = 0xc3d2e1f0;
		xOff = 0;
		java.util.Arrays.fill(x, 0);
	}

	protected void processBlock() {
		int a = h0, b = h1, c = h2, d = h3, e = h4;
		for (int r = 0; r < 4; r++) {
			for (int g = 0; g < 4; g++) {
				// X(16+g) is the XOR of the words this round reads at positions 4g..4g+3. For
				// example, round 1 (START 3, STEP 3) with g 0 XORs words 3, 6, 9 and 12.
				x[16 + g] = 0;
				for (int i = 4 * g; i < 4 * g + 4; i++) {
					x[16 + g] ^= x[(START[r] + STEP[r] * i) & 15];
				}
			}
			for (int j = 0; j < 20; j++) {
				// When j is a multiple of five, the step takes EXTRA[j/5]. Otherwise it takes this
				// round's (4(j/5) + j%5 - 1)-th word, so the twenty steps use all sixteen words
				// plus the four extras.
				int w = j % 5 == 0 ? x[EXTRA[j / 5]] : x[(START[r] + STEP[r] * (4 * (j / 5) + j % 5 - 1)) & 15];
				// Rounds 1 and 3 both use b ^ c ^ d.
				int f = r == 0 ? (b & c) | (~b & d) : r == 2 ? c ^ (b | ~d) : b ^ c ^ d;
				int t = Integer.rotateLeft(a, ROT[j]) + f + e + w + K[r];
				e = d;
				d = c;
				c = Integer.rotateLeft(b, ROT_B[r]);
				b = a;
				a = t;
			}
		}
		h0 += a; h1 += b; h2 += c; h3 += d; h4 += e;
		xOff = 0;
		// Only the message words are cleared for the next block, since the extras are recomputed.
		java.util.Arrays.fill(x, 0, 16, 0);
	}

	public Memoable copy() {
		return new HAS160Digest(this);
	}

	public void reset(Memoable other) {
		copyFrom((HAS160Digest)other);
	}

	protected CryptoServiceProperties cryptoServiceProperties() {
		return new CryptoServiceProperties() {
			public int bitsOfSecurity() { return 80; }
			public String getServiceName() { return getAlgorithmName(); }
			public CryptoServicePurpose getPurpose() { return purpose; }
			public Object getParams() { return null; }
		};
	}
}
