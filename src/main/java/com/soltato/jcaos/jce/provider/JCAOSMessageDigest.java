/*
 * Exposes MessageDigest classes for the provider, reusing BouncyCastle's and wrapping HAS160Digest
 * in BCMessageDigest with its own clone.
 */
package com.soltato.jcaos.jce.provider;

import org.bouncycastle.jcajce.provider.digest.BCMessageDigest;

/**
 * Message digests of the JCAOS provider: BouncyCastle's, and HAS-160 from HAS160Digest.
 */
public class JCAOSMessageDigest {

	public static class SHA1 extends org.bouncycastle.jcajce.provider.digest.SHA1.Digest {
	}

	public static class SHA256 extends org.bouncycastle.jcajce.provider.digest.SHA256.Digest {
	}

	public static class SHA512 extends org.bouncycastle.jcajce.provider.digest.SHA512.Digest {
	}

	public static class MD5 extends org.bouncycastle.jcajce.provider.digest.MD5.Digest {
	}

	public static class HAS160 extends BCMessageDigest implements Cloneable {
		public HAS160() {
			super(new HAS160Digest());
		}

		public Object clone() throws CloneNotSupportedException {
			HAS160 d = (HAS160)super.clone();
			// super.clone copies only the reference to the digest, so the clone gets a
			// copy-constructed HAS160Digest with the same state, which it can then hash on
			// independently.
			d.digest = new HAS160Digest((HAS160Digest)digest);
			return d;
		}
	}
}
