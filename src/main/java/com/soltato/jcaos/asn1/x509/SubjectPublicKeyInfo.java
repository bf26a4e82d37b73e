/*
 * Adds X.509 names over the inherited public-key structure; the constructor and both getters
 * delegate to PublicKeyInfo.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.arcc.PublicKeyInfo;

/**
 * <pre>
 * SubjectPublicKeyInfo ::= SEQUENCE {
 *     algorithm            AlgorithmIdentifier,
 *     subjectPublicKey     BIT STRING }
 * </pre>
 * 구조는 {@link PublicKeyInfo} 와 같다.
 */
public class SubjectPublicKeyInfo extends PublicKeyInfo {

	public SubjectPublicKeyInfo(ASN1Sequence seq) {
		super(seq);
	}

	public static SubjectPublicKeyInfo getInstance(Object obj) {
		if (obj instanceof SubjectPublicKeyInfo) {
			return (SubjectPublicKeyInfo) obj;
		}
		return new SubjectPublicKeyInfo(ASN1Sequence.getInstance(obj));
	}

	/**
	 * Another name for the inherited getAlgorithm.
	 */
	public AlgorithmIdentifier getAlgorithmId() {
		return getAlgorithm();
	}

	/**
	 * Another name for the inherited getBits, which gives the key as a bit string.
	 */
	public DERBitString getPublicKeyData() {
		return getBits();
	}
}
