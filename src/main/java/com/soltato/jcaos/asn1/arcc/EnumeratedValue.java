package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.DEREnumerated;

/**
 * EnumeratedValue is a special integer.
 *
 * @see IntegerEnumPair
 */
public class EnumeratedValue extends DEREnumerated {

	/**
	 * Creates an enumerated value.
	 *
	 * @param value the enumerated number.
	 */
	public EnumeratedValue(int value) {
		// The value is passed straight to DEREnumerated. No range is checked here.
		super(value);
	}
}
