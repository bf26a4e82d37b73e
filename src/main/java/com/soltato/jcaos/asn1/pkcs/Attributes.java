package com.soltato.jcaos.asn1.pkcs;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.b.AttributeSet;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;

/*
Attributes ::= SET OF Attribute
*/
public class Attributes extends AttributeSet {
	/**
	 * The attribute that carries the VID random value beside a private key
	 */
	public static final DERObjectIdentifier RANDOM_NUM = VIDObjectIdentifiers.id_randomNum;

	/**
	 * Each element goes through Attribute.getInstance and is added in vector order. An empty
	 * vector gives an empty set.
	 */
	public Attributes(ASN1EncodableVector attributes) {
		for (int i = 0; i < attributes.size(); i++) {
			addAttribute(Attribute.getInstance(attributes.get(i)));
		}
	}

	public Attributes(EncodableSet set) {
		super(set);
	}
}
