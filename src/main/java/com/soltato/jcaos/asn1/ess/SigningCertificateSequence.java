/*
 * Models the signing-certificate attribute: a list of ESSCertIDSequence values plus an optional
 * raw policies sequence. Parsing fills certs one element at a time from the first inner sequence.
 * Encoding wraps certs in a new SEQUENCE and then appends the policies.
 */
package com.soltato.jcaos.asn1.ess;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/*
SigningCertificate ::= SEQUENCE {
  certs SEQUENCE OF ESSCertID,
  policies SEQUENCE OF PolicyInformation OPTIONAL }
*/
public class SigningCertificateSequence extends ASN1Encodable {
	/** ESSCertIDSequence elements */
	ASN1EncodableVector certs = new ASN1EncodableVector();
	/**
	 * policies is kept as a raw sequence, and its elements are never parsed here.
	 */
	ASN1Sequence policies;

	/**
	 * @param certs    ESSCertIDSequence elements, null for none
	 * @param policies may be null
	 */
	public SigningCertificateSequence(ASN1EncodableVector certs, ASN1Sequence policies) {
		// A null argument keeps the empty vector from the field initializer, so encoding then
		// writes an empty certs SEQUENCE.
		if (certs != null)
			this.certs = certs;
		this.policies = policies;
	}

	public SigningCertificateSequence(ASN1Sequence seq) {
		if (seq.size() < 1 || seq.size() > 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("SigningCertificate"));
		// Elements are appended to the field-initialized vector. For example, an inner sequence of
		// three ids gives certs a size of 3.
		ASN1Sequence s = ASN1Sequence.getInstance(seq.getObjectAt(0));
		for (int i = 0; i < s.size(); i++)
			certs.add(ESSCertIDSequence.getInstance(s.getObjectAt(i)));
		if (seq.size() == 2)
			policies = ASN1Sequence.getInstance(seq.getObjectAt(1));
	}

	public static SigningCertificateSequence getInstance(Object obj) {
		if (obj instanceof SigningCertificateSequence)
			return (SigningCertificateSequence) obj;
		if (obj instanceof ASN1Sequence)
			return new SigningCertificateSequence((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/**
	 * Returns the live vector, so anything added to it changes the next encoding.
	 */
	public ASN1EncodableVector getCerts() {
		return certs;
	}

	public ASN1Sequence getPolicies() {
		return policies;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERSequence(certs));
		if (policies != null)
			v.add(policies);
		return new DERSequence(v);
	}
}
