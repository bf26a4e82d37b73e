/*
 * Checks PKCS#8 private key handling with one RSA key and one KCDSA key, both made once before the
 * tests. PKCS8PrivateKeyInfo is encoded, reparsed and compared field by field, including an
 * optional random. PKCS8 encryption under several PBES1 and PBES2 choices is decrypted by
 * BouncyCastle to show the output is standard, and decryption through PKCS8 itself must throw
 * SecurityException.
 */
package com.soltato.jcaos.pkcs;

import static org.junit.Assert.*;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultSecretKeySizeProvider;
import org.bouncycastle.operator.SecretKeySizeProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class PKCS8Test {

	static PrivateKey rsa, kcdsa;

	/** BouncyCastle's PBES2 reader knows no key size for SEED and ARIA-256 CBC */
	static final SecretKeySizeProvider SEED_128 = new SecretKeySizeProvider() {
		public int getKeySize(AlgorithmIdentifier alg) {
			// The AlgorithmIdentifier form defers to the OID form, so both lookups give the same
			// answer.
			return getKeySize(alg.getAlgorithm());
		}

		public int getKeySize(ASN1ObjectIdentifier oid) {
			String id = oid.getId();
			return id.equals("1.2.410.200004.1.4") ? 128 : id.equals("1.2.410.200046.1.1.12") ? 256 : DefaultSecretKeySizeProvider.INSTANCE.getKeySize(oid);
		}
	};

	@BeforeClass
	public static void keys() throws Exception {
		JCAOSProvider.installProvider();
		rsa = TestCerts.rsa().getPrivate();
		// KCDSA keys come from the JCAOS provider, which is why it is installed first; 1024 bits
		// matches the key size the round trip test asserts.
		KeyPairGenerator g = KeyPairGenerator.getInstance("KCDSA", "JCAOS");
		g.initialize(1024);
		kcdsa = g.generateKeyPair().getPrivate();
	}

	@Test
	public void privateKeyInfoRoundTrip() throws Exception {
		byte[] random = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		for (PrivateKey key : new PrivateKey[] { rsa, kcdsa }) {
			// The random is stored alongside the key and must come back byte for byte after
			// reparsing.
			PKCS8PrivateKeyInfo info = new PKCS8PrivateKeyInfo(key, random);
			PKCS8PrivateKeyInfo back = PKCS8PrivateKeyInfo.getInstance(info.getEncoded());
			assertEquals(key.getAlgorithm(), back.getPrivateKey().getAlgorithm());
			assertArrayEquals(key.getEncoded(), back.getPrivateKey().getEncoded());
			assertArrayEquals(random, back.getRandom());
			// 1024 must hold for both keys: the KCDSA pair is generated at 1024 bits and the RSA
			// key from TestCerts must be that size too.
			assertEquals(1024, info.getKeySize());
			assertEquals(info.getKeySize(), back.getKeySize());
			// Re-encoding the parsed object must give identical DER, so parsing loses nothing.
			assertArrayEquals(info.getEncoded(), back.getEncoded());
		}
	}

	@Test
	public void encryptIsReadByBouncyCastle() throws Exception {
		PKCS8PrivateKeyInfo info = new PKCS8PrivateKeyInfo(rsa);
		// {PBES1 cipher} or {PBES2 cipher, key bits, prf}; null = the default (PBES2 SEED/CBC HmacSHA1)
		String[][] choices = { null, { "DES/CBC" }, { "3DES/CBC", "0", "HmacSHA1" }, { "AES/CBC", "256", "HmacSHA256" },
				{ "ARIA/CBC", "256", "HmacSHA1" } };
		for (String[] c : choices) {
			PKCS8 p8 = new PKCS8("secret pw");
			// A one-element entry selects PBES1 with that cipher; three elements select PBES2 with
			// cipher, key bits and PRF; null keeps the defaults.
			if (c != null && c.length == 1) {
				p8.setPBES1Algorithm(c[0]);
			} else if (c != null) {
				p8.setPBES2Algorithm(c[0], Integer.parseInt(c[1]), c[2]);
			}
			// A low count keeps the loop fast; BouncyCastle reads the count back from the encoded
			// parameters, so any value works for the check.
			p8.setIterationCount(100);
			// Decrypting with a separate BouncyCastle provider and the same password shows the
			// output can be read outside JCAOS; the custom key-size provider is needed for the
			// SEED default and the ARIA-256 entry.
			PrivateKeyInfo read = new PKCS8EncryptedPrivateKeyInfo(p8.encrypt(info)).decryptPrivateKeyInfo(new JcePKCSPBEInputDecryptorProviderBuilder()
					.setProvider(new BouncyCastleProvider()).setKeySizeProvider(SEED_128).build("secret pw".toCharArray()));
			assertArrayEquals(info.getEncoded(), read.getEncoded());
		}
	}

	@Test
	public void decryptNeedsLicence() throws Exception {
		// Encryption runs without the licence check, so this succeeds and supplies the input for
		// decrypt.
		byte[] enc = new PKCS8("pw").encrypt(new PKCS8PrivateKeyInfo(rsa));
		try {
			// Decrypting with the right password must still be refused with a SecurityException
			// that carries a message.
			new PKCS8("pw").decrypt(enc);
			fail("licence check passed");
		} catch (SecurityException e) {
			assertNotNull(e.getMessage());
		}
	}
}
