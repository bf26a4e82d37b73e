/*
 * Exercises the IVS request and response exchange against a local IvsStub created with port 0 and
 * password s3cret, whose real port comes from server.port(). start also issues client and
 * destination certificates under one CA. send opens a fresh IVSP connection for each request and
 * closes it even when the exchange fails. The tests cover the A1 and B1 request forms, nonce and
 * signature checks on the answer, and password result codes.
 */
package com.soltato.jcaos.ivs;

import static org.junit.Assert.*;

import java.security.KeyPair;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.protocol.IVSP;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.stubs.IvsStub;

public class IvsTest {

	static IvsStub server;
	static X509Certificate client, dest, serverCert;

	@BeforeClass
	public static void start() throws Exception {
		JCAOSProvider.installProvider();
		server = new IvsStub(0, "s3cret");
		// The stub's certificate is reparsed as the library's X509Certificate because process
		// verifies the answer against it.
		serverCert = X509Certificate.getInstance(server.cert.getEncoded());
		KeyPair ca = TestCerts.rsa();
		client = X509Certificate.getInstance(TestCerts.cert(ca, TestCerts.rsa().getPublic()));
		dest = X509Certificate.getInstance(TestCerts.cert(ca, TestCerts.rsa().getPublic()));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static IVSResMsg send(byte[] req) throws Exception {
		IVSP p = new IVSP();
		p.connect("127.0.0.1", server.port());
		try {
			return p.sendAndRecv(req);
		} finally {
			p.close();
		}
	}

	@Test
	public void a1RequestIsAnsweredAndChecked() throws Exception {
		IVSReqMsgGenerator gen = new IVSReqMsgGenerator(client);
		Document doc = IvsStub.parse(gen.generate(dest));
		assertEquals("A1", doc.getElementsByTagName("MessageType").item(0).getAttributes().getNamedItem("Type").getNodeValue());
		IVSResMsg res = send(gen.generate(dest));
		// process checks the nonce and the server signature and returns the response code, 0 here.
		assertEquals(0, res.process(gen.getNonce(), serverCert));
		assertEquals("verified: C=KR,O=JCAOS,OU=Dev,CN=Hong Gildong", res.getDescreption());
		try {
			// A 20-byte nonce other than the one sent must raise VerifyException.
			res.process(new byte[20], serverCert);
			fail("wrong nonce accepted");
		} catch (VerifyException e) {
		}
		// Each pair rewrites the response XML, changing the code or corrupting the signature
		// value, so the signature check must fail.
		String[][] tamper = { { "<RespCode>0", "<RespCode>1" }, { "<SignatureValue>", "<SignatureValue>AAAA" } };
		for (String[] t : tamper) {
			try {
				IVSResMsg.getInstance(res.xml.replace(t[0], t[1]).getBytes()).process(gen.getNonce(), serverCert);
				fail("tampered answer accepted: " + t[1]);
			} catch (VerifyException e) {
			}
		}
		// a request in another charset is sent byte for byte
		String xml = new String(gen.generate(dest), "UTF-8").replace("<?xml version=\"1.0\"?>",
				"<?xml version=\"1.0\" encoding=\"EUC-KR\"?>\n<!-- 홍길동 -->");
		// The declaration is rewritten to EUC-KR and a Korean comment added, so code 0 shows the
		// request bytes were not re-encoded.
		assertEquals(0, send(xml.getBytes("EUC-KR")).process(gen.getNonce(), serverCert));
	}

	@Test
	public void b1RequestCarriesThePassword() throws Exception {
		IVSReqMsgGenerator gen = new IVSReqMsgGenerator(client);
		// The server certificate must be set so the B1 request can encrypt the password to the
		// server with RSA PKCS#1 v1.5.
		gen.setSvrCert(serverCert);
		Document doc = IvsStub.parse(gen.generate("s3cret", dest));
		assertEquals("http://www.w3.org/2001/04/xmlenc#rsa-1_5",
				doc.getElementsByTagName("EncryptedMethod").item(0).getAttributes().getNamedItem("Algorithm").getNodeValue());
		IVSResMsg res = send(gen.generate("s3cret", dest));
		assertEquals(0, res.process(gen.getNonce(), serverCert));
		res = send(gen.generate("wrong", dest));
		// A wrong password still yields a signed answer that verifies, carrying code 1 and its
		// description.
		assertEquals(1, res.process(gen.getNonce(), serverCert));
		assertEquals("password mismatch", res.getDescreption());
	}
}
