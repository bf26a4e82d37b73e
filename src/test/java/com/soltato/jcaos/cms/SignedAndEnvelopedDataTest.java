/*
 * Round-trips SignedAndEnvelopedData through the project's own generator and parser. Content is
 * set on a generator, one recipient certificate and an RSA padding name are added, and generate
 * signs with the signer's certificate, PKCS#8 key and digest name before the DER bytes are parsed
 * back. decryptAndVerify takes the recipient's certificate and key and returns the plain content,
 * and it must throw VerifyException once the carried signer certificate is swapped. The second
 * test also compares the content key and IV held by the generator with those the parser recovers.
 */
package com.soltato.jcaos.cms;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.security.KeyPair;

import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class SignedAndEnvelopedDataTest {

	@Test
	public void decryptsAndVerifiesTheSigner() throws Exception {
		JCAOSProvider.installProvider();
		// Three separate RSA key pairs: ca issues both certificates, signer signs the content and
		// recipient opens the envelope.
		KeyPair ca = TestCerts.rsa(), signer = TestCerts.rsa(), recipient = TestCerts.rsa();
		X509Certificate signerCert = X509Certificate.getInstance(TestCerts.cert(ca, signer.getPublic()));
		X509Certificate recipientCert = X509Certificate.getInstance(TestCerts.cert(ca, recipient.getPublic()));
		byte[] content = "signed and enveloped".getBytes();

		SignedAndEnvelopedDataGenerator gen = new SignedAndEnvelopedDataGenerator();
		gen.setContent(content);
		gen.addRecipient(recipientCert, "OAEPWithSHA256AndMGF1Padding");
		// Parsing starts from the encoded bytes rather than the generator's object, so the checks
		// below exercise the decoder.
		byte[] der = gen.generate(signerCert, new PKCS8PrivateKeyInfo(signer.getPrivate()), "SHA256").getEncoded();

		SignedAndEnvelopedData sed = SignedAndEnvelopedData.getInstance(der);
		assertArrayEquals(content, sed.decryptAndVerify(recipientCert, new PKCS8PrivateKeyInfo(recipient.getPrivate())));
		assertArrayEquals(signerCert.getEncoded(), ((X509Certificate) sed.getCertificates().get(0)).getEncoded());
		assertEquals("SHA256", sed.getDigestAlgorihtms()[0]);

		// another signer's certificate in place of the real one: the signature is refused
		byte[] forged = der.clone();
		byte[] other = TestCerts.cert(ca, TestCerts.rsa().getPublic());
		// The other certificate's bytes overwrite the signer's certificate at the offset
		// SignedDataTest.indexOf finds, so the carried certificate's key no longer matches the
		// signature.
		System.arraycopy(other, 0, forged, SignedDataTest.indexOf(der, signerCert.getEncoded()), other.length);
		try {
			SignedAndEnvelopedData.getInstance(forged).decryptAndVerify(recipientCert, new PKCS8PrivateKeyInfo(recipient.getPrivate()));
			fail("forged signer accepted");
		} catch (VerifyException e) {
		}
	}

	/**
	 * Plain "OAEPPadding" for a SHA256withRSA certificate opens, and the content key and IV are kept; the
	 * content is given as a stream that arrives in two parts.
	 */
	@Test
	public void oaepPaddingKeepsTheKeyAndIv() throws Exception {
		JCAOSProvider.installProvider();
		KeyPair ca = TestCerts.rsa(), user = TestCerts.rsa();
		X509Certificate cert = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic()));
		PKCS8PrivateKeyInfo key = new PKCS8PrivateKeyInfo(user.getPrivate());
		SignedAndEnvelopedDataGenerator gen = new SignedAndEnvelopedDataGenerator();
		byte[] content = "key and iv".getBytes();
		// SequenceInputStream yields the first four bytes and then the other six, so the generator
		// has to keep reading past the short first part to get all ten bytes of "key and iv".
		gen.setContent(new SequenceInputStream(new ByteArrayInputStream(content, 0, 4), new ByteArrayInputStream(content, 4, content.length - 4)));
		gen.addRecipient(cert, "OAEPPadding");
		SignedAndEnvelopedData sed = SignedAndEnvelopedData.getInstance(gen.generate(cert, key, "SHA256").getEncoded());
		assertArrayEquals(content, sed.decryptAndVerify(cert, key));
		// getKey and getParameter are read after generate on one side and after decryptAndVerify
		// on the other, when each side holds the content key and IvParameterSpec it used.
		assertArrayEquals(gen.getKey().getEncoded(), sed.getKey().getEncoded());
		assertArrayEquals(((IvParameterSpec) gen.getParameter()).getIV(), ((IvParameterSpec) sed.getParameter()).getIV());
	}
}
