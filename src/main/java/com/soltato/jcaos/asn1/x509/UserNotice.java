/*
 * Wraps a DER-decoded UserNotice sequence, sorting its elements into a notice reference and an
 * explicit text once at construction. NoticeReference reads its organization and notice numbers by
 * position only when asked. The original sequence is kept and returned as the encoding, so nothing
 * is re-encoded.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTextString;

import java.math.BigInteger;

/**
 * <pre>
 * UserNotice ::= SEQUENCE {
 *     noticeRef        NoticeReference OPTIONAL,
 *     explicitText     DisplayText OPTIONAL }
 *
 * NoticeReference ::= SEQUENCE {
 *     organization     DisplayText,
 *     noticeNumbers    SEQUENCE OF INTEGER }
 * </pre>
 */
public class UserNotice extends ASN1Encodable {

	ASN1Sequence seq;
	NoticeReference noticeRef;
	DERTextString explicitText;

	/**
	 * Any nested SEQUENCE is taken as the notice reference and any other element as display text,
	 * whatever their order. A second element of the same kind replaces the first, and an empty
	 * sequence leaves both null.
	 */
	UserNotice(ASN1Sequence seq) {
		this.seq = seq;
		for (int i = 0; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof ASN1Sequence) {
				noticeRef = new NoticeReference((ASN1Sequence) seq.getObjectAt(i));
			} else {
				explicitText = DERTextString.getInstance(seq.getObjectAt(i));
			}
		}
	}

	public static UserNotice getInstance(Object obj) {
		if (obj instanceof UserNotice) {
			return (UserNotice) obj;
		}
		return new UserNotice(ASN1Sequence.getInstance(obj));
	}

	public NoticeReference getNoticeRef() {
		return noticeRef;
	}

	public DERTextString getExplicitText() {
		return explicitText;
	}

	public DERObject toASN1Object() {
		return seq;
	}

	/**
	 * NoticeReference
	 */
	public static class NoticeReference {

		ASN1Sequence seq;

		NoticeReference(ASN1Sequence seq) {
			this.seq = seq;
		}

		public DERTextString getOrganization() {
			return DERTextString.getInstance(seq.getObjectAt(0));
		}

		public int getNoticeNumberCount() {
			return ASN1Sequence.getInstance(seq.getObjectAt(1)).size();
		}

		public BigInteger getNoticeNumber(int index) {
			return DERInteger.getInstance(ASN1Sequence.getInstance(seq.getObjectAt(1)).getObjectAt(index)).getValue();
		}
	}
}
