/*
 * Holds a SEQUENCE OF trusted entries for a trust list. Entries are kept as raw elements when
 * parsed or as TrustedEntry objects when added, and are encoded as a DER SEQUENCE in insertion
 * order.
 */
package com.soltato.jcaos.asn1.d;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * TrustedEntries structure를 구현한 class<br>
 * <br>
 * TrustedEntries ::= SEQUENCE OF TrustedEntry<br>
 */
public class TrustedEntries extends ASN1Encodable {
	ASN1EncodableVector entries = new ASN1EncodableVector();
	
	public TrustedEntries() {
	}
	
	public TrustedEntries(ASN1Sequence seq) {
		// Nothing is validated here; each element is turned into a TrustedEntry only when get is
		// called.
		for(int i=0; i<seq.size(); i++) {
			entries.add(seq.getObjectAt(i));
		}
	}
	
	public static TrustedEntries getInstance(Object obj) {
		if(obj instanceof TrustedEntries) {
			return (TrustedEntries)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new TrustedEntries((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	@Override
	public DERObject toASN1Object() {
		return new DERSequence(this.entries);
	}
	
	public void add(TrustedEntry entry) {
		this.entries.add(entry);
	}
	
	public int size() {
		return this.entries.size();
	}
	
	/**
	 * getInstance returns a stored TrustedEntry as it is and parses a stored sequence again on
	 * each call.
	 */
	public TrustedEntry get(int i) {
		return TrustedEntry.getInstance(this.entries.get(i));
	}
}
