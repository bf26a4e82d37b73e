/*
 * Exercises SignatureClient end to end against local servers: TsaStub answers over HTTP, raw RFC
 * 3161 TCP and a gateway socket, ArcStub answers mode 3 requests, and ServerSocket, HttpServer and
 * HttpsServer instances built inside tests produce failures. Every test builds its client through
 * client(), which fixes SHA256, the URL, the mode and MESSAGE. It then either parses the result as
 * SignedData through sign() or reads the DTException code through error(). The two shared servers
 * start once, after the JCAOS provider is installed, and stop after all tests.
 */
package com.soltato.pdfsigner;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.arcCert.ARCCertInfo;
import com.soltato.jcaos.arcCert.ARCCertResponse;
import com.soltato.jcaos.arcCert.HashedDataInfo;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.tsp.TSTInfo;
import com.soltato.pdfsigner.exception.DTException;
import com.soltato.pdfsigner.pdf.core.model.PdfSigner;
import com.soltato.pdfsigner.signing.SignatureClient;
import com.soltato.stubs.ArcStub;
import com.soltato.stubs.TsaStub;

/** SignatureClient against the TSA stand-in (HTTP, RFC 3161 socket, gateway socket) and the ARC stand-in. */
public class SignatureClientTest {

	/**
	 * UTF-8 bytes given to setMessageHash as the data to timestamp; assertions compare returned
	 * imprints against these bytes or their SHA-256 digest.
	 */
	static final byte[] MESSAGE = "전자문서 본문".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	/**
	 * Shared by every test and read through port(), tcpPort() and gatewayPort(), and through
	 * requestHeaders after an HTTP request.
	 */
	static TsaStub tsa;
	static ArcStub arc;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception {
		// Installed first so the provider is in place before either server or any client is
		// created.
		JCAOSProvider.installProvider();
		tsa = new TsaStub(0, 0, 0);
		arc = new ArcStub(0);
	}

	@AfterClass
	public static void stop() throws Exception {
		tsa.stop();
		arc.stop();
	}

	/**
	 * Returns a fresh client on each call so settings from one case cannot carry into another;
	 * modes 0 and 3 get a full http(s) URL here, modes 2 and 4 a bare host:port.
	 */
	static SignatureClient client(String url, int mode) {
		SignatureClient c = new SignatureClient();
		c.setHashAlgorithm("SHA256");
		c.setServerUrl(url);
		c.setSigningMode(mode);
		c.setMessageHash(MESSAGE);
		return c;
	}

	static SignedData sign(SignatureClient c) throws Exception {
		c.sign();
		return SignedData.getInstance(c.getSignature());
	}

	/**
	 * Returns the code of the expected DTException; the return after fail() only satisfies the
	 * compiler, since fail throws AssertionError, which this catch does not intercept.
	 */
	static int error(SignatureClient c) {
		try {
			c.sign();
			fail("no error");
			return 0;
		} catch (DTException e) {
			return e.getLastError();
		}
	}

	@Test
	public void tokenOverHttpRfc3161AndGatewaySockets() throws Exception {
		SignatureClient http = client("http://127.0.0.1:" + tsa.port() + "/", 0);
		// the values PDFSigner passes, each in its own header
		http.setServiceId("dept");
		http.setServiceSecret("D01");
		http.setCertProfile("hq");
		http.setCertPolicy("group");
		http.setCertIssuer("HQ01");
		http.setCertSubject("G01");
		http.setAuthKey("P7");
		SignedData token = sign(http);
		// Name and expected value pairs checked two at a time; for example, entries 0 and 1
		// require department-name to carry dept, the value given to setServiceId.
		String[] headers = { "department-name", "dept", "department-number", "D01", "head-quarter-name", "hq",
				"project-group-name", "group", "head-quarter-code", "HQ01", "project-group-code", "G01", "PJTNO", "P7" };
		for (int i = 0; i < headers.length; i += 2) {
			assertEquals(headers[i], headers[i + 1], tsa.requestHeaders.getFirst(headers[i]));
		}
		token.verify();
		assertTrue(TSTInfo.getInstance(token.getContent()).checkMessageImprint(MESSAGE));
		assertEquals(1, token.getCertificates().size());
		http.setRequestCert(false); // kept on: the token always carries the TSA certificate
		assertEquals(1, sign(http).getCertificates().size());

		// mode 4: RFC 3161 TCP framing, a 3-byte nonce and the id$pwd extension (2.5.4.4)
		SignatureClient raw = client("127.0.0.1:" + tsa.tcpPort(), 4);
		// Mode 4 gets the precomputed SHA-256 digest, yet the imprint check still uses MESSAGE, so
		// both inputs must yield the same imprint.
		raw.setHashedMessage(MessageDigest.getInstance("SHA256").digest(MESSAGE));
		raw.setExtensionOwner("id");
		raw.setExtensionData("pwd");
		byte[] der = sign(raw).getEncoded();
		TSTInfo info = TSTInfo.getInstance(SignedData.getInstance(der).getContent());
		assertTrue(info.checkMessageImprint(MESSAGE));
		// A 3-byte nonce is below 2^24 (16,777,216), so its bitLength is at most 24.
		assertTrue(info.getNonce().bitLength() <= 24);
		// Bouncy Castle's own TimeStampToken reparses the same DER, so the extension must survive
		// a standard decoder; its octets are decoded as EUC-KR and must read owner and data joined
		// by a dollar sign.
		Extensions ext = new org.bouncycastle.tsp.TimeStampToken(ContentInfo.getInstance(der)).getTimeStampInfo().toASN1Structure().getExtensions();
		assertEquals("id$pwd", new String(ext.getExtension(new org.bouncycastle.asn1.ASN1ObjectIdentifier("2.5.4.4")).getExtnValue().getOctets(), "EUC-KR"));

		// The gateway mode takes a bare host:port and a company name.
		SignatureClient gateway = client("127.0.0.1:" + tsa.gatewayPort(), 2);
		gateway.setCompanyName("솔타토");
		assertTrue(TSTInfo.getInstance(sign(gateway).getContent()).checkMessageImprint(MESSAGE));
	}

	@Test
	public void tsaErrors() throws Exception {
		SignatureClient rejected = client("http://127.0.0.1:" + tsa.port() + "/", 0);
		// With this policy the HTTP request fails with code 230.
		rejected.setPolicy("1.2.3.9");
		assertEquals(230, error(rejected));
		// A host:port whose port is not a number yields 250.
		assertEquals(250, error(client("127.0.0.1:port", 2)));

		// a server that closes at once: maxRetries attempts in all, then 200
		AtomicInteger attempts = new AtomicInteger();
		int port;
		// Accepts and at once closes each connection, counting it; the loop ends when
		// try-with-resources closes the socket and accept throws.
		try (ServerSocket dropper = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = dropper.accept()) {
						attempts.incrementAndGet();
					} catch (Exception e) {
						return;
					}
				}
			});
			// Daemon so a thread blocked in accept cannot keep the JVM alive.
			t.setDaemon(true);
			t.start();
			SignatureClient c = client("127.0.0.1:" + dropper.getLocalPort(), 2);
			c.setMaxRetries(2);
			assertEquals(200, error(c));
			assertEquals(2, attempts.get());
			// The port is kept so the next calls target a port whose listener has just been
			// released.
			port = dropper.getLocalPort();
		}
		// no server on the port any more: TimeStampClient's connect error, on each attempt
		assertEquals(251, error(client("127.0.0.1:" + port, 2)));
		assertEquals(251, error(client("http://127.0.0.1:" + port + "/", 0)));

		// an https gateway whose certificate no trust store holds
		KeyPair kp = TestCerts.rsa();
		java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("tls", kp.getPrivate(), "pw".toCharArray(), new java.security.cert.Certificate[] { java.security.cert.CertificateFactory
				.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(TestCerts.cert(kp, kp.getPublic()))) });
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "pw".toCharArray());
		javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
		// No server trust managers are needed. The client's default trust store lacks this
		// self-signed certificate, so the handshake fails before the 500 handler runs, giving 251,
		// the same code as a refused connection.
		tls.init(kmf.getKeyManagers(), null, null);
		com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		server.start();
		try {
			assertEquals(251, error(client("https://127.0.0.1:" + server.getAddress().getPort() + "/", 0)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void arcCertificateInMode3() throws Exception {
		// maxRetries of 1 limits each failing call to a single attempt.
		SignatureClient c = client("http://127.0.0.1:" + arc.port() + "/", 3);
		c.setRequesterName("홍길동");
		c.setRequesterId("8001011234567");
		c.setMaxRetries(1);
		c.setPolicy("1.2.410.200032.1.1");
		// The same client is signed again after each setter, so each 290 shows one more required
		// field being checked in turn.
		assertEquals(290, error(c)); // company group code
		c.setCompanyGroupCode("G01");
		assertEquals(290, error(c)); // company name
		c.setCompanyName("솔타토");

		SignedData sd = sign(c);
		sd.verify();
		ARCCertInfo info = ARCCertResponse.getInstance(sd.getContent()).getArcCertInfo();
		assertEquals("1.2.410.200032.1.1", info.getPolicy().getPolicyIdentifier(0));
		// The ARC target must hold the SHA-256 digest of MESSAGE, so the client hashes the bytes
		// before sending them.
		assertArrayEquals(MessageDigest.getInstance("SHA256").digest(MESSAGE), ((HashedDataInfo) info.getTarget()).getHashedData());

		SignatureClient noPolicy = client("http://127.0.0.1:" + arc.port() + "/", 3);
		noPolicy.setRequesterName("홍길동");
		noPolicy.setRequesterId("8001011234567");
		// With no policy or company fields set, mode 3 also fails with 290.
		assertEquals(290, error(noPolicy));
	}

	@Test
	public void arcRejectionIsAnError() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Sends a well-formed TimeStampResp with only a rejection status and no token,
			// alongside RETCODE 200 and HTTP 200, so the failure can only come from the status in
			// the body; it maps to 230, as the TSA rejection does.
			byte[] out = new org.bouncycastle.asn1.tsp.TimeStampResp(new org.bouncycastle.asn1.cmp.PKIStatusInfo(
					org.bouncycastle.asn1.cmp.PKIStatus.rejection), null).getEncoded();
			ex.getResponseHeaders().set("RETCODE", "200");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		try {
			SignatureClient c = client("http://127.0.0.1:" + server.getAddress().getPort() + "/", 3);
			c.setRequesterName("홍길동");
			c.setRequesterId("8001011234567");
			c.setMaxRetries(1);
			c.setPolicy("1.2.410.200032.1.1");
			c.setCompanyGroupCode("G01");
			c.setCompanyName("솔타토");
			assertEquals(230, error(c));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void timeStampedSignatureWithTheDefaultProvider() throws Exception {
		KeyPair kp = TestCerts.rsa();
		java.security.cert.Certificate cert = java.security.cert.CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(TestCerts.cert(kp, kp.getPublic())));
		PdfSigner signer = new PdfSigner(kp.getPrivate(), new java.security.cert.Certificate[] { cert }, null, "SHA256", null, false, 1);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(MESSAGE);
		java.util.Calendar now = java.util.Calendar.getInstance();
		java.security.Signature sig = java.security.Signature.getInstance("SHA256withRSA");
		sig.initSign(kp.getPrivate());
		// The signed attributes are signed outside PdfSigner with the same key and returned
		// through setSignature; getSignedData receives the same hash and calendar so the
		// attributes it rebuilds match what was signed.
		sig.update(signer.getSignedAttributes(hash, now, null));
		signer.setSignature(sig.sign(), null, "RSA");
		// Given a mode 0 client, getSignedData fetches a timestamp from TsaStub, which must appear
		// as the id_aa_signatureTimeStampToken unsigned attribute of the first SignerInfo.
		byte[] p7 = signer.getSignedData(hash, now, client("http://127.0.0.1:" + tsa.port() + "/", 0), null);
		assertNotNull(new org.bouncycastle.cms.CMSSignedData(p7).getSignerInfos().iterator().next().getUnsignedAttributes()
				.get(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
	}

	@Test
	public void signedRequestStopsAtLicenceCheck() throws Exception {
		KeyPair kp = TestCerts.rsa();
		File cert = tmp.newFile("cert.der"), key = tmp.newFile("key.der");
		Files.write(cert.toPath(), TestCerts.cert(kp, kp.getPublic()));
		// RSA getEncoded yields PKCS#8 DER, written beside the certificate for setSigner to load.
		Files.write(key.toPath(), kp.getPrivate().getEncoded());
		SignatureClient c = client("http://127.0.0.1:" + tsa.port() + "/", 0);
		c.setSigner(cert.getPath(), key.getPath(), "pw");
		// A client with a signer set ends with code 210 instead of returning a token.
		assertEquals(210, error(c));
	}
}
