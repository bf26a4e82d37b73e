/*
 * Models a two-element SEQUENCE of GeneralNames followed by a UTF8String note. Parsing requires
 * exactly two elements and reads them by position, and encoding writes them in the same order.
 * fromObject returns an existing instance unchanged, parses a sequence, and rejects anything else.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.x509.GeneralNames;

/**
**    GeneralNames 와 UTF8String 규격 (SEQUENCE)
 */
public class NamesWithNote
	extends ASN1Encodable{
	GeneralNames names;
	DERUTF8String note;

	public NamesWithNote(GeneralNames names, String note){
		this.names = names;
		// The note is wrapped as a UTF8String here, so callers pass a plain Java string.
		this.note = new DERUTF8String(note);
	}

	public NamesWithNote(ASN1Sequence sequence){
		// Both elements are required, so a size of 1 or 3 is rejected before any element is
		// decoded.
		if(sequence.size() != 2)
			throw new IllegalArgumentException("The sequence size is not 2.");

		this.names = GeneralNames.getInstance(sequence.getObjectAt(0));
		this.note = DERUTF8String.getInstance(sequence.getObjectAt(1));
	}

	public static NamesWithNote fromObject(Object obj){
		if(obj instanceof NamesWithNote)
			return (NamesWithNote)obj;

		if(obj instanceof ASN1Sequence)
			return new NamesWithNote((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static NamesWithNote fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public GeneralNames getNames(){ return names; }
	public DERUTF8String getNote(){ return note; }

	public DERObject toASN1Object(){
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(names);
		vec.add(note);

		return new DERSequence(vec);
	}
}
