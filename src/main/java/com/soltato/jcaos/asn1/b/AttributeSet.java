/*
 * Holds a SET OF Attribute, filled either from a decoded set or by addAttribute, and encodes it as
 * a DER set. Reads convert each stored element through Attribute.getInstance, so raw sequences and
 * Attribute objects can sit side by side. Lookup by type scans them in order.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.resources.Resource;

/*
Attributes ::= SET OF Attribute 
*/
public class AttributeSet extends ASN1Encodable {

    ASN1EncodableVector attributes = new ASN1EncodableVector();

    public AttributeSet() {
    }

    public AttributeSet(EncodableSet set) {
        for (int i = 0; i != set.size(); i++) {
            attributes.add(set.getObjectAt(i));
        }
    }

    public static AttributeSet getInstance(ASN1TaggedObject obj, boolean isExplicit) {
        return getInstance(EncodableSet.getInstance(obj, isExplicit));
    }

    public static AttributeSet getInstance(Object obj) {
        if (obj instanceof AttributeSet) {
            return (AttributeSet) obj;
        } else if (obj instanceof EncodableSet) {
            return new AttributeSet((EncodableSet) obj);
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }

    public DERObject toASN1Object() {
        return new DERSet(attributes);
    }

    public int size() {
        return attributes.size();
    }

    /**
     * A stored raw sequence yields a new Attribute on each call, so edits to the result's value
     * vector do not reach the stored element.
     */
    public Attribute getAttribute(int index) {
        return Attribute.getInstance(attributes.get(index));
    }
    
    public void addAttribute(Attribute attribute) {
        attributes.add(attribute);
    }
    
    /**
     * Linear scan that returns the first attribute whose type equals attrOID, so with duplicate
     * types the earliest wins. Returns null when none match or the set is empty.
     */
    public Attribute getAttribute(DERObjectIdentifier attrOID) {
    	for (int i = 0; i < this.size(); i++) {
    		Attribute attr = this.getAttribute(i);
    		
    		if (attr.getAttrType().equals(attrOID)) {
    			return attr;
    		}
    	}
    	
    	return null;
    }
}
