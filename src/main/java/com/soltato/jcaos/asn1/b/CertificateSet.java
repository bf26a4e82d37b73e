/*
 * Holds CertificateList entries as a SET, filled from a decoded set or by addElement, and encodes
 * them as a DER set. Each read passes the stored element through CertificateList.getInstance, so
 * decoded raw elements and added objects come back as the same type.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.asn1.x509.CertificateList;
import com.soltato.jcaos.resources.Resource;

public class CertificateSet extends ASN1Encodable {

	ASN1EncodableVector elements = new ASN1EncodableVector();

	public CertificateSet() {
	}

	public CertificateSet(EncodableSet set) {
		for (int i = 0; i != set.size(); i++) {
			elements.add(set.getObjectAt(i));
		}
	}

	/**
	 * Returns the same instance when given a CertificateSet and wraps an EncodableSet. Throws
	 * IllegalArgumentException for null or anything else.
	 */
	public static CertificateSet getInstance(Object obj) {
		if (obj instanceof CertificateSet) {
			return (CertificateSet) obj;
		} else if (obj instanceof EncodableSet) {
			return new CertificateSet((EncodableSet) obj);
		} else {
			throw new IllegalArgumentException(Resource
					.getErrMsg("err.unknown.object"));
		}
	}

	public static CertificateSet getInstance(ASN1TaggedObject obj,
			boolean isExplicit) {
		return getInstance(EncodableSet.getInstance(obj, isExplicit));
	}

	public DERObject toASN1Object() {
		return new DERSet(elements);
	}

	public void addElement(CertificateList cert) {
		elements.add(cert);
	}

	public int size() {
		return elements.size();
	}

	public CertificateList getElement(int index) {
		return CertificateList.getInstance(elements.get(index));
	}
}
