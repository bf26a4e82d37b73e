/*
 * Reads a basic-constraints value once into cA and pathLenConstraint, and keeps the original
 * sequence so encoding returns it untouched.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;

/**
 * <pre>
 * BasicConstraints ::= SEQUENCE {
 *     cA                 BOOLEAN DEFAULT FALSE,
 *     pathLenConstraint  INTEGER (0..MAX) OPTIONAL }
 * </pre>
 */
public class BasicConstraints extends ASN1Encodable {

	ASN1Sequence seq;
	/**
	 * FALSE is the schema default, and it holds when the sequence carries no BOOLEAN.
	 */
	DERBoolean cA = DERBoolean.FALSE;
	DERInteger pathLenConstraint;

	BasicConstraints(ASN1Sequence seq) {
		this.seq = seq;
		// Both members are optional, so each is recognised by type. For example, an empty sequence
		// leaves cA FALSE with a null path length, and {TRUE, 0} gives cA TRUE with a path length
		// of 0.
		for (int i = 0; i < seq.size(); i++) {
			if (seq.getObjectAt(i) instanceof DERBoolean) {
				cA = (DERBoolean) seq.getObjectAt(i);
			} else {
				pathLenConstraint = DERInteger.getInstance(seq.getObjectAt(i));
			}
		}
	}

	public static BasicConstraints getInstance(Object obj) {
		if (obj instanceof BasicConstraints) {
			return (BasicConstraints) obj;
		}
		return new BasicConstraints(ASN1Sequence.getInstance(obj));
	}

	public DERBoolean getCA() {
		return cA;
	}

	/**
	 * @return 없으면 null
	 */
	public DERInteger getPathLenConstraint() {
		return pathLenConstraint;
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
