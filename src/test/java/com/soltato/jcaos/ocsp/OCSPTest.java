package com.soltato.jcaos.ocsp;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.protocol.OCSP;
import com.soltato.stubs.OcspResponderStub;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

public class OCSPTest {

	static KeyPair ca, user;
	static X509Certificate good, revoked, unknown;
	static OcspResponderStub responder;
	/**
	 * A fixed instant, so the revocation time coming back from the responder can be compared for
	 * equality.
	 */
	static final Date REVOKED_AT = new Date(1700000000000L);

	@BeforeClass
	public static void start() throws Exception {
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		good = cert(11);
		revoked = cert(12);
		unknown = cert(13);
		responder = new OcspResponderStub(0);
		// Serial 13 has no entry in the map; the responder test expects status 2, unknown, for it.
		responder.statuses.put(BigInteger.valueOf(11), CertificateStatus.GOOD);
		responder.statuses.put(BigInteger.valueOf(12), new RevokedStatus(REVOKED_AT, CRLReason.keyCompromise));
	}

	@AfterClass
	public static void stop() {
		responder.stop();
	}

	/**
	 * All three certificates share user's key and the CA name and differ only in serial and
	 * subject CN, each valid from one day before now to one day after.
	 */
	static X509Certificate cert(long serial) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("CN=Test CA,O=JCAOS,C=KR"), BigInteger.valueOf(serial),
				new Date(now - TestCerts.DAY), new Date(now + TestCerts.DAY), new X500Name("CN=User " + serial + ",O=JCAOS,C=KR"),
				SubjectPublicKeyInfo.getInstance(user.getPublic().getEncoded()));
		// The request generator needs this extension: certificateWithoutAkiCannotBeRequested shows
		// a certificate without it being refused with ParsingException.
		b.addExtension(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(new byte[] { 1, 2, 3, 4 }));
		return X509Certificate.getInstance(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded());
	}

	static OCSPResponse send(OCSPRequest req) throws Exception {
		OCSP ocsp = new OCSP();
		ocsp.connect(new URL("http://127.0.0.1:" + responder.port() + "/"));
		ocsp.setRecvTimeout(5000);
		OCSPResponse resp = ocsp.sendAndRecv(req);
		ocsp.close();
		return resp;
	}

	/** Flips the first byte of the first occurrence of part in data. */
	static byte[] flip(byte[] data, byte[] part) {
		// Changes data in place and also returns it. If part never occurs, AssertionError is
		// thrown, so no test can pass without altering something.
		for (int i = 0; i + part.length <= data.length; i++) {
			if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) {
				// XOR with 1 changes only the lowest bit of that byte.
				data[i] ^= 1;
				return data;
			}
		}
		throw new AssertionError("not found");
	}

	@Test
	public void unsignedRequestToResponder() throws Exception {
		OCSPRequestGenerator gen = new OCSPRequestGenerator();
		gen.addRequestCert(good);
		gen.addRequestCert(revoked);
		gen.addRequestCert(unknown);
		OCSPRequest req = gen.generate();
		// The generator adds an 8-byte nonce by itself, and with no signing key the request
		// carries no signature.
		assertEquals(8, req.getNonce().length);
		assertNull(req.getSignature());

		OCSPResponse resp = send(req);
		// 0 is the successful response status.
		assertEquals(0, resp.getResponseStatus());
		resp.verify();
		BasicOCSPResponse basic = (BasicOCSPResponse) resp.getResponse();
		assertArrayEquals(req.getNonce(), basic.getNonce());
		// The responder names itself, so the by-key ID is null and the name equals the subject of
		// its certificate, which is also the first certificate carried.
		assertNull(basic.getResponderID_ByKey());
		assertTrue(basic.getResponderID_ByName().equals(new X500Principal(responder.cert.getSubject().getEncoded())));
		assertArrayEquals(responder.cert.getEncoded(), ((X509Certificate) basic.getCerts().get(0)).getEncoded());

		ArrayList responses = basic.getResponses();
		ArrayList requests = req.getRequestList();
		assertEquals(3, responses.size());
		// Responses come back in request order. Good, revoked and unknown were requested in that
		// order, so each status code equals its index: 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			SingleResponse sr = (SingleResponse) responses.get(i);
			assertEquals(((Request) requests.get(i)).getReqCert(), sr.getCertID());
			assertEquals(i, sr.getCertStatus());
			assertNotNull(sr.getNextUpdate());
		}
		SingleResponse r = (SingleResponse) responses.get(1);
		assertEquals(BigInteger.valueOf(12), r.getCertID().getSerialNumber());
		assertEquals(REVOKED_AT, r.getRevocationTime());
		assertEquals(CRLReason.keyCompromise, r.getRevocationReason());
		// The revocation time is also reachable through getCertStat().getRevokedInfo(), and for
		// the good entry that revoked info is null.
		assertEquals(REVOKED_AT, r.getCertStat().getRevokedInfo().getRevocationTime());
		assertNull(((SingleResponse) responses.get(0)).getCertStat().getRevokedInfo());
		try {
			((SingleResponse) responses.get(0)).getRevocationReason();
			fail();
		} catch (ParsingException e) {
			// a good certificate has no revocation reason
		}

		// a response whose signed data was changed fails against the responder certificate
		try {
			// The nonce bytes lie inside the signed response data, so flipping one breaks the
			// responder's signature.
			OCSPResponse.getInstance(flip(resp.getEncoded(), req.getNonce())).verify();
			fail();
		} catch (VerifyException e) {
			assertEquals("The signature verification is failed.", e.getMessage());
		}
	}

	@Test
	public void signedRequestIsVerified() throws Exception {
		OCSPRequestGenerator gen = new OCSPRequestGenerator("SHA256");
		gen.addRequestCert(good);
		// Signing with user's key matches good, because every certificate from cert(serial)
		// carries user's public key.
		OCSPRequest req = gen.generate(good, new PKCS8PrivateKeyInfo(user.getPrivate()), "SHA256");
		OCSPRequest parsed = OCSPRequest.getInstance(req.getEncoded());
		parsed.verify();
		assertEquals("SHA256withRSA", parsed.getSignatureAlgorithm());
		assertTrue(parsed.getRequestorName().equals(good.getSubjectDN()));
		assertArrayEquals(good.getEncoded(), ((X509Certificate) parsed.getCerts().get(0)).getEncoded());
		// A signed request still gets a successful status from the responder.
		assertEquals(0, send(parsed).getResponseStatus());

		try {
			OCSPRequest.getInstance(flip(req.getEncoded(), req.getNonce())).verify();
			fail();
		} catch (VerifyException e) {
			// the signature covers the nonce
		}
	}

	@Test
	public void serverSideRequestAndSingleResponse() throws Exception {
		OCSPRequestGenerator gen = new OCSPRequestGenerator();
		gen.addRequestCert(revoked);
		// The cast to Object selects the getInstance overload that takes an Object rather than a
		// byte array.
		OCSPRequest req = OCSPRequest.getInstance((Object) gen.generate().getEncoded());
		req.verify();
		// An unsigned generated request has version 0, no requestor name and no certificates, and
		// it lists the basic response type as the only acceptable one.
		assertEquals(0, req.getVersion());
		assertNull(req.getRequestorName());
		assertNull(req.getCerts());
		assertArrayEquals(new String[] { "1.3.6.1.5.5.7.48.1.1" }, req.getAcceptableResponseTypes());
		CertID id = ((Request) req.getRequestList().get(0)).getReqCert();
		assertEquals(BigInteger.valueOf(12), id.getSerialNumber());

		// The generator is driven by setters: a CertID taken from the parsed request, a status,
		// the revocation time and reason, and update times. It is reused further down after some
		// of them change.
		SingleResponseGenerator srg = new SingleResponseGenerator();
		srg.setCertID(id);
		srg.setCertStatus(SingleResponseGenerator.statusRevoked);
		srg.setRevokedInto(REVOKED_AT, SingleResponseGenerator.reasonCessationOfOperation);
		srg.setThisUpdate(REVOKED_AT);
		// With nextUpdate set to null the field is left out, and the parsed response gives null
		// for it.
		srg.setNextUpdate(null);
		SingleResponse sr = SingleResponse.getInstance(srg.generate().getEncoded());
		assertEquals(id, sr.getCertID());
		assertEquals(id.hashCode(), sr.getCertID().hashCode());
		assertEquals(1, sr.getCertStatus());
		assertEquals(REVOKED_AT, sr.getRevocationTime());
		// reasonCessationOfOperation reads back as reason code 5.
		assertEquals(5, sr.getRevocationReason());
		assertEquals(REVOKED_AT, sr.getThisUpdate());
		assertNull(sr.getNextUpdate());
		// Bouncy Castle parses the same bytes: certStatus tag 1 is the revoked choice, and the
		// serial is 12.
		org.bouncycastle.asn1.ocsp.SingleResponse bc = org.bouncycastle.asn1.ocsp.SingleResponse.getInstance(sr.getEncoded());
		assertEquals(1, bc.getCertStatus().getTagNo());
		assertEquals(BigInteger.valueOf(12), bc.getCertID().getSerialNumber().getValue());

		// The same generator is reused; switching to unknown and setting nextUpdate gives status 2
		// and the new date, while the CertID and other settings carry over.
		srg.setCertStatus(SingleResponseGenerator.statusUnknown);
		srg.setNextUpdate(REVOKED_AT);
		sr = SingleResponse.getInstance(srg.generate().getEncoded());
		assertEquals(2, sr.getCertStatus());
		assertEquals(REVOKED_AT, sr.getNextUpdate());

		// only the basic response type is accepted
		gen.addAcceptableResposeType("1.3.6.1.5.5.7.48.1.2");
		// With a second acceptable type added, verify on the regenerated request throws
		// ParsingException with this exact message.
		try {
			gen.generate().verify();
			fail();
		} catch (ParsingException e) {
			assertEquals("Unknown response type required.", e.getMessage());
		}
	}

	@Test
	public void requestWithNonceOnlyIsVerified() throws Exception {
		// as openssl ocsp makes them: a nonce and no acceptable-responses extension
		OCSPReqBuilder b = new OCSPReqBuilder();
		// Bouncy Castle builds the CertID with SHA-1 over a CA-issued certificate and serial 11.
		b.addRequest(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(TestCerts.cert(ca, ca.getPublic())), BigInteger.valueOf(11)));
		// A three-byte nonce, shorter than the 8 bytes the project's generator adds, must still be
		// read back unchanged.
		b.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(new byte[] { 5, 6, 7 }))));
		OCSPRequest unsigned = OCSPRequest.getInstance(b.build().getEncoded());
		unsigned.verify();
		// The request has no acceptable-responses extension, so getAcceptableResponseTypes gives
		// null.
		assertNull(unsigned.getAcceptableResponseTypes());
		assertArrayEquals(new byte[] { 5, 6, 7 }, unsigned.getNonce());

		X509CertificateHolder requestor = new X509CertificateHolder(good.getEncoded());
		// The requestor is named by good's subject, and the request is signed with user's key,
		// which good certifies.
		b.setRequestorName(requestor.getSubject());
		byte[] signed = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(user.getPrivate()),
				new X509CertificateHolder[] { requestor }).getEncoded();
		OCSPRequest.getInstance(signed).verify();
		try {
			OCSPRequest.getInstance(flip(signed, new byte[] { 5, 6, 7 })).verify();
			fail();
		} catch (VerifyException e) {
			// the signature covers the nonce
		}
	}

	@Test
	public void responderByKeyHashIsFound() throws Exception {
		// RFC 6960 4.2.1: the SHA-1 hash of the responder's key bits, here of a certificate without SKI
		X509CertificateHolder signer = new X509CertificateHolder(TestCerts.cert(ca, user.getPublic()));
		// The responder ID is by key: the builder gets the signer's public key info and a SHA-1
		// calculator, and the signing certificate is carried so that verify can match it by
		// hashing its key.
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(signer.getSubjectPublicKeyInfo(),
				new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1));
		b.addResponse(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1), signer, BigInteger.ONE),
				CertificateStatus.GOOD);
		OCSPResponse resp = OCSPResponse.getInstance(new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(user.getPrivate()), new X509CertificateHolder[] { signer }, new Date()))
				.getEncoded());
		resp.verify();
		// A by-key responder ID makes getResponderID_ByKey non-null.
		assertNotNull(((BasicOCSPResponse) resp.getResponse()).getResponderID_ByKey());
	}

	@Test(expected = ParsingException.class)
	public void certificateWithoutAkiCannotBeRequested() throws Exception {
		// A certificate taken straight from TestCerts.cert, without the extension that
		// cert(serial) adds, must be refused by addRequestCert with ParsingException.
		new OCSPRequestGenerator().addRequestCert(X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic())));
	}
}
