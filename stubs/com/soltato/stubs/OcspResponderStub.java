/*
 * Stand-in for an OCSP responder, a server this machine lacks. It answers HTTP POSTs of
 * application/ocsp-request on 127.0.0.1 from the revocation list it is given: each serial the
 * request names is good or revoked (time and reason) as the list says, and unknown when the
 * list does not name it. The request's nonce extension is echoed. The basic response is signed
 * by bcpkix with a key and self-signed certificate made at start (responder ID by name).
 *
 * Start: java -cp <test classpath> com.soltato.stubs.OcspResponderStub PORT [SERIAL=good|SERIAL=REASON ...]
 * (REASON is a CRL reason code; such a serial is revoked as of the start.)
 */
package com.soltato.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OcspResponderStub {

	public final KeyPair key;
	public final X509CertificateHolder cert;
	/** serial -> CertificateStatus.GOOD (null) or a RevokedStatus; serials not in it are unknown */
	public final Map<BigInteger, CertificateStatus> statuses = Collections.synchronizedMap(new HashMap<>());
	final HttpServer server;

	public OcspResponderStub(int port) throws Exception {
		key = rsa();
		// Self-signed, unlike an RFC 6960 responder, which is the CA itself or holds a certificate
		// from that CA with id-kp-OCSPSigning.
		cert = selfSigned("CN=OCSP Stand-in,O=JCAOS,C=KR", key, null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** A self-signed certificate for the stand-ins, with one extra (critical) extension or none. */
	static X509CertificateHolder selfSigned(String dn, KeyPair kp, Extension ext) throws Exception {
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now), new Date(now - 3600000L),
				new Date(now + 365 * 86400000L), new X500Name(dn), SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		if (ext != null) {
			b.addExtension(ext);
		}
		return b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()));
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] out;
		try {
			// The body is read whatever the method, so a GET, which RFC 6960 allows with the
			// request in the URL, gets malformedRequest here.
			out = answer(ex.getRequestBody().readAllBytes());
		} catch (Exception e) {
			try {
				out = new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
			} catch (Exception e2) {
				throw new IOException(e2);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/ocsp-response");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	byte[] answer(byte[] request) throws Exception {
		OCSPReq req = new OCSPReq(request);
		BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(cert.getSubject()));
		Extension nonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		if (nonce != null) {
			b.setResponseExtensions(new Extensions(nonce));
		}
		Date now = new Date();
		for (Req r : req.getRequestList()) {
			BigInteger serial = r.getCertID().getSerialNumber();
			CertificateStatus st = statuses.containsKey(serial) ? statuses.get(serial) : new UnknownStatus();
			b.addResponse(r.getCertID(), st, now, new Date(now.getTime() + 3600000L), null);
		}
		return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
				b.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), new X509CertificateHolder[] { cert }, now))
				.getEncoded();
	}

	public static void main(String[] args) throws Exception {
		OcspResponderStub s = new OcspResponderStub(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] p = args[i].split("=");
			s.statuses.put(new BigInteger(p[0]), p[1].equals("good") ? CertificateStatus.GOOD : new RevokedStatus(new Date(), Integer.parseInt(p[1])));
		}
		System.out.println("OCSP responder on http://127.0.0.1:" + s.port() + "/");
		System.out.println("responder certificate: " + Base64.toBase64String(s.cert.getEncoded()));
	}
}
