/*
 * Represents a two-way choice between an issuer-and-serial value under context tag [0] and a key
 * identifier under tag [1], and converts it to and from the tagged DER form. getInstance
 * dispatches on the tag number. The getters return the stored value only for the matching
 * alternative and null otherwise. toASN1Object writes tag 0 for an IssuerAndSerial and tag 1 for
 * anything else.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.x509.SubjectKeyIdentifier;

/**
 * ExtensionValue ::= CHOICE
 * {
 * tag0 [0] IssuerAndSerialNumber,
 * tag1 [1] KeyIdentifier 
 * }
 */

public class ExtensionValue
extends ASN1Encodable
implements ASN1Choice {
    DEREncodable value;

    public ExtensionValue(IssuerAndSerial issuerAndSerial) {
        value = issuerAndSerial;
    }

    /**
     * The byte array is wrapped in a SubjectKeyIdentifier, so toASN1Object later takes its else
     * path and writes this value under tag 1.
     */
    public ExtensionValue(byte[] keyIdentifier) {
        value = new SubjectKeyIdentifier(keyIdentifier);
    }

    public ExtensionValue(ASN1OctetString octets) {
        value = octets;
    }

    public static ExtensionValue getInstance(Object o) {
        if (o instanceof ExtensionValue) {
            return (ExtensionValue)o;
        }

        // Input that is not an ExtensionValue is cast to ASN1TaggedObject. Tag 0 is parsed as an
        // explicitly tagged IssuerAndSerial, tag 1 as an explicitly tagged octet string, and any
        // other number throws IllegalArgumentException.
        if (((ASN1TaggedObject) o).getTagNo() == 0) {
            return new ExtensionValue(IssuerAndSerial.fromTagged((ASN1TaggedObject) o, true));
        }
        else if (((ASN1TaggedObject) o).getTagNo() == 1) {
            return new ExtensionValue(DEROctetString.getInstance((ASN1TaggedObject) o, true));
        }
        else {
            throw new IllegalArgumentException("unknown object in getInstance.");
        }
    }

    public static ExtensionValue getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(obj.getObject());
    }

    public IssuerAndSerial getIssuerAndSerial() {
        if (value instanceof IssuerAndSerial) {
            return IssuerAndSerial.fromObject(value);
        }
        else {
            return null;
        }
    }

    /**
     * Passes the value through SubjectKeyIdentifier.getInstance when it is an ASN1OctetString, and
     * returns null when the choice holds an IssuerAndSerial.
     */
    public ASN1OctetString getOctets() {
        if (value instanceof ASN1OctetString) {
            return SubjectKeyIdentifier.getInstance(value);
        }
        else {
            return null;
        }
    }

    public DERObject toASN1Object() {

        if (value instanceof IssuerAndSerial) {
            return new DERTaggedObject(0, value);
        }
        else {
            return new DERTaggedObject(1, value);
        }
    }

}
