/*
 * Models an attribute as an object identifier plus the values of its SET. It parses from a
 * two-element sequence and encodes back as SEQUENCE { OID, SET }. Values live in an
 * ASN1EncodableVector that is either passed in by the caller or filled from the decoded set.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.resources.Resource;

/*
Attribute ::= SEQUENCE 
{
 attrType OBJECT IDENTIFIER, 
 attrValues SET OF AttributeValue 
} 
*/
public class Attribute extends ASN1Encodable {
    DERObjectIdentifier attrType;
    ASN1EncodableVector attrValues;
    
    public Attribute(String type, ASN1EncodableVector values) {
    	this(new DERObjectIdentifier(type), values);
    }
    
    public Attribute(DERObjectIdentifier type, ASN1EncodableVector values) {
    	this.attrType = type;
    	// Keeps the caller's vector itself, so later changes to it show up in this attribute's
    	// encoding.
    	this.attrValues = values;
    }
    
    public Attribute(ASN1Sequence seq) {
        if (seq.size() != 2) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("Attribute"));
        }
        
        this.attrType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        this.attrValues = new ASN1EncodableVector();
        
        // The second element must be a set. Its members are added to a fresh vector, so
        // getAttrValues has the same shape whichever constructor ran.
        EncodableSet attrValues = EncodableSet.getInstance(seq.getObjectAt(1));
        for (int i = 0; i < attrValues.size(); i++) {
        	this.attrValues.add(attrValues.getObjectAt(i));
        }
    }

    public static Attribute getInstance(
            Object obj) {
        if (obj instanceof Attribute) {
            return (Attribute) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new Attribute((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }
    
    public static Attribute getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    public DERObjectIdentifier getAttrType() {
        return attrType;
    }
    
    /**
     * Returns the live vector held by this object, so adding to it changes what toASN1Object
     * emits.
     */
    public ASN1EncodableVector getAttrValues() {
    	return this.attrValues;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(attrType);
        // Values are wrapped in a DERSet only at encoding time, matching the SET that the sequence
        // constructor unwraps.
        v.add(new DERSet(attrValues));

        return new DERSequence(v);
    }
}
