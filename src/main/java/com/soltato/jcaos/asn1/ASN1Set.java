/*
 * Casts the generic set lookups of EncodableSet to ASN1Set, so a result of another type fails with
 * ClassCastException.
 */
package com.soltato.jcaos.asn1;

/**
 * SET (OF)
 */
public abstract class ASN1Set extends EncodableSet {

	ASN1Set(DEREncodable[] objs) {
		super(objs);
	}

	public static ASN1Set getInstance(Object obj) {
		return (ASN1Set) EncodableSet.getInstance(obj);
	}

	public static ASN1Set getInstance(ASN1TaggedObject obj, boolean explicit) {
		return (ASN1Set) EncodableSet.getInstance(obj, explicit);
	}
}
