/*
 * Reads a relative distinguished name by decoding each SET member into an AttributeTypeAndValue
 * and adding it through the inherited list. It encodes by copying the entries into a new DERSet.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.d.AttributeList;

/**
 * RDN
 * <pre>
 * RelativeDistinguishedName ::= SET SIZE (1..MAX) OF AttributeTypeAndValue
 * </pre>
 * AttributeList 와 같되 SET 으로 인코딩된다.
 */
public class NameRelativeToIssuer extends AttributeList {

	public static NameRelativeToIssuer getInstance(Object obj) {
		if (obj instanceof NameRelativeToIssuer) {
			return (NameRelativeToIssuer) obj;
		}
		// Conversion to a set comes first, so non-set input fails before any entries are added.
		ASN1Set set = ASN1Set.getInstance(obj);
		NameRelativeToIssuer rdn = new NameRelativeToIssuer();
		for (int i = 0; i < set.size(); i++) {
			rdn.add(AttributeTypeAndValue.getInstance(set.getObjectAt(i)));
		}
		return rdn;
	}

	/**
	 * Unwraps the tag with the given explicitness and then reuses the plain decoder.
	 */
	public static NameRelativeToIssuer getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Set.getInstance(obj, explicit));
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Entries are copied in list order, and the copy becomes the set content.
		for (int i = 0; i < size(); i++) {
			v.add(get(i));
		}
		return new DERSet(v);
	}
}
