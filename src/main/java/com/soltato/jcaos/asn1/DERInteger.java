/*
 * Stores INTEGER as two's-complement big-endian bytes; getValue reads them as signed and
 * getPositiveValue as unsigned.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
 * INTEGER
 */
public class DERInteger extends DERObject {

	byte[] bytes;

	public DERInteger(int value) {
		this(BigInteger.valueOf(value));
	}

	public DERInteger(BigInteger value) {
		// toByteArray yields the minimal form; for example 255 becomes 0x00 0xff.
		bytes = value.toByteArray();
	}

	/**
	 * @param bytes 2의 보수 빅엔디언 값
	 */
	public DERInteger(byte[] bytes) {
		if (bytes.length == 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidLength("INTEGER", 0));
		}
		// Only empty input is refused; the array is kept as given.
		this.bytes = bytes;
	}

	public static DERInteger getInstance(Object obj) {
		if (obj == null || obj instanceof DERInteger) {
			return (DERInteger) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DERInteger getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(INTEGER));
	}

	public BigInteger getValue() {
		return new BigInteger(bytes);
	}

	/**
	 * 값을 부호 없는 수로 읽는다.
	 */
	public BigInteger getPositiveValue() {
		// Reads the same bytes ignoring the sign; for example 0xff gives 255 here, where getValue
		// gives -1.
		return new BigInteger(1, bytes);
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return INTEGER;
	}

	byte[] contents() {
		return bytes;
	}

	public String toString() {
		return getValue().toString();
	}
}
