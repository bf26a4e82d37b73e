/*
 * Holds one attribute type identifier and its value, the pair used in X.509 names, and converts it
 * to and from a two-element DER sequence. Decoding through getInstance or the sequence constructor
 * requires exactly two elements: the first must be an object identifier, and the second is kept
 * untouched. toASN1Object writes both back in the same order.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 *     AttributeTypeAndValue ::= SEQUENCE {
 *                       type         OBJECT IDENTIFIER,
 *                       value        ANY DEFINED BY type }
 * </pre>
 *
 */
public class AttributeTypeAndValue extends ASN1Encodable {
    DERObjectIdentifier type;
    /**
     * Value of any ASN.1 type. Nothing here checks it against type, and toASN1Object adds it
     * without a null check.
     */
    DEREncodable value;
    
    /**
     * Parses the string through DERObjectIdentifier, then delegates to the two-object constructor.
     */
    public AttributeTypeAndValue(String oid, DEREncodable value) {
    	this(new DERObjectIdentifier(oid), value);
    }
    
    public AttributeTypeAndValue(DERObjectIdentifier type, DEREncodable value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Sequences of any size other than two are rejected. Element 0 must convert through
     * DERObjectIdentifier.getInstance.
     */
    public AttributeTypeAndValue(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("AttributeTypeAndValue"));
        }

        type = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        value = seq.getObjectAt(1);
    }

    /**
     * Existing instances are returned themselves and sequences are decoded. Anything else, null
     * included, throws IllegalArgumentException.
     */
    public static AttributeTypeAndValue getInstance(Object obj) {
        if (obj instanceof AttributeTypeAndValue) {
            return (AttributeTypeAndValue)obj;
        }

        if (obj instanceof ASN1Sequence) {
            return new AttributeTypeAndValue((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public static AttributeTypeAndValue getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * Always emits two elements in field order, the shape the sequence constructor requires when
     * reading back.
     */
    public DERObject toASN1Object() {
        DEREncodableVector vec = new ASN1EncodableVector();

        vec.add(type);
        vec.add(value);

        return new DERSequence(vec);
    }
    
    public DERObjectIdentifier getType() {
    	return type;
    }
    
    public DEREncodable getValue() {
    	return value;
    }
}
