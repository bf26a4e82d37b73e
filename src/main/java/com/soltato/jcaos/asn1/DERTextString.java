/*
 * Holds a character string together with its universal tag number. It converts between the Java
 * String and the content octets using a charset chosen from that tag. getInstance strips tagged
 * wrappers until it reaches a string object.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 문자열 타입의 공통 부분. 이 클래스로 직접 만든 문자열은 UTF8String 으로 인코딩되고,
 * getInstance 는 어떤 문자열 타입이든 받는다.
 */
public class DERTextString extends DERObject {

	/**
	 * tag sets both the tag number reported by tagNo() and the charset used by contents() and by
	 * the byte-array constructor.
	 */
	int tag;
	String string;

	public DERTextString(String string) {
		this(UTF8_STRING, string);
	}

	DERTextString(int tag, String string) {
		this.tag = tag;
		this.string = string;
	}

	DERTextString(int tag, byte[] contents) {
		this(tag, new String(contents, charset(tag)));
	}

	/**
	 * Any tag other than UTF8_STRING, BMP_STRING and 0x1c falls to ISO-8859-1, which maps each
	 * char to a single byte.
	 */
	private static Charset charset(int tag) {
		switch (tag) {
		case UTF8_STRING:
			return StandardCharsets.UTF_8;
		case BMP_STRING:
			return StandardCharsets.UTF_16BE;
		case 0x1c:
			return Charset.forName("UTF-32BE");
		default:
			return StandardCharsets.ISO_8859_1;
		}
	}

	public static DERTextString getInstance(Object obj) {
		if (obj == null || obj instanceof DERTextString) {
			return (DERTextString) obj;
		}
		// Unwrapping recurses, so nested tags are removed until a DERTextString or an unknown
		// object is reached.
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/** 묵시적 태그이면 tag 타입으로 읽는다. */
	static DERTextString getInstance(ASN1TaggedObject obj, boolean explicit, int tag) {
		// With explicit false, getObjectAs(tag) reads the tagged contents as the given string type
		// instead of unwrapping an inner object.
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(tag));
	}

	public String getString() {
		return string;
	}

	public String toString() {
		return string;
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return tag;
	}

	byte[] contents() {
		return string.getBytes(charset(tag));
	}
}
