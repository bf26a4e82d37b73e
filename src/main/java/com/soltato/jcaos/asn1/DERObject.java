/*
 * Base for every encodable value. Subclasses supply flags, tagNo and contents, and getEncoded
 * assembles the identifier, length and contents from them. A DERObject returns itself from
 * toASN1Object. concat builds the contents of constructed types from their elements.
 */
package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * DER 로 인코딩되는 ASN.1 원시 객체. 인코딩은 식별자(클래스, 구성 비트, 태그 번호),
 * 길이, 내용의 순서이다.
 */
public abstract class DERObject extends ASN1Encodable {

	static final int BOOLEAN = 0x01;
	static final int INTEGER = 0x02;
	static final int BIT_STRING = 0x03;
	static final int OCTET_STRING = 0x04;
	static final int NULL = 0x05;
	static final int OBJECT_IDENTIFIER = 0x06;
	static final int ENUMERATED = 0x0a;
	static final int UTF8_STRING = 0x0c;
	static final int SEQUENCE = 0x10;
	static final int SET = 0x11;
	static final int PRINTABLE_STRING = 0x13;
	static final int IA5_STRING = 0x16;
	static final int UTC_TIME = 0x17;
	static final int GENERALIZED_TIME = 0x18;
	static final int BMP_STRING = 0x1e;

	static final int CONSTRUCTED = 0x20;
	static final int TAGGED = 0x80;

	public DERObject toASN1Object() {
		return this;
	}

	/** 식별자의 클래스와 구성 비트 */
	abstract int flags();

	/** 태그 번호 */
	abstract int tagNo();

	/** 내용 옥텟 */
	abstract byte[] contents() throws IOException;

	public byte[] getEncoded() throws IOException {
		byte[] body = contents();
		ByteArrayOutputStream out = new ByteArrayOutputStream(body.length + 8);
		int tag = tagNo();
		// Tags below 31 fit in the low five bits. Larger ones use 0x1f followed by base-128 bytes;
		// for example tag 200 writes 0x1f 0x81 0x48.
		if (tag < 31) {
			out.write(flags() | tag);
		} else {
			out.write(flags() | 0x1f);
			int n = 0;
			while ((tag >>> (7 * (n + 1))) != 0) {
				n++;
			}
			for (; n > 0; n--) {
				out.write(0x80 | ((tag >>> (7 * n)) & 0x7f));
			}
			out.write(tag & 0x7f);
		}
		int len = body.length;
		// Lengths below 128 use the short form. Otherwise the code writes 0x80 plus the byte
		// count, then the length big-endian; for example 300 writes 0x82 0x01 0x2c.
		if (len < 0x80) {
			out.write(len);
		} else {
			int size = 1;
			while ((len >>> (8 * size)) != 0) {
				size++;
			}
			out.write(0x80 | size);
			for (int i = size - 1; i >= 0; i--) {
				out.write(len >>> (8 * i));
			}
		}
		out.write(body);
		return out.toByteArray();
	}

	/**
	 * 구성 타입의 내용(각 요소의 인코딩을 이어 붙인 것)을 만든다.
	 */
	static byte[] concat(DEREncodable[] objs) throws IOException {
		// Elements are written in array order; DERSet sorts its array before this runs.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (DEREncodable o : objs) {
			out.write(o.getDERObject().getEncoded());
		}
		return out.toByteArray();
	}
}
