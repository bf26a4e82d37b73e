package com.soltato.jcaos.x509;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.Time;

/**
 * An entry of a CRL's revokedCertificates: the serial number, the revocation date and the
 * reason code of the revoked certificate.
 */
public class X509CRLEntry {
	/**
	 * Elements: userCertificate, revocationDate, then the optional crlEntryExtensions.
	 */
	ASN1Sequence entry;

	X509CRLEntry(ASN1Sequence entry) {
		this.entry = entry;
	}

	public BigInteger getSerialNumber() {
		return DERInteger.getInstance(entry.getObjectAt(0)).getValue();
	}

	public Date getRevocationDate() throws ParseException {
		return X509CRL.toDate(Time.getInstance(entry.getObjectAt(1)));
	}

	/**
	 * @return the CRLReason, 0 (unspecified) when the entry has no reasonCode extension
	 */
	public int getReasonCode() throws IOException {
		// Two elements means the entry has no extensions.
		if (entry.size() < 3)
			return 0;
		Extension reason = Extensions.getInstance(entry.getObjectAt(2)).getExtension(Extensions.cRLReasonsOid);
		if (reason == null)
			return 0;
		// The extension value is an OCTET STRING that wraps a DER ENUMERATED, so the inner DER is
		// parsed.
		return DEREnumerated.getInstance(new ASN1InputStream(reason.getValue().getOctets()).readObject())
				.getValue().intValue();
	}
}
