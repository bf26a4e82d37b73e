package com.soltato.jcaos.jce.provider;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.c.KCDSASignatureValue;
import com.soltato.jcaos.jce.key.KeyParameters;
import com.soltato.jcaos.jce.key.ParameterizedPrivateKey;
import com.soltato.jcaos.jce.key.ParameterizedPublicKey;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.util.BigIntegers;

/**
 * KCDSA signatures (TTAK.KO-12.0001) with the hash h of the subclass. z is the public value y
 * reduced to the hash's input block length l (z = y mod 2^l, as l/8 bytes), and W is written in
 * |p|/8 bytes.
 * <pre>
 *   sign:   k in [1, q-1], R = h(g^k mod p), E = (R xor h(z || M)) mod q, S = x(k - E) mod q
 *   verify: 0 &lt; S &lt; q, E = (R xor h(z || M)) mod q, h(y^S g^E mod p) == R
 * </pre>
 * R is the whole hash value. After each sign or verify the signer is ready for the next message. The signature is the DER KCDSASignatureValue (R as a BIT STRING, S
 * as an INTEGER). Keys are any ParameterizedPrivateKey or ParameterizedPublicKey.
 */
public class JCAOSKCDSASigner extends SignatureSpi {
	/**
	 * Between init and the next sign or verify, digest holds z followed by the message. p..z come
	 * from the last init.
	 */
	private final ExtendedDigest digest;
	private BigInteger p, q, g, x, y;
	private byte[] z;

	protected JCAOSKCDSASigner(ExtendedDigest digest) {
		this.digest = digest;
	}

	/** KCDSA with HAS-160. */
	public static class stdKCDSA1 extends JCAOSKCDSASigner {
		public stdKCDSA1() {
			super(new HAS160Digest());
		}
	}

	public static class SHA1WithKCDSA1 extends JCAOSKCDSASigner {
		public SHA1WithKCDSA1() {
			super(new SHA1Digest());
		}
	}

	public static class SHA256WithKCDSA1 extends JCAOSKCDSASigner {
		public SHA256WithKCDSA1() {
			super(new SHA256Digest());
		}
	}

	public static class SHA512WithKCDSA1 extends JCAOSKCDSASigner {
		public SHA512WithKCDSA1() {
			super(new SHA512Digest());
		}
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof ParameterizedPrivateKey)) {
			throw new InvalidKeyException("KCDSA private key expected");
		}
		// y is derived from x, so signing hashes the same z that a verifier gets from the public
		// key.
		x = ((ParameterizedPrivateKey)key).getPrivateValue();
		KeyParameters params = ((ParameterizedPrivateKey)key).getParameters();
		init(params, KCDSAKeys.publicValue(x, params));
	}

	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof ParameterizedPublicKey)) {
			throw new InvalidKeyException("KCDSA public key expected");
		}
		// x is cleared, so a signer initialised for verifying refuses to sign.
		x = null;
		init(((ParameterizedPublicKey)key).getParameters(), ((ParameterizedPublicKey)key).getPublicValue());
	}

	private void init(KeyParameters params, BigInteger y) {
		this.p = params.getP();
		this.q = params.getQ();
		this.g = params.getG();
		this.y = y;
		int l = digest.getByteLength();
		// z is y mod 2^(8l), written as exactly l bytes. For example, with SHA-256, l is 64 and z
		// is the low 512 bits of y.
		z = BigIntegers.asUnsignedByteArray(l, y.mod(BigInteger.ONE.shiftLeft(8 * l)));
		// Each message then starts with z already in the digest, giving h(z || M).
		digest.reset();
		digest.update(z, 0, z.length);
	}

	protected void engineUpdate(byte b) {
		digest.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		digest.update(b, off, len);
	}

	protected byte[] engineSign() throws SignatureException {
		if (x == null) {
			throw new SignatureException("not initialised for signing");
		}
		// Finishes h(z || M). doFinal also resets the digest, so hash(g^k) below starts empty.
		byte[] h = hash(null);
		try {
			SecureRandom random = appRandom != null ? appRandom : new SecureRandom();
			BigInteger s;
			byte[] r;
			do {
				// A zero s is rejected, and a new k is drawn.
				BigInteger k = KCDSAKeys.randomBelow(q, random);
				r = hash(g.modPow(k, p));
				s = x.multiply(k.subtract(e(r, h))).mod(q);
			} while (s.signum() == 0);
			return new KCDSASignatureValue(r, s).getDEREncoded();
		}
		finally {
			// The digest is re-primed with z even when signing throws, so the next message again
			// hashes as z || M.
			digest.update(z, 0, z.length);
		}
	}

	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		// The message is consumed before parsing, so even a malformed signature leaves the digest
		// ready for the next one.
		byte[] h = hash(null);
		try {
			byte[] r;
			BigInteger s;
			try {
				KCDSASignatureValue sig = KCDSASignatureValue.getInstance(new ASN1InputStream(sigBytes).readObject());
				r = sig.getSignature().getBytes();
				s = sig.getCounter().getPositiveValue();
			}
			catch (Exception e) {
				throw new SignatureException("invalid KCDSA signature encoding: " + e);
			}
			// A wrong-length R or an S outside (0, q) returns false rather than throwing. e() also
			// needs R to be as long as the hash.
			if (r.length != digest.getDigestSize() || s.signum() <= 0 || s.compareTo(q) >= 0) {
				return false;
			}
			// W = y^S g^E mod p. MessageDigest.isEqual compares in time that does not depend on
			// where the bytes differ.
			BigInteger w = y.modPow(s, p).multiply(g.modPow(e(r, h), p)).mod(p);
			return MessageDigest.isEqual(hash(w), r);
		}
		finally {
			digest.update(z, 0, z.length);
		}
	}

	/** E = (R xor H) mod q. */
	private BigInteger e(byte[] r, byte[] h) {
		// R and H both have the digest size here.
		byte[] t = new byte[r.length];
		for (int i = 0; i < t.length; i++) {
			t[i] = (byte)(r[i] ^ h[i]);
		}
		return new BigInteger(1, t).mod(q);
	}

	/** h(w) with w in |p|/8 bytes, or with w null the hash of what the digest holds. */
	private byte[] hash(BigInteger w) {
		if (w != null) {
			// W is written in |p|/8 bytes with leading zeros. For example, a 2048-bit p gives 256
			// bytes.
			byte[] b = BigIntegers.asUnsignedByteArray((p.bitLength() + 7) / 8, w);
			digest.update(b, 0, b.length);
		}
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}

	protected void engineSetParameter(String param, Object value) {
		throw new InvalidParameterException("no parameters");
	}

	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("no parameters");
	}
}
