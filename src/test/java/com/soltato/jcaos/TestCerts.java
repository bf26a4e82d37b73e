/*
 * Builds RSA key pairs and X.509 certificates with BouncyCastle for the jcaos tests; the short
 * cert overload issues under a fixed CA name with a validity window around the current time.
 */
package com.soltato.jcaos;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * 시험용 키와 인증서를 BouncyCastle 로 만든다.
 */
public class TestCerts {

	/**
	 * One day in milliseconds.
	 */
	public static final long DAY = 24L * 3600 * 1000;

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/**
	 * @param exts OID 와 값(ASN1Encodable)을 번갈아, 임계 여부는 모두 false
	 */
	public static byte[] cert(String issuer, PrivateKey issuerKey, String subject, PublicKey key,
			Date from, Date to, Object... exts) throws Exception {
		// Every certificate gets the same serial number, so certificates differ only by names, key
		// and dates.
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(0x1234abcdL),
				from, to, new X500Name(subject), SubjectPublicKeyInfo.getInstance(key.getEncoded()));
		// Reads exts in pairs, OID then value; an odd count makes exts[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < exts.length; i += 2) {
			b.addExtension((org.bouncycastle.asn1.ASN1ObjectIdentifier) exts[i], i == 0,
					(org.bouncycastle.asn1.ASN1Encodable) exts[i + 1]);
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
	}

	public static byte[] cert(KeyPair issuer, PublicKey key, Object... exts) throws Exception {
		long now = System.currentTimeMillis();
		// Valid from one day before now to 30 days after, so the certificate is current when the
		// test runs.
		return cert("CN=Test CA,O=JCAOS,C=KR", issuer.getPrivate(), "CN=Hong Gildong,OU=Dev,O=JCAOS,C=KR", key,
				new Date(now - DAY), new Date(now + 30 * DAY), exts);
	}

}
