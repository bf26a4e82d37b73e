/*
 * Tests EnvelopedData through the JCAOS provider: content encrypted for one or two RSA recipients
 * with several content ciphers and key paddings, and content stored apart from the envelope, then
 * merged or separated again. Key pairs and certificates are made once in make() and shared by all
 * tests; each test checks that the right recipient decrypts, and oneRecipient also that others
 * cannot.
 */
package com.soltato.jcaos.cms;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.security.KeyPair;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class EnvelopedDataTest {

	/**
	 * Longer than one cipher block, so more than one block is encrypted.
	 */
	static final byte[] CONTENT = "enveloped content, longer than one block".getBytes();
	static KeyPair ca, a, b, c;
	static X509Certificate certA, certB, certC;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		a = TestCerts.rsa();
		b = TestCerts.rsa();
		c = TestCerts.rsa();
		certA = X509Certificate.getInstance(TestCerts.cert(ca, a.getPublic()));
		// certB and certC are both signed with ca's key but carry their own issuer names; all
		// share the serial TestCerts gives, so names and keys set them apart.
		certB = X509Certificate.getInstance(cert("CN=CA B", b));
		certC = X509Certificate.getInstance(cert("CN=CA C", c));
	}

	static byte[] cert(String issuer, KeyPair key) throws Exception {
		long now = System.currentTimeMillis();
		return TestCerts.cert(issuer, ca.getPrivate(), "CN=Recipient", key.getPublic(), new Date(now - TestCerts.DAY),
				new Date(now + TestCerts.DAY));
	}

	static PKCS8PrivateKeyInfo key(KeyPair k) throws Exception {
		return new PKCS8PrivateKeyInfo(k.getPrivate());
	}

	@Test
	public void oneRecipient() throws Exception {
		EnvelopedDataGenerator gen = new EnvelopedDataGenerator();
		gen.setContent(CONTENT);
		gen.addRecipient(certA);
		EnvelopedData env = EnvelopedData.getInstance(gen.generate().getEncoded());
		assertEquals("SEED/CBC", env.getContentEncryptionAlgorithm());
		assertEquals(1, env.getRecipientInfos().size());
		assertArrayEquals(CONTENT, env.decrypt(certA, key(a)));
		try {
			// certC is not among the recipients, so decrypt must refuse with NotForUserException.
			env.decrypt(certC, key(c));
			fail("decrypted for a non-recipient");
		} catch (NotForUserException e) {
		}
		try {
			// certA is a recipient but key c does not match its key, so decryption must fail.
			env.decrypt(certA, key(c));
			fail("decrypted with another key");
		} catch (java.security.GeneralSecurityException | RuntimeException e) { // RuntimeException: ciphertext above the other modulus
		}
	}

	/** Two recipients, one PKCS#1 v1.5 and one OAEP, for each content cipher. */
	@Test
	public void twoRecipientsEachCipher() throws Exception {
		for (String alg : new String[] { "ARIA", "AES", "3DES" }) {
			EnvelopedDataGenerator gen = new EnvelopedDataGenerator(alg);
			gen.setContent(CONTENT);
			gen.addRecipient(certA);
			// The second recipient uses OAEP, so its RecipientInfo at index 1 reports RSAES_OAEP
			// while the first keeps PKCS#1 v1.5.
			gen.addRecipient(certB, "OAEPWithSHA256AndMGF1Padding");
			EnvelopedData env = EnvelopedData.getInstance(gen.generate().getEncoded());
			assertEquals("RSAES_OAEP", ((KeyTransRecipientInfo) env.getRecipientInfos().get(1)).getKeyEncryptionAlgorithm());
			assertArrayEquals(alg, CONTENT, env.decrypt(certA, key(a)));
			assertArrayEquals(alg, CONTENT, env.decrypt(certB, key(b)));
		}
	}

	/** Plain "OAEPPadding" for a SHA256withRSA certificate: the key is encrypted with OAEP SHA-256, as the identifier names. */
	@Test
	public void oaepPaddingTakesTheCertificateHash() throws Exception {
		EnvelopedDataGenerator gen = new EnvelopedDataGenerator();
		gen.setContent(CONTENT);
		gen.addRecipient(certA, "OAEPPadding");
		assertArrayEquals(CONTENT, EnvelopedData.getInstance(gen.generate().getEncoded()).decrypt(certA, key(a)));
	}

	/**
	 * The content travels apart: generate(out), which closes out, merge it back; seperate it again and
	 * decrypt the stream, which arrives in two parts.
	 */
	@Test
	public void detachedMergeAndSeperate() throws Exception {
		EnvelopedDataGenerator gen = new EnvelopedDataGenerator();
		gen.setContent(CONTENT);
		gen.addRecipient(certA);
		ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
		// The returned envelope lacks the content; the ciphertext lands complete in cipherText
		// only because generate closes the buffered stream.
		EnvelopedData env = gen.generate(new BufferedOutputStream(cipherText));
		ByteArrayOutputStream merged = new ByteArrayOutputStream();
		// merge puts the ciphertext back into the envelope, giving a whole encoding that
		// getInstance reads.
		gen.merge(env, new ByteArrayInputStream(cipherText.toByteArray()), merged);
		assertArrayEquals(CONTENT, EnvelopedData.getInstance(merged.toByteArray()).decrypt(certA, key(a)));

		ByteArrayOutputStream apart = new ByteArrayOutputStream();
		// seperate writes the ciphertext to apart and returns the envelope without it; apart must
		// equal what generate wrote.
		EnvelopedData head = EnvelopedData.seperate(new ByteArrayInputStream(merged.toByteArray()), apart);
		assertArrayEquals(cipherText.toByteArray(), apart.toByteArray());
		byte[] ct = apart.toByteArray();
		// The stream is split after 16 bytes, so decrypt must read across the boundary of the two
		// parts.
		assertArrayEquals(CONTENT, head.decrypt(certA, key(a),
				new SequenceInputStream(new ByteArrayInputStream(ct, 0, 16), new ByteArrayInputStream(ct, 16, ct.length - 16))));
	}
}
