/*
 * Decodes a certificate eagerly, failing fast unless the outer SEQUENCE has exactly three
 * elements. It parses the to-be-signed part into the nested TBSCertificate, which in turn builds
 * the nested Validity. Getters return the parsed fields, while toASN1Object at both levels returns
 * the decoded sequence itself. The fields are therefore read-only views of what was decoded.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * Certificate ::= SEQUENCE {
 *     tbsCertificate       TBSCertificate,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING }
 * </pre>
 * 디코딩한 SEQUENCE 를 그대로 인코딩하므로 서명된 바이트가 바뀌지 않는다.
 */
public class Certificate extends ASN1Encodable {

	/**
	 * The decoded sequence is what toASN1Object returns; the parsed fields are never used for
	 * encoding.
	 */
	ASN1Sequence seq;
	TBSCertificate tbsCertificate;
	AlgorithmIdentifier signatureAlgorithm;
	DERBitString signatureValue;

	public Certificate(ASN1Sequence seq) {
		// The element count is checked before any parsing, so a wrong shape fails with a format
		// message instead of an index error.
		if (seq.size() != 3) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("Certificate"));
		}
		this.seq = seq;
		// The to-be-signed part is parsed at construction, so its errors surface here.
		tbsCertificate = new TBSCertificate(ASN1Sequence.getInstance(seq.getObjectAt(0)));
		signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		signatureValue = DERBitString.getInstance(seq.getObjectAt(2));
	}

	/**
	 * Only an existing Certificate or an ASN1Sequence is accepted; anything else, including raw
	 * bytes, is rejected.
	 */
	public static Certificate getInstance(Object obj) {
		if (obj instanceof Certificate) {
			return (Certificate) obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new Certificate((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public TBSCertificate getTbsCertificate() {
		return tbsCertificate;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public DERBitString getSignatureValue() {
		return signatureValue;
	}

	public DERObject toASN1Object() {
		return seq;
	}

	/**
	 * <pre>
	 * TBSCertificate ::= SEQUENCE {
	 *     version         [0] EXPLICIT Version DEFAULT v1,
	 *     serialNumber         CertificateSerialNumber,
	 *     signature            AlgorithmIdentifier,
	 *     issuer               Name,
	 *     validity             Validity,
	 *     subject              Name,
	 *     subjectPublicKeyInfo SubjectPublicKeyInfo,
	 *     issuerUniqueID  [1] IMPLICIT UniqueIdentifier OPTIONAL,
	 *     subjectUniqueID [2] IMPLICIT UniqueIdentifier OPTIONAL,
	 *     extensions      [3] EXPLICIT Extensions OPTIONAL }
	 * </pre>
	 */
	public static class TBSCertificate extends ASN1Encodable {

		ASN1Sequence seq;
		/**
		 * 0 means v1, the value used when the optional [0] version is absent.
		 */
		DERInteger version = new DERInteger(0);
		DERInteger serialNumber;
		AlgorithmIdentifier signature;
		ObjectDigestInfoHolder issuer;
		Validity validity;
		ObjectDigestInfoHolder subject;
		SubjectPublicKeyInfo subjectPublicKeyInfo;
		Extensions extensions;

		TBSCertificate(ASN1Sequence seq) {
			this.seq = seq;
			int i = 0;
			// A leading tag marks an explicit version; i then moves past it. A v3 certificate
			// starts with [0] so its serial is element 1, while a v1 certificate has its serial at
			// element 0.
			if (seq.getObjectAt(0) instanceof DERTaggedObject) {
				version = DERInteger.getInstance((DERTaggedObject) seq.getObjectAt(i++), true);
			}
			serialNumber = DERInteger.getInstance(seq.getObjectAt(i++));
			signature = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
			issuer = ObjectDigestInfoHolder.getInstance(seq.getObjectAt(i++));
			validity = new Validity(ASN1Sequence.getInstance(seq.getObjectAt(i++)));
			subject = ObjectDigestInfoHolder.getInstance(seq.getObjectAt(i++));
			subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(i++));
			// Every element after the public key is cast to a tagged object, and only tag 3 is
			// kept, so the [1] and [2] unique IDs are read past and dropped.
			for (; i < seq.size(); i++) {
				DERTaggedObject tagged = (DERTaggedObject) seq.getObjectAt(i);
				if (tagged.getTagNo() == 3) {
					// true unwraps the explicit tag that the schema gives the extensions.
					extensions = Extensions.getInstance(ASN1Sequence.getInstance(tagged, true));
				}
			}
		}

		/**
		 * @return 0 (v1), 1 (v2), 2 (v3)
		 */
		public DERInteger getVersion() {
			return version;
		}

		public DERInteger getSerialNumber() {
			return serialNumber;
		}

		public AlgorithmIdentifier getSignature() {
			return signature;
		}

		public ObjectDigestInfoHolder getIssuer() {
			return issuer;
		}

		public Validity getValidity() {
			return validity;
		}

		public ObjectDigestInfoHolder getSubject() {
			return subject;
		}

		public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
			return subjectPublicKeyInfo;
		}

		/**
		 * @return 확장이 없으면 null
		 */
		public Extensions getExtensions() {
			return extensions;
		}

		public DERObject toASN1Object() {
			return seq;
		}
	}

	/**
	 * <pre>
	 * Validity ::= SEQUENCE {
	 *     notBefore      Time,
	 *     notAfter       Time }
	 * </pre>
	 */
	public static class Validity {

		Time notBefore;
		Time notAfter;

		/**
		 * notBefore and notAfter are the first and second elements; each must decode as a Time.
		 */
		Validity(ASN1Sequence seq) {
			notBefore = Time.getInstance(seq.getObjectAt(0));
			notAfter = Time.getInstance(seq.getObjectAt(1));
		}

		public Time getNotBefore() {
			return notBefore;
		}

		public Time getNotAfter() {
			return notAfter;
		}
	}
}
