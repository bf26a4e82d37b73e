package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.DERBitString;

/**
 * KeyUsage ::= BIT STRING { digitalSignature (0), nonRepudiation (1), keyEncipherment (2), dataEncipherment (3), keyAgreement (4), keyCertSign (5), cRLSign (6), encipherOnly (7), decipherOnly (8) }
 */
public class KeyUsage extends DERBitString {

	/**
	 * @param bits 명명 비트 값 (첫 옥텟의 0x80 이 비트 0)
	 */
	public KeyUsage(int bits) {
		// digitalSignature (bit 0) with keyCertSign (bit 5) gives 0x80 | 0x04 = 0x84.
		super(getBytes(bits), getPadBits(bits));
	}
}
