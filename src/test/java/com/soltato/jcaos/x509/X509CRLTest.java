/*
 * Signs CRLs with bcpkix under one CA key and checks X509CRLValidator and X509CRL. A good list
 * verifies in strict mode and gives the revoked entry for the user's serial. A list past
 * nextUpdate, a wrong authority key identifier, a flipped signature bit, a CA with another name or
 * without cRLSign, or a user from another distribution point are each refused, with a message
 * naming the check that failed.
 */
package com.soltato.jcaos.x509;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.ValidateCRLException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class X509CRLTest {

	static final long NOW = System.currentTimeMillis();
	static KeyPair ca;
	static X509Certificate caCert, userCert;
	/**
	 * Shared by the user certificate's cRLDistributionPoints and every CRL's
	 * issuingDistributionPoint, so the two match unless a test swaps one.
	 */
	static GeneralNames dp = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "ldap://dir.example/cn=crl1"));

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		caCert = ca("CN=Test CA,O=JCAOS,C=KR", KeyUsage.cRLSign | KeyUsage.keyCertSign);
		userCert = user(dp);
	}

	/**
	 * Self-signed with ca's own key pair, so every CA certificate made here can check the CRL
	 * signature; only the name and key usage change.
	 */
	static X509Certificate ca(String subject, int usage) throws Exception {
		return X509Certificate.getInstance(TestCerts.cert(subject, ca.getPrivate(), subject, ca.getPublic(), new Date(NOW - TestCerts.DAY),
				new Date(NOW + TestCerts.DAY), Extension.keyUsage, new KeyUsage(usage),
				Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 9, 9 })));
	}

	/**
	 * As X509CertificateTest shows, TestCerts.cert(ca, key, ...) gives serial 0x1234abcd, which is
	 * why crl(0x1234abcdL, ...) revokes this user.
	 */
	static X509Certificate user(GeneralNames dpNames) throws Exception {
		return X509Certificate.getInstance(TestCerts.cert(ca, TestCerts.rsa().getPublic(), Extension.cRLDistributionPoints,
				new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(dpNames), null, null) })));
	}

	/**
	 * Issuer "CN=Test CA,O=JCAOS,C=KR", with thisUpdate 600000 ms (ten minutes) before NOW. It
	 * revokes the given serial for keyCompromise and serial 5 with no entry extensions. keyId
	 * becomes the authority key identifier, and dp a critical issuingDistributionPoint.
	 */
	static X509CRL crl(long serial, long nextUpdate, byte[] keyId) throws Exception {
		X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name("CN=Test CA,O=JCAOS,C=KR"), new Date(NOW - 600000));
		b.setNextUpdate(new Date(nextUpdate));
		b.addCRLEntry(BigInteger.valueOf(serial), new Date(NOW - 60000), CRLReason.keyCompromise);
		b.addCRLEntry(BigInteger.valueOf(5), new Date(NOW - 60000), (Extensions) null);
		b.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(keyId));
		b.addExtension(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(new DistributionPointName(dp), false, false));
		return X509CRL.getInstance(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded());
	}

	@Test
	public void validatesAndFindsTheRevokedEntry() throws Exception {
		X509CRL crl = crl(0x1234abcdL, NOW + TestCerts.DAY, new byte[] { 9, 9 });
		X509CRLValidator v = new X509CRLValidator();
		// Strict mode is on for this verify and for the keyId case below.
		v.verifyStrictly();
		v.verify(crl, caCert, userCert);
		assertTrue(crl.getIssuerDN().equals(caCert.getSubjectDN()));

		X509CRLEntry entry = crl.getRevokedCertificate(userCert);
		assertEquals(BigInteger.valueOf(0x1234abcdL), entry.getSerialNumber());
		assertEquals(CRLReason.keyCompromise, entry.getReasonCode());
		// Compared in whole seconds, since the CRL time encoding holds no milliseconds.
		assertEquals((NOW - 60000) / 1000, entry.getRevocationDate().getTime() / 1000);
		// This list revokes serials 7 and 5, so it has no entry for the user.
		assertNull(crl(7, NOW + TestCerts.DAY, new byte[] { 9, 9 }).getRevokedCertificate(userCert));
		// Rebuilding from toASN1Object must give the same bytes.
		assertArrayEquals(crl.getEncoded(), X509CRL.getInstance(crl.toASN1Object()).getEncoded());
	}

	@Test
	public void refusesExpiredForeignOrTamperedLists() throws Exception {
		X509CRLValidator v = new X509CRLValidator();
		// nextUpdate is 300 s before NOW, so the list is refused at the current time; the empty
		// string matches any message.
		assertRefused(v, crl(1, NOW - 300000, new byte[] { 9, 9 }), caCert, userCert, "");
		// 450 s before NOW lies between thisUpdate (600 s before) and nextUpdate (300 s before),
		// so the same list is accepted.
		v.setDate(new Date(NOW - 450000));
		v.verify(crl(1, NOW - 300000, new byte[] { 9, 9 }), caCert, userCert);

		v = new X509CRLValidator();
		v.verifyStrictly();
		// Key identifier {1} does not match the CA's subject key identifier {9,9}.
		assertRefused(v, crl(1, NOW + TestCerts.DAY, new byte[] { 1 }), caCert, userCert, "keyId");

		byte[] der = crl(1, NOW + TestCerts.DAY, new byte[] { 9, 9 }).getEncoded();
		// Flipping the lowest bit of the last byte, inside the signature value, keeps the DER
		// readable but breaks the signature.
		der[der.length - 1] ^= 1;
		assertRefused(v, X509CRL.getInstance(der), caCert, userCert, "signature");

		// a CA of another name, a CA without cRLSign, a certificate of another distribution point
		v = new X509CRLValidator();
		X509CRL good = crl(1, NOW + TestCerts.DAY, new byte[] { 9, 9 });
		assertRefused(v, good, ca("CN=Other CA,O=JCAOS,C=KR", KeyUsage.cRLSign), userCert, "issuerDN");
		assertRefused(v, good, ca("CN=Test CA,O=JCAOS,C=KR", KeyUsage.keyCertSign), userCert, "cRLSign");
		assertRefused(v, good, caCert, user(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier,
				"ldap://dir.example/cn=crl2"))), "issuingDitributionPoint");
	}

	static void assertRefused(X509CRLValidator v, X509CRL crl, X509Certificate issuer, X509Certificate user, String what)
			throws Exception {
		try {
			v.verify(crl, issuer, user);
			fail();
		} catch (ValidateCRLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(what));
		}
	}
}
