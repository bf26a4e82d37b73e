/*
 * Models a two-element SEQUENCE of a NomineeInfo followed by a BIT STRING, read and written in
 * that order. Parsing accepts exactly two elements, and encoding always writes both fields.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
**    SubjectKeyInfo 규격 (SEQUENCE)
 */
public class SubjectKeyInfo
	extends ASN1Encodable{
	NomineeInfo algorithm;
	DERBitString keyBits;

	public SubjectKeyInfo(NomineeInfo algorithm, BitFlagsTwo keyBits){
		this.algorithm = algorithm;
		// The BitFlagsTwo argument is stored in the DERBitString-typed field.
		this.keyBits = keyBits;
	}

	public SubjectKeyInfo(ASN1Sequence sequence){
		if(sequence.size() != 2)
			throw new IllegalArgumentException("The sequence size is not 2.");

		this.algorithm = NomineeInfo.getInstance(sequence.getObjectAt(0));
		// Parsed values are plain DERBitString, while the building constructor takes BitFlagsTwo,
		// so getKeyBits returns the common type.
		this.keyBits = DERBitString.getInstance(sequence.getObjectAt(1));
	}

	public static SubjectKeyInfo fromObject(Object obj){
		if(obj instanceof SubjectKeyInfo)
			return (SubjectKeyInfo)obj;

		if(obj instanceof ASN1Sequence)
			return new SubjectKeyInfo((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static SubjectKeyInfo fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public NomineeInfo getAlgorithm(){ return algorithm; }
	public DERBitString getKeyBits(){ return keyBits; }

	public DERObject toASN1Object(){
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(algorithm);
		vec.add(keyBits);

		return new DERSequence(vec);
	}
}
