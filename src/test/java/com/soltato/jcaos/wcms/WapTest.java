/*
 * Checks the WAP signed-content and enveloped-data formats. make installs the provider and issues
 * the user a certificate with subject key identifier {1, 2, 3, 4}. Each test generates a
 * structure, encodes it, parses it back and checks the signature, the signer info or the
 * decryption against the user's key pair.
 */
package com.soltato.jcaos.wcms;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class WapTest {

	static final byte[] CONTENT = "wap content".getBytes();
	static KeyPair ca, user;
	static X509Certificate cert;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		cert = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic(),
				Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 1, 2, 3, 4 })));
	}

	@Test
	public void signedContentReadsBack() throws Exception {
		SignedContentGenerator gen = new SignedContentGenerator();
		gen.setContent("text", CONTENT);
		gen.setSignerInfo_X509Certificate(cert);
		SignedContent sc = SignedContent.getInstance(gen.generate(new PKCS8PrivateKeyInfo(user.getPrivate())).getEncoded());
		assertArrayEquals(CONTENT, sc.getContent());
		// Signer info type 3 marks a full certificate, whose encoding is stored as the signer
		// info.
		assertEquals(3, sc.getSignerInfoType());
		assertArrayEquals(cert.getEncoded(), sc.getSignerInfo());
		assertEquals(12, sc.getNonce().length);
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(user.getPublic());
		// makeSignTarget rebuilds the signed bytes from the content and nonce, so a plain
		// SHA1withRSA verifier over the user's public key can check the signature.
		sig.update(SignedContent.makeSignTarget(CONTENT, sc.getNonce()));
		assertTrue(sig.verify(sc.getSignature()));

		// compat mode writes the same text content and time stamp
		WapEnvelopedData.compatMode = true;
		try {
			sc = SignedContent.getInstance(gen.generate(new PKCS8PrivateKeyInfo(user.getPrivate())).getEncoded());
		} finally {
			WapEnvelopedData.compatMode = false;
		}
		assertArrayEquals(CONTENT, sc.getContent());
		assertEquals(12, sc.getNonce().length);
	}

	/** The keyHash signer info is SHA-1 of the modulus bytes. */
	@Test
	public void keyHashSignerInfo() throws Exception {
		SignedContentGenerator gen = new SignedContentGenerator();
		gen.setContent("text", CONTENT);
		gen.setSignerInfo_ShaKeyHash(cert);
		SignedContent sc = SignedContent.getInstance(gen.generate(new PKCS8PrivateKeyInfo(user.getPrivate())).getEncoded());
		assertEquals(1, sc.getSignerInfoType());
		// BigInteger.toByteArray is two's complement, so a modulus with its top bit set gains a
		// leading zero byte, and that byte is hashed too.
		assertArrayEquals(MessageDigest.getInstance("SHA1").digest(((RSAPublicKey) user.getPublic()).getModulus().toByteArray()),
				sc.getSignerInfo());
	}

	/** Both constructors name the recipient by its subject key identifier. */
	@Test
	public void envelopedDataDecrypts() throws Exception {
		PKCS8PrivateKeyInfo key = new PKCS8PrivateKeyInfo(user.getPrivate());
		// The default generator and one set to DESede/CBC must both decrypt with the user's key.
		for (WapEnvelopedDataGenerator gen : new WapEnvelopedDataGenerator[] { new WapEnvelopedDataGenerator(),
				new WapEnvelopedDataGenerator("DESede/CBC") }) {
			gen.setContent(CONTENT);
			byte[] der = gen.generate(cert).getEncoded();
			assertArrayEquals(CONTENT, WapEnvelopedData.getInstance(der).decryptContent(cert, key));
		}
		WapEnvelopedDataGenerator gen = new WapEnvelopedDataGenerator();
		gen.setContent(CONTENT);
		// This certificate has the same public key but no subject key identifier, so recipient
		// lookup fails with NotForUserException even though the key matches.
		X509Certificate other = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic()));
		try {
			WapEnvelopedData.getInstance(gen.generate(cert).getEncoded()).decryptContent(other, key);
			fail("decrypted for another certificate");
		} catch (NotForUserException e) {
		}
	}
}
