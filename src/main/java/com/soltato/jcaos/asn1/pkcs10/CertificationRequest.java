/*
 * Represents a signed PKCS #10 request as its request info, signature algorithm and signature
 * bits. It is built from a CertificationRequestInfo, an algorithm and raw signature bytes wrapped
 * in a DERBitString, or decoded from a sequence. toASN1Object rebuilds the three-element sequence
 * in that order. getInstance passes an instance through, decodes an ASN1Sequence, and throws
 * IllegalArgumentException for any other input.
 */
package com.soltato.jcaos.asn1.pkcs10;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * PKCS #10 CertificationRequest.
 * <pre>
 * CertificationRequest ::= SEQUENCE {
 *   certificationRequestInfo CertificationRequestInfo,
 *   signatureAlgorithm       AlgorithmIdentifier,
 *   signature                BIT STRING
 * }
 * </pre>
 */
public class CertificationRequest extends ASN1Encodable {
	CertificationRequestInfo certificationRequestInfo;
	AlgorithmIdentifier signatureAlgorithm;
	DERBitString signature;

	public CertificationRequest(CertificationRequestInfo certificationRequestInfo, AlgorithmIdentifier signatureAlgorithm, byte[] signature) {
		this.certificationRequestInfo = certificationRequestInfo;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signature = new DERBitString(signature);
	}

	CertificationRequest(ASN1Sequence seq) {
		// Exactly three elements are required, so a sequence with a missing signature or an extra
		// field fails before any part is decoded.
		if (seq.size() != 3)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificationRequest"));
		// Decoding the info through CertificationRequestInfo.getInstance lets its toASN1Object
		// return the sequence read here rather than a rebuilt one.
		certificationRequestInfo = CertificationRequestInfo.getInstance(seq.getObjectAt(0));
		signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		signature = DERBitString.getInstance(seq.getObjectAt(2));
	}

	public static CertificationRequest getInstance(Object obj) {
		if (obj instanceof CertificationRequest)
			return (CertificationRequest) obj;
		if (obj instanceof ASN1Sequence)
			return new CertificationRequest((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public CertificationRequestInfo getCertificationRequestInfo() {
		return certificationRequestInfo;
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public DERBitString getSignature() {
		return signature;
	}

	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(certificationRequestInfo);
		v.add(signatureAlgorithm);
		v.add(signature);
		return new DERSequence(v);
	}
}
