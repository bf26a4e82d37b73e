package com.soltato.jcaos.asn1.cmp;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.arcc.StringSequence;

/**
 * <pre>
 * PKIStatusInfo ::= SEQUENCE {
 *     status        PKIStatus,
 *     statusString  PKIFreeText     OPTIONAL,
 *     failInfo      PKIFailureInfo  OPTIONAL }
 * PKIStatus ::= INTEGER
 * PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * PKIFailureInfo ::= BIT STRING
 * </pre>
 */
public class PKIStatusInfoStructure extends ASN1Encodable {

	ASN1Sequence seq;
	StringSequence statusString;
	DERBitString failInfo;

	PKIStatusInfoStructure(ASN1Sequence seq) {
		this.seq = seq;
		// Element 0 is the status. Later elements are sorted by type: a SEQUENCE is statusString,
		// anything else is failInfo. On duplicates, the last one wins.
		for (int i = 1; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof ASN1Sequence) {
				statusString = StringSequence.getInstance(seq.getObjectAt(i));
			} else {
				failInfo = DERBitString.getInstance(seq.getObjectAt(i));
			}
		}
	}

	public static PKIStatusInfoStructure getInstance(Object obj) {
		if (obj instanceof PKIStatusInfoStructure) {
			return (PKIStatusInfoStructure) obj;
		}
		return new PKIStatusInfoStructure(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getStatus() {
		// The status is decoded from the stored sequence on every call.
		return DERInteger.getInstance(seq.getObjectAt(0));
	}

	/**
	 * @return statusString, 없으면 null
	 */
	public StringSequence getStatusString() {
		return statusString;
	}

	/**
	 * @return failInfo, 없으면 null
	 */
	public DERBitString getFailInfo() {
		return failInfo;
	}

	public DERObject toASN1Object() {
		// The original sequence is returned unchanged, so encoding reproduces exactly what was
		// read.
		return seq;
	}
}
