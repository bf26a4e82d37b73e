/*
 * Keeps the elements of an ASN.1 SEQUENCE in a vector and writes them back as a DER sequence, with
 * no check on what each element is. Decoding adds each element of the source sequence in order,
 * and getElement returns the stored object untouched.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class AnySequence extends ASN1Encodable {
	ASN1EncodableVector elements = new ASN1EncodableVector();
	
	public AnySequence() {}
	
	public AnySequence(ASN1Sequence seq) {
		for (int i = 0; i < seq.size(); i++) {
			elements.add(seq.getObjectAt(i));
		}
	}
	
    public static AnySequence getInstance(
        ASN1TaggedObject obj,
        boolean          isExplicit)
    {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }
    
    public static AnySequence getInstance(Object obj) {
        if (obj instanceof AnySequence) {
            return (AnySequence)obj;
        }else if (obj instanceof ASN1Sequence) {
            return new AnySequence((ASN1Sequence)obj);
        }else {
        	throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
    }

	@Override
	public DERObject toASN1Object() {
		return new DERSequence(elements);
	}

	public int size() {
		return elements.size();
	}
	
	/**
	 * Returns the stored element without conversion, unlike the typed set classes, which run
	 * getInstance on each read; callers cast or parse it themselves.
	 */
	public Object getElement(int idx) {
		return elements.get(idx);
	}

	public void addElement(Attribute objs) {
		elements.add(objs);
	}
}
