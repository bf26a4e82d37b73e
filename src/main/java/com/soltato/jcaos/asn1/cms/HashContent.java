/*
 * Pairs a hash name, kept as a directory-string value, with the hash bytes as a bit string, and
 * converts this two-element sequence to and from DER. The String constructor wraps both inputs,
 * and the sequence constructor and the factories decode them in the same order that toASN1Object
 * writes them.
 */
package com.soltato.jcaos.asn1.cms;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * HashContent ::= SEQUENCE {
 * 		hash DirectoryString,
 * 		hashValue BIT STRING }
 *
 */
public class HashContent extends ASN1Encodable {
	DERNameString hash;
	DERBitString hashValue;
	
	public HashContent(
			String			hash,
			byte[]			hashValue) {
		this.hash = new DERNameString(hash);
		this.hashValue = new DERBitString(hashValue);
	}

	/**
	 * Only a sequence of exactly two elements is accepted, with element 0 read as the name string
	 * and element 1 as the bit string.
	 */
	public HashContent(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("HashContent"));
		}
		hash = DERNameString.getInstance(seq.getObjectAt(0));
		hashValue = DERBitString.getInstance(seq.getObjectAt(1));
	}

	/**
	 * Returns an existing instance unchanged. Null or any other type is rejected with the
	 * unknown-object error.
	 */
	public static HashContent fromObject(Object obj) {
		if (obj instanceof HashContent) {
			return (HashContent) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new HashContent((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static HashContent fromTagged(
			ASN1TaggedObject	obj,
			boolean				explicit) {
		return new HashContent(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERNameString getHash() {
		return hash;
	}

	public DERBitString getHashValue() {
		return hashValue;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		
		v.add(hash);
		v.add(hashValue);
		
		return new DERSequence(v);
	}
}
