package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * CertificateList ::= SEQUENCE {
 *     tbsCertList          TBSCertList,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING }
 *
 * TBSCertList ::= SEQUENCE {
 *     version                 Version OPTIONAL,
 *     signature               AlgorithmIdentifier,
 *     issuer                  Name,
 *     thisUpdate              Time,
 *     nextUpdate              Time OPTIONAL,
 *     revokedCertificates     SEQUENCE OF SEQUENCE {
 *          userCertificate         CertificateSerialNumber,
 *          revocationDate          Time,
 *          crlEntryExtensions      Extensions OPTIONAL } OPTIONAL,
 *     crlExtensions           [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class CertificateList extends ASN1Encodable {

	ASN1Sequence seq;
	DEREncodable issuer;
	Time thisUpdate;
	Time nextUpdate;
	ASN1Sequence revokedCertificates;
	Extensions crlExtensions;

	public CertificateList(ASN1Sequence seq) {
		// Exactly three elements are required, and the check runs before the TBS list is parsed.
		if (seq.size() != 3) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateList"));
		}
		this.seq = seq;

		ASN1Sequence tbs = ASN1Sequence.getInstance(seq.getObjectAt(0));
		// version is an optional untagged INTEGER. With it present, signature sits at 1 and issuer
		// at 2; without it, issuer sits at 1. The signature AlgorithmIdentifier is skipped.
		int i = tbs.getObjectAt(0) instanceof DERInteger ? 2 : 1;
		// issuer is kept as the raw element, without decoding.
		issuer = tbs.getObjectAt(i++);
		thisUpdate = Time.getInstance(tbs.getObjectAt(i++));
		// nextUpdate is an optional Time. It is present only when the next element is neither the
		// revoked SEQUENCE nor the tagged crlExtensions.
		if (i < tbs.size() && !(tbs.getObjectAt(i) instanceof ASN1Sequence) && !(tbs.getObjectAt(i) instanceof ASN1TaggedObject)) {
			nextUpdate = Time.getInstance(tbs.getObjectAt(i++));
		}
		// Each entry in this raw SEQUENCE is itself a SEQUENCE of serial, date and optional
		// extensions.
		if (i < tbs.size() && tbs.getObjectAt(i) instanceof ASN1Sequence) {
			revokedCertificates = (ASN1Sequence) tbs.getObjectAt(i++);
		}
		// Whatever is left must be the EXPLICIT [0] crlExtensions, otherwise the cast fails.
		if (i < tbs.size()) {
			crlExtensions = Extensions.getInstance((ASN1TaggedObject) tbs.getObjectAt(i), true);
		}
	}

	public static CertificateList getInstance(Object obj) {
		if (obj instanceof CertificateList) {
			return (CertificateList) obj;
		}
		return new CertificateList(ASN1Sequence.getInstance(obj));
	}

	public ASN1Sequence getTBSCertList() {
		// This is re-read from the outer sequence on each call.
		return ASN1Sequence.getInstance(seq.getObjectAt(0));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
	}

	public DERBitString getSignatureValue() {
		return DERBitString.getInstance(seq.getObjectAt(2));
	}

	public DEREncodable getIssuer() {
		return issuer;
	}

	public Time getThisUpdate() {
		return thisUpdate;
	}

	/**
	 * @return the next update, or null when the list has none
	 */
	public Time getNextUpdate() {
		return nextUpdate;
	}

	/**
	 * @return the entries, each a SEQUENCE, or null when nothing is revoked
	 */
	public ASN1Sequence getRevokedCertificates() {
		return revokedCertificates;
	}

	/**
	 * @return the extensions, or null
	 */
	public Extensions getCrlExtensions() {
		return crlExtensions;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
