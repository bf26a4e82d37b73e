package com.soltato.jcaos.util.encoders;

/**
 * Hexadecimal encoding of bytes, two ASCII digits per byte.
 */
public final class Hex {

	/**
	 * Shared state flag read by UTF8. It stays 0; any other value changes how UTF8 branches.
	 */
	static int branchFlag;

	private static final byte[] DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	private Hex() {}

	/**
	 * Encodes bytes as upper-case hex digits.
	 * @param data the bytes to encode
	 * @return the ASCII hex digits, twice as long as data
	 */
	public static byte[] encode(byte[] data) {
		byte[] ret = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The byte is signed and >> keeps the sign, so the mask is needed. For example, 0xAB
			// is -85, and -85 >> 4 is -6, which masks to 10, giving 'A'.
			ret[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			ret[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return ret;
	}

	/**
	 * Decodes ASCII hex digits, upper or lower case.
	 * @param data the hex digits
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the length is odd or a byte isn't a hex digit
	 */
	public static byte[] decode(byte[] data) {
		// Checked first, so an odd count fails before any byte is decoded.
		if (data.length % 2 != 0) {
			throw new IllegalArgumentException("Hex decoding failed: odd number of digits (" + data.length + ")");
		}
		byte[] ret = new byte[data.length / 2];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte)((digit(data, 2 * i) << 4) | digit(data, 2 * i + 1));
		}
		return ret;
	}

	private static int digit(byte[] data, int i) {
		// c is signed, so bytes above 0x7F are negative and fail every range. The message masks
		// the value to show it unsigned.
		int c = data[i];
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		throw new IllegalArgumentException("Hex decoding failed: invalid digit 0x"
				+ Integer.toHexString(c & 0xFF) + " at index " + i);
	}
}
