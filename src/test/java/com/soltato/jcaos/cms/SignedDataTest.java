/*
 * Checks that the project's SignedData parser reads structures built with Bouncy Castle's
 * CMSSignedDataGenerator, in both CMS and PKCS#7 layouts. make runs once and fills static fields
 * that every test shares: an RSA CA and user, a CA-signed user certificate, a CRL, and attached
 * and detached SignedData over CONTENT. bcGenerator reads user and cert, so it works only after
 * make. Changed content must raise ParsingException and a changed signature VerifyException.
 * indexOf finds byte patterns to alter, and SignedAndEnvelopedDataTest calls it as well.
 */
package com.soltato.jcaos.cms;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.PKCS7ProcessableObject;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.SignedData2;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509CRL;
import com.soltato.jcaos.x509.X509Certificate;

/**
 * SignedData made by bcpkix, read and verified by the project.
 */
public class SignedDataTest {

	static final byte[] CONTENT = "signed content".getBytes();
	static KeyPair ca, user;
	/**
	 * Filled by make: the DER user certificate, the DER CRL, and SignedData with CONTENT inside
	 * (attached) and without it (detached).
	 */
	static byte[] cert, crl, attached, detached;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		cert = TestCerts.cert(ca, user.getPublic());
		ContentSigner caSigner = new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate());
		// The CRL revokes serial 10 with reason code 1 and is signed with the CA key; the tests
		// only compare its encoding, so nothing checks it against cert.
		X509CRLHolder crlHolder = new X509v2CRLBuilder(new X500Name("CN=Test CA,O=JCAOS,C=KR"), new Date())
				.addCRLEntry(BigInteger.TEN, new Date(), 1).build(caSigner);
		crl = crlHolder.getEncoded();
		CMSSignedDataGenerator gen = bcGenerator();
		gen.addCRL(crlHolder);
		// The boolean decides encapsulation: true embeds CONTENT, false leaves it out so a
		// verifier must be handed the content.
		attached = gen.generate(new CMSProcessableByteArray(CONTENT), true).getEncoded(ASN1Encoding.DER);
		detached = gen.generate(new CMSProcessableByteArray(CONTENT), false).getEncoded(ASN1Encoding.DER);
	}

	/**
	 * Builds a fresh generator with one SHA256withRSA signer for user and adds that signer's
	 * certificate, so parsed data carries exactly one certificate.
	 */
	static CMSSignedDataGenerator bcGenerator() throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(user.getPrivate()), new X509CertificateHolder(cert)));
		gen.addCertificate(new X509CertificateHolder(cert));
		return gen;
	}

	@Test
	public void verifiesAndReadsBack() throws Exception {
		SignedData sd = SignedData.getInstance(attached);
		// Content held in an OCTET STRING reads as "CMS"; pkcs7Form shows the cases that read as
		// "PKCS7".
		assertEquals("CMS", sd.getType());
		assertArrayEquals(CONTENT, sd.getContent());
		assertEquals(CMSObjectIdentifiers.id_data.getId(), sd.getContentType());
		// With no argument verify checks the carried content; verify(CONTENT) checks supplied
		// bytes. Both must pass.
		sd.verify();
		sd.verify(CONTENT);
		// Re-encoding must give the input back byte for byte.
		assertArrayEquals(attached, sd.getEncoded());

		SignerInfo si = (SignerInfo) sd.getSignerInfos().get(0);
		assertEquals("SHA256", si.getDigestAlgorithm());
		// The sid is taken from cert, so 0x1234abcd has to be the serial number that
		// TestCerts.cert gives its certificates.
		assertEquals(0x1234abcdL, si.getSid().getSerialNum().longValue());
		// bcpkix adds a signing-time attribute; a margin of 600000 ms, ten minutes either way,
		// covers the gap between make and this test.
		assertTrue(Math.abs(si.getSigningTime().getTime() - System.currentTimeMillis()) < 600000);
		assertEquals(CMSObjectIdentifiers.id_data.getId(), si.getContentType());
		ArrayList certs = sd.getCertificates();
		assertEquals(1, certs.size());
		assertArrayEquals(cert, ((X509Certificate) certs.get(0)).getEncoded());
		assertArrayEquals(cert, sd.getSignerCert(si.getSid()).getEncoded());
		assertArrayEquals(crl, ((X509CRL) sd.getCrls().get(0)).toASN1Object().getDEREncoded());

		SignedData dsd = SignedData.getInstance(detached);
		// Detached data parses with null content, so it can be verified only with the content
		// passed in, as bytes or as a stream.
		assertNull(dsd.getContent());
		dsd.verify(CONTENT);
		dsd.verify(new ByteArrayInputStream(CONTENT));
	}

	@Test
	public void refusesTamperedContentOrSignature() throws Exception {
		// Same length as CONTENT, with two letters changed in case.
		byte[] other = "signed cONtent".getBytes();
		try {
			// With detached content the failed digest check surfaces as ParsingException, not
			// VerifyException.
			SignedData.getInstance(detached).verify(other);
			fail("tampered content accepted");
		} catch (ParsingException e) {
		}
		byte[] bad = attached.clone();
		int at = indexOf(bad, CONTENT);
		// Offset 7 of "signed content" is the 'c'. XOR 0x20 switches its ASCII case, so the
		// embedded content changes while the signed attributes still hold the old digest.
		bad[at + 7] ^= 0x20;
		try {
			SignedData.getInstance(bad).verify();
			fail("tampered content accepted");
		} catch (ParsingException e) {
		}
		bad = attached.clone();
		// The last byte sits in the final signer info's signature value, because no CRL or
		// attribute follows it. Flipping its low bit leaves the digest check intact and fails only
		// the RSA check, hence VerifyException.
		bad[bad.length - 1] ^= 1;
		try {
			SignedData.getInstance(bad).verify();
			fail("tampered signature accepted");
		} catch (VerifyException e) {
		}
	}

	/** PKCS#7 forms (content as ContentInfo) verify from bytes and from a stream alike. */
	@Test
	public void pkcs7Form() throws Exception {
		// The content is a SEQUENCE of a UTF8String and INTEGER 1 rather than an OCTET STRING, so
		// only a reader that takes ContentInfo content as it stands can handle it.
		ASN1Sequence body = new DERSequence(new ASN1Encodable[] { new DERUTF8String("not id-data"), ASN1Integer.ONE });
		CMSSignedDataGenerator gen = bcGenerator();
		// A content type branched from the PKCS#7 data identifier, not data itself.
		ASN1ObjectIdentifier type = PKCSObjectIdentifiers.data.branch("9");
		// bcpkix first builds the CMS layout. The SignedData is then rebuilt below with the same
		// digest algorithms, certificates, CRLs and signer infos, and only the content placement
		// changes.
		org.bouncycastle.asn1.cms.SignedData bc = org.bouncycastle.asn1.cms.SignedData.getInstance(
				gen.generate(new PKCS7ProcessableObject(type, body), true).toASN1Structure().getContent());
		// PKCS#7: the content itself under [0], not wrapped in an OCTET STRING
		bc = new org.bouncycastle.asn1.cms.SignedData(bc.getDigestAlgorithms(), new ContentInfo(type, body), bc.getCertificates(),
				bc.getCRLs(), bc.getSignerInfos());
		// The SignedData is wrapped in an outer signedData ContentInfo before encoding, the form
		// getInstance reads.
		SignedData p7 = SignedData.getInstance(new ContentInfo(PKCSObjectIdentifiers.signedData, bc).getEncoded(ASN1Encoding.DER));
		assertEquals("PKCS7", p7.getType());
		// getContent returns the DER of the body itself, and the stream check below is fed those
		// same bytes.
		assertArrayEquals(body.getEncoded(), p7.getContent());
		p7.verify();
		p7.verify(new ByteArrayInputStream(body.getEncoded()));

		// A second way to reach the PKCS#7 form: the parsed detached structure is edited through
		// its ASN.1 object, clearing encapContent and setting a ContentInfo2 that holds CONTENT in
		// an OCTET STRING.
		SignedData2 sd2 = SignedData.getInstance(detached).toASN1Object();
		sd2.setEncapContent(null);
		sd2.setEncapContentInfo(new ContentInfo2(CMSObjectIdentifiers.id_data, new DEROctetString(CONTENT)));
		// getInstance also takes the SignedData2 object directly, with no encode and parse step in
		// between.
		SignedData sd = SignedData.getInstance(sd2);
		assertEquals("PKCS7", sd.getType());
		sd.verify();
		sd.verify(new ByteArrayInputStream(CONTENT));
	}

	@Test
	public void generatorIsBehindTheLicence() throws Exception {
		// The project's own generator must be refused. The SecurityException has to come from
		// ModuleGuard as the top stack frame, so one thrown deeper inside signing would fail the
		// assertion.
		SignedDataGenerator gen = new SignedDataGenerator();
		gen.setContent(CONTENT);
		try {
			gen.generate(X509Certificate.getInstance(cert), user.getPrivate(), "SHA256");
			fail("licence check passed");
		} catch (SecurityException e) {
			assertEquals("com.soltato.jcaos.ModuleGuard", e.getStackTrace()[0].getClassName());
		}
	}

	/** Two signers over one detached content, and a content stream that arrives in two parts. */
	@Test
	public void verifiesTwoSignersFromAStream() throws Exception {
		KeyPair other = TestCerts.rsa();
		long now = System.currentTimeMillis();
		// A second signer whose certificate has its own issuer and subject names yet is signed
		// with the CA key, valid from one day before now to one day after.
		byte[] otherCert = TestCerts.cert("CN=Other CA", ca.getPrivate(), "CN=Other", other.getPublic(),
				new Date(now - TestCerts.DAY), new Date(now + TestCerts.DAY));
		CMSSignedDataGenerator gen = bcGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(other.getPrivate()), new X509CertificateHolder(otherCert)));
		gen.addCertificate(new X509CertificateHolder(otherCert));
		// Detached content with two signer infos; the single stream below has to serve the checks
		// of both signers.
		SignedData sd = SignedData.getInstance(gen.generate(new CMSProcessableByteArray(CONTENT), false).getEncoded(ASN1Encoding.DER));
		assertEquals(2, sd.getSignerInfos().size());
		sd.verify(new ByteArrayInputStream(CONTENT));
		// Four bytes arrive first and then the rest, so verification must read beyond the short
		// first part.
		SignedData.getInstance(detached).verify(
				new SequenceInputStream(new ByteArrayInputStream(CONTENT, 0, 4), new ByteArrayInputStream(CONTENT, 4, CONTENT.length - 4)));
	}

	/**
	 * Tries each offset from 0 while a window of b's length fits in a, comparing a copied slice
	 * with b, and returns the first match or -1. An empty b matches at 0.
	 */
	static int indexOf(byte[] a, byte[] b) {
		for (int i = 0; i + b.length <= a.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(a, i, i + b.length), b)) {
				return i;
			}
		}
		return -1;
	}
}
