/*
 * Base for SET and SET OF values built from an array of elements. getInstance accepts only objects
 * that are already sets and refuses everything else.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

/**
 * SET (OF)
 */
public abstract class EncodableSet extends ConstructedObject {

	EncodableSet(DEREncodable[] objs) {
		super(objs);
	}

	public static EncodableSet getInstance(Object obj) {
		if (obj == null || obj instanceof EncodableSet) {
			return (EncodableSet) obj;
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static EncodableSet getInstance(ASN1TaggedObject obj, boolean explicit) {
		// An implicit tag is read as SET | CONSTRUCTED, because a SET is always encoded in
		// constructed form.
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(SET | CONSTRUCTED));
	}

	int tagNo() {
		return SET;
	}
}
