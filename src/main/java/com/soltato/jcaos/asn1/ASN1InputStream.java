/*
 * Decodes a byte array into DERObject trees one top-level element at a time. readObject parses the
 * identifier, length and contents, then hands a copy of the contents to buildTagged when a class
 * bit is set, or to build for universal tags. Constructed contents are parsed recursively by
 * readAll, which runs a fresh stream over just those bytes until it returns null. The stream keeps
 * only a cursor into the shared array and checks every read against end.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DER (및 정의된 길이의 BER) 인코딩을 ASN.1 객체로 읽는다.
 */
public class ASN1InputStream {

	private final byte[] buf;
	private int pos;
	private final int end;

	public ASN1InputStream(byte[] input) {
		this(input, 0, input.length);
	}

	private ASN1InputStream(byte[] input, int off, int end) {
		this.buf = input;
		this.pos = off;
		this.end = end;
	}

	/**
	 * 다음 객체를 읽는다. 입력의 끝이면 null.
	 */
	public DERObject readObject() throws IOException {
		// Returns null only when the cursor sits exactly at the end, which is how readAll knows a
		// constructed value's contents are used up.
		if (pos >= end) {
			return null;
		}
		int id = buf[pos++] & 0xff;
		int tag = id & 0x1f;
		// Tag 31 in the low five bits means the number follows in base-128 bytes, with the high
		// bit set on all but the last; for example 0x1f 0x81 0x00 gives (1 << 7) | 0 = 128.
		if (tag == 0x1f) {
			tag = 0;
			int b;
			do {
				if (pos >= end) {
					throw new IOException(Resource.getErrMsg(Resource.ERR_EOF_FOUND_READ_TAG));
				}
				b = buf[pos++] & 0xff;
				// Refuses a further shift once the tag would no longer fit in an int.
				if (tag > (Integer.MAX_VALUE >>> 7)) {
					throw new IOException(Resource.getErrMsg(Resource.ERR_UNKNOWN_TAG));
				}
				tag = (tag << 7) | (b & 0x7f);
			} while ((b & 0x80) != 0);
		}
		if (pos >= end) {
			throw new IOException(Resource.getErrMsg(Resource.ERR_EOF_FOUND_READ_LENGTH));
		}
		int len = buf[pos++] & 0xff;
		// 0x80 is the indefinite-length form, which throws here.
		if (len == 0x80) {
			throw new IOException(Resource.getErrMsg(Resource.ERR_LENGTH_FIELD_INDEFINITE));
		}
		// Long form: the low seven bits count the length bytes that follow, at most four; for
		// example 0x82 0x01 0x00 gives 256.
		if (len > 0x80) {
			int size = len & 0x7f;
			if (size > 4) {
				throw new IOException(Resource.getErrMsg(Resource.ERR_TOO_LONG_LENGTH_FIELD));
			}
			len = 0;
			for (int i = 0; i < size; i++) {
				if (pos >= end) {
					throw new IOException(Resource.getErrMsg(Resource.ERR_EOF_FOUND_READ_LENGTH));
				}
				len = (len << 8) | (buf[pos++] & 0xff);
			}
			// A four-byte length with the top bit set wraps to a negative int and is rejected
			// here.
			if (len < 0) {
				throw new IOException(Resource.getErrMsg(Resource.ERR_NEGATIVE_LENGTH));
			}
		}
		// Comparing against end - pos rather than pos + len avoids int overflow for large lengths.
		if (len > end - pos) {
			throw new IOException(Resource.getErrMsg(Resource.ERR_EOF_FOUND));
		}
		byte[] contents = new byte[len];
		System.arraycopy(buf, pos, contents, 0, len);
		pos += len;
		boolean constructed = (id & DERObject.CONSTRUCTED) != 0;
		// Either class bit (0x40 or 0x80) routes to tagged handling, so application and private
		// tags are built as tagged objects too.
		if ((id & 0xc0) != 0) {
			return buildTagged(id & 0xc0, tag, constructed, contents);
		}
		return build(tag, constructed, contents);
	}

	private static List<DEREncodable> readAll(byte[] contents) throws IOException {
		List<DEREncodable> list = new ArrayList<DEREncodable>();
		ASN1InputStream in = new ASN1InputStream(contents);
		DERObject o;
		while ((o = in.readObject()) != null) {
			list.add(o);
		}
		return list;
	}

	/**
	 * Primitive contents are wrapped as an OCTET STRING. Constructed contents holding exactly one
	 * element keep that element with explicit true, and any other count, including zero, becomes a
	 * SEQUENCE with explicit false. The raw contents are passed along as well.
	 */
	private static DERObject buildTagged(int tagClass, int tag, boolean constructed, byte[] contents) throws IOException {
		if (!constructed) {
			return new DERTaggedObject(tagClass, tag, false, contents, new DEROctetString(contents), false);
		}
		List<DEREncodable> list = readAll(contents);
		if (list.size() == 1) {
			return new DERTaggedObject(tagClass, tag, true, contents, list.get(0), true);
		}
		return new DERTaggedObject(tagClass, tag, true, contents, new DERSequence(vector(list)), false);
	}

	private static DEREncodableVector vector(List<DEREncodable> list) {
		DEREncodableVector v = new DEREncodableVector();
		for (DEREncodable o : list) {
			v.add(o);
		}
		return v;
	}

	/**
	 * universal 타입의 내용 옥텟으로 객체를 만든다.
	 */
	static DERObject build(int tag, boolean constructed, byte[] contents) throws IOException {
		try {
			switch (tag) {
			case DERObject.SEQUENCE:
				return new DERSequence(vector(readAll(contents)));
			// Decoded SET elements keep their input order (sort false), so concatenating them
			// again reproduces the input contents.
			case DERObject.SET:
				return new DERSet(vector(readAll(contents)), false);
			case DERObject.BOOLEAN:
				return new DERBoolean(contents);
			case DERObject.INTEGER:
				return new DERInteger(contents);
			case DERObject.ENUMERATED:
				return new DEREnumerated(contents);
			case DERObject.BIT_STRING:
				return new DERBitString(contents, true);
			case DERObject.OCTET_STRING:
				return new DEROctetString(contents);
			case DERObject.NULL:
				return new DERNull();
			case DERObject.OBJECT_IDENTIFIER:
				return new DERObjectIdentifier(contents);
			case DERObject.UTC_TIME:
				return new UTCTime(contents);
			case DERObject.GENERALIZED_TIME:
				return new DERGeneralizedTime(contents);
			case DERObject.UTF8_STRING:
				return new DERUTF8String(contents);
			case DERObject.PRINTABLE_STRING:
				return new DERPrintableString(contents);
			case DERObject.IA5_STRING:
				return new DERIA5String(contents);
			case DERObject.BMP_STRING:
				return new DERBMPString(contents);
			// These universal string tags have no dedicated class here and fall back to
			// DERTextString with their tag number.
			case 0x12: case 0x14: case 0x15: case 0x19: case 0x1a: case 0x1b: case 0x1c:
				return new DERTextString(tag, contents);
			default:
				throw new IOException(Resource.getErrMsg(Resource.ERR_UNKNOWN_TAG) + " " + tag);
			}
		} catch (RuntimeException e) {
			throw new IOException(Resource.getErrMsg_InvalidFormat("tag " + tag), e);
		}
	}

}
