package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.NullMarker;
import com.soltato.jcaos.asn1.x509.GeneralNames;

/**
 * NamesOrNull is an element with a selection type(GeneralNames|null).
 * <pre>{@code
 * NamesOrNull ::= CHOICE {
 *   generalNames  GeneralNames,
 *   null          Null
 *}
 * }</pre>
 * @see DERNull
 * @see NullMarker
 */
public class NamesOrNull extends ASN1Encodable {
	/**
	 * Holds either a GeneralNames or the DERNull made by the no-argument constructor.
	 */
	DEREncodable value;

	/**
	 * It is a constructor of NamesOrNull that value's type is
	 * {@link GeneralNames}.
	 *
	 * @param _value {@link GeneralNames} GeneralNames
	 */
	public NamesOrNull(GeneralNames _value) {
		value = _value;
	}
	/**
	 * It is a constructor of NamesOrNull that value's type is null.
	 */
	public NamesOrNull() {
		// The null alternative is stored as a fresh DERNull, so getNames() returns null for it.
		value = (DEREncodable)new DERNull();
	}
	/**
	 * Returns {@link NamesOrNull} instance.
	 *
	 * @param obj {@link NamesOrNull} or {@link ASN1Sequence}(but must be {@link GeneralNames}) or {@link NullMarker}
	 * @return {@link NamesOrNull}
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static NamesOrNull getInstance(Object obj) {
		if (obj instanceof NamesOrNull) {
			return (NamesOrNull) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new NamesOrNull(GeneralNames.getInstance(obj));
		} else if (obj instanceof NullMarker) {
			return new NamesOrNull();
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link NamesOrNull} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link NamesOrNull}
	 */
	public static NamesOrNull getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		if (obj.getObject() instanceof NullMarker) {
			return new NamesOrNull();
		}
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	/**
	 * It gets general names if the value type was
	 * {@link GeneralNames}, otherwise returns null.
	 *
	 * @return {@link GeneralNames}
	 */
	public GeneralNames getNames() {
		if (value instanceof GeneralNames) {
			return (GeneralNames) value;
		} else {
			return null;
		}
	}
	/**
	 * It gets the value as a {@link NullMarker} if it is one,
	 * otherwise returns null.
	 *
	 * @return {@link NullMarker}
	 */
	public NullMarker getNull() {
		if (value instanceof NullMarker) {
			return (NullMarker) value;
		} else {
			return null;
		}
	}

	/**
	 * Both alternatives are encoded untagged. The decoder tells them apart only by the sequence
	 * versus null type.
	 */
	public DERObject toASN1Object() {
		// Whatever is not a GeneralNames is cast to DERNull, because the constructors allow only
		// these two types.
		if (value instanceof GeneralNames) {
			return ((GeneralNames) value).toASN1Object();
		} else {
			return ((DERNull) value).toASN1Object();
		}
	}
}
