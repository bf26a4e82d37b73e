/*
 * Carries a UTF-8 identifier and an optional list of encodable items, encoded as a sequence of one
 * or two elements where the second is a nested sequence of the items. Parsing copies the nested
 * sequence's elements into a vector. Both getItems and toASN1Object rebuild a sequence from that
 * vector and leave it out when items is null.
 */
package com.soltato.jcaos.asn1.cms;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.resources.Resource;

public class IdentifyData2 extends ASN1Encodable {
	DERUTF8String identifier;
	ASN1EncodableVector items;
	public static boolean toggle;
	
	public IdentifyData2(
		String				identifier,
		ASN1EncodableVector	items) {
		this.identifier = new DERUTF8String(identifier);
		// The caller's vector is kept, not copied, so elements the caller adds later appear in
		// getItems and in the encoding.
		this.items = items;
	}
	
	public IdentifyData2(
		String				identifier) {
		this.identifier = new DERUTF8String(identifier);
	}
	
	public IdentifyData2(ASN1Sequence seq) {
		boolean toggle = IdentifyData2.toggle;
		
		if (seq.size() < 1 || seq.size() > 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("IdentifyData"));
		}
		identifier = DERUTF8String.getInstance(seq.getObjectAt(0));
		// A nested sequence with no elements still yields a non-null empty vector, so it is
		// encoded again as an empty sequence rather than dropped.
		if (seq.size() == 2) {
			ASN1Sequence item = ASN1Sequence.getInstance(seq.getObjectAt(1));
			items = new ASN1EncodableVector();

			for (int i = 0, sz = item.size(); i < sz; i++) {
				items.add(item.getObjectAt(i));
			}
		}
	}
	
	public static IdentifyData2 fromObject(Object obj) {
		if (obj instanceof IdentifyData2) {
			return (IdentifyData2)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new IdentifyData2((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException(
			Resource.getErrMsg("err.unknown.object"));
	}
	
	public static IdentifyData2 fromTagged(
		ASN1TaggedObject obj,
		boolean explicit) {
		return new IdentifyData2(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERUTF8String getIdentifier() {
		return identifier;
	}

	/**
	 * Builds a new sequence on each call. Null means no items element was present or given.
	 */
	public DERSequence getItems() {
		if (items != null) {
			return new DERSequence(items);
		}
		return null;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();

		v.add(identifier);
		if (items != null) {
			v.add(new DERSequence(items));
		}
		
		return new DERSequence(v);
	}
}
