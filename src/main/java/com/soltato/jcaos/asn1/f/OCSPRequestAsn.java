/*
 * Models an OCSP request: the to-be-signed part plus an optional signature under an explicit [0]
 * tag. getInstance parses a sequence, and toASN1Object writes the same layout back, leaving out
 * the tag when no signature is set.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * <pre>
 * OCSPRequest ::= SEQUENCE {
 *     tbsRequest                  TBSRequest,
 *     optionalSignature   [0]     EXPLICIT Signature OPTIONAL }
 * </pre>
 */
public class OCSPRequestAsn extends ASN1Encodable {

	TbsRequestAsn tbsRequest;
	SignatureAsn optionalSignature;

	public OCSPRequestAsn(TbsRequestAsn tbsRequest) {
		this.tbsRequest = tbsRequest;
	}

	public OCSPRequestAsn(TbsRequestAsn tbsRequest, SignatureAsn optionalSignature) {
		this.tbsRequest = tbsRequest;
		this.optionalSignature = optionalSignature;
	}

	public static OCSPRequestAsn getInstance(Object obj) {
		if (obj instanceof OCSPRequestAsn) {
			return (OCSPRequestAsn) obj;
		}
		ASN1Sequence seq = ASN1Sequence.getInstance(obj);
		OCSPRequestAsn req = new OCSPRequestAsn(TbsRequestAsn.getInstance(seq.getObjectAt(0)));
		// Any second element is taken as the signature without comparing its tag number. It must
		// be tagged, or the cast throws ClassCastException.
		if (seq.size() > 1) {
			// getObject unwraps the explicit tag to reach the signature sequence.
			req.optionalSignature = SignatureAsn.getInstance(((ASN1TaggedObject) seq.getObjectAt(1)).getObject());
		}
		return req;
	}

	public TbsRequestAsn getTbsRequest() {
		return tbsRequest;
	}

	/**
	 * @return 서명, 없으면 null
	 */
	public SignatureAsn getOptionalSignature() {
		return optionalSignature;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsRequest);
		if (optionalSignature != null) {
			// The two-argument DERTaggedObject constructor gives explicit tagging, which matches
			// the getObject call on the read side.
			v.add(new DERTaggedObject(0, optionalSignature));
		}
		return new DERSequence(v);
	}
}
