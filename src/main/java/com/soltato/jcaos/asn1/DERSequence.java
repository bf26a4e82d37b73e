/*
 * Builds SEQUENCE values from nothing, one element or a vector, keeping element order; getInstance
 * returns the ASN1Sequence lookups unchanged.
 */
package com.soltato.jcaos.asn1;

/**
 * SEQUENCE
 */
public class DERSequence extends ASN1Sequence {

	public DERSequence() {
		super(new DEREncodable[0]);
	}

	public DERSequence(DEREncodable obj) {
		super(new DEREncodable[] { obj });
	}

	public DERSequence(DEREncodableVector v) {
		super(v.toArray());
	}

	public static ASN1Sequence getInstance(Object obj) {
		return ASN1Sequence.getInstance(obj);
	}

	public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
		return ASN1Sequence.getInstance(obj, explicit);
	}
}
