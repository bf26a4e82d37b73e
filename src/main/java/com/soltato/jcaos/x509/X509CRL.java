/*
 * Wraps a parsed CertificateList and reads from it on each call rather than caching anything: the
 * issuer, the signature check, the validity window, two extensions and the revoked entries.
 * Instances come from getInstance with DER bytes, an existing wrapper or a CertificateList. Time
 * fields go through toDate, which X509CRLEntry also uses for revocation dates.
 */
package com.soltato.jcaos.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.UTCTime;
import com.soltato.jcaos.asn1.x509.CertificateList;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.Time;
import com.soltato.jcaos.exception.ParsingException;

/**
 * X.509 CRL (RFC 5280 CertificateList): issuer, validity, signature, extensions and the revoked
 * entries.
 */
public class X509CRL {
	CertificateList crl;

	X509CRL(CertificateList crl) {
		this.crl = crl;
	}

	public static X509CRL getInstance(byte[] encoded) throws IOException {
		return new X509CRL(CertificateList.getInstance(new ASN1InputStream(encoded).readObject()));
	}

	/**
	 * Accepts DER bytes, an X509CRL or a parsed CertificateList.
	 */
	public static X509CRL getInstance(Object obj) throws IOException {
		if (obj instanceof byte[])
			return getInstance((byte[]) obj);
		// An existing X509CRL is returned itself, not wrapped again.
		if (obj instanceof X509CRL)
			return (X509CRL) obj;
		if (obj instanceof CertificateList)
			return new X509CRL((CertificateList) obj);
		// Any other type, null included, ends here.
		throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() {
		return crl.getDEREncoded();
	}

	public CertificateList toASN1Object() {
		return crl;
	}

	public X500Principal getIssuerDN() throws IOException, ParsingException {
		return new X500Principal(crl.getIssuer().getDERObject().getEncoded());
	}

	public boolean verify(PublicKey key)
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
		// The algorithm name given to Signature.getInstance is the string form of the CRL's
		// signature algorithm identifier, and Environment picks the provider for that same name.
		String alg = crl.getSignatureAlgorithm().getString();
		Signature signature = Signature.getInstance(alg, Environment.getJCEProvider(alg));
		signature.initVerify(key);
		// The signed bytes are the DER encoding of tbsCertList, taken from the parsed structure
		// through getDEREncoded.
		signature.update(crl.getTBSCertList().getDEREncoded());
		return signature.verify(crl.getSignatureValue().getBytes());
	}

	public void checkValidity() throws CRLException, ParseException {
		checkValidity(Calendar.getInstance().getTime());
	}

	/**
	 * @throws CRLException if date is before thisUpdate or after nextUpdate
	 */
	public void checkValidity(Date date) throws CRLException, ParseException {
		Date thisUpdate = toDate(crl.getThisUpdate());
		// Date.before is strict, so a date equal to thisUpdate passes; in the same way a date
		// equal to nextUpdate passes the after test below.
		if (date.before(thisUpdate))
			throw new CRLException("current date = " + date + ", thisUpdate = " + thisUpdate);
		// Without a nextUpdate there is no upper bound, so any date from thisUpdate on is
		// accepted.
		if (crl.getNextUpdate() != null && date.after(toDate(crl.getNextUpdate())))
			throw new CRLException("current date = " + date + ", nextUpdate = " + toDate(crl.getNextUpdate()));
	}

	public X509IssuingDistributionPoint getIssuingDistributionPoint() throws IOException {
		Extension ext = findExtension(Extensions.issuingDistributionPointOid);
		// Null when the CRL lacks this extension; otherwise the extension's octet string value is
		// parsed.
		return ext == null ? null : X509IssuingDistributionPoint.getInstance(ext.getValue().getOctets());
	}

	public X509AuthorityKeyIdentifier getAuthorityKeyIdentifier() throws IOException {
		Extension ext = findExtension(Extensions.authorityKeyIdentifierOid);
		return ext == null ? null : new X509AuthorityKeyIdentifier(ext.getValue().getOctets());
	}

	/**
	 * @return the entry whose serial number is the certificate's, or null if it isn't revoked
	 */
	public X509CRLEntry getRevokedCertificate(X509Certificate cert) {
		ASN1Sequence revoked = crl.getRevokedCertificates();
		BigInteger serial = cert.getSerialNumber();
		// Linear scan in list order that returns the first entry whose serial matches. For
		// example, serial 5 against entries 3 and 5 returns the second entry. A CRL without
		// revokedCertificates yields null for every certificate.
		for (int i = 0; revoked != null && i < revoked.size(); i++) {
			ASN1Sequence entry = ASN1Sequence.getInstance(revoked.getObjectAt(i));
			if (DERInteger.getInstance(entry.getObjectAt(0)).getValue().equals(serial))
				return new X509CRLEntry(entry);
		}
		return null;
	}

	Extension findExtension(DERObjectIdentifier oid) {
		// Null both when the CRL has no crlExtensions at all and when the OID is not among them.
		return crl.getCrlExtensions() == null ? null : crl.getCrlExtensions().getExtension(oid);
	}

	static Date toDate(Time time) throws ParseException {
		// Anything that is not a UTCTime is read as a GeneralizedTime.
		if (time.getTime() instanceof UTCTime)
			return UTCTime.getInstance(time.getTime()).getDate();
		return DERGeneralizedTime.getInstance(time.getTime()).getDate();
	}
}
