/*
 * Wraps a decoded OCSPResponse sequence and reads its parts on demand. getStatus takes element 0
 * as an ENUMERATED. getResponseBytes unwraps the explicit [0] tag at element 1 into a nested
 * ResponseBytes view over the OID and the OCTET STRING. No fields are copied out, so each getter
 * call re-parses from the held sequence, and toASN1Object returns that same sequence unchanged.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * <pre>
 * OCSPResponse ::= SEQUENCE {
 *     responseStatus         OCSPResponseStatus,
 *     responseBytes          [0] EXPLICIT ResponseBytes OPTIONAL }
 * OCSPResponseStatus ::= ENUMERATED
 * ResponseBytes ::= SEQUENCE {
 *     responseType   OBJECT IDENTIFIER,
 *     response       OCTET STRING }
 * </pre>
 */
public class OcspResponseAsn extends ASN1Encodable {

	ASN1Sequence seq;

	OcspResponseAsn(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static OcspResponseAsn getInstance(Object obj) {
		if (obj instanceof OcspResponseAsn) {
			return (OcspResponseAsn) obj;
		}
		return new OcspResponseAsn(ASN1Sequence.getInstance(obj));
	}

	public DEREnumerated getStatus() {
		return DEREnumerated.getInstance(seq.getObjectAt(0));
	}

	/**
	 * @return responseBytes, 없으면 null
	 */
	public ResponseBytes getResponseBytes() {
		// A sequence of size 1 holds the status alone, so the optional [0] field is absent and
		// null is returned instead of reading past the end.
		if (seq.size() < 2) {
			return null;
		}
		return new ResponseBytes(ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(1), true));
	}

	public DERObject toASN1Object() {
		return seq;
	}

	public static class ResponseBytes {

		ASN1Sequence seq;

		ResponseBytes(ASN1Sequence seq) {
			this.seq = seq;
		}

		public DERObjectIdentifier getResponseType() {
			return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		}

		public ASN1OctetString getResponse() {
			return ASN1OctetString.getInstance(seq.getObjectAt(1));
		}
	}
}
