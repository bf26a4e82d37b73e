/*
 * Collects recipient info entries in a vector and encodes them as a DER SET. Entries copied from a
 * parsed ASN1Set are stored as raw ASN.1 objects and become RecipientInfoWrapper only when
 * getRecipientInfo is called, so a malformed entry fails on access, not on construction.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.resources.Resource;

public class RecipientInfoSet extends ASN1Encodable {
	
	/**
	 * Holds a mix of items: wrappers added through the constructor or add, and raw elements copied
	 * from a parsed set.
	 */
	ASN1EncodableVector entries = new ASN1EncodableVector();
	
	public RecipientInfoSet() { }

	public RecipientInfoSet(RecipientInfoWrapper r) {
		entries.add(r);
	}

	/**
	 * Copies the elements in set order without converting them; an empty set gives an empty
	 * collection.
	 */
	public RecipientInfoSet(ASN1Set set) {
		for(int i=0; i < set.size(); i++) {
			entries.add(set.getObjectAt(i));
		}
	}


	public static RecipientInfoSet fromTagged(ASN1TaggedObject obj,
			boolean explicit) {
		return fromObject(ASN1Set.getInstance(obj, explicit));
	}
	
    public static RecipientInfoSet fromObject(Object obj)
    {
        if (obj instanceof RecipientInfoSet)
        {
            return (RecipientInfoSet)obj;
        }

        if (obj instanceof ASN1Set)
        {
            return new RecipientInfoSet((ASN1Set)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }


    @Override
    public DERObject toASN1Object() {
    	return new DERSet(entries);
    }

    public int size() {
    	return entries.size();
    }
    
    public RecipientInfoWrapper getRecipientInfo(int index) {
    	// Converts the entry again on every call; an index out of range fails in the vector
    	// lookup.
    	return RecipientInfoWrapper.fromObject(entries.get(index));
    }
    
    public void add(RecipientInfoWrapper recipientInfo) {
    	this.entries.add(recipientInfo);
    }
	
}
