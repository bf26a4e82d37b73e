package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.DERBitString;

/**
 * UCPID 에서 Flags 를 매핑시킨다.
 * U.C.P.I.D. Flags
 */
public class FlagBitString extends DERBitString {
	// UCPID 플래그 비트 마스크
	public static final int BIT_80_A = (1 << 7);
	/**
	 * The _A masks cover the first flag byte: 1 << 6 = 0x40, 1 << 5 = 0x20, 1 << 4 = 0x10,
	 * matching each name in hex.
	 */
	public static final int BIT_40_A = (1 << 6);
	public static final int BIT_20_A = (1 << 5);
	public static final int BIT_10_A = (1 << 4);

	/**
	 * (1 << 12) << 7 = 1 << 19 = 0x80000, so the name gives the hex value of the mask.
	 */
	public static final int BIT_80000 = (1 << 12) << 7;
	public static final int BIT_40000 = (1 << 12) << 6;
	public static final int BIT_20000 = (1 << 12) << 5;
	/**
	 * (1 << 20) << 5 = 1 << 25 = 0x2000000, and the next line gives 1 << 24 = 0x1000000.
	 */
	public static final int BIT_2000000 = (1 << 20) << 5;
	public static final int BIT_1000000 = (1 << 20) << 4;

	/**
	 * These share their values with BIT_80_A and BIT_40_A, so a mask's meaning depends on which
	 * argument it is applied to.
	 */
	public static final int BIT_80_B = (1 << 7);
	public static final int BIT_40_B = (1 << 6);

	public static final int BIT_8000 = (1 << 15);
	public static final int BIT_4000 = (1 << 14);

	/**
	 * UCPID Flags 를 비트 문자열로 변환한다. (예:55 -> 00110111)
	 * @param _v10 제 0~7 비트에 대한 비트열의 10진수 표현값
	 */
	public FlagBitString(int _v10) {
		super(getBytes(_v10), getPadBits(_v10));
	}

	/**
	 * UCPID Flags 를 비트 문자열로 변환한다.
	 * @param _v10 제 0~7 비트에 대한 비트열의 10진수 표현값
	 * @param _v10_1 이후 비트에 대한 비트열의 10진수 표현값
	 */
	public FlagBitString(int _v10, int _v10_1){
		// Pad bits follow the second value unless it is zero, in which case the encoding is padded
		// as if only the first value were given.
		super(getBytes(_v10, _v10_1), (_v10_1==0 ? getPadBits(_v10) : getPadBits(_v10_1)));
	}

	/**
	 * FlagBitString 을 생성한다.
	 * @param bits DERBitString
	 */
	public FlagBitString(DERBitString bits) {
		// Copies the content bytes and pad-bit count, so the result encodes the same bits as the
		// source string.
		super(bits.getBytes(), bits.getPadBits());
	}
}
