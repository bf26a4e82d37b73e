/*
 * Holds a SEQUENCE OF object identifiers, filled from a parsed sequence or by adding dotted OID
 * strings, and encoded back as a DER SEQUENCE in insertion order.
 */
package com.soltato.jcaos.asn1.d;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * SubjectUsage structure에 사용되는 OBJECT IDENTIFIER list를 구현한 class<br>
 * <br>
 * SubjectUsage ::= SEQUENCE OF OBJECT IDENTIFIER<br>
 */
public class OidList extends ASN1Encodable {
	ASN1EncodableVector oids = new ASN1EncodableVector();
	
	public OidList() {
	}
	
	public OidList(ASN1Sequence seq) {
		// Elements are kept as parsed and are not checked here; each is converted to a
		// DERObjectIdentifier only when read through get.
		for(int i=0; i<seq.size(); i++) {
			oids.add(seq.getObjectAt(i));
		}
	}
	
	public static OidList getInstance(Object obj) {
		if(obj instanceof OidList) {
			return (OidList)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new OidList((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	@Override
	public DERObject toASN1Object() {
		return new DERSequence(oids);
	}
	
	/**
	 * The string is wrapped in a DERObjectIdentifier before it is stored, so each entry added this
	 * way is already an OID object.
	 */
	public void add(String oid) {
		this.oids.add(new DERObjectIdentifier(oid));
	}
	
	public int size() {
		return this.oids.size();
	}
	
	public DERObjectIdentifier get(int i) {
		return DERObjectIdentifier.getInstance(this.oids.get(i));
	}
}
