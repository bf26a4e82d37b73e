/*
 * Round-trips PKCS#12 files through the PKCS12 class and imports files written by Bouncy Castle
 * and the JDK KeyStore. make builds a CA and a user key pair with their certificates. read imports
 * a file and asserts that it holds exactly the user certificate and one private key, and each test
 * then inspects the returned object further. The tests cover every PBE choice for certificate and
 * key bags, the encrypted key format, wrong passwords, a MAC iteration count of one, bags without
 * attributes, pairing by localKeyId and JDK-written stores.
 */
package com.soltato.jcaos.pkcs;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.EncryptedData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SafeBag;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509Certificate;

public class PKCS12Test {

	static KeyPair ca, user;
	static byte[] caDer, userDer;
	static X509Certificate caCert, cert;
	static PKCS8PrivateKeyInfo key;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		// The CA certificate is self-issued; exported alongside the user pair, it comes back in
		// getCaCerts, not getCerts.
		caDer = TestCerts.cert(ca, ca.getPublic());
		userDer = TestCerts.cert(ca, user.getPublic());
		caCert = X509Certificate.getInstance(caDer);
		cert = X509Certificate.getInstance(userDer);
		key = new PKCS8PrivateKeyInfo(user.getPrivate());
	}

	static PKCS12 read(byte[] pfx, String pw, boolean encryptedKeys) throws Exception {
		PKCS12 p = new PKCS12(pw);
		// useEncryptedKeyFormat must precede importPFX for keys to come back as encrypted bytes
		// rather than PKCS8PrivateKeyInfo.
		if (encryptedKeys) {
			p.useEncryptedKeyFormat();
		}
		p.importPFX(pfx);
		assertEquals(1, p.getCerts().size());
		assertArrayEquals(userDer, ((X509Certificate) p.getCerts().get(0)).getEncoded());
		assertEquals(1, p.getPriKeys().size());
		return p;
	}

	@Test
	public void exportImportEachPbe() throws Exception {
		String[] algs = { "SHAAnd40BitRC2/CBC", "SHAAnd128BitRC2/CBC", "SHAAnd3DES/CBC", "SHAAnd40BitRC4", "SHAAnd128BitRC4" };
		// Each OID belongs to the algorithm at the same index, and the check below compares
		// against it.
		String[] oids = { "1.2.840.113549.1.12.1.6", "1.2.840.113549.1.12.1.5", "1.2.840.113549.1.12.1.3", "1.2.840.113549.1.12.1.2",
				"1.2.840.113549.1.12.1.1" };
		for (int i = 0; i < algs.length; i++) {
			PKCS12 p = new PKCS12("pfx pw");
			p.setCertBagPBEAlg(algs[i]);
			// The key bag takes the next algorithm cyclically, e.g. i=4 pairs SHAAnd128BitRC4 for
			// certificates with SHAAnd40BitRC2/CBC for the key, so the two always differ.
			p.setPKCS8ShroudedKeyBagPBEAlg(algs[(i + 1) % algs.length]);
			p.add(cert, key, "my key " + i);
			p.add(caCert);
			byte[] pfx = p.exportPFX();

			// the certificate bag is encrypted with its own choice, whatever the key bag uses
			ContentInfo[] infos = new PKCS12PfxPdu(pfx).getContentInfos();
			// The content at index 1 must be encryptedData, with the certificate-bag algorithm as
			// its encryption algorithm.
			assertEquals(PKCSObjectIdentifiers.encryptedData, infos[1].getContentType());
			assertEquals(oids[i], EncryptedData.getInstance(infos[1].getContent()).getEncryptionAlgorithm().getAlgorithm().getId());

			PKCS12 in = read(pfx, "pfx pw", false);
			// The decrypted key must equal the original PKCS#8 bytes.
			assertArrayEquals(user.getPrivate().getEncoded(), ((PKCS8PrivateKeyInfo) in.getPriKeys().get(0)).getPrivateKey().getEncoded());
			assertEquals("my key " + i, in.getFriendlyNames().get(0));
			assertArrayEquals(caDer, ((X509Certificate) in.getCaCerts().get(0)).getEncoded());
		}
	}

	@Test
	public void encryptedKeyFormat() throws Exception {
		// The key is encrypted under its own password before it is added; the store keeps these
		// bytes and returns them unchanged on import.
		byte[] encKey = new PKCS8("key pw").encrypt(key);
		PKCS12 p = new PKCS12("pfx pw");
		p.useEncryptedKeyFormat();
		p.add(cert, encKey, "enc");
		PKCS12 in = read(p.exportPFX(), "pfx pw", true);
		assertArrayEquals(encKey, (byte[]) in.getPriKeys().get(0));
		assertEquals("enc", in.getFriendlyNames().get(0));
	}

	@Test
	public void plainKeyBytesAndWrongPassword() throws Exception {
		PKCS12 p = new PKCS12("pfx pw");
		// Adding raw encoded key bytes with no friendly name must still import as a
		// PKCS8PrivateKeyInfo with identical encoding.
		p.add(cert, key.getEncoded());
		byte[] pfx = p.exportPFX();
		try {
			// A wrong password must raise VerifyException.
			new PKCS12("wrong").importPFX(pfx);
			fail("wrong password accepted");
		} catch (VerifyException e) {
		}
		assertArrayEquals(key.getEncoded(), ((PKCS8PrivateKeyInfo) read(pfx, "pfx pw", false).getPriKeys().get(0)).getEncoded());
	}

	/** A MAC iteration count of 1 is left out as the DEFAULT. */
	@Test
	public void macIterationCountOne() throws Exception {
		PKCS12 p = new PKCS12("pfx pw");
		p.setIterationCountForMac(1);
		p.add(cert, key, "one");
		// Reading back the friendly name shows the importer treats the omitted count as 1.
		assertEquals("one", read(p.exportPFX(), "pfx pw", false).getFriendlyNames().get(0));
	}

	/** A key bag with no attributes, as openssl writes with -nocerts and no -name. */
	@Test
	public void importsKeyBagWithoutAttributes() throws Exception {
		BouncyCastleProvider bc = new BouncyCastleProvider();
		OutputEncryptor enc = new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).setProvider(bc).build("pw".toCharArray());
		SafeBag bag = new JcaPKCS12SafeBagBuilder(user.getPrivate(), enc).build().toASN1Structure();
		PKCS12PfxPduBuilder b = new PKCS12PfxPduBuilder();
		b.addData(new PKCS12SafeBag(new SafeBag(bag.getBagId(), bag.getBagValue()))); // without the (empty) SET the builder adds
		PKCS12 p = new PKCS12("pw");
		// The builder computes the MAC with the same password the importer receives.
		p.importPFX(b.build(new JcePKCS12MacCalculatorBuilder().setProvider(bc), "pw".toCharArray()).getEncoded("DER"));
		assertArrayEquals(user.getPrivate().getEncoded(), ((PKCS8PrivateKeyInfo) p.getPriKeys().get(0)).getPrivateKey().getEncoded());
	}

	/** Keys and certificates are paired by localKeyId, whichever bags come first and in whatever order. */
	@Test
	public void pairsBagsByLocalKeyId() throws Exception {
		BouncyCastleProvider bc = new BouncyCastleProvider();
		OutputEncryptor enc = new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC).setProvider(bc).build("pw".toCharArray());
		KeyPair[] pairs = { TestCerts.rsa(), TestCerts.rsa(), TestCerts.rsa() };
		PKCS12SafeBag[] keys = new PKCS12SafeBag[3], certs = new PKCS12SafeBag[3];
		for (int i = 0; i < 3; i++) {
			// Each key and certificate pair shares a one-byte localKeyId equal to its index.
			DEROctetString id = new DEROctetString(new byte[] { (byte) i });
			keys[i] = new JcaPKCS12SafeBagBuilder(pairs[i].getPrivate(), enc).addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, id).build();
			certs[i] = new JcaPKCS12SafeBagBuilder((java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(TestCerts.cert(ca, pairs[i].getPublic()))))
					.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, id).build();
		}
		// First order: keys 0,1,2 then certs 2,1,0; second: certs in order then keys 1,2,0. Both
		// must yield pair i at index i of both lists.
		PKCS12SafeBag[][][] orders = { { keys, { certs[2], certs[1], certs[0] } }, { certs, { keys[1], keys[2], keys[0] } } };
		for (PKCS12SafeBag[][] order : orders) {
			PKCS12PfxPduBuilder b = new PKCS12PfxPduBuilder();
			for (PKCS12SafeBag[] part : order) {
				for (PKCS12SafeBag bag : part) {
					b.addData(bag);
				}
			}
			PKCS12 p = new PKCS12("pw");
			p.importPFX(b.build(new JcePKCS12MacCalculatorBuilder().setProvider(bc), "pw".toCharArray()).getEncoded("DER"));
			for (int i = 0; i < 3; i++) {
				assertArrayEquals(pairs[i].getPublic().getEncoded(), ((X509Certificate) p.getCerts().get(i)).getPublicKey().getEncoded());
				assertArrayEquals(pairs[i].getPrivate().getEncoded(), ((PKCS8PrivateKeyInfo) p.getPriKeys().get(i)).getPrivateKey().getEncoded());
			}
		}
	}

	@Test
	public void importsJdkKeyStore() throws Exception {
		// the JDK's legacy PKCS12 choices: RC2-40 certificates, 3DES keys, HmacSHA1 MAC
		System.setProperty("keystore.pkcs12.legacy", "");
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12", "SunJSSE");
			ks.load(null, null);
			java.security.cert.Certificate c = CertificateFactory.getInstance("X.509", "SUN")
					.generateCertificate(new java.io.ByteArrayInputStream(userDer));
			ks.setKeyEntry("hong", user.getPrivate(), "jdk pw".toCharArray(), new java.security.cert.Certificate[] { c });
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, "jdk pw".toCharArray());
			PKCS12 in = read(out.toByteArray(), "jdk pw", false);
			assertArrayEquals(user.getPrivate().getEncoded(), ((PKCS8PrivateKeyInfo) in.getPriKeys().get(0)).getPrivateKey().getEncoded());
			assertEquals("hong", in.getFriendlyNames().get(0));

			// bcprov reads a password byte above 0x7F as the BMP character of that value
			ks = KeyStore.getInstance("PKCS12", new org.bouncycastle.jce.provider.BouncyCastleProvider());
			ks.load(null, null);
			ks.setKeyEntry("hong", user.getPrivate(), "pwé".toCharArray(), new java.security.cert.Certificate[] { c });
			out.reset();
			// The third argument asks Bouncy Castle for a DER-encoded store.
			ks.store(new org.bouncycastle.jcajce.PKCS12StoreParameter(out, "pwé".toCharArray(), true));
			in = new PKCS12("pwé".getBytes("ISO-8859-1"));
			in.importPFX(out.toByteArray());
			assertArrayEquals(user.getPrivate().getEncoded(), ((PKCS8PrivateKeyInfo) in.getPriKeys().get(0)).getPrivateKey().getEncoded());
		} finally {
			System.clearProperty("keystore.pkcs12.legacy");
		}
	}
}
