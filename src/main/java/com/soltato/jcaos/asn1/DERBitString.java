package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

/**
 * BIT STRING
 */
public class DERBitString extends DERObject {

	protected byte[] data;
	protected int padBits;

	public DERBitString(byte[] data) {
		this(data, 0);
	}

	/**
	 * @param padBits 마지막 옥텟에서 쓰지 않는 (하위) 비트 수
	 */
	public DERBitString(byte[] data, int padBits) {
		this.data = data;
		this.padBits = padBits;
	}

	/**
	 * 명명 비트 값의 옥텟을 만든다. 값의 최하위 옥텟이 첫 옥텟이고, 그 최상위 비트(0x80)가
	 * 비트 0 이다 (예: KeyUsage 의 digitalSignature = 1 << 7).
	 */
	public static byte[] getBytes(int bitString) {
		// Leading zero high octets are dropped, so 0 gives an empty array. For example, 0x80 gives
		// {0x80} and 0x0180 gives {0x80, 0x01}.
		int bytes = 4;
		while (bytes > 0 && (bitString >>> (8 * (bytes - 1))) == 0) {
			bytes--;
		}
		byte[] result = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			result[i] = (byte) (bitString >>> (8 * i));
		}
		return result;
	}

	/**
	 * 옥텟 0~3 의 비트(first)와 옥텟 4 이후의 비트(rest)를 각각 명명 비트 값으로 받아 옥텟을
	 * 만든다 (예: FlagBitString 의 BIT_80_B 는 옥텟 4 의 0x80). rest 가 0 이면 first 만 쓴다.
	 */
	public static byte[] getBytes(int first, int rest) {
		// When rest is non-zero, first always fills all 4 octets even if its high ones are zero.
		if (rest == 0) {
			return getBytes(first);
		}
		byte[] tail = getBytes(rest);
		byte[] result = new byte[4 + tail.length];
		for (int i = 0; i < 4; i++) {
			result[i] = (byte) (first >>> (8 * i));
		}
		System.arraycopy(tail, 0, result, 4, tail.length);
		return result;
	}

	/**
	 * 명명 비트 값의 마지막 옥텟에서 쓰지 않는 비트 수
	 */
	public static int getPadBits(int bitString) {
		// Counts the trailing zero bits of the last octet; 0x80 gives 7. The last octet is never
		// zero because getBytes trims zero high octets, so the loop ends.
		byte[] bytes = getBytes(bitString);
		if (bytes.length == 0) {
			return 0;
		}
		int last = bytes[bytes.length - 1] & 0xff;
		int pad = 0;
		while ((last & (1 << pad)) == 0) {
			pad++;
		}
		return pad;
	}

	/**
	 * @param contents 첫 옥텟이 패딩 비트 수인 BIT STRING 내용
	 */
	DERBitString(byte[] contents, boolean encoded) {
		// The pad count must be 0 to 7. A signed byte at 0x80 or above is negative. Contents
		// holding only the pad octet must have pad 0.
		if (contents.length == 0 || contents[0] < 0 || contents[0] > 7 || (contents.length == 1 && contents[0] != 0)) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("BIT STRING"));
		}
		padBits = contents[0];
		data = new byte[contents.length - 1];
		System.arraycopy(contents, 1, data, 0, data.length);
	}

	public static DERBitString getInstance(Object obj) {
		if (obj == null || obj instanceof DERBitString) {
			return (DERBitString) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DERBitString getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(BIT_STRING));
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] getBytes() {
		return data;
	}

	public int getPadBits() {
		return padBits;
	}

	/**
	 * 앞의 (최대) 4 옥텟을 getBytes(int) 의 배치로 읽은 값
	 */
	public int intValue() {
		// Inverse of getBytes(int): the first octet gives the lowest 8 bits. Octets past the
		// fourth are ignored.
		int value = 0;
		for (int i = 0; i < data.length && i < 4; i++) {
			value |= (data[i] & 0xff) << (8 * i);
		}
		return value;
	}

	/**
	 * RFC 4514 형식의 "#" 과 DER 인코딩의 16진수
	 */
	public String getString() {
		// Covers the whole encoding, including tag and length, in lowercase hex.
		StringBuilder buf = new StringBuilder("#");
		for (byte b : getDEREncoded()) {
			buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return buf.toString();
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return BIT_STRING;
	}

	byte[] contents() {
		// The pad-bit count is the first octet, followed by the data.
		byte[] out = new byte[data.length + 1];
		out[0] = (byte) padBits;
		System.arraycopy(data, 0, out, 1, data.length);
		return out;
	}
}
