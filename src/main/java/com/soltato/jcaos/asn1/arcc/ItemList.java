/*
 * Holds a SEQUENCE OF SubjectKeyInfo as a vector of raw encodable elements, either taken as given
 * or copied one by one from a parsed sequence. Elements are converted to SubjectKeyInfo only when
 * read through getItem, so a malformed element shows up at that call and not during parsing.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
**    SubjectKeyInfo 목록 규격 (SEQUENCE)
 */
public class ItemList
	extends ASN1Encodable{
	ASN1EncodableVector items;

	public ItemList(ASN1EncodableVector items){
		this.items = items;
	}

	public ItemList(ASN1Sequence sequence){
		items = new ASN1EncodableVector();

		for(int i=0; i<sequence.size(); i++){
			items.add(sequence.getObjectAt(i));
		}
	}

	public static ItemList fromObject(Object obj){
		if(obj instanceof ItemList)
			return (ItemList)obj;

		if(obj instanceof ASN1Sequence)
			return new ItemList((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static ItemList fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public DERObject toASN1Object(){
		return new DERSequence(items);
	}

	public int count(){ return items.size(); }

	/**
	 * Converts the stored element on every call, and index must lie in 0..count()-1.
	 */
	public SubjectKeyInfo getItem(int index){
		return SubjectKeyInfo.fromObject(items.get(index));
	}
}
