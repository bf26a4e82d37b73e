package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * <pre>
 * CertificatePolicies ::= SEQUENCE SIZE (1..MAX) OF PolicyInformation
 *
 * PolicyInformation ::= SEQUENCE {
 *     policyIdentifier   CertPolicyId,
 *     policyQualifiers   SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
 * </pre>
 * 인증서 정책 확장과 ARC 인증서의 keyInfo 에 쓰인다.
 */
public class CertificatePolicies extends ASN1Encodable {

	ASN1Sequence seq;

	/**
	 * The sequence is kept as given, and its size is not checked.
	 */
	public CertificatePolicies(ASN1Sequence seq) {
		this.seq = seq;
	}

	/**
	 * @param policies PolicyInformation 또는 정책 OID(CertPolicyId) 의 목록. OID 는 한정자 없는
	 *                 PolicyInformation 이 된다. null 이면 빈 목록.
	 */
	public CertificatePolicies(ASN1EncodableVector policies) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// A null or empty vector produces an empty SEQUENCE.
		for (int i = 0; policies != null && i < policies.size(); i++) {
			// A bare OID, which includes any CertPolicyId, becomes a one-element SEQUENCE: a
			// PolicyInformation with no qualifiers. Other entries pass through unchanged, and
			// order is kept.
			v.add(policies.get(i) instanceof DERObjectIdentifier ? new DERSequence(policies.get(i)) : policies.get(i));
		}
		seq = new DERSequence(v);
	}

	public static CertificatePolicies getInstance(Object obj) {
		if (obj instanceof CertificatePolicies) {
			return (CertificatePolicies) obj;
		}
		return new CertificatePolicies(ASN1Sequence.getInstance(obj));
	}

	public int size() {
		return seq.size();
	}

	public PolicyInformation getPolicyInfo(int index) {
		// Each call wraps the element in a new PolicyInformation, and nothing is cached.
		return new PolicyInformation(ASN1Sequence.getInstance(seq.getObjectAt(index)));
	}

	public DERObject toASN1Object() {
		return seq;
	}

	/**
	 * PolicyInformation
	 */
	public static class PolicyInformation {

		ASN1Sequence seq;

		PolicyInformation(ASN1Sequence seq) {
			this.seq = seq;
		}

		public DERObjectIdentifier getPolicyId() {
			return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		}

		/**
		 * @return PolicyQualifierInfo 의 SEQUENCE, 없으면 null
		 */
		public ASN1Sequence getPolicyQualifiers() {
			// Qualifiers are the optional second element, so an entry holding only the OID gives
			// null.
			return seq.size() > 1 ? ASN1Sequence.getInstance(seq.getObjectAt(1)) : null;
		}
	}
}
