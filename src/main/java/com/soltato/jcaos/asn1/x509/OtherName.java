/*
 * Pairs a type OID with a value that sits in a [0] tag. getInstance strips the tag when decoding,
 * and toASN1Object puts a new tag around the value on each call, so the object stores only the
 * inner value.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * <pre>
 * OtherName ::= SEQUENCE {
 *   type-id    OBJECT IDENTIFIER,
 *   value      [0] EXPLICIT ANY DEFINED BY type-id }
 * </pre>
 */
public class OtherName extends ASN1Encodable {

	DERObjectIdentifier typeId;
	DEREncodable value;

	public OtherName(DERObjectIdentifier typeId, DEREncodable value) {
		this.typeId = typeId;
		this.value = value;
	}

	public static OtherName getInstance(Object obj) {
		if (obj instanceof OtherName) {
			return (OtherName) obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		// Element 1 must be a tagged object; its content becomes the value, and its tag number is
		// not checked.
		return new OtherName(DERObjectIdentifier.getInstance(seq.getObjectAt(0)),
				ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getObject());
	}

	/**
	 * Unwraps the outer tag with the given explicitness and then decodes the inner sequence.
	 */
	public static OtherName getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERObjectIdentifier getTypeId() {
		return typeId;
	}

	/**
	 * [0] 태그 안의 값
	 */
	public DEREncodable getValue() {
		return value;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(typeId);
		// The value is wrapped again under tag 0, the tag that getInstance removed.
		v.add(new DERTaggedObject(0, value));
		return new DERSequence(v);
	}
}
