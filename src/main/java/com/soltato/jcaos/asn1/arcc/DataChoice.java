package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.Choice;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * DataChoice is an element with a selection type(an {@link IntegerEnumPair}, a {@link PublicKeyInfo} or a {@link NameInfo}).
 * <pre>{@code
 * DataChoice ::= CHOICE {
 *   pair      IntegerEnumPair,
 *   keyInfo   [0] PublicKeyInfo,
 *   nameInfo  [1] NameInfo
 * }
 * }</pre>
 * @see IntegerEnumPair
 * @see PublicKeyInfo
 * @see NameInfo
 */
public class DataChoice extends ASN1Encodable implements Choice {
	/**
	 * Holds an IntegerEnumPair, a PublicKeyInfo or a NameInfo. The type stored decides the tag
	 * written by toASN1Object().
	 */
	DEREncodable value;
	/**
	 * It is a constructor of data choice that value's type is
	 * a number and enumerated value pair({@link IntegerEnumPair}).
	 *
	 * @param _value {@link IntegerEnumPair} instance
	 */
	public DataChoice(IntegerEnumPair _value) {
		value = _value;
	}
	/**
	 * It is a constructor of data choice that value's type is
	 * [0]{@link PublicKeyInfo}.
	 *
	 * @param _value {@link PublicKeyInfo} instance
	 */
	public DataChoice(PublicKeyInfo _value) {
		value = _value;
	}
	/**
	 * It is a constructor of data choice that value's type is
	 * [1]{@link NameInfo}.
	 *
	 * @param _value {@link NameInfo} instance
	 */
	public DataChoice(NameInfo _value) {
		value = _value;
	}

	/**
	 * Returns {@link DataChoice} instance.
	 *
	 * @param obj {@link DataChoice} or {@link ASN1Sequence}(but must be used for building {@link IntegerEnumPair}) or {@link ASN1TaggedObject}(tagged [0] PublicKeyInfo or [1] NameInfo)
	 * @return {@link DataChoice}
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static DataChoice getInstance(Object obj) {
		if (obj instanceof DataChoice) {
			return (DataChoice) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new DataChoice(IntegerEnumPair.getInstance(obj));
		} else if (((ASN1TaggedObject) obj).getTagNo() == 0) {
			// Tag [0] is read with explicit tagging, matching the DERTaggedObject written in
			// toASN1Object().
			return new DataChoice(PublicKeyInfo.getInstance((ASN1TaggedObject) obj, true));
		} else if (((ASN1TaggedObject) obj).getTagNo() == 1) {
			// Tag [1] is read explicitly, in the same way as tag [0].
			return new DataChoice(NameInfo.getInstance((ASN1TaggedObject) obj, true));
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link DataChoice} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link DataChoice}
	 */
	public static DataChoice getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(obj.getObject());
	}
	/**
	 * It gets an {@link IntegerEnumPair} if the value type
	 * was an {@link IntegerEnumPair}, otherwise returns null.
	 *
	 * @return {@link IntegerEnumPair}
	 */
	public IntegerEnumPair getSequence() {
		if (value instanceof IntegerEnumPair) {
			return (IntegerEnumPair) value;
		} else {
			return null;
		}
	}
	/**
	 * It gets a tagged object value as [0]{@link PublicKeyInfo}
	 * if the value type was a {@link PublicKeyInfo}, otherwise
	 * returns null.
	 *
	 * @return {@link PublicKeyInfo}
	 */
	public PublicKeyInfo getTag0Value() {
		if (value instanceof PublicKeyInfo) {
			return (PublicKeyInfo) value;
		} else {
			return null;
		}
	}
	/**
	 * It gets a tagged object value as [1]{@link NameInfo} if
	 * the value type was a {@link NameInfo}, otherwise returns
	 * null.
	 *
	 * @return {@link NameInfo}
	 */
	public NameInfo getTag1Value() {
		if (value instanceof NameInfo) {
			return (NameInfo) value;
		} else {
			return null;
		}
	}

	/**
	 * The tag numbers written here must stay in step with those checked in getInstance(Object).
	 * For example, PublicKeyInfo is written as [0] and read back only from tag 0.
	 */
	public DERObject toASN1Object() {
		if (value instanceof IntegerEnumPair) {
			return ((IntegerEnumPair) value).toASN1Object();
		} else if (value instanceof PublicKeyInfo) {
			// The DERTaggedObject is built with the (int, value) constructor, which is the form
			// getInstance reads back explicitly.
			return new DERTaggedObject(0, value);
		} else if (value instanceof NameInfo) {
			return new DERTaggedObject(1, value);
		}
		throw new IllegalArgumentException("unknown object in toASN1Object");
	}
}
