package com.soltato.jcaos.jce.provider;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.c.KCDSAParameters;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.jce.key.KeyParameters;
import com.soltato.jcaos.jce.key.ParameterizedPrivateKey;
import com.soltato.jcaos.jce.key.ParameterizedPublicKey;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.DSAParameterSpec;
import java.security.spec.InvalidKeySpecException;

/**
 * KCDSA (TTAK.KO-12.0001) domain parameters and keys, shared by the KCDSA services of this
 * package. The domain parameters are p = 2Jq + 1 with J prime, and g = h^(2J) mod p of order q.
 * The private key is x in [1, q-1] and the public key y = g^(x^-1 mod q) mod p.
 * <p>
 * Keys encode as X.509 SubjectPublicKeyInfo and PKCS#8 PrivateKeyInfo with the algorithm
 * id_kcdsa1 and KCDSAParameters as its parameters; the key bits hold the DER INTEGER y, the key
 * octets the DER INTEGER x.
 */
final class KCDSAKeys {

	private KCDSAKeys() {
	}

	/** Domain parameters, as a DSAParameterSpec that is also a KeyParameters. */
	static class Params extends DSAParameterSpec implements KeyParameters {
		Params(BigInteger p, BigInteger q, BigInteger g) {
			super(p, q, g);
		}
	}

	/** The product of the odd primes below 2000, to sieve candidates for p before the prime test. */
	private static final BigInteger SMALL_PRIMES = java.util.stream.IntStream.range(3, 2000)
		.filter(n -> BigInteger.valueOf(n).isProbablePrime(30))
		.mapToObj(BigInteger::valueOf).reduce(BigInteger.ONE, BigInteger::multiply);

	/**
	 * New domain parameters with a p of pBits bits; q has 160 bits below 2048 and 256 from there.
	 * J is a prime of pBits - |q| - 1 bits, and q is drawn anew until 2Jq + 1 is prime. Both have
	 * their two top bits set, so 2Jq + 1 always has pBits bits.
	 */
	static Params generateParameters(int pBits, SecureRandom random) {
		// Example: pBits 2048 gives qBits 256 and a J of 2048 - 256 - 1 = 1791 bits.
		int qBits = pBits < 2048 ? 160 : 256;
		while (true) {
			BigInteger j = prime(pBits - qBits - 1, random);
			// After 4 * pBits q's that don't work, a new J is drawn.
			for (int i = 0; i < 4 * pBits; i++) {
				BigInteger q = prime(qBits, random);
				BigInteger p = j.multiply(q).shiftLeft(1).add(BigInteger.ONE);
				// The bit length is checked again because nextProbablePrime can push J or q past
				// their size.
				if (p.bitLength() == pBits && p.gcd(SMALL_PRIMES).equals(BigInteger.ONE) && p.isProbablePrime(80)) {
					BigInteger g;
					do {
						// Gives h in [2, 2^(pBits-1) + 1].
						BigInteger h = new BigInteger(pBits - 1, random).add(BigInteger.TWO);
						g = h.modPow(j.shiftLeft(1), p);
					} while (g.compareTo(BigInteger.ONE) <= 0);
					return new Params(p, q, g);
				}
			}
		}
	}

	/** A probable prime of about the given size with its two top bits set. */
	private static BigInteger prime(int bits, SecureRandom random) {
		// bits must be at least 2, or setBit throws. nextProbablePrime can return one bit more
		// than asked for.
		return new BigInteger(bits, random).setBit(bits - 1).setBit(bits - 2).nextProbablePrime();
	}

	/** A random x in [1, q-1]. */
	static BigInteger randomBelow(BigInteger q, SecureRandom random) {
		BigInteger x;
		do {
			// Rejection sampling keeps x uniform. Each draw has q's bit length, so more than half
			// of the draws fall in range.
			x = new BigInteger(q.bitLength(), random);
		} while (x.signum() == 0 || x.compareTo(q) >= 0);
		return x;
	}

	/** y = g^(x^-1 mod q) mod p. */
	static BigInteger publicValue(BigInteger x, KeyParameters params) {
		// Throws ArithmeticException if x has no inverse mod q, for example x = 0.
		return params.getG().modPow(x.modInverse(params.getQ()), params.getP());
	}

	static class PublicKeyImpl implements ParameterizedPublicKey {
		private static final long serialVersionUID = 1L;
		final BigInteger y, p, q, g;

		PublicKeyImpl(BigInteger y, BigInteger p, BigInteger q, BigInteger g) {
			this.y = y;
			this.p = p;
			this.q = q;
			this.g = g;
		}

		public BigInteger getPublicValue() {
			return y;
		}

		public KeyParameters getParameters() {
			// Returns a new object on each call, so the key's own fields can't be changed through
			// it.
			return new Params(p, q, g);
		}

		public String getAlgorithm() {
			return "KCDSA";
		}

		public String getFormat() {
			return "X.509";
		}

		public byte[] getEncoded() {
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(algorithm(p, q, g));
			// SubjectPublicKeyInfo: the algorithm, then a BIT STRING holding the DER INTEGER y.
			v.add(new DERBitString(new DERInteger(y).getDEREncoded()));
			return new DERSequence(v).getDEREncoded();
		}
	}

	static class PrivateKeyImpl implements ParameterizedPrivateKey {
		private static final long serialVersionUID = 1L;
		final BigInteger x, p, q, g;

		PrivateKeyImpl(BigInteger x, BigInteger p, BigInteger q, BigInteger g) {
			this.x = x;
			this.p = p;
			this.q = q;
			this.g = g;
		}

		public BigInteger getPrivateValue() {
			return x;
		}

		public KeyParameters getParameters() {
			return new Params(p, q, g);
		}

		public String getAlgorithm() {
			return "KCDSA";
		}

		public String getFormat() {
			return "PKCS#8";
		}

		public byte[] getEncoded() {
			ASN1EncodableVector v = new ASN1EncodableVector();
			// Version 0 of PrivateKeyInfo. decode relies on this field and reads the algorithm
			// from position 1.
			v.add(new DERInteger(0));
			v.add(algorithm(p, q, g));
			v.add(new DEROctetString(new DERInteger(x).getDEREncoded()));
			return new DERSequence(v).getDEREncoded();
		}
	}

	private static DERSequence algorithm(BigInteger p, BigInteger q, BigInteger g) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(AlgorithmObjectIdentifiers.id_kcdsa1);
		v.add(new KCDSAParameters(p, q, g));
		return new DERSequence(v);
	}

	/** Reads a SubjectPublicKeyInfo (public) or PrivateKeyInfo (private) of a KCDSA key. */
	static Object decode(byte[] encoded, boolean isPublic) throws InvalidKeySpecException {
		try {
			ASN1Sequence seq = (ASN1Sequence)new ASN1InputStream(encoded).readObject();
			// PrivateKeyInfo starts with a version, so its algorithm is one position later.
			int pos = isPublic ? 0 : 1;
			ASN1Sequence alg = (ASN1Sequence)seq.getObjectAt(pos);
			if (!AlgorithmObjectIdentifiers.id_kcdsa1.equals(DERObjectIdentifier.getInstance(alg.getObjectAt(0)))) {
				throw new InvalidKeySpecException("not a KCDSA key");
			}
			KCDSAParameters params = KCDSAParameters.getInstance(alg.getObjectAt(1));
			BigInteger p = params.getP().getPositiveValue();
			BigInteger q = params.getQ().getPositiveValue();
			BigInteger g = params.getG().getPositiveValue();
			byte[] value = isPublic ? DERBitString.getInstance(seq.getObjectAt(1)).getBytes()
				: ASN1OctetString.getInstance(seq.getObjectAt(2)).getOctets();
			BigInteger v = DERInteger.getInstance(new ASN1InputStream(value).readObject()).getPositiveValue();
			return isPublic ? (Object)new PublicKeyImpl(v, p, q, g) : new PrivateKeyImpl(v, p, q, g);
		}
		catch (IOException | RuntimeException e) {
			throw new InvalidKeySpecException("invalid KCDSA key encoding: " + e);
		}
	}

	/** The installed JCAOS provider, or a new instance when it is not installed. */
	static Provider provider() {
		// Looked up by the name "JCAOS" among the installed providers.
		Provider p = Security.getProvider("JCAOS");
		return p != null ? p : new JCAOSProvider();
	}
}
