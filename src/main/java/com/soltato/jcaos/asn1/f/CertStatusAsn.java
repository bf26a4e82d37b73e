/*
 * Represents the certificate status choice as a single implicitly tagged value whose tag number
 * tells which alternative it holds. Encoding returns that tagged object unchanged.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * <pre>
 * CertStatus ::= CHOICE {
 *     good        [0] IMPLICIT NULL,
 *     revoked     [1] IMPLICIT RevokedInfo,
 *     unknown     [2] IMPLICIT UnknownInfo }
 * UnknownInfo ::= NULL
 * </pre>
 */
public class CertStatusAsn extends ASN1Encodable implements ASN1Choice {

	ASN1TaggedObject value;

	/**
	 * @param tagNo 0 (good) 또는 2 (unknown)
	 */
	public CertStatusAsn(int tagNo) {
		// The tag number is used as given. For example, 0 yields [0] with NULL contents.
		value = new DERTaggedObject(false, tagNo, new DERNull());
	}

	public CertStatusAsn(RevokedInfoAsn revokedInfo) {
		// Implicit tag 1 places the RevokedInfo sequence contents directly under [1].
		value = new DERTaggedObject(false, 1, revokedInfo);
	}

	CertStatusAsn(ASN1TaggedObject value) {
		this.value = value;
	}

	public static CertStatusAsn getInstance(Object obj) {
		if (obj instanceof CertStatusAsn) {
			return (CertStatusAsn) obj;
		}
		// Anything that is not already a CertStatusAsn must be a tagged object for
		// ASN1TaggedObject.getInstance.
		return new CertStatusAsn(ASN1TaggedObject.getInstance(obj));
	}

	public int getTagNo() {
		return value.getTagNo();
	}

	/**
	 * @return revoked 일 때의 RevokedInfo, 아니면 null
	 */
	public RevokedInfoAsn getRevokedInfo() {
		if (value.getTagNo() != 1) {
			return null;
		}
		// Reads the implicit [1] contents as a sequence and then parses that sequence as
		// RevokedInfo.
		return RevokedInfoAsn.getInstance(ASN1Sequence.getInstance(value, false));
	}

	public DERObject toASN1Object() {
		return value;
	}
}
