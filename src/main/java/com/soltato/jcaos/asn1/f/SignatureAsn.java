/*
 * Represents an OCSP Signature as an algorithm, the signature bits and an optional certificate
 * list. It is built from raw parts or decoded from a sequence, and re-encoded into a new sequence
 * each time. Certificates are kept as a flat vector of the elements found inside the explicit [0]
 * sequence, so both directions wrap or unwrap that one tag level.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * Signature ::= SEQUENCE {
 *     signatureAlgorithm      AlgorithmIdentifier,
 *     signature               BIT STRING,
 *     certs               [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * </pre>
 */
public class SignatureAsn extends ASN1Encodable {

	AlgorithmIdentifier algorithm;
	DERBitString signatureBits;
	ASN1EncodableVector certs;

	public SignatureAsn(AlgorithmIdentifier algorithm, byte[] signature, ASN1EncodableVector certs) {
		this.algorithm = algorithm;
		this.signatureBits = new DERBitString(signature);
		this.certs = certs;
	}

	SignatureAsn(ASN1Sequence seq) {
		algorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		signatureBits = DERBitString.getInstance(seq.getObjectAt(1));
		// Certificates are present only when there is a third element; with two elements certs
		// stays null and getCerts returns null.
		if (seq.size() > 2) {
			ASN1Sequence list = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(2), true);
			certs = new ASN1EncodableVector();
			for (int i = 0; i < list.size(); i++) {
				certs.add(list.getObjectAt(i));
			}
		}
	}

	public static SignatureAsn getInstance(Object obj) {
		if (obj instanceof SignatureAsn) {
			return (SignatureAsn) obj;
		}
		return new SignatureAsn(ASN1Sequence.getInstance(obj));
	}

	public AlgorithmIdentifier getAlgorithm() {
		return algorithm;
	}

	public DERBitString getSignatureBits() {
		return signatureBits;
	}

	/**
	 * @return 인증서 목록, 없으면 null
	 */
	public ASN1EncodableVector getCerts() {
		return certs;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(algorithm);
		v.add(signatureBits);
		// Null certs drops the [0] field entirely, while a non-null but empty vector still writes
		// an empty tagged sequence.
		if (certs != null) {
			v.add(new DERTaggedObject(0, new DERSequence(certs)));
		}
		return new DERSequence(v);
	}
}
