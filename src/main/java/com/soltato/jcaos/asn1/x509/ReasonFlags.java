package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.DERBitString;

/**
 * ReasonFlags ::= BIT STRING { unused (0), keyCompromise (1), cACompromise (2), affiliationChanged (3), superseded (4), cessationOfOperation (5), certificateHold (6), privilegeWithdrawn (7), aACompromise (8) }
 */
public class ReasonFlags extends DERBitString {

	/**
	 * @param bits 명명 비트 값 (첫 옥텟의 0x80 이 비트 0)
	 */
	public ReasonFlags(int bits) {
		// keyCompromise (bit 1) with cACompromise (bit 2) gives 0x40 | 0x20 = 0x60.
		super(getBytes(bits), getPadBits(bits));
	}
}
