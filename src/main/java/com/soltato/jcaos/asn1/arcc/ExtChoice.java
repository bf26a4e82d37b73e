package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * ExtChoice is for a selection between a {@link TbsCertificate},
 * a {@link NamedFlagPair} or a {@link PublicKeyInfo}.
 * <pre>{@code
 * ExtChoice ::= CHOICE {
 *   [0] TbsCertificate,
 *   [1] NamedFlagPair,
 *   [2] PublicKeyInfo
 *}
 * }</pre>
 * @see TbsCertificate
 * @see NamedFlagPair
 */
public class ExtChoice extends ASN1Encodable {
	/**
	 * Holds a TbsCertificate, a NamedFlagPair or a PublicKeyInfo. Every alternative is explicitly
	 * tagged [0], [1] or [2].
	 */
	DEREncodable value;
	/**
	 * Creates a ExtChoice object with a tag number(0) and
	 * a {@link TbsCertificate}.
	 *
	 * @param _value the {@link TbsCertificate}
	 */
	public ExtChoice(TbsCertificate _value) {
		value = _value;
	}
	/**
	 * Creates a ExtChoice object with a tag number(1) and
	 * a {@link NamedFlagPair}.
	 *
	 * @param _value the {@link NamedFlagPair}
	 */
	public ExtChoice(NamedFlagPair _value) {
		value = _value;
	}
	/**
	 * Creates a ExtChoice object with a tag number(2) and
	 * a {@link PublicKeyInfo}.
	 *
	 * @param _value the {@link PublicKeyInfo}
	 */
	public ExtChoice(PublicKeyInfo _value) {
		value = _value;
	}
	/**
	 * Returns {@link ExtChoice} instance.
	 *
	 * @param obj {@link ExtChoice} or {@link ASN1TaggedObject}(but the object type must be ExtChoice)
	 * @return {@link ExtChoice}
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static ExtChoice getInstance(Object obj) {
		if (obj instanceof ExtChoice) {
			return (ExtChoice) obj;
		} else if (((ASN1TaggedObject) obj).getTagNo() == 0) {
			// [0] and [1] are decoded through fromTagged, and [2] through getInstance. All three
			// use explicit tagging.
			return new ExtChoice(TbsCertificate.fromTagged((ASN1TaggedObject) obj, true));
		} else if (((ASN1TaggedObject) obj).getTagNo() == 1) {
			return new ExtChoice(NamedFlagPair.fromTagged((ASN1TaggedObject) obj, true));
		} else if (((ASN1TaggedObject) obj).getTagNo() == 2) {
			return new ExtChoice(PublicKeyInfo.getInstance((ASN1TaggedObject) obj, true));
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link ExtChoice} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link ExtChoice}
	 */
	public static ExtChoice getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(obj.getObject());
	}
	/**
	 * It gets a TbsCertificate if the value type was [0]
	 * TbsCertificate, otherwise returns null.
	 *
	 * @return {@link TbsCertificate}
	 */
	public TbsCertificate getTag0() {
		if (value instanceof TbsCertificate) {
			return (TbsCertificate) value;
		} else {
			return null;
		}
	}
	/**
	 * It gets a NamedFlagPair if the value type was [1]
	 * NamedFlagPair, otherwise returns null.
	 *
	 * @return {@link NamedFlagPair}
	 */
	public NamedFlagPair getTag1() {
		if (value instanceof NamedFlagPair) {
			return (NamedFlagPair) value;
		} else {
			return null;
		}
	}
	/**
	 * It gets a PublicKeyInfo if the value type was [2]
	 * PublicKeyInfo, otherwise returns null.
	 *
	 * @return {@link PublicKeyInfo}
	 */
	public PublicKeyInfo getTag2() {
		if (value instanceof PublicKeyInfo) {
			return (PublicKeyInfo) value;
		} else {
			return null;
		}
	}
	/**
	 * It returns {@link DERObject} that is a model for building
	 * DER.
	 *
	 * @return {@link DERObject} instance
	 */
	public DERObject toASN1Object() {
		// The tag number chosen here must match the one getInstance(Object) tests for that type.
		if (value instanceof TbsCertificate) {
			return new DERTaggedObject(0, value);
		} else if (value instanceof NamedFlagPair) {
			return new DERTaggedObject(1, value);
		} else {
			// Anything not a TbsCertificate or NamedFlagPair is tagged [2]. Only the three
			// constructors set value.
			return new DERTaggedObject(2, value);
		}
	}
}
