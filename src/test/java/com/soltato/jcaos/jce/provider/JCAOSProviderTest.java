/*
 * Exercises the JCAOS provider through the standard JCA and JCE factory methods, and each lookup
 * names the provider so no other installed provider can answer. install registers the provider and
 * creates one 2048-bit RSA pair and one KCDSA pair from generated 1024-bit parameters, which the
 * signature, cipher and key-factory tests share. Digests and HMACs are checked against fixed
 * answers or output lengths, while ciphers, signatures and key factories are checked by round
 * trips. One test resolves every registered alias and constructs every service except the
 * CertificateFactory ones.
 */
package com.soltato.jcaos.jce.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltato.jcaos.jce.key.KeyParameters;
import com.soltato.jcaos.jce.key.ParameterizedPublicKey;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each service family of the JCAOS provider, asked for through "JCAOS" by the names the library
 * uses.
 */
public class JCAOSProviderTest {
	/**
	 * Passed to every getInstance call so that the platform's other providers never supply the
	 * service.
	 */
	private static final String P = "JCAOS";
	private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();
	private static KeyPair rsa;
	private static KeyPair kcdsa;

	@BeforeClass
	public static void install() throws Exception {
		JCAOSProvider.installProvider();
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", P);
		g.initialize(2048);
		rsa = g.generateKeyPair();
		// KCDSA keys need domain parameters first: the parameter generator is sized 1024, and its
		// DSAParameterSpec view initialises the key pair generator.
		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance("KCDSA", P);
		apg.init(1024);
		g = KeyPairGenerator.getInstance("KCDSA", P);
		g.initialize(apg.generateParameters().getParameterSpec(DSAParameterSpec.class));
		kcdsa = g.generateKeyPair();
	}

	@Test
	public void everyServiceAndAliasResolves() throws Exception {
		Provider p = Security.getProvider(P);
		for (Object k : p.keySet()) {
			String key = (String)k;
			if (key.startsWith("Alg.Alias.")) {
				// substring(10) drops the ten-character "Alg.Alias." prefix, and splitting at the
				// first dot only keeps dotted aliases whole: "Alg.Alias.Cipher.1.2.3" gives type
				// "Cipher" and alias "1.2.3".
				String[] typeAndAlias = key.substring(10).split("\\.", 2);
				// Provider.getService also resolves aliases, so null here means the alias points
				// at a type and name with no service.
				assertNotNull(key, p.getService(typeAndAlias[0], typeAndAlias[1]));
			}
		}
		for (Provider.Service s : p.getServices()) {
			// Every service except CertificateFactory must construct from a null constructor
			// parameter.
			if (!s.getType().equals("CertificateFactory")) {
				assertNotNull(s.getClassName(), s.newInstance(null));
			}
		}
	}

	@Test
	public void messageDigests() throws Exception {
		// HAS-160 known answers (TTAS.KO-12.0011/R2)
		assertEquals("307964ef34151d37c8047adec7ab50f4ff89762d", hex(MessageDigest.getInstance("HAS-160", P).digest()));
		assertEquals("975e810488cf2a3d49838478124afce4b1c78804", hex(MessageDigest.getInstance("HAS160", P).digest("abc".getBytes())));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(MessageDigest.getInstance("SHA1", P).digest("abc".getBytes())));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(MessageDigest.getInstance("SHA256", P).digest("abc".getBytes())));
		// SHA-512 and MD5 are checked only by output length, 64 and 16 bytes.
		assertEquals(64, MessageDigest.getInstance("SHA-512", P).digest().length);
		assertEquals(16, MessageDigest.getInstance("MD5", P).digest().length);
	}

	@Test
	public void macs() throws Exception {
		// A 20-byte key of 0x0b bytes, the key those test cases use.
		byte[] key = new byte[20];
		java.util.Arrays.fill(key, (byte)0x0b);
		// RFC 2202 and RFC 4231 test case 1
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(mac("HmacSHA1", key).doFinal("Hi There".getBytes())));
		assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7", hex(mac("HmacSHA256", key).doFinal("Hi There".getBytes())));
		// HMAC-MD5 and HMAC-HAS160 are checked only by output length: 16 and 20 bytes, the sizes
		// of their digests.
		assertEquals(16, mac("HMAC-MD5", key).doFinal(DATA).length);
		assertEquals(20, mac("HMAC-HAS160", key).doFinal(DATA).length);
		// Both take an 8-byte DES key; DESMAC gives 4 bytes and DESMAC64 a full 8-byte block.
		assertEquals(4, mac("DESMAC", new byte[8]).doFinal(DATA).length);
		assertEquals(8, mac("DESMAC64", new byte[8]).doFinal(DATA).length);
	}

	@Test
	public void blockCiphersInCBC() throws Exception {
		for (String alg : new String[] {"SEED", "ARIA", "AES", "DES", "DESede", "RC2"}) {
			SecretKey key = KeyGenerator.getInstance(alg, P).generateKey();
			// The IV comes from the provider's parameter generator for the same algorithm, so its
			// length has to suit that cipher in CBC mode.
			AlgorithmParameters params = AlgorithmParameterGenerator.getInstance(alg, P).generateParameters();
			byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
			// RC2 takes an effective key size besides the IV, here 128 bits; the other ciphers
			// take the IV alone.
			AlgorithmParameterSpec spec = alg.equals("RC2") ? new RC2ParameterSpec(128, iv) : new IvParameterSpec(iv);
			Cipher c = Cipher.getInstance(alg + "/CBC/PKCS5Padding", P);
			c.init(Cipher.ENCRYPT_MODE, key, spec);
			byte[] encrypted = c.doFinal(DATA);
			// Decryption uses a SecretKeySpec rebuilt from the raw key bytes, so the encoded key
			// alone must be enough to decrypt.
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), alg), spec);
			assertArrayEquals(alg, DATA, c.doFinal(encrypted));
		}
		// ARIA256 must yield a 32-byte, that is 256-bit, key.
		assertEquals(32, KeyGenerator.getInstance("ARIA256", P).generateKey().getEncoded().length);
	}

	@Test
	public void rc4() throws Exception {
		SecretKey key = KeyGenerator.getInstance("RC4", P).generateKey();
		// RC4 is a stream cipher, and the check below requires the named padding to add nothing:
		// the ciphertext keeps DATA's length.
		Cipher c = Cipher.getInstance("RC4/NONE/PKCS5Padding", P);
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] encrypted = c.doFinal(DATA);
		assertEquals(DATA.length, encrypted.length);
		c.init(Cipher.DECRYPT_MODE, key);
		assertArrayEquals(DATA, c.doFinal(encrypted));
	}

	@Test
	public void secretKeyFactory() throws Exception {
		// A key generated under "3DES" must pass through the "DESede" factory unchanged, so the
		// two names have to agree on the key format.
		byte[] key = KeyGenerator.getInstance("3DES", P).generateKey().getEncoded();
		assertArrayEquals(key, SecretKeyFactory.getInstance("DESede", P).generateSecret(new DESedeKeySpec(key)).getEncoded());
	}

	@Test
	public void rsaCiphers() throws Exception {
		// DATA is 43 bytes, which fits every padding here with a 2048-bit key; OAEP with SHA-256,
		// the tightest, allows 256 - 2*32 - 2 = 190 bytes.
		for (String t : new String[] {"RSA/ECB/PKCSV1_5Padding", "RSA/ECB/PKCS1Padding", "RSA/NONE/OAEPWithSHA1AndMGF1Padding", "RSA/NONE/OAEPWithSHA256AndMGF1Padding"}) {
			Cipher c = Cipher.getInstance(t, P);
			c.init(Cipher.ENCRYPT_MODE, rsa.getPublic());
			byte[] encrypted = c.doFinal(DATA);
			c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
			assertArrayEquals(t, DATA, c.doFinal(encrypted));
		}
	}

	@Test
	public void rsaAndPssSignatures() throws Exception {
		// The andMGF1 names are the PSS forms the test name refers to.
		for (String alg : new String[] {"SHA1withRSA", "SHA256withRSA", "SHA512withRSA", "SHA1withRSAandMGF1", "SHA256withRSAandMGF1"}) {
			assertSignature(alg, rsa);
		}
	}

	@Test
	public void kcdsaSignatures() throws Exception {
		// Plain "KCDSA" is tried alongside the names with a digest prefix.
		for (String alg : new String[] {"KCDSA", "HAS160withKCDSA", "SHA1withKCDSA", "SHA256withKCDSA", "SHA512withKCDSA"}) {
			assertSignature(alg, kcdsa);
		}
	}

	@Test
	public void keyFactories() throws Exception {
		KeyFactory kf = KeyFactory.getInstance("KCDSA", P);
		byte[] pub = kcdsa.getPublic().getEncoded();
		byte[] pri = kcdsa.getPrivate().getEncoded();
		// Each key goes from its encoding to a key, to a DSA key spec and back, and must re-encode
		// to the same bytes; KCDSA keys use the DSA spec classes.
		assertArrayEquals(pub, kf.generatePublic(kf.getKeySpec(kf.generatePublic(new X509EncodedKeySpec(pub)), DSAPublicKeySpec.class)).getEncoded());
		assertArrayEquals(pri, kf.generatePrivate(kf.getKeySpec(kf.generatePrivate(new PKCS8EncodedKeySpec(pri)), DSAPrivateKeySpec.class)).getEncoded());
		AlgorithmParameters params = AlgorithmParameters.getInstance("KCDSA", P);
		KeyParameters k = ((ParameterizedPublicKey)kcdsa.getPublic()).getParameters();
		// Parameters are built from the P, Q and G of the generated public key and then decoded
		// from their own encoding; equal re-encodings show the codec keeps every value.
		params.init(new DSAParameterSpec(k.getP(), k.getQ(), k.getG()));
		AlgorithmParameters decoded = AlgorithmParameters.getInstance("KCDSA", P);
		decoded.init(params.getEncoded());
		assertArrayEquals(params.getEncoded(), decoded.getEncoded());

		kf = KeyFactory.getInstance("RSA", P);
		// The RSA public key round-trips through RSAPublicKeySpec, and the private key only
		// through its PKCS#8 encoding.
		assertArrayEquals(rsa.getPublic().getEncoded(), kf.generatePublic(kf.getKeySpec(rsa.getPublic(), RSAPublicKeySpec.class)).getEncoded());
		assertArrayEquals(rsa.getPrivate().getEncoded(), kf.generatePrivate(new PKCS8EncodedKeySpec(rsa.getPrivate().getEncoded())).getEncoded());
	}

	@Test
	public void secureRandom() throws Exception {
		// FIPS 186-2 change notice 1, Appendix 3.1 with XSEED = 0: w0 and w1 of the standard's example
		JCAOSSecureRandom.FIPS186 fips = new JCAOSSecureRandom.FIPS186(Hex.decode("bd029bbe7f51960bcf9edb2b61f06f0feb5a38b6"));
		// Forty bytes means two 20-byte outputs, matching the w0 and w1 joined in the expected
		// hex.
		byte[] w = new byte[40];
		fips.engineNextBytes(w);
		assertEquals("2070b3223dba372fde1c0ffc7b2e3b498b260614" + "3c6c18bacb0f6c55babb13788e20d737a3275116", hex(w));

		// SHA1PRNG is checked only by outcome: two 32-byte draws in a row must differ.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", P);
		byte[] a = new byte[32];
		byte[] b = new byte[32];
		random.nextBytes(a);
		random.nextBytes(b);
		assertFalse(java.util.Arrays.equals(a, b));
	}

	/**
	 * Signs DATA, then verifies the same bytes. Signature.verify resets the object, so the second
	 * verify covers only the other sentence and must fail.
	 */
	private static void assertSignature(String alg, KeyPair keys) throws Exception {
		Signature s = Signature.getInstance(alg, P);
		s.initSign(keys.getPrivate());
		s.update(DATA);
		byte[] sig = s.sign();
		s.initVerify(keys.getPublic());
		s.update(DATA);
		assertTrue(alg, s.verify(sig));
		s.update("The quick brown fox jumps over the lazy cat".getBytes());
		assertFalse(alg + " tampered", s.verify(sig));
	}

	private static Mac mac(String alg, byte[] key) throws Exception {
		Mac mac = Mac.getInstance(alg, P);
		// The key spec is tagged with the MAC name itself, for example "HmacSHA1".
		mac.init(new SecretKeySpec(key, alg));
		return mac;
	}

	private static String hex(byte[] b) {
		return Hex.toHexString(b);
	}
}
