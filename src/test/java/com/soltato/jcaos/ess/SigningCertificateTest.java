/*
 * Builds ESS SigningCertificate values with the project's generator, once with the
 * INCLUDE_ISSUER_SERIAL option and once with the default constructor, and parses each back. The
 * parsed ESSCertID must hold the SHA-1 digest of the certificate's DER form. Its IssuerSerial must
 * carry the certificate's serial and issuer name when the option is given, and it is null when the
 * option is absent.
 */
package com.soltato.jcaos.ess;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.MessageDigest;

import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;

public class SigningCertificateTest {

	@Test
	public void readsBackCertIds() throws Exception {
		JCAOSProvider.installProvider();
		KeyPair ca = TestCerts.rsa();
		X509Certificate cert = X509Certificate.getInstance(TestCerts.cert(ca, TestCerts.rsa().getPublic()));
		SigningCertificateGenerator gen = new SigningCertificateGenerator(SigningCertificateGenerator.INCLUDE_ISSUER_SERIAL);
		gen.addSigningCert(cert);
		SigningCertificateGenerator plain = new SigningCertificateGenerator();
		plain.addSigningCert(cert);

		SigningCertificate sc = SigningCertificate.getInstance(gen.generate().getEncoded());
		// No policies were added, so getPolicies gives null.
		assertNull(sc.getPolicies());
		ESSCertID id = (ESSCertID) sc.getCerts().get(0);
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), id.getCertHash());
		IssuerSerial is = id.getIssuerSerial();
		assertEquals(cert.getSerialNumber(), is.getSerialNumber());
		// Type 4 is the directoryName choice of GeneralName, so the issuer is carried as the
		// certificate's issuer DN.
		assertEquals(4, ((X509GeneralName) is.getIssuer().get(0)).getType());
		assertEquals(cert.getIssuerDN().getName(), ((X509GeneralName) is.getIssuer().get(0)).getDirectoryName().getName());

		ESSCertID bare = (ESSCertID) SigningCertificate.getInstance(plain.generate().getEncoded()).getCerts().get(0);
		assertNull(bare.getIssuerSerial());
	}
}
