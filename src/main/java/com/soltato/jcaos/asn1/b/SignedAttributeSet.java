/*
 * Keeps signed attributes in a vector, encodes them as a DER SET and finds them by attribute type.
 * Entries copied from a parsed set are stored raw and converted with Attribute.getInstance on each
 * access, and findAttribute goes through getAttributeAt, so both use that conversion.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.resources.Resource;

public class SignedAttributeSet extends ASN1Encodable {

    /**
     * Attribute type identifiers meant to be passed to findAttribute.
     */
    public static final DERObjectIdentifier contentType = CMSObjectIdentifiers.id_contentType;
    public static final DERObjectIdentifier messageDigest = CMSObjectIdentifiers.id_messageDigest;
    public static final DERObjectIdentifier signingTime = CMSObjectIdentifiers.id_signingTime;


    /**
     * Holds Attribute objects added through add, mixed with raw elements copied from a parsed set.
     */
    ASN1EncodableVector attributes = new ASN1EncodableVector();
	
    public SignedAttributeSet() { }
	
    public SignedAttributeSet(ASN1Set set) {
        for(int i=0; i < set.size(); i++) {
            attributes.add(set.getObjectAt(i));
        }
    }
	
	public static SignedAttributeSet fromTagged(ASN1TaggedObject obj,
			boolean explicit) {
		return fromObject(ASN1Set.getInstance(obj, explicit));
	}	
    public static SignedAttributeSet fromObject(Object obj)
    {
        if (obj instanceof SignedAttributeSet)
        {
            return (SignedAttributeSet)obj;
        }

        if (obj instanceof ASN1Set)
        {
            return new SignedAttributeSet((ASN1Set)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DERObject toASN1Object() {
    	return new DERSet(attributes);
    }
    
    public int size() {
    	return attributes.size();
    }
    
    /**
     * A linear scan in insertion order that returns the first match, so a later attribute with the
     * same type is never returned; it returns null when there is no match or the set is empty.
     * Each entry before the match is converted, so a malformed one throws before the search ends.
     */
    public Attribute findAttribute(DERObjectIdentifier oid) {
    	for(int i=0; i < size(); i++) {
    		Attribute attr = getAttributeAt(i);
    		if(attr.getAttrType().equals(oid)) {
    			return attr;
    		}
    	}
    	return null;
    }
    
    /**
     * Appends without checking for an attribute of the same type.
     */
    public void add(Attribute attr) {
    	this.attributes.add(attr);
    }

    public Attribute getAttributeAt(int index) {
    	return Attribute.getInstance(this.attributes.get(index));
    }
}
