package com.soltato.jcaos.protocol;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509CRL;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.stubs.LdapStub;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP GET and LDAP search against local servers (POST and TCP: see OCSPTest and TimeStampTest).
 */
public class ProtocolTest {

	/**
	 * Used as issuer of both the CRL and the certificate, so the LDAP entry found by the
	 * certificate's subject also holds the CRL.
	 */
	static final String CA = "C=KR,O=JCAOS,CN=Test CA";

	/**
	 * Builds an empty CRL issued by CA, dated now and signed with the given key.
	 */
	static byte[] crl(KeyPair ca) throws Exception {
		return new X509v2CRLBuilder(new X500Name(CA), new Date())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
	}

	@Test
	public void httpGet() throws Exception {
		byte[] crl = crl(TestCerts.rsa());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/crl/ca1.crl", ex -> {
			// Any method other than GET gets status 405 with the same body, so a client sending
			// another method would not see 200.
			ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 200 : 405, crl.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(crl);
			}
		});
		// no Content-Length: the body comes chunked, in two parts
		server.createContext("/chunked", ex -> {
			// A length of 0 makes HttpServer use chunked transfer encoding; the flush and the
			// pause send the first 10 bytes as a separate chunk, so the client must join the
			// chunks.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(crl, 0, 10);
				os.flush();
				Thread.sleep(200);
				os.write(crl, 10, crl.length - 10);
			} catch (InterruptedException e) {
			}
		});
		server.start();
		try {
			for (String path : new String[] { "/crl/ca1.crl", "/chunked" }) {
				HTTP http = new HTTP("GET");
				// connect comes before setRecvTimeout and recv; the 5000 ms timeout keeps a stuck
				// read from hanging the test.
				http.connect(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path));
				http.setRecvTimeout(5000);
				byte[] got = http.recv();
				http.close();
				assertArrayEquals(crl, got);
			}
		} finally {
			// Stops the server at once, even when an assertion has failed.
			server.stop(0);
		}
	}

	@Test
	public void tcpReadsAHeaderWithCrLf() throws Exception {
		// A backlog of 1 suffices because only one client connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					// A raw HTTP/1.0 reply with CRLF line ends: TCP must parse the header to find
					// Content-Length 3 and then read the three body bytes.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nabc".getBytes());
				} catch (IOException e) {
				}
			});
			t.start();
			TCP tcp = new TCP();
			tcp.connect("127.0.0.1", server.getLocalPort());
			assertEquals(3, tcp.getContentLen());
			assertArrayEquals("abc".getBytes(), tcp.recv(3));
			tcp.close();
			// Waits for the server thread to finish writing and closing before the server socket
			// itself is closed.
			t.join();
		}
	}

	@Test
	public void ldapSearch() throws Exception {
		JCAOSProvider.installProvider();
		KeyPair ca = TestCerts.rsa();
		// A self-issued certificate under CA, valid for one day from now.
		byte[] cert = TestCerts.cert(CA, ca.getPrivate(), CA, ca.getPublic(), new Date(), new Date(System.currentTimeMillis() + TestCerts.DAY));
		// The stub serves entries under the "c=KR" base and binds a free port, read back through
		// port().
		LdapStub dir = new LdapStub(0, "c=KR");
		dir.put(cert);
		dir.put(crl(ca));
		try {
			LDAP ldap = new LDAP();
			ldap.setSearchTimeout(5000);
			ldap.connect("127.0.0.1", dir.port());
			String dn = X509Certificate.getInstance(cert).getSubjectDN().getName();
			// The subject DN prints with lowercase attribute names in the reverse order of CA, and
			// that form is what the searches use.
			assertEquals("cn=Test CA,o=JCAOS,c=KR", dn);
			ldap.search(dn, LDAP.ATTR_CA_CERT);
			// The CA certificate attribute yields exactly one value: the stored certificate bytes.
			ArrayList found = ldap.getObject();
			assertEquals(1, found.size());
			assertArrayEquals(cert, (byte[]) found.get(0));
			ldap.search(dn, LDAP.ATTR_ARL);
			// The ARL attribute of the same entry holds the CRL, whose issuer must print as the
			// same DN.
			assertEquals(dn, X509CRL.getInstance((byte[]) ldap.getObject().get(0)).getIssuerDN().getName());
			try {
				// A search for a DN with no entry must throw IOException rather than return an
				// empty list.
				ldap.search("cn=Nobody,o=JCAOS,c=KR", LDAP.ATTR_CA_CERT);
				fail();
			} catch (IOException e) {
				// no such entry
			}
			ldap.close();
		} finally {
			dir.stop();
		}
	}
}
