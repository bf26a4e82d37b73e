/*
 * Checks certificate request generation and parsing round trips. A generator is configured and its
 * DER output is reparsed with PKCS10CertRequest.getInstance, verified, and compared field by field
 * with the inputs. One case adds a challenge password and an encrypted VID addressed to a CA
 * certificate; the other uses a KCDSA key with no attributes.
 */
package com.soltato.jcaos.pkcs;

import static org.junit.Assert.*;

import java.security.KeyPair;

import javax.crypto.Cipher;

import org.bouncycastle.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.vid.EncryptedVID;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

public class PKCS10Test {

	@BeforeClass
	public static void provider() {
		// Runs once before any test so that the JCAOS algorithms, KCDSA among them, can be found
		// by the generator and parser.
		JCAOSProvider.installProvider();
	}

	@Test
	public void requestWithPasswordAndVid() throws Exception {
		// The CA certificate is built over ca's own public key, which is why ca.getPrivate() can
		// decrypt the VID further down.
		KeyPair ca = TestCerts.rsa(), user = TestCerts.rsa();
		X509Certificate caCert = X509Certificate.getInstance(TestCerts.cert(ca, ca.getPublic()));
		X500Principal subject = new X500Principal("CN=Hong Gildong,OU=Dev,O=JCAOS,C=KR");

		PKCS10CertRequestGenerator gen = new PKCS10CertRequestGenerator("RSA", 1024);
		gen.setKeyPair(user);
		gen.setSubject(subject);
		gen.setChallengePassword("open sesame");
		gen.setCaEncCert(caCert);
		gen.setIDN("8001011234567");
		// Reparsing the encoded request, instead of reusing the generator's object, checks that
		// every field survives DER encoding.
		PKCS10CertRequest req = PKCS10CertRequest.getInstance(gen.generate("SHA256").getEncoded());
		req.verify();
		assertEquals(0, req.getVersion());
		assertArrayEquals(subject.getEncoded(), req.getSubject().getEncoded());
		assertEquals(user.getPublic(), req.getPublicKey());
		assertEquals("open sesame", req.getChallengePassword());
		assertEquals("SHA256withRSA", req.getSignatureAlgorithm());

		// the VID is encrypted to the CA and carries the random kept with the new private key
		EncryptedVID vid = req.getEncryptedVID();
		// The VID names the CA certificate it was encrypted to by that certificate's serial
		// number.
		assertEquals(caCert.getSerialNumber(), vid.getSerialNum());
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, ca.getPrivate());
		// Decrypting with the CA private key under PKCS#1 v1.5 padding gives the VID plaintext,
		// whose last 20 bytes must equal the random the generator kept with the new private key.
		byte[] plain = c.doFinal(vid.getEncryptedVID()), random = gen.getPriKey().getRandom();
		assertEquals(20, random.length);
		assertArrayEquals(random, Arrays.copyOfRange(plain, plain.length - 20, plain.length));

		byte[] bad = req.getEncoded();
		// The last byte of the DER lies inside the signature value, so flipping its lowest bit
		// must make verify throw VerifyException; reaching fail means the change went unnoticed.
		bad[bad.length - 1] ^= 1;
		try {
			PKCS10CertRequest.getInstance(bad).verify();
			fail("tampered request verified");
		} catch (VerifyException e) {
		}
	}

	@Test
	public void kcdsaRequestWithoutAttributes() throws Exception {
		// No key pair is set here, so generate has to make a 1024-bit KCDSA pair itself; the
		// public key's algorithm confirms which kind was made.
		PKCS10CertRequestGenerator gen = new PKCS10CertRequestGenerator("KCDSA", 1024);
		gen.setSubject(new X500Principal("CN=KCDSA User,C=KR"));
		PKCS10CertRequest req = PKCS10CertRequest.getInstance(gen.generate("SHA256").getEncoded());
		req.verify();
		assertEquals("KCDSA", req.getPublicKey().getAlgorithm());
		// With no password and no CA certificate set, the request carries neither attribute, and
		// no random is kept with the private key.
		assertNull(req.getChallengePassword());
		assertNull(req.getEncryptedVID());
		assertNull(gen.getPriKey().getRandom());
	}
}
