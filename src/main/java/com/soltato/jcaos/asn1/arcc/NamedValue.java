/*
 * Models a SEQUENCE of a UTF8String, a Declaration and an optional PersonalName with an explicit
 * [0] tag. The two-argument constructor leaves the qualifier null, and encoding treats null as
 * absent. Parsing accepts two or three elements and fills the qualifier only when the third
 * element carries tag 0.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.DERUTF8String;

/**
**    UTF8String 값과 유형, [0] 선택 항목 규격 (SEQUENCE)
 */
public class NamedValue
	extends ASN1Encodable{
	DERUTF8String text;
	Declaration type;
	/**
	 * Null when absent, in which case toASN1Object leaves out the [0] element.
	 */
	PersonalName qualifier;

	public NamedValue(String text, Declaration type){
		this.text = new DERUTF8String(text);
		this.type = type;
	}

	public NamedValue(String text, Declaration type, PersonalName qualifier){
		this.text = new DERUTF8String(text);
		this.type = type;
		this.qualifier = qualifier;
	}

	public NamedValue(ASN1Sequence sequence){
		if((sequence.size() < 2) || (sequence.size() > 3))
			throw new IllegalArgumentException("Bad sequence size : "+sequence.size());

		int index = 0;
		// Counts the elements past the two required ones, which is 0 or 1 once the size check
		// passes; for example, a size of 3 gives 1.
		int remain = sequence.size()-2;

		this.text = DERUTF8String.getInstance(sequence.getObjectAt(index++));
		this.type = Declaration.getInstance(sequence.getObjectAt(index++));

		// The third element is cast to DERTaggedObject before its tag number is checked, so an
		// untagged third element fails with a ClassCastException. A tagged element with any number
		// other than 0 leaves the qualifier null.
		if((remain > 0) &&
			(((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 0)){
			this.qualifier = PersonalName.getInstance(
				(DERTaggedObject)sequence.getObjectAt(index), true);
		}
	}

	public static NamedValue fromObject(Object obj){
		if(obj instanceof NamedValue)
			return (NamedValue)obj;

		if(obj instanceof ASN1Sequence)
			return new NamedValue((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static NamedValue fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public DERUTF8String getText(){ return text; }
	public Declaration getType(){ return type; }
	public PersonalName getQualifier(){ return qualifier; }

	public DERObject toASN1Object(){
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(text);
		vec.add(type);

		if(qualifier != null)
			vec.add(new DERTaggedObject(0, qualifier));

		return new DERSequence(vec);
	}
}
