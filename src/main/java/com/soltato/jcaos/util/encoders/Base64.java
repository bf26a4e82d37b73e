package com.soltato.jcaos.util.encoders;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Base64 encoding (RFC 4648, standard alphabet, with padding).
 */
public final class Base64 {

	private static final byte[] ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Maps every unsigned byte value to its 6-bit value, or -1 for bytes outside the alphabet.
	 */
	private static final int[] VALUES = new int[256];

	static {
		Arrays.fill(VALUES, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	private Base64() {}

	/**
	 * Encodes bytes as one line of Base64 with '=' padding and no line breaks.
	 * @param data the bytes to encode
	 * @return the ASCII Base64 text
	 */
	public static byte[] encode(byte[] data) {
		// Every started group of three bytes gives four characters. For example, 4 bytes give (4 +
		// 2) / 3 * 4 = 8.
		byte[] ret = new byte[(data.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < data.length; i += 3) {
			int left = data.length - i;
			// left is below 3 only in the last group. Missing bytes count as zero, and their
			// characters become '='. For example, one byte gives two characters and "==".
			int b = (data[i] & 0xFF) << 16;
			if (left > 1) {
				b |= (data[i + 1] & 0xFF) << 8;
			}
			if (left > 2) {
				b |= data[i + 2] & 0xFF;
			}
			ret[o++] = ALPHABET[(b >> 18) & 0x3F];
			ret[o++] = ALPHABET[(b >> 12) & 0x3F];
			ret[o++] = (left > 1) ? ALPHABET[(b >> 6) & 0x3F] : (byte)'=';
			ret[o++] = (left > 2) ? ALPHABET[b & 0x3F] : (byte)'=';
		}
		return ret;
	}

	/**
	 * Decodes Base64 text. Whitespace and line breaks are skipped, so PEM-style bodies can be
	 * given as they are; the '=' padding may be left out.
	 * @param data the Base64 text
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text holds another character or is cut short
	 */
	public static byte[] decode(String data) {
		// ISO-8859-1 keeps each char below 256 as one byte of the same value. Higher chars become
		// '?', which the table rejects.
		return decode(data.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Decodes Base64 text given as ASCII bytes, as {@link #decode(String)} does.
	 * @param data the Base64 text
	 * @return the decoded bytes
	 * @throws IllegalArgumentException if the text holds another character or is cut short
	 */
	public static byte[] decode(byte[] data) {
		// Upper bound: every 4 characters give 3 bytes, plus 2 for an unpadded tail. The array is
		// trimmed to o at the end.
		byte[] ret = new byte[data.length / 4 * 3 + 2];
		int o = 0;
		int bits = 0;
		int count = 0;
		boolean padding = false;
		for (int i = 0; i < data.length; i++) {
			int c = data[i] & 0xFF;
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
				continue;
			}
			// '=' only marks the end. Any number of them is accepted, but a later alphabet
			// character is rejected.
			if (c == '=') {
				padding = true;
				continue;
			}
			if (padding) {
				throw new IllegalArgumentException("Base64 decoding failed: data after padding at index " + i);
			}
			int v = VALUES[c];
			if (v < 0) {
				throw new IllegalArgumentException("Base64 decoding failed: invalid character 0x"
						+ Integer.toHexString(c) + " at index " + i);
			}
			bits = (bits << 6) | v;
			count++;
			if (count == 4) {
				ret[o++] = (byte)(bits >> 16);
				ret[o++] = (byte)(bits >> 8);
				ret[o++] = (byte)bits;
				bits = 0;
				count = 0;
			}
		}
		// One leftover character holds only 6 bits, less than a byte.
		if (count == 1) {
			throw new IllegalArgumentException("Base64 decoding failed: the text is cut short");
		}
		// Two characters hold 12 bits and give one byte, dropping the low 4 bits. Three characters
		// hold 18 bits and give two bytes, dropping the low 2.
		if (count == 2) {
			ret[o++] = (byte)(bits >> 4);
		} else if (count == 3) {
			ret[o++] = (byte)(bits >> 10);
			ret[o++] = (byte)(bits >> 2);
		}
		return Arrays.copyOf(ret, o);
	}
}
