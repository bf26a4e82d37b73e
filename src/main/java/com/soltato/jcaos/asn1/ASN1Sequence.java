package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

/**
 * SEQUENCE
 */
public abstract class ASN1Sequence extends ConstructedObject {

	ASN1Sequence(DEREncodable[] objs) {
		super(objs);
	}

	/**
	 * Unlike the primitive types, a tagged object is not unwrapped here. It throws.
	 */
	public static ASN1Sequence getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1Sequence) {
			return (ASN1Sequence) obj;
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/**
	 * 태그된 객체에서 SEQUENCE 를 꺼낸다.
	 * @param explicit true 이면 명시적 태그, false 이면 묵시적 태그
	 */
	public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
		// Implicit reading parses the saved contents again as a SEQUENCE.
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(SEQUENCE | CONSTRUCTED));
	}

	int tagNo() {
		return SEQUENCE;
	}
}
