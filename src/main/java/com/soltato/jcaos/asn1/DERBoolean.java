/*
 * Represents BOOLEAN as one content byte. TRUE and FALSE are shared instances, and a decoded byte
 * is stored as read but re-encoded in DER form.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

/**
 * BOOLEAN
 */
public class DERBoolean extends DERObject {

	public static final DERBoolean TRUE = new DERBoolean(true);
	public static final DERBoolean FALSE = new DERBoolean(false);

	byte value;

	public DERBoolean(boolean value) {
		this.value = value ? (byte) 0xff : 0;
	}

	/**
	 * Decoding takes any single byte, so a non-zero value such as 0x01 reads as true; contents
	 * then writes 0xff, so such input re-encodes differently.
	 */
	DERBoolean(byte[] contents) {
		if (contents.length != 1) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidLength("BOOLEAN", contents.length));
		}
		this.value = contents[0];
	}

	/**
	 * Returns the shared constants rather than new objects.
	 */
	public static DERBoolean getInstance(boolean value) {
		return value ? TRUE : FALSE;
	}

	public static DERBoolean getInstance(Object obj) {
		if (obj == null || obj instanceof DERBoolean) {
			return (DERBoolean) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DERBoolean getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(BOOLEAN));
	}

	public boolean isTrue() {
		return value != 0;
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return BOOLEAN;
	}

	byte[] contents() {
		// DER 에서 TRUE 는 0xff 이다.
		return new byte[] { isTrue() ? (byte) 0xff : 0 };
	}
}
