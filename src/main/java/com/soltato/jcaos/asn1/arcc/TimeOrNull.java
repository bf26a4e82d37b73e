package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.NullMarker;

/**
 * TimeOrNull is an element with a selection type(GeneralizedTime|null).
 * <pre>{@code
 * TimeOrNull ::= CHOICE {
 *   generalizedTime GeneralizedTime,
 *   null Null
 *}
 * }</pre>
 * @see DERGeneralizedTime
 * @see DERNull
 * @see NullMarker
 *
 */
public class TimeOrNull extends ASN1Encodable {
	/**
	 * Holds either a DERGeneralizedTime or the DERNull made by the no-argument constructor. No
	 * other type is ever stored here.
	 */
	DEREncodable value;

	/**
	 * It is a constructor of TimeOrNull that value's type is
	 * GeneralizedTime.
	 *
	 * @param _value {@link DERGeneralizedTime} GeneralizedTime
	 */
	public TimeOrNull(DERGeneralizedTime _value) {
		value = _value;
	}
	/**
	 * It is a constructor of TimeOrNull that value's type is null.
	 */
	public TimeOrNull() {
		// The null alternative is stored as a fresh DERNull, so getTime() returns null for it.
		value = (DEREncodable)new DERNull();
	}
	/**
	 * Returns {@link TimeOrNull} instance.
	 *
	 * @param obj {@link TimeOrNull} or {@link DERGeneralizedTime} or {@link NullMarker}
	 * @return {@link TimeOrNull}
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static TimeOrNull getInstance(Object obj) {
		// An existing TimeOrNull is returned as is, not copied.
		if (obj instanceof TimeOrNull) {
			return (TimeOrNull) obj;
		} else if (obj instanceof DERGeneralizedTime) {
			return new TimeOrNull(DERGeneralizedTime.getInstance(obj));
		} else if (obj instanceof NullMarker) {
			return new TimeOrNull();
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link TimeOrNull} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link TimeOrNull}
	 */
	public static TimeOrNull getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(obj.getObject());
	}
	/**
	 * It gets a time value if the value type was
	 * {@link DERGeneralizedTime}, otherwise returns null.
	 *
	 * @return {@link DERGeneralizedTime}
	 */
	public DERGeneralizedTime getTime() {
		// An instanceof test picks the alternative, so callers should check for a null return
		// rather than assume the time is present.
		if (value instanceof DERGeneralizedTime) {
			return (DERGeneralizedTime) value;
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
	 * It returns {@link DERObject} that is a model for building
	 * DER.
	 *
	 * @return {@link DERObject} instance
	 */
	public DERObject toASN1Object() {
		// Whatever is not a DERGeneralizedTime is cast to DERNull. Only the two constructors set
		// value, so these are the only two cases.
		if (value instanceof DERGeneralizedTime) {
			return ((DERGeneralizedTime) value).toASN1Object();
		} else {
			return ((DERNull) value).toASN1Object();
		}
	}
}
