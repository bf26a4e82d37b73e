/*
 * Keeps an OBJECT IDENTIFIER as dotted text. The string constructor checks the syntax, the byte
 * constructor decodes base-128 arcs into that text, and contents encodes it back. Equality and
 * hashing use the text rather than the encoding-based versions that are inherited.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * OBJECT IDENTIFIER
 */
public class DERObjectIdentifier extends DERObject {

	String identifier;

	/**
	 * @param identifier 점으로 구분한 형식 (예: "1.2.840.113549")
	 */
	public DERObjectIdentifier(String identifier) {
		// Requires a first arc of 0 to 2, at least one more arc, and no leading zeros; the second
		// arc's range is not checked.
		if (!identifier.matches("[0-2](\\.(0|[1-9][0-9]*))+")) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidOIDFormat(identifier));
		}
		this.identifier = identifier;
	}

	/**
	 * @param contents OBJECT IDENTIFIER 의 내용 옥텟
	 */
	public DERObjectIdentifier(byte[] contents) {
		StringBuilder buf = new StringBuilder();
		BigInteger value = BigInteger.ZERO;
		boolean first = true;
		for (int i = 0; i < contents.length; i++) {
			int b = contents[i] & 0xff;
			// A 0x80 at the start of an arc would be a leading zero group, which DER forbids.
			if (value.signum() == 0 && b == 0x80) {
				throw new IllegalArgumentException(Resource.getErrMsg_InvalidOIDFormat("0x80"));
			}
			value = value.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
			if ((b & 0x80) != 0) {
				// The last byte must end an arc, so a set high bit there means the value is cut
				// short.
				if (i == contents.length - 1) {
					throw new IllegalArgumentException(Resource.getErrMsg_InvalidOIDFormat("truncated"));
				}
				continue;
			}
			if (first) {
				// The first encoded number packs two arcs as 40*X+Y. Below 80, X is value/40;
				// otherwise X is 2 and Y takes the rest. For example 0x2a (42) gives 1.2, and 0x81
				// 0x00 (128) gives 2.48.
				int arc = value.compareTo(BigInteger.valueOf(80)) < 0 ? value.intValue() / 40 : 2;
				buf.append(arc).append('.').append(value.subtract(BigInteger.valueOf(40L * arc)));
				first = false;
			} else {
				buf.append('.').append(value);
			}
			value = BigInteger.ZERO;
		}
		// Empty contents produce no arc and are rejected.
		if (first) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidOIDFormat(""));
		}
		identifier = buf.toString();
	}

	public static DERObjectIdentifier getInstance(Object obj) {
		if (obj == null || obj instanceof DERObjectIdentifier) {
			return (DERObjectIdentifier) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DERObjectIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(OBJECT_IDENTIFIER));
	}

	public String getId() {
		return identifier;
	}

	public String toString() {
		return identifier;
	}

	public int hashCode() {
		return identifier.hashCode();
	}

	public boolean equals(Object o) {
		return o instanceof DERObjectIdentifier && identifier.equals(((DERObjectIdentifier) o).identifier);
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return OBJECT_IDENTIFIER;
	}

	byte[] contents() {
		String[] arcs = identifier.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Merges the first two arcs back into 40*X+Y; for example 1.2 becomes 42.
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		writeArc(out, first);
		for (int i = 2; i < arcs.length; i++) {
			writeArc(out, new BigInteger(arcs[i]));
		}
		return out.toByteArray();
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		// Splits the arc into 7-bit groups, high group first, with 0x80 set on all but the last;
		// zero still writes one byte. For example 840 writes 0x86 0x48.
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = arc.shiftRight(7 * g).intValue() & 0x7f;
			out.write(g > 0 ? b | 0x80 : b);
		}
	}
}
