/*
 * Builds and parses the request and response structures of this package. A request nests a
 * generated ISPReqInfo, wrapped in a BouncyCastle-made SignedData, inside a UCPIDRequest. A
 * response is assembled from the asn1.l classes around an EnvelopedData holding a signed
 * PersonInfo, then opened with the user's certificate and private key. The keys and the user
 * certificate are made once and shared, and the certificate serves as signer, as ISP
 * key-management certificate and as envelope recipient.
 */
package com.soltato.jcaos.ucpid;

import static org.junit.Assert.*;

import java.security.KeyPair;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.arcc.StringSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.l.FlagBitString;
import com.soltato.jcaos.asn1.l.Gender;
import com.soltato.jcaos.asn1.l.NationalInfo;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.cms.ContentInfo;
import com.soltato.jcaos.cms.EnvelopedDataGenerator;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

public class UcpidTest {

	static KeyPair ca, user;
	static byte[] der;
	/**
	 * Parsed form of der; both are built once in make and read by every test.
	 */
	static X509Certificate cert;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		der = TestCerts.cert(ca, user.getPublic());
		cert = X509Certificate.getInstance(der);
	}

	/** A PKCS#7 SignedData made by BouncyCastle: the signing generators here are behind the licence. */
	static SignedData sign(byte[] content) throws Exception {
		// Passing true encapsulates the content, so getContent on the result returns the signed
		// bytes.
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(user.getPrivate()), new X509CertificateHolder(der)));
		// The BouncyCastle output is DER-encoded and reparsed so the result is this package's
		// SignedData.
		return SignedData.getInstance(gen.generate(new CMSProcessableByteArray(content), true).getEncoded(ASN1Encoding.DER));
	}

	@Test
	public void requestBuildsAndParsesBack() throws Exception {
		ISPReqInfoGenerator ig = new ISPReqInfoGenerator();
		ig.setCpRequestNumber("REQ-0001");
		ig.setISPKmCert(cert);
		ig.setSignedPersonInfoReq(sign("person info request".getBytes()));
		// The generator picks its own nonce, so only its 20-byte length can be checked.
		ISPReqInfo info = ISPReqInfo.getInstance(ig.generate().getEncoded());
		assertEquals(1, info.getVersion());
		assertEquals(20, info.getUcpidNonce().length);
		assertEquals("REQ-0001", info.cpRequestNumber());
		// After the round trip the key-management certificate is compared by serial number.
		assertEquals(cert.getSerialNumber(), info.getIspKmCert().getSerialNumber());
		assertArrayEquals("person info request".getBytes(), info.getSignedPersonInfoReq().getContent());
		try {
			// The signing form of generate must throw; checking the top stack frame ties the
			// refusal to ModuleGuard rather than to some other SecurityException.
			ig.generate(cert, new PKCS8PrivateKeyInfo(user.getPrivate()), "JCAOS");
			fail("licence check passed");
		} catch (SecurityException e) {
			assertEquals("com.soltato.jcaos.ModuleGuard", e.getStackTrace()[0].getClassName());
		}

		// the signed ISPReqInfo goes into the UCPIDRequest
		UCPIDRequestGenerator rg = new UCPIDRequestGenerator();
		rg.setIssuerKeyHash(new byte[] { 1, 2, 3 });
		rg.setCpCode("CP01");
		// The signed ISPReqInfo is re-read as a generic ContentInfo, the type setISPReqInfo takes.
		rg.setISPReqInfo(ContentInfo.getInstance(sign(info.getEncoded()).getEncoded()));
		UCPIDRequest req = UCPIDRequest.getInstance(rg.generate().getEncoded());
		assertArrayEquals(new byte[] { 1, 2, 3 }, req.getIssuerKeyHash());
		assertEquals("CP01", req.getCpCode());
		// Reading back means parsing the request's ContentInfo as SignedData and then ISPReqInfo
		// from it; equal nonces show it is the same inner structure.
		ISPReqInfo back = ISPReqInfo.getInstance(SignedData.getInstance(req.getISPReqInfo().getEncoded()));
		assertArrayEquals(info.getUcpidNonce(), back.getUcpidNonce());
	}

	@Test
	public void responseOpensToPersonInfo() throws Exception {
		// Takes version 1, a zeroed 20-byte array, the request number, a digest-info holder read
		// from the subject DN's DER, the CP code, CI, DI, name, gender 1, national info 0 and
		// birth date; the assertions below read each of these back.
		byte[] person = new com.soltato.jcaos.asn1.l.PersonInfo(1, new byte[20], "REQ-0001",
				ObjectDigestInfoHolder.getInstance(new ASN1InputStream(cert.getSubjectDN().getEncoded()).readObject()), "CP01", "CI-value",
				"DI-value", "홍길동", new Gender(1), new NationalInfo(0), "19800101").getDEREncoded();
		EnvelopedDataGenerator eg = new EnvelopedDataGenerator();
		// The signed PersonInfo is encrypted for cert's public key, so only user's private key can
		// open it in getPersonInfo.
		eg.setContent(sign(person).getEncoded());
		eg.addRecipient(cert);
		ASN1EncodableVector texts = new ASN1EncodableVector();
		texts.add(new DERUTF8String("bad signature"));
		texts.add(new DERUTF8String("invalid certificate"));
		// The bits set across the two FlagBitString arguments must together read back as the five
		// status names asserted below.
		com.soltato.jcaos.asn1.l.UCPIDStatus status = new com.soltato.jcaos.asn1.l.UCPIDStatus(new FlagBitString(
				FlagBitString.BIT_80_A | FlagBitString.BIT_20000 | FlagBitString.BIT_2000000, FlagBitString.BIT_40_B | FlagBitString.BIT_4000),
				new StringSequence(texts));
		// The lower-level UCPIDResponse is built directly and DER-encoded, then parsed by this
		// package's UCPIDResponse.
		UCPIDResponse resp = UCPIDResponse.getInstance(new com.soltato.jcaos.asn1.l.UCPIDResponse(new byte[] { 9 }, status,
				ContentInfo2.getInstance(new ASN1InputStream(eg.generate().getEncoded()).readObject())).getDEREncoded());
		assertArrayEquals(new byte[] { 9 }, resp.getIssuerKeyHash());

		// getPersonInfo decrypts with the private key and yields the signed data, whose content
		// parses as PersonInfo.
		PersonInfo pi = PersonInfo.getInstance(resp.getPersonInfo(cert, new PKCS8PrivateKeyInfo(user.getPrivate())).getContent());
		assertEquals("CI-value", pi.getCi());
		assertEquals("DI-value", pi.getDi());
		assertEquals("CP01", pi.getCpCode());
		assertEquals("REQ-0001", pi.getCpRequestNumber());
		assertEquals("홍길동", pi.getRealName());
		assertEquals(1, pi.getGender());
		assertEquals(0, pi.getNationalInfo());
		assertEquals("19800101", pi.getBirthDate());
		// The DN stored as a digest-info holder must print the same as the certificate subject.
		assertEquals(cert.getSubjectDN().getName(), pi.getCertDn().getName());

		// Re-encoding and reparsing the status checks that it also survives a round trip.
		UCPIDStatus st = UCPIDStatus.getInstance(resp.getUcpidStatus().getEncoded());
		assertArrayEquals(new String[] { "bad signature", "invalid certificate" }, st.getStatusString());
		UCPIDStatusCode code = st.getStatus();
		assertEquals("okay, unableToDecode, badSignature, invalidSignature, invalidCertificate", code.toString());
		// None of the flags that were left unset may read true.
		assertFalse(code.isBadStructure() || code.isNotAuthorized() || code.isSystemFailure());

		// a status alone: no person info, no status text
		resp = UCPIDResponse.getInstance(new com.soltato.jcaos.asn1.l.UCPIDResponse(new byte[] { 9 },
				new com.soltato.jcaos.asn1.l.UCPIDStatus(new FlagBitString(FlagBitString.BIT_40_A), null), null).getDEREncoded());
		// With null content and null text both getters return null, and a single BIT_40_A flag
		// reads as badRequest alone.
		assertNull(resp.getContentPersonInfo());
		assertNull(resp.getUcpidStatus().getStatusString());
		assertEquals("badRequest", resp.getUcpidStatus().getStatus().toString());
	}
}
