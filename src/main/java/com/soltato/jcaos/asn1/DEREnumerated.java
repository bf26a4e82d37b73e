/*
 * Stores ENUMERATED as two's-complement big-endian bytes, the same layout as INTEGER but with tag
 * 10.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
 * ENUMERATED
 */
public class DEREnumerated extends DERObject {

	byte[] bytes;

	/**
	 * BigInteger.toByteArray gives the minimal form; for example 128 becomes 0x00 0x80, so the
	 * sign bit stays clear.
	 */
	public DEREnumerated(int value) {
		bytes = BigInteger.valueOf(value).toByteArray();
	}

	/**
	 * Only an empty array is refused; extra leading bytes are kept as given and encoded back
	 * unchanged.
	 */
	public DEREnumerated(byte[] bytes) {
		if (bytes.length == 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidLength("ENUMERATED", 0));
		}
		this.bytes = bytes;
	}

	public static DEREnumerated getInstance(Object obj) {
		if (obj == null || obj instanceof DEREnumerated) {
			return (DEREnumerated) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DEREnumerated getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(ENUMERATED));
	}

	public BigInteger getValue() {
		return new BigInteger(bytes);
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return ENUMERATED;
	}

	byte[] contents() {
		return bytes;
	}
}
