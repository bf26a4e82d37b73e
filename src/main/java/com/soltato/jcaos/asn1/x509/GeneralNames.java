/*
 * Collects GeneralName entries in a mutable vector that is filled by add, either directly by
 * callers or by getInstance decoding each element of a SEQUENCE. A new DERSequence is built from
 * the vector on every toASN1Object call, so adding later changes later encodings.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * <pre>
 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
 * </pre>
 * @see GeneralName
 */
public class GeneralNames extends ASN1Encodable {

	/**
	 * Holds only GeneralName objects; get casts each entry back.
	 */
	ASN1EncodableVector names = new ASN1EncodableVector();

	public GeneralNames() {
	}

	public GeneralNames(GeneralName name) {
		add(name);
	}

	public static GeneralNames getInstance(Object obj) {
		if (obj instanceof GeneralNames) {
			return (GeneralNames) obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		// Each element is decoded into a GeneralName as it is copied, so one bad element fails the
		// whole call.
		GeneralNames names = new GeneralNames();
		for (int i = 0; i < seq.size(); i++) {
			names.add(GeneralName.getInstance(seq.getObjectAt(i)));
		}
		return names;
	}

	/**
	 * Unwraps the tag with the given explicitness and then reuses the plain decoder.
	 */
	public static GeneralNames getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public void add(GeneralName name) {
		names.add(name);
	}

	public int size() {
		return names.size();
	}

	public GeneralName get(int i) {
		return (GeneralName) names.get(i);
	}

	public DERObject toASN1Object() {
		return new DERSequence(names);
	}
}
