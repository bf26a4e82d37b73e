/*
 * Stand-in for an IVS (identity verification service) server, which this machine lacks. It
 * listens on 127.0.0.1 for what protocol.IVSP sends: an HTTP/1.0-style POST with bare '\n' line
 * ends, Content-Length and an IVS request XML (type A1, or B1 with a password encrypted to this
 * server's key). The request is parsed as XML; the answer echoes its type and nonce, with
 * RespCode 0 ("verified: " + the destination certificate's subject), 1 when the B1 password is
 * not the one the stand-in was given, 2 for an encryption method other than xmlenc#rsa-1_5.
 * The <IVS> element is followed by its SHA-1 digest, its SHA1withRSA signature and the
 * stand-in's self-signed certificate, as IVSResMsg.process checks them. One request per
 * connection; a request that is not well-formed XML gets the connection closed unanswered.
 *
 * Start: java -cp <test classpath> com.soltato.stubs.IvsStub PORT [PASSWORD]
 */
package com.soltato.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.cert.X509CertificateHolder;
import org.w3c.dom.Document;

public class IvsStub {

	public final KeyPair key;
	public final X509CertificateHolder cert;
	final String password;
	final ServerSocket server;

	public IvsStub(int port, String password) throws Exception {
		this.password = password;
		key = OcspResponderStub.rsa();
		cert = OcspResponderStub.selfSigned("CN=IVS Stand-in,O=JCAOS,C=KR", key, null);
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve);
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws Exception {
		server.close();
	}

	void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				for (int b, last = 0; (b = in.read()) != -1 && !(b == '\n' && last == '\n');) {
					if (b != '\r') {
						head.write(b);
						last = b;
					}
				}
				int len = 0;
				for (String line : head.toString("ISO-8859-1").split("\n")) {
					if (line.toLowerCase().startsWith("content-length:")) {
						len = Integer.parseInt(line.substring(15).trim());
					}
				}
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] out = answer(parse(body)).getBytes(StandardCharsets.UTF_8);
				OutputStream os = s.getOutputStream();
				os.write(("HTTP/1.0 200 OK\nContent-Type: application/IVS-response\nContent-Length: " + out.length + "\n\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				os.write(out);
				os.flush();
			} catch (Exception e) {
				// a malformed request, or the server closed: nothing is answered
			}
		}
	}

	/** The request as XML; the DOCTYPE's external DTD is not fetched. Throws when it is not well-formed. */
	public static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static String text(Document d, String tag) {
		return d.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	String answer(Document req) throws Exception {
		String type = ((org.w3c.dom.Element) req.getElementsByTagName("MessageType").item(0)).getAttribute("Type");
		X509Certificate dest = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text(req, "Destination"))));
		String code = "0", desc = "verified: " + dest.getSubjectX500Principal().getName();
		if (type.equals("B1")) {
			String alg = ((org.w3c.dom.Element) req.getElementsByTagName("EncryptedMethod").item(0)).getAttribute("Algorithm");
			if (!alg.equals("http://www.w3.org/2001/04/xmlenc#rsa-1_5")) {
				code = "2";
				desc = "unsupported encryption method " + alg;
			} else {
				Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				c.init(Cipher.DECRYPT_MODE, key.getPrivate());
				if (!new String(c.doFinal(Base64.getMimeDecoder().decode(text(req, "CipherValue"))), StandardCharsets.UTF_8).equals(password)) {
					code = "1";
					desc = "password mismatch";
				}
			}
		}
		String ivs = "<IVS>\n<MessageHeader Header=\"Response\">\n<HeaderInfo>\n<GenerateDate>"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "</GenerateDate>\n<Nonce>" + text(req, "Nonce")
				+ "</Nonce>\n</HeaderInfo>\n</MessageHeader>\n<MessageType Type=\"" + type + "\">\n<ResponseInfo>\n<RespCode>" + code
				+ "</RespCode>\n<RespDesc>" + desc + "</RespDesc>\n</ResponseInfo>\n</MessageType>\n</IVS>";
		byte[] data = ivs.getBytes(StandardCharsets.UTF_8);
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initSign(key.getPrivate());
		sig.update(data);
		Base64.Encoder b64 = Base64.getEncoder();
		return "<?xml version=\"1.0\"?>\n<IVSResponse>\n" + ivs + "\n<Signature>\n<DigestValue>"
				+ b64.encodeToString(MessageDigest.getInstance("SHA-1").digest(data)) + "</DigestValue>\n<SignatureValue>"
				+ b64.encodeToString(sig.sign()) + "</SignatureValue>\n<X509Certificate>" + b64.encodeToString(cert.getEncoded())
				+ "</X509Certificate>\n</Signature>\n</IVSResponse>";
	}

	public static void main(String[] args) throws Exception {
		IvsStub s = new IvsStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
		System.out.println("IVS server on 127.0.0.1:" + s.port());
		System.out.println("server certificate: " + Base64.getEncoder().encodeToString(s.cert.getEncoded()));
		Thread.currentThread().join();
	}
}
