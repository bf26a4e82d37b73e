package com.soltato.pdfsigner.message;

import java.io.ByteArrayOutputStream;

/**
 * A list of byte-array items, each written as a 4-byte big-endian length followed by its bytes;
 * the gateway messages of TimeStampClient are built from it.
 */
public class DataBuffer {
	private final ByteArrayOutputStream items = new ByteArrayOutputStream();

	public void add(byte[] item) {
		int len = item.length;
		// Length first, most significant byte first: an item of 300 bytes starts 00 00 01 2C.
		items.write(new byte[] { (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len }, 0, 4);
		items.write(item, 0, len);
	}

	public byte[] toByteArray() {
		return items.toByteArray();
	}

	/**
	 * @return the number of items in buf
	 */
	public static int getLength(byte[] buf) {
		int count = 0;
		// Walks item by item and stops once fewer than 4 bytes remain, so an empty buf has 0
		// items.
		for (int pos = 0; pos + 4 <= buf.length; pos += 4 + lengthAt(buf, pos))
			count++;
		return count;
	}

	/**
	 * @return the item at idx of buf
	 * @throws ArrayIndexOutOfBoundsException if buf has no item idx
	 */
	public static byte[] getItem(byte[] buf, int idx) {
		int pos = 0;
		for (int i = 0; i < idx; i++)
			pos += 4 + lengthAt(buf, pos);
		byte[] item = new byte[lengthAt(buf, pos)];
		System.arraycopy(buf, pos + 4, item, 0, item.length);
		return item;
	}

	private static int lengthAt(byte[] buf, int pos) {
		// & 0xff reads each byte as 0..255. Without it a byte such as 0x80 would sign-extend and
		// spoil the length.
		return ((buf[pos] & 0xff) << 24) | ((buf[pos + 1] & 0xff) << 16) | ((buf[pos + 2] & 0xff) << 8) | (buf[pos + 3] & 0xff);
	}
}
