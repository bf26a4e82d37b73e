/*
 * Wraps a policy qualifier SEQUENCE without parsing it. The id and qualifier are read by position
 * on each call, and toASN1Object returns the stored sequence.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * <pre>
 * PolicyQualifierInfo ::= SEQUENCE {
 *     policyQualifierId  PolicyQualifierId,
 *     qualifier          ANY DEFINED BY policyQualifierId }
 * </pre>
 */
public class PolicyQualifierInfo extends ASN1Encodable {

	ASN1Sequence seq;

	PolicyQualifierInfo(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static PolicyQualifierInfo getInstance(Object obj) {
		if (obj instanceof PolicyQualifierInfo) {
			return (PolicyQualifierInfo) obj;
		}
		return new PolicyQualifierInfo(ASN1Sequence.getInstance(obj));
	}

	public DERObjectIdentifier getPolicyQualifierId() {
		return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
	}

	public DEREncodable getQualifier() {
		// Returned undecoded, since its type depends on the qualifier id.
		return seq.getObjectAt(1);
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
