/*
 * Holds either a GeneralizedTime or a NULL, an untagged choice whose DER form is just the chosen
 * element itself. getInstance picks the alternative from the runtime type of its input. The
 * getters return the stored value only for the matching alternative and null otherwise.
 * toASN1Object returns the element's own DER object with no wrapping.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Null;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;

/**
 * ValidityTime ::= CHOICE
 * {
 * time GeneralizedTime,
 * nullValue NULL  
 * }
 */

public class ValidityTime
extends ASN1Encodable {
    DEREncodable value;

    public ValidityTime(DERGeneralizedTime time) {
        value = time;
    }

    /**
     * The no-argument form selects the NULL alternative.
     */
    public ValidityTime() {
        value = new DERNull();
    }

    public static ValidityTime getInstance(Object o) {
        if (o instanceof ValidityTime) {
            return (ValidityTime)o;
        }
        else if (o instanceof DERGeneralizedTime) {
            return new ValidityTime(DERGeneralizedTime.getInstance(o));
        }
        else if (o instanceof ASN1Null) {
            // Any ASN1Null input, whatever its concrete class, maps to a new NULL alternative;
            // other types throw IllegalArgumentException.
            return new ValidityTime();
        }
        else {
            throw new IllegalArgumentException("unknown object in getInstance.");
        }
    }

    public static ValidityTime getInstance(ASN1TaggedObject obj, boolean explicit) {
        // A CHOICE is always explicitly tagged, so the inner GeneralizedTime or NULL is passed
        // on directly to getInstance(Object).
        return getInstance(obj.getObject());
    }

    public DERGeneralizedTime getTime() {
        if (value instanceof DERGeneralizedTime) {
            return (DERGeneralizedTime)value;
        }
        else {
            return null;
        }
    }

    public ASN1Null getNullValue() {
        if (value instanceof ASN1Null) {
            return (ASN1Null)value;
        }
        else {
            return null;
        }
    }

    public DERObject toASN1Object() {
        if (value instanceof DERGeneralizedTime) {
            return ((DERGeneralizedTime)value).toASN1Object();
        }
        else {
            // Any value that is not a DERGeneralizedTime is cast to DERNull; the two constructors
            // store only those two types.
            return ((DERNull)value).toASN1Object();
        }
    }
}
