/*
 * Builds one certificate with many extensions and one with none, both signed by the same CA key.
 * It checks the project's X509Certificate getters, signature and validity checks, a KCDSA subject
 * key, VID checking through the subject alternative name, and the JCAOS CertificateFactory against
 * the JDK's. Every test depends on make() having installed the provider and set both arrays.
 */
package com.soltato.jcaos.x509;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.*;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class X509CertificateTest {

	static KeyPair ca, user;
	/**
	 * der has the full set of extensions, plain has none.
	 */
	static byte[] der, plain;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		GeneralNames crlDp = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://dir.example/cn=crl1"));
		der = TestCerts.cert(ca, user.getPublic(),
				Extension.keyUsage, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.decipherOnly),
				Extension.extendedKeyUsage, new ExtendedKeyUsage(new KeyPurposeId[] { KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_timeStamping }),
				Extension.basicConstraints, new BasicConstraints(3),
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName[] {
						new GeneralName(GeneralName.rfc822Name, "hong@example.kr"),
						new GeneralName(GeneralName.otherName, new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
								new ASN1ObjectIdentifier("1.2.3.4"), new org.bouncycastle.asn1.DERTaggedObject(true, 0, new DERUTF8String("x")) })) }),
				Extension.authorityKeyIdentifier, new AuthorityKeyIdentifier(new byte[] { 1, 2, 3 }),
				Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 4, 5 }),
				Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.2.1.1"),
						new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
								new PolicyQualifierInfo("http://cps.example/cps"),
								new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(
										new NoticeReference("Org", new org.bouncycastle.asn1.ASN1EncodableVector() {{ add(new org.bouncycastle.asn1.ASN1Integer(7)); }}),
										new DisplayText(DisplayText.CONTENT_TYPE_UTF8STRING, "notice text"))) }))),
				Extension.policyConstraints, new PolicyConstraints(null, java.math.BigInteger.valueOf(2)),
				Extension.cRLDistributionPoints, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(crlDp), null, null) }),
				Extension.authorityInfoAccess, new AuthorityInformationAccess(new AccessDescription(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, new DERIA5String("http://ocsp.example/")))));
		plain = TestCerts.cert(ca, user.getPublic());
	}

	@Test
	public void readsFieldsAndSignature() throws Exception {
		X509Certificate cert = X509Certificate.getInstance(der);
		assertEquals(3, cert.getVersion());
		// The serial that TestCerts.cert sets for certificates made this way.
		assertEquals(0x1234abcdL, cert.getSerialNumber().longValue());
		assertEquals("SHA256withRSA", cert.getSigAlgName());
		assertEquals(user.getPublic(), cert.getPublicKey());
		assertArrayEquals(der, cert.getEncoded());
		// verify reports a wrong key by returning false rather than by throwing.
		assertTrue(cert.verify(ca.getPublic()));
		assertFalse(cert.verify(user.getPublic()));
		cert.checkValidity();
		try {
			// Sixty TestCerts.DAY ahead is expected to lie after notAfter, and two back before
			// notBefore.
			cert.checkValidity(new Date(System.currentTimeMillis() + 60 * TestCerts.DAY));
			fail();
		} catch (CertificateExpiredException e) {
		}
		try {
			cert.checkValidity(new Date(System.currentTimeMillis() - 2 * TestCerts.DAY));
			fail();
		} catch (CertificateNotYetValidException e) {
		}
	}

	@Test
	public void readsExtensions() throws Exception {
		X509Certificate cert = X509Certificate.getInstance(der);
		boolean[] ku = cert.getKeyUsage();
		assertTrue(ku[0] && ku[1] && ku[8]);
		// Bits 2 (keyEncipherment) and 5 (keyCertSign) were not set.
		assertFalse(ku[2] || ku[5]);
		ArrayList eku = cert.getExtendedKeyUsage();
		assertEquals(2, eku.size());
		// The path length; a certificate without basicConstraints gives -1, as shown below.
		assertEquals(3, cert.getBasicConstraints());
		ArrayList san = cert.getSubjectAlternativeName();
		assertEquals("hong@example.kr", ((X509GeneralName) san.get(0)).getStringName());
		assertEquals(0, ((X509GeneralName) san.get(1)).getType());
		assertArrayEquals(new byte[] { 1, 2, 3 }, cert.getAuthorityKeyIdentifier().getKeyIdentifier());
		// The identifier was built from key bytes only, so there is no serial.
		assertNull(cert.getAuthorityKeyIdentifier().getAuthorityCertSerialNumber());
		assertArrayEquals(new byte[] { 4, 5 }, cert.getSubjectKeyIdentifier());
		X509CertificatePolicies policies = cert.getCertificatePolicies();
		// Index 0 is the only policy, and its qualifiers carry the CPS URI and the user notice
		// parts.
		assertEquals("1.2.410.200004.5.2.1.1", policies.getPolicyIdentifier(0));
		assertEquals("http://cps.example/cps", policies.getPolicyQualifiers(0).getCPSuri());
		assertEquals("notice text", policies.getPolicyQualifiers(0).getUserNotice_ExplicitText());
		assertEquals("Org", policies.getPolicyQualifiers(0).getUserNotice_NoticeRef_Organization());
		assertEquals(7, policies.getPolicyQualifiers(0).getUserNotice_NoticeRef_NoticeNums()[0]);
		assertArrayEquals(new int[] { -1, 2 }, cert.getPolicyConstraints());
		// getDistributionPoint(0) is a list of the first point's names, as X509GeneralName
		// objects.
		assertEquals("ldap://dir.example/cn=crl1", ((X509GeneralName) cert.getCRLDistributionPoints().getDistributionPoint(0).get(0)).getStringName());
		assertEquals("http://ocsp.example/", cert.getAuthorityInformationAccess().getOcsp());
	}

	@Test
	public void certificateWithoutExtensions() throws Exception {
		X509Certificate cert = X509Certificate.getInstance(plain);
		assertNull(cert.getKeyUsage());
		assertEquals(-1, cert.getBasicConstraints());
		assertNull(cert.getSubjectAlternativeName());
		assertNull(cert.getCertificatePolicies());
		assertNull(cert.getAuthorityKeyIdentifier());
	}

	@Test
	public void kcdsaPublicKey() throws Exception {
		// KCDSA key generation comes from the JCAOS provider installed in make().
		java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("KCDSA", "JCAOS");
		g.initialize(1024);
		java.security.PublicKey key = g.generateKeyPair().getPublic();
		X509Certificate cert = X509Certificate.getInstance(TestCerts.cert(ca, key));
		assertEquals("KCDSA", cert.getPublicKey().getAlgorithm());
		assertArrayEquals(key.getEncoded(), cert.getPublicKey().getEncoded());
	}

	@Test
	public void verifiesVidInSubjectAltName() throws Exception {
		String idn = "8001011234567";
		byte[] r = { 9, 8, 7, 6, 5 };
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
		// The stored VID is SHA-256 applied twice to the DER HashContent of idn and r. verifyVID
		// must rebuild it from idn and r alone.
		byte[] vid = md.digest(md.digest(new com.soltato.jcaos.asn1.cms.HashContent(idn, r).getDEREncoded()));
		com.soltato.jcaos.asn1.ASN1EncodableVector items = new com.soltato.jcaos.asn1.ASN1EncodableVector();
		items.add(new com.soltato.jcaos.asn1.x509.AttributeTypeAndValue(com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers.id_VID,
				new com.soltato.jcaos.asn1.cms.VID2(com.soltato.jcaos.asn1.x509.AlgorithmIdentifier.getInstance("SHA256"), vid)));
		// IdentifyData2 with the VID item sits in an otherName of type id_kisa_identifyData,
		// inside GeneralNames.
		com.soltato.jcaos.asn1.x509.GeneralNames san = new com.soltato.jcaos.asn1.x509.GeneralNames(new com.soltato.jcaos.asn1.x509.GeneralName(
				new com.soltato.jcaos.asn1.x509.OtherName(com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers.id_kisa_identifyData,
						new com.soltato.jcaos.asn1.cms.IdentifyData2("홍길동", items))));
		X509Certificate cert = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic(),
				Extension.subjectAlternativeName, org.bouncycastle.asn1.ASN1Primitive.fromByteArray(san.getDEREncoded())));
		X509OtherName other = ((X509GeneralName) cert.getSubjectAlternativeName().get(0)).getOtherName();
		assertEquals("홍길동", other.getIdentifyData().getRealName());
		// Returning without an exception means the IDN and random reproduce the VID held in the
		// certificate.
		cert.verifyVID(idn, r);
		try {
			cert.verifyVID("8001011234568", r);
			fail("wrong IDN accepted");
		} catch (com.soltato.jcaos.exception.IdentifyException e) {
		}
	}

	@Test
	public void certificateFactoryOfTheProvider() throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509", "JCAOS");
		java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
		java.security.cert.X509Certificate jdk = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
		// Both factories must read the same issuer, subject and notAfter from the same bytes.
		assertEquals(jdk.getIssuerX500Principal(), cert.getIssuerX500Principal());
		assertEquals(jdk.getSubjectX500Principal(), cert.getSubjectX500Principal());
		assertEquals(jdk.getNotAfter(), cert.getNotAfter());
		assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));
		assertEquals(3, cert.getBasicConstraints());
		cert.verify(ca.getPublic());
		assertArrayEquals(der, cert.getEncoded());

		// only critical extensions that the project does not process are unsupported
		assertFalse(cert.hasUnsupportedCriticalExtension());
		byte[] own = TestCerts.cert(ca, ca.getPublic(), new ASN1ObjectIdentifier("1.2.3.4"), new DEROctetString(new byte[1]));
		byte[] cp = TestCerts.cert(ca, ca.getPublic(), Extension.certificatePolicies,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.2.1.2"))));
		// The certificatePolicies one, in contrast, is expected not to count as unsupported.
		assertTrue(((java.security.cert.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(own))).hasUnsupportedCriticalExtension());
		assertFalse(((java.security.cert.X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cp))).hasUnsupportedCriticalExtension());
	}
}
