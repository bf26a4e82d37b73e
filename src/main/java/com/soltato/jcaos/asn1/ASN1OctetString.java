/*
 * Holds raw octets as an OCTET STRING; getInstance accepts the value itself or unwraps a tagged
 * one.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

/**
 * OCTET STRING
 */
public abstract class ASN1OctetString extends DERObject {

	byte[] string;

	/**
	 * Keeps the caller's array as given; getOctets and contents return it directly, so later
	 * changes to it alter the encoding.
	 */
	ASN1OctetString(byte[] string) {
		this.string = string;
	}

	public static ASN1OctetString getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1OctetString) {
			return (ASN1OctetString) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/**
	 * An implicit tag reparses the tagged contents as OCTET STRING instead of reading the inner
	 * object.
	 */
	public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(OCTET_STRING));
	}

	public byte[] getOctets() {
		return string;
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return OCTET_STRING;
	}

	byte[] contents() {
		return string;
	}
}
