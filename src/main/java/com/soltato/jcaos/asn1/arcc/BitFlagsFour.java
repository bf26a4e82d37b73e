package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.DERBitString;

/**
 * BitFlagsFour is a bit string of flags built from the
 * constants of this class.
 */
public class BitFlagsFour extends DERBitString {
	/**
	 * The flag constants are int masks: BIT32 = 32, BIT64 = 64 and BIT128 = 128. They may be OR'ed
	 * together before being passed to the int constructor.
	 */
	public static final int BIT32 = 1<<5;
	public static final int BIT64 = 1<<6;
	public static final int BIT128 = 1<<7;
	/**
	 * Creates BitString with a value.<br>
	 * Every bit that sets in the value creates a flag.
	 *
	 * @param value bit data
	 */
	public BitFlagsFour(int value) {
		super(getBytes(value), getPadBits(value));
	}
	/**
	 * Creates BitString with a DERBitString.
	 *
	 * @param value {@link DERBitString} instance.
	 */
	public BitFlagsFour(DERBitString value) {
		// Copies the bytes and pad-bit count of an already decoded bit string.
		super(value.getBytes(), value.getPadBits());
	}
}
