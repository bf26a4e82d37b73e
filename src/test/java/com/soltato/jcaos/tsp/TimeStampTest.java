/*
 * Sends time-stamp requests to a local TSA stub started once for the class: over HTTP with plain
 * and hex-encoded bodies, and over the raw TCP framing. A helper builds each request with a fixed
 * message, certificate request and extension. Responses are checked for granted tokens whose
 * TSTInfo matches the request and for rejections carrying the right failure bits. A signed request
 * must stop at the licence check.
 */
package com.soltato.jcaos.tsp;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pki.PKIStatusInfo;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.protocol.TCP;
import com.soltato.jcaos.protocol.TSP;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.stubs.TsaStub;

public class TimeStampTest {

	/**
	 * Encoded as UTF-8 explicitly, so the hashed bytes do not depend on the platform charset.
	 */
	static final byte[] MESSAGE = "전자문서 본문".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	static TsaStub tsa;

	@BeforeClass
	public static void start() throws Exception {
		JCAOSProvider.installProvider();
		// Shared by every test and released by stop after the last one.
		tsa = new TsaStub(0, 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		tsa.stop();
	}

	/**
	 * Every request asks for the signer certificate and carries extension 1.2.3.4.5, non-critical,
	 * with value bytes 4, 1, 7; a null policy is passed through as is.
	 */
	static TimeStampReq request(String hashAlg, String policy) throws Exception {
		TimeStampReqGenerator gen = new TimeStampReqGenerator(hashAlg);
		gen.setMessageToBeHashed(MESSAGE);
		gen.setReqPolicy(policy);
		gen.setCertReq(true);
		gen.addExtension("1.2.3.4.5", false, new byte[] { 4, 1, 7 });
		return gen.generate();
	}

	static TimeStampResp send(TimeStampReq req, boolean hex) throws Exception {
		// When hex is true the client hex-encodes the exchange; the same stub must answer both
		// forms.
		TSP tsp = new TSP();
		if (hex)
			tsp.hexEncode();
		tsp.connect(new URL("http://127.0.0.1:" + tsa.port() + "/"));
		tsp.setRecvTimeout(5000);
		TimeStampResp resp = tsp.sendAndRecv(req);
		tsp.close();
		return resp;
	}

	@Test
	public void grantedTokenPlainAndHex() throws Exception {
		BigInteger lastSerial = null;
		for (boolean hex : new boolean[] { false, true }) {
			TimeStampReq req = request("SHA256", TsaStub.POLICY);
			// Reparsing the encoded request shows that version 1, the policy, the certReq flag and
			// the extension all survive DER.
			TimeStampReq parsed = TimeStampReq.getInstance(req.getEncoded());
			assertEquals(1, parsed.getVersion());
			assertEquals(TsaStub.POLICY, parsed.getReqPolicy());
			assertTrue(parsed.getCertReq());
			assertEquals("1.2.3.4.5", parsed.getExtnOid(0));
			assertArrayEquals(new byte[] { 4, 1, 7 }, parsed.getExtnValue("1.2.3.4.5"));

			TimeStampResp resp = send(req, hex);
			// Status 0 means the request was granted.
			assertEquals(0, resp.getStatus().getStatus().toInt());
			SignedData token = resp.getTimeStampToken();
			assertEquals("1.2.840.113549.1.9.16.1.4", token.getContentType());
			// verify must pass on the token before its content is parsed as TSTInfo.
			token.verify();
			TSTInfo info = TSTInfo.getInstance(token.getContent());
			assertEquals(1, info.getVersion());
			assertEquals(TsaStub.POLICY, info.getPolicy());
			assertEquals(req.getNonce(), info.getNonce());
			// Two consecutive requests must get different serial numbers; on the first pass
			// lastSerial is still null.
			assertNotEquals(lastSerial, info.getSerialNumber());
			lastSerial = info.getSerialNumber();
			// genTime must lie within one minute of the local clock.
			assertTrue(Math.abs(info.getGenTime().getTime() - new Date().getTime()) < 60000);
			// The stub's accuracy must come back as the three values 1, 500 and 0.
			assertArrayEquals(new int[] { 1, 500, 0 }, info.getAccuracy());
			assertFalse(info.getOrdering());
			assertNull(info.getTSA());
			assertEquals("SHA256", info.getHashAlgorithm());
			assertTrue(info.checkMessageImprint(MESSAGE));
			// The imprint check must fail for any other message bytes.
			assertFalse(info.checkMessageImprint("다른 문서".getBytes()));
		}

		// the RFC 3161 TCP framing: length, flag 0x00 and the request; the answer after 5 bytes
		byte[] der = request("SHA1", null).getEncoded();
		byte[] framed = new byte[der.length + 5];
		// Example: a 300-byte request gives a length of 301, or 0x012D, so the header reads 0, 0,
		// 0x01, 0x2D, 0. Only the two low length bytes are filled, so this framing holds for
		// requests under 65535 bytes.
		System.arraycopy(new byte[] { 0, 0, (byte) ((der.length + 1) >> 8), (byte) (der.length + 1), 0 }, 0, framed, 0, 5);
		System.arraycopy(der, 0, framed, 5, der.length);
		TCP tcp = new TCP();
		tcp.connect("127.0.0.1", tsa.tcpPort());
		tcp.send(framed);
		byte[] answer = tcp.recv();
		tcp.close();
		// Byte 4 of the reply is its flag, which must be 5; the DER response starts right after
		// it.
		assertEquals(5, answer[4]);
		TimeStampResp resp = TimeStampResp.getInstance(Arrays.copyOfRange(answer, 5, answer.length));
		assertEquals(0, resp.getStatus().getStatus().toInt());
		assertTrue(TSTInfo.getInstance(resp.getTimeStampToken().getContent()).checkMessageImprint(MESSAGE));
	}

	@Test
	public void rejectedRequestCarriesStatusInfo() throws Exception {
		// The stub refuses SHA512: status 2 is rejection, with badAlg set.
		PKIStatusInfo status = send(request("SHA512", null), true).getStatus();
		assertEquals(2, status.getStatus().toInt());
		assertTrue(status.getFailInfo().isBadAlg());

		// each answer carries its own failure bits only, not those of earlier rejections
		status = send(request("SHA256", "1.2.3.9"), false).getStatus();
		assertEquals(2, status.getStatus().toInt());
		// The status text doubles as the assertion message, so a failure shows what the stub said.
		assertTrue(status.getStatusString()[0], status.getStatusString()[0].contains("policy"));
		assertTrue(status.getFailInfo().isUnacceptedPolicy());
		assertFalse(status.getFailInfo().isBadAlg());

		status = send(request("SHA512", null), false).getStatus();
		assertTrue(status.getFailInfo().isBadAlg());
		assertFalse(status.getFailInfo().isUnacceptedPolicy());

		// A valid request after the rejections is granted and carries no failInfo at all.
		status = send(request("SHA256", TsaStub.POLICY), false).getStatus();
		assertEquals(0, status.getStatus().toInt());
		assertNull(status.getFailInfo());
	}

	@Test
	public void signedRequestStopsAtLicenceCheck() throws Exception {
		KeyPair kp = TestCerts.rsa();
		TimeStampReqGenerator gen = new TimeStampReqGenerator();
		gen.setMessageToBeHashed(MESSAGE);
		try {
			// Certificate and key come from one pair; the SecurityException must come from the
			// signing step, before anything is sent.
			gen.generate(X509Certificate.getInstance(TestCerts.cert(kp, kp.getPublic())), new PKCS8PrivateKeyInfo(kp.getPrivate()), "SHA256");
			fail("licence check passed");
		} catch (SecurityException e) {
			// SignedDataGenerator runs the licence check (zzz.Zebra), which refuses
		}
	}
}
