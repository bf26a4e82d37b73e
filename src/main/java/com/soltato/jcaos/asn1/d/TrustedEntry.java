/*
 * Pairs a subject identifier octet string with an optional attribute list. The byte-array
 * constructors wrap the bytes in a DEROctetString. The sequence constructor reads the identifier
 * from element 0 and the list from element 1. toASN1Object writes the identifier, followed by the
 * list when one is set.
 */
package com.soltato.jcaos.asn1.d;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * TrustedEntry structure를 구현한 class<br>
 * <br>
 * TrustedEntry ::= SEQUENCE {<br>
 *  subjectIdentifier OCTET STRING,<br>
 *  attributes AttributeList OPTIONAL }<br>
 */
public class TrustedEntry extends ASN1Encodable {
	ASN1OctetString subjectIdentifier;
	AttributeList attributes;
	public static int flag;
	
	public TrustedEntry(byte[] subjectIdentifier) {
		this.subjectIdentifier = new DEROctetString(subjectIdentifier);
	}
	
	public TrustedEntry(byte[] subjectIdentifier, AttributeList attributes) {
		this.subjectIdentifier = new DEROctetString(subjectIdentifier);
		this.attributes = attributes;
	}
	
	public TrustedEntry(ASN1Sequence seq) {
		this.subjectIdentifier = ASN1OctetString.getInstance(seq.getObjectAt(0));
		// attributes is read only when the size is exactly 2; with any other size it stays null.
		if(seq.size() == 2) {
			this.attributes = AttributeList.getInstance(seq.getObjectAt(1));
		}
	}
	
	public static TrustedEntry getInstance(Object obj) {
		if(obj instanceof TrustedEntry) {
			return (TrustedEntry)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new TrustedEntry((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	public ASN1OctetString getSubjectIdentifier() {
		return subjectIdentifier;
	}
	
	public AttributeList getAttributes() {
		return attributes;
	}
	
	@Override
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(this.subjectIdentifier);
		// Leaving out a null list gives a one-element sequence, which the sequence constructor
		// reads back with attributes null.
		if(this.attributes != null) {
			v.add(this.attributes);
		}
		return new DERSequence(v);
	}
}
