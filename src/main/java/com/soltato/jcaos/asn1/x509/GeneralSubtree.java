package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * <pre>
 * GeneralSubtree ::= SEQUENCE {
 *   base         GeneralName,
 *   minimum  [0] BaseDistance DEFAULT 0,
 *   maximum  [1] BaseDistance OPTIONAL }
 * </pre>
 * RFC 5280 에서 minimum 은 0 이고 maximum 은 없으므로 base 만 다룬다.
 */
public class GeneralSubtree extends ASN1Encodable {

	GeneralName base;

	public GeneralSubtree(GeneralName base) {
		this.base = base;
	}

	public static GeneralSubtree getInstance(Object obj) {
		if (obj instanceof GeneralSubtree) {
			return (GeneralSubtree) obj;
		}
		// Only element 0 is read. Any minimum or maximum present is dropped, so re-encoding yields
		// base alone.
		return new GeneralSubtree(GeneralName.getInstance(ASN1Sequence.getInstance(obj).getObjectAt(0)));
	}

	public GeneralName getBase() {
		return base;
	}

	public DERObject toASN1Object() {
		// This writes SEQUENCE { base }, with minimum left at its default 0 and maximum omitted.
		return new DERSequence(base);
	}
}
