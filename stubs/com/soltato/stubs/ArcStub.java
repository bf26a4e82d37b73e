/*
 * Stand-in for an ARC (time-of-existence certificate) server, a server this machine lacks, as
 * pdfsigner's SignatureClient reaches it in mode 3 through TimeStampClient: on 127.0.0.1 it takes
 * an HTTP POST of a DER ARCCertRequest and answers, with the header RETCODE: 200, a time-stamp
 * response shape (status granted + ContentInfo) whose SignedData (bcpkix, SHA256withRSA, content
 * type arcCertResponse) carries an ARCCertResponse built from the request with the project's own
 * arcCert classes: a CertInfo with a serial, this server as issuer, the issue time, the requested
 * expiry (or none), policies, target, extensions and the request itself. A request that does not
 * parse is answered with RETCODE: 400 and a message.
 *
 * Start: java -cp <test classpath> com.soltato.stubs.ArcStub PORT
 */
package com.soltato.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.soltato.jcaos.arcCert.ARCCertRequest;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.arcc.CertInfo;
import com.soltato.jcaos.asn1.arcc.CertRequest;
import com.soltato.jcaos.asn1.arcc.DistributionPointName;
import com.soltato.jcaos.asn1.arcc.ExtChoice;
import com.soltato.jcaos.asn1.arcc.SubjectName;
import com.soltato.jcaos.asn1.arcc.ValidityTime;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ArcStub {

	public final KeyPair key;
	public final X509CertificateHolder cert;
	final AtomicLong serial = new AtomicLong();
	final HttpServer http;

	public ArcStub(int port) throws Exception {
		key = OcspResponderStub.rsa();
		cert = OcspResponderStub.selfSigned("CN=ARC Stand-in,O=JCAOS,C=KR", key, null);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The ARCCertResponse for a DER ARCCertRequest. */
	byte[] response(byte[] request) throws Exception {
		CertRequest req = CertRequest.getInstance(new ASN1InputStream(request).readObject());
		Date expiry = ARCCertRequest.getInstance(request).getDateOfExpiration();
		CertInfo info = new CertInfo(1, BigInteger.valueOf(serial.incrementAndGet()),
				new GeneralNames(new GeneralName(GeneralName.URI_TAG, "http://127.0.0.1:" + port() + "/")), new Date(),
				expiry == null ? new ValidityTime() : new ValidityTime(new DERGeneralizedTime(expiry)), req.getKeyInfo(),
				new SubjectName(req), new ExtChoice(req.getProof().getTag0Value()), req.getExtension());
		return new DistributionPointName(info).getDEREncoded();
	}

	/** The response signed and put in a granted time-stamp response shape. */
	byte[] answer(byte[] request) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate()), cert));
		gen.addCertificate(cert);
		CMSProcessableByteArray content = new CMSProcessableByteArray(
				new ASN1ObjectIdentifier(ArcCertObjectIdentifiers.id_kiec_arcCertReseponse.getId()), response(request));
		return new TimeStampResp(new PKIStatusInfo(PKIStatus.granted), gen.generate(content, true).toASN1Structure()).getEncoded();
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] out;
		try {
			out = answer(ex.getRequestBody().readAllBytes());
			ex.getResponseHeaders().set("RETCODE", "200");
		} catch (Exception e) {
			out = ("bad ARC request: " + e).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("RETCODE", "400");
		}
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public static void main(String[] args) throws Exception {
		ArcStub s = new ArcStub(Integer.parseInt(args[0]));
		System.out.println("ARC server on http://127.0.0.1:" + s.port() + "/");
	}
}
