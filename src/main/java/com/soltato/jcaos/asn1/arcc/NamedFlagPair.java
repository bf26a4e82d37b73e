/*
 * Models a three-element SEQUENCE of two NamedValue entries followed by a BOOLEAN flag. Parsing
 * requires exactly three elements and decodes them by position. Encoding writes the same fields
 * back in the same order, so the two sides must agree on that order.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
**    NamedFlagPair 규격 (SEQUENCE)
 */
public class NamedFlagPair
	extends ASN1Encodable{
	NamedValue first;
	NamedValue second;
	/**
	 * Kept as a DERBoolean so it can be encoded directly, and the building constructor wraps the
	 * plain boolean.
	 */
	DERBoolean critical;

	public NamedFlagPair(NamedValue first, NamedValue second, boolean critical){
		this.first = first;
		this.second = second;
		this.critical = new DERBoolean(critical);
	}

	public NamedFlagPair(ASN1Sequence sequence){
		// No element is optional here, so any other length, including an empty sequence, is
		// rejected before any element is read.
		if(sequence.size() != 3)
			throw new IllegalArgumentException("The sequence size is not 3.");

		this.first = NamedValue.fromObject(sequence.getObjectAt(0));
		this.second = NamedValue.fromObject(sequence.getObjectAt(1));
		this.critical = DERBoolean.getInstance(sequence.getObjectAt(2));
	}

	public static NamedFlagPair fromObject(Object obj){
		if(obj instanceof NamedFlagPair)
			return (NamedFlagPair)obj;

		if(obj instanceof ASN1Sequence)
			return new NamedFlagPair((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static NamedFlagPair fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public NamedValue getFirst(){ return first; }
	public NamedValue getSecond(){ return second; }
	public DERBoolean getCritical(){ return critical; }

	/**
	 * The flag is always written, even when it is false.
	 */
	public DERObject toASN1Object(){
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(first);
		vec.add(second);
		vec.add(critical);

		return new DERSequence(vec);
	}
}
