/*
 * Adapts a certificate parsed by the library's own X509Certificate to the JCA X509Certificate API.
 * The constructor cuts one DER SEQUENCE from a stream and parses it, and the accessors then read
 * from that parsed object. Checked parse and I/O failures from the wrapped object become
 * IllegalStateException where the JCA method allows no checked exception. Extension OID sets are
 * rebuilt on each call.
 */
package com.soltato.jcaos.impl;

import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.x500.X500Principal;

/**
 * JCA 인증서 팩토리가 만드는 X.509 인증서. {@link com.soltato.jcaos.x509.X509Certificate} 로
 * 인증서를 읽는다.
 */
public class X509CertImpl extends java.security.cert.X509Certificate {

	/**
	 * The parsed certificate, set once by the constructor and read by the other methods.
	 */
	com.soltato.jcaos.x509.X509Certificate cert;

	/**
	 * 스트림에서 DER 인증서 하나를 읽는다.
	 */
	public X509CertImpl(InputStream in) throws IOException, CertificateException {
		// Header bytes are copied into der as they are read, so the parser gets the full encoding
		// with tag and length included.
		ByteArrayOutputStream der = new ByteArrayOutputStream();
		int tag = in.read();
		int len = in.read();
		if (tag != 0x30 || len < 0) {
			throw new CertificateException("Not a DER certificate");
		}
		der.write(tag);
		der.write(len);
		// In the long form the low seven bits count the length bytes that follow, read big-endian;
		// for example 0x82 0x03 0x1A gives size 2 and len 0x031A = 794.
		if (len > 0x80) {
			int size = len & 0x7f;
			len = 0;
			for (int i = 0; i < size; i++) {
				int b = in.read();
				der.write(b);
				len = (len << 8) | b;
			}
		}
		// Reads exactly the body length, so later bytes stay in the stream; a shorter result means
		// the stream ended early.
		byte[] body = in.readNBytes(len);
		if (body.length != len) {
			throw new CertificateException("Truncated certificate");
		}
		der.write(body);
		cert = com.soltato.jcaos.x509.X509Certificate.getInstance(der.toByteArray());
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
		checkValidity(new Date());
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
		try {
			// A date the wrapped certificate cannot parse is reported as not yet valid, since this
			// method may throw only the two validity exceptions.
			cert.checkValidity(date);
		} catch (java.text.ParseException e) {
			throw new CertificateNotYetValidException(e.getMessage());
		}
	}

	public int getVersion() {
		return cert.getVersion();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber();
	}

	public Principal getIssuerDN() {
		return getIssuerX500Principal();
	}

	public X500Principal getIssuerX500Principal() {
		return new X500Principal(cert.toASN1Object().getTbsCertificate().getIssuer().getDEREncoded());
	}

	public Principal getSubjectDN() {
		return getSubjectX500Principal();
	}

	public X500Principal getSubjectX500Principal() {
		return new X500Principal(cert.toASN1Object().getTbsCertificate().getSubject().getDEREncoded());
	}

	public Date getNotBefore() {
		try {
			return cert.getNotBefore();
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	public Date getNotAfter() {
		try {
			return cert.getNotAfter();
		} catch (java.text.ParseException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getTBSCertificate() {
		return cert.getTBSCertificate();
	}

	public byte[] getSignature() {
		return cert.getSignature();
	}

	public String getSigAlgName() {
		return cert.getSigAlgName();
	}

	public String getSigAlgOID() {
		return cert.toASN1Object().getSignatureAlgorithm().getAlgorithm().getId();
	}

	public byte[] getSigAlgParams() {
		AlgorithmIdentifier alg = cert.toASN1Object().getSignatureAlgorithm();
		// Null when the signature algorithm carries no parameters; otherwise their DER encoding.
		return alg.getParameters() == null ? null : alg.getParameters().getDERObject().getDEREncoded();
	}

	public boolean[] getIssuerUniqueID() {
		return null;
	}

	public boolean[] getSubjectUniqueID() {
		return null;
	}

	public boolean[] getKeyUsage() {
		try {
			return cert.getKeyUsage();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getBasicConstraints() {
		try {
			return cert.getBasicConstraints();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getEncoded() {
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, SignatureException {
		try {
			// A false result becomes SignatureException, and the first catch rethrows it unchanged
			// so the general catch does not wrap it in CertificateException.
			if (!cert.verify(key)) {
				throw new SignatureException("Signature does not match");
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException, SignatureException {
		try {
			// Verifies here with the named provider rather than through the wrapped certificate,
			// over the TBS bytes and signature value, using the signature algorithm name as the
			// JCA algorithm. An unknown algorithm or provider ends up as CertificateException.
			Signature sig = Signature.getInstance(getSigAlgName(), sigProvider);
			sig.initVerify(key);
			sig.update(getTBSCertificate());
			if (!sig.verify(getSignature())) {
				throw new SignatureException("Signature does not match");
			}
		} catch (SignatureException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateException(e);
		}
	}

	public String toString() {
		return "X.509 certificate [" + getSubjectDN() + ", serial " + getSerialNumber().toString(16) + "]";
	}

	public PublicKey getPublicKey() {
		try {
			return cert.getPublicKey();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean hasUnsupportedCriticalExtension() {
		// The set is a fresh TreeSet from extensionOIDs, so removing the handled OIDs below
		// changes no stored state.
		Set<String> critical = getCriticalExtensionOIDs();
		if (critical == null) {
			return false;
		}
		// 키 사용, 기본 제약, 확장 키 사용, 주체/발급자 대체 이름, 이름 제약, 인증서 정책, 정책 제약은 처리한다.
		critical.removeAll(Arrays.asList("2.5.29.15", "2.5.29.19", "2.5.29.37", "2.5.29.17", "2.5.29.18",
				"2.5.29.30", "2.5.29.32", "2.5.29.36"));
		return !critical.isEmpty();
	}

	public Set<String> getCriticalExtensionOIDs() {
		return extensionOIDs(true);
	}

	public Set<String> getNonCriticalExtensionOIDs() {
		return extensionOIDs(false);
	}

	private Set<String> extensionOIDs(boolean critical) {
		Extensions exts = cert.toASN1Object().getTbsCertificate().getExtensions();
		if (exts == null) {
			// Null rather than an empty set when there is no extensions field; with extensions
			// present but none of the asked criticality, the set is empty.
			return null;
		}
		Set<String> oids = new TreeSet<String>();
		for (int i = 0; i < exts.size(); i++) {
			Extension ext = exts.getExtension(i);
			if (ext.getCritical().isTrue() == critical) {
				oids.add(ext.getOid().getId());
			}
		}
		return oids;
	}

	public byte[] getExtensionValue(String oid) {
		Extensions exts = cert.toASN1Object().getTbsCertificate().getExtensions();
		Extension ext = exts == null ? null : exts.getExtension(new com.soltato.jcaos.asn1.DERObjectIdentifier(oid));
		// Null both when the certificate has no extensions and when none has this OID.
		return ext == null ? null : ext.getValue().getDEREncoded();
	}
}
