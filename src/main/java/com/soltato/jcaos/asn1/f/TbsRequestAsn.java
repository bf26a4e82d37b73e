/*
 * Models the to-be-signed part of an OCSP request as fields for version, requestor name, request
 * list and extensions. Decoding walks the elements once, sorting them by whether they are tagged
 * and by tag number rather than by position. Encoding rebuilds the sequence in schema order with
 * only the fields that are set.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralName;

/**
 * <pre>
 * TBSRequest ::= SEQUENCE {
 *     version             [0] EXPLICIT Version DEFAULT v1,
 *     requestorName       [1] EXPLICIT GeneralName OPTIONAL,
 *     requestList             SEQUENCE OF Request,
 *     requestExtensions   [2] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class TbsRequestAsn extends ASN1Encodable {

	DERInteger version;
	GeneralName requestorName;
	ASN1EncodableVector requestList;
	Extensions extensions;

	public TbsRequestAsn(int version, GeneralName requestorName, ASN1EncodableVector requestList, Extensions extensions) {
		this.version = new DERInteger(version);
		this.requestorName = requestorName;
		this.requestList = requestList;
		this.extensions = extensions;
	}

	TbsRequestAsn(ASN1Sequence seq) {
		// Version starts at 0 (v1) because the [0] field is absent from a DER encoding of the
		// default.
		version = new DERInteger(0);
		for (int i = 0; i < seq.size(); i++) {
			// The only untagged element is the request list, whose members are copied into a
			// vector. For example, a sequence [ [1] name, SEQUENCE { r1, r2 } ] gives version 0,
			// the name, and a two-element list.
			if (!(seq.getObjectAt(i) instanceof ASN1TaggedObject)) {
				ASN1Sequence list = ASN1Sequence.getInstance(seq.getObjectAt(i));
				requestList = new ASN1EncodableVector();
				for (int j = 0; j < list.size(); j++) {
					requestList.add(list.getObjectAt(j));
				}
				continue;
			}
			ASN1TaggedObject t = (ASN1TaggedObject) seq.getObjectAt(i);
			if (t.getTagNo() == 0) {
				version = DERInteger.getInstance(t, true);
			} else if (t.getTagNo() == 1) {
				requestorName = GeneralName.getInstance(t, true);
			} else {
				extensions = Extensions.getInstance(t, true);
			}
		}
	}

	public static TbsRequestAsn getInstance(Object obj) {
		if (obj instanceof TbsRequestAsn) {
			return (TbsRequestAsn) obj;
		}
		return new TbsRequestAsn(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getVersion() {
		return version;
	}

	public GeneralName getRequestorName() {
		return requestorName;
	}

	public ASN1EncodableVector getRequestList() {
		return requestList;
	}

	public Extensions getExtensions() {
		return extensions;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// DER 에서 기본값 v1(0) 은 쓰지 않는다.
		if (version.getValue().intValue() != 0) {
			v.add(new DERTaggedObject(0, version));
		}
		if (requestorName != null) {
			v.add(new DERTaggedObject(1, requestorName));
		}
		v.add(new DERSequence(requestList));
		if (extensions != null) {
			v.add(new DERTaggedObject(2, extensions));
		}
		return new DERSequence(v);
	}
}
