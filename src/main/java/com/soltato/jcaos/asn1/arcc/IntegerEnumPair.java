package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

import java.math.BigInteger;

/**
 * IntegerEnumPair implements a pair that has a number
 * and a {@link EnumeratedValue} in pair.
 * <pre>{@code
 * IntegerEnumPair ::= SEQUENCE {
 *   intNumber	INTEGER,
 *   enumValue	Enumerated,
 *}
 * }</pre>
 * @see EnumeratedValue
 */
public class IntegerEnumPair extends ASN1Encodable {
	/**
	 * Both fields are always set. The sequence form must hold exactly an INTEGER followed by an
	 * ENUMERATED.
	 */
	DERInteger number;
	DEREnumerated enumValue;
	/**
	 * Creates a IntegerEnumPair object with INTEGER and Enumerated value.
	 *
	 * @param _number BigInteger value
	 * @param _enumValue {@link EnumeratedValue} instance
	 */
	public IntegerEnumPair(BigInteger _number, EnumeratedValue _enumValue) {
		number = new DERInteger(_number);
		// The constructor takes an EnumeratedValue, but it is stored as its DEREnumerated
		// supertype.
		enumValue = _enumValue;
	}
	/**
	 * Creates a IntegerEnumPair object with INTEGER and Enumerated value.
	 *
	 * @param obj a sequence of DERInteger and {@link EnumeratedValue}
	 * @throws IllegalArgumentException Throws if sequence size isn't an element size(2).
	 */
	public IntegerEnumPair(ASN1Sequence obj) {
		// Both elements are mandatory, so any size other than 2 is rejected.
		if (obj.size() != 2) {
			throw new IllegalArgumentException("The sequence size is not 2.");
		}
		// Elements are read by position: index 0 is the integer and index 1 is the enumerated
		// value.
		number = DERInteger.getInstance(obj.getObjectAt(0));
		enumValue = EnumeratedValue.getInstance(obj.getObjectAt(1));
	}
	/**
	 * Returns {@link IntegerEnumPair} instance.
	 *
	 * @param obj the instance that must be an sequence or {@link IntegerEnumPair} for this.
	 * @return {@link IntegerEnumPair}
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static IntegerEnumPair getInstance(Object obj) {
		if (obj instanceof IntegerEnumPair) {
			return (IntegerEnumPair) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new IntegerEnumPair((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link IntegerEnumPair} instance.
	 *
	 * @param obj the {@link ASN1TaggedObject}.
	 * @param isExplicit The flag of explicitness.
	 * @return {@link IntegerEnumPair}.
	 */
	public static IntegerEnumPair getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	/**
	 * It gets a {@link DERInteger} number.
	 *
	 * @return {@link DERInteger}
	 */
	public DERInteger getNumber() {
		return number;
	}
	/**
	 * It gets a {@link DEREnumerated} value
	 *
	 * @return {@link DEREnumerated}
	 */
	public DEREnumerated getEnumValue() {
		return enumValue;
	}
	/**
	 * It returns {@link DERObject} that is a model for building
	 * DER.
	 *
	 * @return {@link DERObject} instance
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector values = new ASN1EncodableVector();

		// The order must stay number then enumValue to match the positional reads in the sequence
		// constructor.
		values.add(number);
		values.add(enumValue);

		return new DERSequence(values);
	}
}
