/*
 * Stand-in for a time-stamp authority (RFC 3161), a server this machine lacks. On 127.0.0.1 it
 * answers HTTP POSTs of application/timestamp-query (a DER request, or the same in hex text,
 * answered in hex) and, given a second port, the RFC 3161 TCP framing: 4-byte length, flag 0x00
 * (tsaMsg) and the request in; length, flag 0x05 (finalMsgRep) and the response out, then close.
 * HTTP answers carry the header RETCODE: 200, as pdfsigner's TimeStampClient expects of its gateway.
 * Given a third port, it speaks that gateway's socket framing: 4-byte length + DataBuffer of
 * [DataBuffer of key=value headers,] the request; answered by 4-byte length + DataBuffer of the
 * ASCII return code (200, or 400 with a message) and the response, then close.
 * bcpkix makes each answer from the request: imprint, nonce, policy and certReq. SHA-1 and
 * SHA-256 imprints under the policy POLICY (or none) are granted; anything else is rejected
 * with a PKIStatusInfo (status, status string, failure bits).
 *
 * Start: java -cp <test classpath> com.soltato.stubs.TsaStub HTTP_PORT [TCP_PORT [GATEWAY_PORT]]
 */
package com.soltato.stubs;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.encoders.Hex;

import com.soltato.pdfsigner.message.DataBuffer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TsaStub {

	public static final String POLICY = "1.2.410.200004.99.1";

	public final KeyPair key;
	public final X509CertificateHolder cert;
	final TimeStampTokenGenerator tokens;
	final AtomicLong serial = new AtomicLong();
	final HttpServer http;
	ServerSocket tcp, gateway;
	/** The headers of the last HTTP request. */
	public volatile Headers requestHeaders;

	public TsaStub(int httpPort, int tcpPort) throws Exception {
		this(httpPort, tcpPort, -1);
	}

	/**
	 * @param tcpPort port of the TCP framing, or -1 for none
	 * @param gatewayPort port of TimeStampClient's gateway framing, or -1 for none
	 */
	public TsaStub(int httpPort, int tcpPort, int gatewayPort) throws Exception {
		key = OcspResponderStub.rsa();
		cert = OcspResponderStub.selfSigned("CN=TSA Stand-in,O=JCAOS,C=KR", key,
				new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		tokens = new TimeStampTokenGenerator(
				new JcaSignerInfoGeneratorBuilder(digests).build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), cert),
				digests.get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)), new ASN1ObjectIdentifier(POLICY));
		tokens.setAccuracySeconds(1);
		tokens.setAccuracyMillis(500);
		tokens.addCertificates(new JcaCertStore(Set.of(cert)));

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		if (tcpPort >= 0) {
			tcp = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this::serveTcp);
			t.setDaemon(true);
			t.start();
		}
		if (gatewayPort >= 0) {
			gateway = new ServerSocket(gatewayPort, 50, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this::serveGateway);
			t.setDaemon(true);
			t.start();
		}
	}

	public int gatewayPort() {
		return gateway.getLocalPort();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public void stop() throws IOException {
		http.stop(0);
		if (tcp != null) {
			tcp.close();
		}
		if (gateway != null) {
			gateway.close();
		}
	}

	byte[] answer(byte[] request) throws Exception {
		// a generator per request: one keeps the failure bits of every request it rejected
		TimeStampResponseGenerator generator = new TimeStampResponseGenerator(tokens, Set.of(TSPAlgorithms.SHA1, TSPAlgorithms.SHA256), Set.of(POLICY));
		return generator.generate(new TimeStampRequest(request), BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
	}

	void handle(HttpExchange ex) throws IOException {
		requestHeaders = ex.getRequestHeaders();
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean hex = body.length > 0 && body[0] != 0x30;
		byte[] out;
		try {
			out = answer(hex ? Hex.decode(body) : body);
		} catch (Exception e) {
			// An unparsable request gets HTTP 400 with no body, where RFC 3161 has a rejection
			// TimeStampResp with badDataFormat for such data.
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		if (hex) {
			out = Hex.encode(out);
		}
		ex.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
		ex.getResponseHeaders().set("RETCODE", "200");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	void serveTcp() {
		while (!tcp.isClosed()) {
			try (Socket s = tcp.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] req = new byte[in.readInt() - 1];
				// The flag is read and ignored, so every message is taken as tsaMsg, where RFC
				// 3161's TCP transport gives pollReq and the other flags their own handling.
				in.readByte();
				in.readFully(req);
				byte[] resp = answer(req);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.writeInt(resp.length + 1);
				out.writeByte(5);
				out.write(resp);
				out.flush();
			} catch (Exception e) {
				// a broken exchange ends that connection only
			}
		}
	}

	void serveGateway() {
		while (!gateway.isClosed()) {
			try (Socket s = gateway.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] msg = new byte[in.readInt()];
				in.readFully(msg);
				DataBuffer reply = new DataBuffer();
				try {
					byte[] resp = answer(DataBuffer.getItem(msg, DataBuffer.getLength(msg) - 1));
					reply.add("200".getBytes(StandardCharsets.US_ASCII));
					reply.add(resp);
				} catch (Exception e) {
					reply = new DataBuffer();
					reply.add("400".getBytes(StandardCharsets.US_ASCII));
					reply.add(("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
				}
				byte[] out = reply.toByteArray();
				DataOutputStream os = new DataOutputStream(s.getOutputStream());
				os.writeInt(out.length);
				os.write(out);
				os.flush();
			} catch (Exception e) {
				// a broken exchange ends that connection only
			}
		}
	}

	public static void main(String[] args) throws Exception {
		TsaStub s = new TsaStub(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : -1,
				args.length > 2 ? Integer.parseInt(args[2]) : -1);
		System.out.println("TSA on http://127.0.0.1:" + s.port() + "/" + (s.tcp != null ? " and tcp 127.0.0.1:" + s.tcpPort() : "")
				+ (s.gateway != null ? " and gateway 127.0.0.1:" + s.gatewayPort() : ""));
	}
}
