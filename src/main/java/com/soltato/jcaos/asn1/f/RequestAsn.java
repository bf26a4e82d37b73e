/*
 * Holds one OCSP Request as its sequence: the public constructor builds a one-element sequence
 * from a CertID with no extensions, and the package constructor wraps a decoded one; getCertId
 * re-reads element 0 and toASN1Object hands back the held sequence.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * <pre>
 * Request ::= SEQUENCE {
 *     reqCert                  CertID,
 *     singleRequestExtensions  [0] EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class RequestAsn extends ASN1Encodable {

	ASN1Sequence seq;

	public RequestAsn(CertIdStructure certId) {
		seq = new DERSequence(certId);
	}

	RequestAsn(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static RequestAsn getInstance(Object obj) {
		if (obj instanceof RequestAsn) {
			return (RequestAsn) obj;
		}
		return new RequestAsn(ASN1Sequence.getInstance(obj));
	}

	public CertIdStructure getCertId() {
		return CertIdStructure.getInstance(seq.getObjectAt(0));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
