/*
 * Wraps a decoded timestamp response SEQUENCE without parsing it up front. Each getter decodes its
 * element on every call, and toASN1Object returns the stored sequence object unchanged.
 */
package com.soltato.jcaos.asn1.tsp;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.cmp.PKIStatusInfoStructure;

/**
 * <pre>
 * TimeStampResp ::= SEQUENCE {
 *     status           PKIStatusInfo,
 *     timeStampToken   TimeStampToken  OPTIONAL }
 * TimeStampToken ::= ContentInfo
 * </pre>
 */
public class ASN1TimeStampResp extends ASN1Encodable {

	ASN1Sequence seq;

	ASN1TimeStampResp(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static ASN1TimeStampResp getInstance(Object obj) {
		if (obj instanceof ASN1TimeStampResp) {
			return (ASN1TimeStampResp) obj;
		}
		return new ASN1TimeStampResp(ASN1Sequence.getInstance(obj));
	}

	public PKIStatusInfoStructure getStatus() {
		// Status is always element 0 and is rebuilt on each call.
		return PKIStatusInfoStructure.getInstance(seq.getObjectAt(0));
	}

	/**
	 * @return timeStampToken, 없으면 null
	 */
	public ContentInfo2 getTimeStampToken() {
		// The token is optional, so a sequence holding only the status gives null instead of an
		// index failure.
		if (seq.size() < 2) {
			return null;
		}
		return ContentInfo2.getInstance(seq.getObjectAt(1));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
