/*
 * Wraps an ASN.1 SEQUENCE of ContentInfo2 entries as an ordered list that can be read from a
 * parsed sequence or built up by appending. Elements are kept in the form they arrived in and are
 * converted to ContentInfo2 only when getContentInfo is called. toASN1Object re-encodes the list
 * in its current order as a DER sequence.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.resources.Resource;

public class AuthenticatedSafe extends ASN1Encodable {
	ASN1EncodableVector elements = new ASN1EncodableVector();

	public AuthenticatedSafe(ASN1Sequence seq) {
		for (int i = 0; i < seq.size(); i++) {
			elements.add(seq.getObjectAt(i));
		}
	}

	public AuthenticatedSafe() {
	}

	public static AuthenticatedSafe getInstance(ASN1TaggedObject obj,
			boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public static AuthenticatedSafe getInstance(Object obj) {
		if (obj instanceof AuthenticatedSafe) {
			return (AuthenticatedSafe) obj;
		} else if (obj instanceof ASN1Sequence) {
		  return new AuthenticatedSafe((ASN1Sequence) obj);
		} else {
			throw new IllegalArgumentException(
					Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	public DERObject toASN1Object() {
		return new DERSequence(elements);
	}

	public int size() {
		return elements.size();
	}

	/**
	 * n counts from zero in the order entries were parsed or added.
	 */
	public ContentInfo2 getContentInfo(int n) {
		return ContentInfo2.getInstance(elements.get(n));
	}

	public void addContentInfo(ContentInfo2 contentInfo) {
		elements.add(contentInfo);
	}
}
