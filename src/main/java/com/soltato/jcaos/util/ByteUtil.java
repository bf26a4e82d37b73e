package com.soltato.jcaos.util;

/**
 * Small helpers for byte arrays.
 */
public final class ByteUtil {

	private ByteUtil() {}

	/**
	 * Joins two arrays into a new one. A null side counts as empty, so two nulls give an empty
	 * array.
	 * @param a the leading bytes, or null
	 * @param b the trailing bytes, or null
	 * @return a new array holding a then b
	 */
	public static byte[] concat(byte[] a, byte[] b) {
		int aLen = (a == null) ? 0 : a.length;
		int bLen = (b == null) ? 0 : b.length;
		return concat(a, 0, aLen, b, 0, bLen);
	}

	/**
	 * Joins a range of one array and a range of another into a new array. A null array is
	 * allowed only with a length of 0.
	 * @param a the first array
	 * @param aOff start of the range in a
	 * @param aLen length of the range in a
	 * @param b the second array
	 * @param bOff start of the range in b
	 * @param bLen length of the range in b
	 * @return a new array of aLen + bLen bytes
	 */
	public static byte[] concat(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
		// aLen + bLen past Integer.MAX_VALUE goes negative and throws NegativeArraySizeException.
		byte[] ret = new byte[aLen + bLen];
		// These length checks let a null array through when its length is 0.
		if (aLen > 0) {
			System.arraycopy(a, aOff, ret, 0, aLen);
		}
		if (bLen > 0) {
			System.arraycopy(b, bOff, ret, aLen, bLen);
		}
		return ret;
	}

	/**
	 * Compares two arrays by content. Two nulls are equal; null and non-null are not.
	 */
	public static boolean equals(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * Copies the bytes from offset to the end.
	 */
	public static byte[] subBytes(byte[] data, int offset) {
		// offset equal to data.length gives an empty array. A larger offset throws
		// IllegalArgumentException.
		return java.util.Arrays.copyOfRange(data, offset, data.length);
	}
}
