/*
 * Models RevokedInfo as two fields, filled either from a Date and reason or from a decoded
 * sequence. toASN1Object rebuilds a fresh DER sequence from those fields on every call. The reason
 * is optional: it stays null when absent and is then left out of the encoding.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.CrlReason;

import java.util.Date;

/**
 * <pre>
 * RevokedInfo ::= SEQUENCE {
 *     revocationTime     GeneralizedTime,
 *     revocationReason   [0] EXPLICIT CRLReason OPTIONAL }
 * </pre>
 */
public class RevokedInfoAsn extends ASN1Encodable {

	DERGeneralizedTime revocationTime;
	DEREnumerated revocationReason;

	public RevokedInfoAsn(Date revocationTime, CrlReason reason) {
		this.revocationTime = new DERGeneralizedTime(revocationTime);
		this.revocationReason = reason;
	}

	RevokedInfoAsn(ASN1Sequence seq) {
		revocationTime = DERGeneralizedTime.getInstance(seq.getObjectAt(0));
		if (seq.size() > 1) {
			// Element 1 is taken to be the [0] tag, and getObject takes the enumerated value out
			// of that tag before it is read.
			revocationReason = DEREnumerated.getInstance(((ASN1TaggedObject) seq.getObjectAt(1)).getObject());
		}
	}

	public static RevokedInfoAsn getInstance(Object obj) {
		if (obj instanceof RevokedInfoAsn) {
			return (RevokedInfoAsn) obj;
		}
		return new RevokedInfoAsn(ASN1Sequence.getInstance(obj));
	}

	public DERGeneralizedTime getRevocationTime() {
		return revocationTime;
	}

	/**
	 * @return 폐지 사유, 없으면 null
	 */
	public DEREnumerated getRevocationReason() {
		return revocationReason;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(revocationTime);
		// A null reason writes a one-element sequence holding only the time, matching the size-1
		// case the decoding constructor accepts.
		if (revocationReason != null) {
			v.add(new DERTaggedObject(0, revocationReason));
		}
		return new DERSequence(v);
	}
}
