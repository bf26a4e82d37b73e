/*
 * Holds a SET OF algorithm identifiers in a growable vector and encodes it back as a DER set. A
 * decoded set has its elements added one by one, and addAlgorithmIdentifier appends objects.
 * getAlgorithmIdentifier converts whatever form sits at an index through
 * AlgorithmIdentifier.getInstance.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

public class AlgorithmIdentifierSet extends ASN1Encodable {
	/**
	 * Can hold raw decoded elements and AlgorithmIdentifier objects side by side, which is why
	 * reads convert through getAlgorithmIdentifier.
	 */
	ASN1EncodableVector elements = new ASN1EncodableVector();

	public AlgorithmIdentifierSet() {
	}

	public AlgorithmIdentifierSet(EncodableSet set) {
		for (int i = 0; i != set.size(); i++) {
			elements.add(set.getObjectAt(i));
		}
	}

	public static AlgorithmIdentifierSet getInstance(ASN1TaggedObject obj,
			boolean isExplicit) {
		return getInstance(EncodableSet.getInstance(obj, isExplicit));
	}

	/**
	 * Returns an existing instance unchanged and wraps an EncodableSet. Anything else, null
	 * included, falls through to IllegalArgumentException.
	 */
	public static AlgorithmIdentifierSet getInstance(Object obj) {
		if (obj instanceof AlgorithmIdentifierSet) {
			return (AlgorithmIdentifierSet) obj;
		} else if (obj instanceof EncodableSet) {
			return new AlgorithmIdentifierSet((EncodableSet) obj);
		} else {
			throw new IllegalArgumentException(Resource
					.getErrMsg("err.unknown.object"));
		}
	}

	public DERObject toASN1Object() {
		return new DERSet(elements);
	}

	public int size() {
		return elements.size();
	}

	public AlgorithmIdentifier getAlgorithmIdentifier(int idx) {
		return AlgorithmIdentifier.getInstance(elements.get(idx));
	}

	public void addAlgorithmIdentifier(AlgorithmIdentifier algID) {
		elements.add(algID);
	}
}
