/*
 * Collects certificate choices into a SET, either from a decoded set or through addElement, and
 * encodes them as a DER set. getElement converts each stored element on read, so a raw certificate
 * sequence from decoding and an added CertificateChoice both come back as CertificateChoice.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.resources.Resource;

public class CertificateChoiceSet extends ASN1Encodable {

	ASN1EncodableVector elements = new ASN1EncodableVector();

	public CertificateChoiceSet() {
	}

	public CertificateChoiceSet(EncodableSet set) {
		for (int i = 0; i != set.size(); i++) {
			elements.add(set.getObjectAt(i));
		}
	}

	/**
	 * Null and any type other than this class or EncodableSet fall through to
	 * IllegalArgumentException.
	 */
	public static CertificateChoiceSet getInstance(Object obj) {
		if (obj instanceof CertificateChoiceSet) {
			return (CertificateChoiceSet) obj;
		} else if (obj instanceof EncodableSet) {
			return new CertificateChoiceSet((EncodableSet) obj);
		} else {
			throw new IllegalArgumentException(Resource
					.getErrMsg("err.unknown.object"));
		}
	}

	public static CertificateChoiceSet getInstance(ASN1TaggedObject obj,
			boolean isExplicit) {
		return getInstance(EncodableSet.getInstance(obj, isExplicit));
	}

	public DERObject toASN1Object() {
		return new DERSet(elements);
	}

	public void addElement(CertificateChoice cert) {
		elements.add(cert);
	}

	public int size() {
		return elements.size();
	}

	public CertificateChoice getElement(int index) {
		// A raw stored ASN1Sequence yields a new wrapper around a freshly parsed certificate on
		// every call.
		return CertificateChoice.getInstance(elements.get(index));
	}
}
