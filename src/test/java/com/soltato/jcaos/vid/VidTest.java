/*
 * Generates an EncryptedVID for a certificate, opens it with the matching RSA private key, and
 * takes the VID and random out of the decrypted EncryptContent. The VID then goes through
 * IdentifyData encoding and is checked by checkVirtualID in two ways: with IDN and random, and
 * with a prehashed HashContent digest. A changed IDN and an unhashed input must both raise
 * IdentifyException.
 */
package com.soltato.jcaos.vid;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.cms.EncryptContent;
import com.soltato.jcaos.asn1.cms.HashContent;
import com.soltato.jcaos.asn1.cms.IdentifyData2;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509Certificate;

public class VidTest {

	/**
	 * Identification number given to the generator and to the checks, which must match it exactly.
	 */
	static final String IDN = "8001011234567";

	/** The key owner opens the EncryptedVID; the VID inside is checked against the IDN and the random. */
	@Test
	public void encryptedVidOpensToTheVid() throws Exception {
		JCAOSProvider.installProvider();
		KeyPair ca = TestCerts.rsa(), user = TestCerts.rsa();
		X509Certificate cert = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic()));
		EncryptedVIDGenerator gen = new EncryptedVIDGenerator(cert);
		gen.setIDN(IDN);
		gen.setHashAlg("SHA256");
		// Reparsed from its encoding, so the getters below read the DER rather than the
		// generator's own object.
		EncryptedVID enc = EncryptedVID.getInstance(gen.generate().getEncoded());
		assertEquals("SHA256", enc.getVidHashAlg());
		assertEquals("RSA", enc.getVidEncAlg());
		assertEquals(cert.getIssuerDN().getName(), enc.getIssuer().getName());

		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, user.getPrivate());
		// The plaintext is a DER EncryptContent that holds the VID and the random the generator
		// used.
		EncryptContent content = EncryptContent.fromObject(new ASN1InputStream(c.doFinal(enc.getEncryptedVID())).readObject());
		byte[] random = content.getEncryptedContent().getBytes();
		assertArrayEquals(gen.getRandom(), random);

		// the VID as a CA puts it into IdentifyData, read back from DER
		ASN1EncodableVector items = new ASN1EncodableVector();
		items.add(new AttributeTypeAndValue(VIDObjectIdentifiers.id_VID, content.getVid()));
		IdentifyData data = IdentifyData.getInstance(new IdentifyData2("홍길동", items).getDEREncoded());
		assertEquals("홍길동", data.getRealName());
		// Only a VID item was put into IdentifyData2, so no hashed IDN info is expected.
		assertNull(data.getHashedIDNInfo());
		VID vid = VID.getInstance(data.getVid());
		assertEquals("SHA256", vid.getHashAlg());
		vid.checkVirtualID(IDN, random);
		// The one-argument form takes the SHA-256 digest of the DER HashContent of IDN and random.
		// It must be accepted just as the two-argument form is.
		vid.checkVirtualID(MessageDigest.getInstance("SHA-256").digest(new HashContent(IDN, random).getDEREncoded()));
		try {
			// Differs from IDN only in its last digit.
			vid.checkVirtualID("8001011234568", random);
			fail("another IDN accepted");
		} catch (IdentifyException e) {
		}
		try {
			// The DER HashContent itself, without the digest step, must not match.
			vid.checkVirtualID(new HashContent(IDN, random).getDEREncoded());
			fail("an unhashed VID input accepted");
		} catch (IdentifyException e) {
		}
	}
}
