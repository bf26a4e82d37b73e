/*
 * Covers the byte utilities: Base64 and Hex round trips, Hex refusing a non-hex digit, and a
 * temp-file write and read whose result feeds ByteUtil concatenation, slicing and comparison.
 */
package com.soltato.jcaos.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.util.encoders.Hex;

public class UtilTest {

	@Test
	public void base64AndHexRoundTrip() {
		byte[] data = { 0, 1, (byte) 0xfb, (byte) 0xff, 0x7f };
		// Worked trace: the bytes 00 01 FB FF 7F split into the 6-bit groups 0,0,7,59 and 63,55,60
		// (the last one padded with two zero bits). That gives "AAH7/38", and one "=" closes the
		// five-byte input.
		assertEquals("AAH7/38=", new String(Base64.encode(data)));
		// The CRLF inside the input must be passed over by the decoder for the same bytes to come
		// back.
		assertArrayEquals(data, Base64.decode("AAH7\r\n/38="));
		assertArrayEquals(data, Base64.decode(Base64.encode(data)));
		// Encoding yields upper-case digits, while the decode below is fed lower case.
		assertEquals("0001FBFF7F", new String(Hex.encode(data)));
		assertArrayEquals(data, Hex.decode("0001fbff7f".getBytes()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void hexRefusesBadDigit() {
		Hex.decode("0g".getBytes());
	}

	@Test
	public void fileAndBytes() throws Exception {
		File f = File.createTempFile("jcaos", ".bin");
		f.deleteOnExit();
		FileUtil.write(f.getPath(), new byte[] { 1, 2, 3 });
		byte[] read = FileUtil.read(f.getPath());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, ByteUtil.concat(read, new byte[] { 4 }));
		// A null first operand is expected to give just the second array's contents.
		assertArrayEquals(read, ByteUtil.concat(null, read));
		// subBytes from index 2 of {1,2,3} is expected to be the single byte 3.
		assertTrue(ByteUtil.equals(new byte[] { 3 }, ByteUtil.subBytes(read, 2)));
		assertFalse(ByteUtil.equals(read, null));
	}
}
