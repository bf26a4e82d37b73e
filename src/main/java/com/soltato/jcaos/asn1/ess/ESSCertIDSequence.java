/*
 * Models one certificate identifier: a hash octet string plus an optional issuer and serial.
 * Parsing takes one or two elements, and encoding omits issuerSerial when it is null.
 */
package com.soltato.jcaos.asn1.ess;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/*
ESSCertID ::= SEQUENCE {
  certHash Hash,
  issuerSerial IssuerSerial OPTIONAL }
*/
public class ESSCertIDSequence extends ASN1Encodable {
	ASN1OctetString certHash;
	IssuerSerialSequence issuerSerial;

	/**
	 * @param issuerSerial may be null
	 */
	public ESSCertIDSequence(byte[] certHash, IssuerSerialSequence issuerSerial) {
		// The hash bytes are wrapped in a DEROctetString exactly as given.
		this.certHash = new DEROctetString(certHash);
		this.issuerSerial = issuerSerial;
	}

	public ESSCertIDSequence(ASN1Sequence seq) {
		if (seq.size() < 1 || seq.size() > 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("ESSCertID"));
		certHash = ASN1OctetString.getInstance(seq.getObjectAt(0));
		// A second element is always read as IssuerSerial. A value that is not a sequence there
		// raises IllegalArgumentException from IssuerSerialSequence.getInstance.
		if (seq.size() == 2)
			issuerSerial = IssuerSerialSequence.getInstance(seq.getObjectAt(1));
	}

	/**
	 * null matches neither check and raises IllegalArgumentException.
	 */
	public static ESSCertIDSequence getInstance(Object obj) {
		if (obj instanceof ESSCertIDSequence)
			return (ESSCertIDSequence) obj;
		if (obj instanceof ASN1Sequence)
			return new ESSCertIDSequence((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public ASN1OctetString getCertHash() {
		return certHash;
	}

	public IssuerSerialSequence getIssuerSerial() {
		return issuerSerial;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certHash);
		// Leaving out a null issuerSerial keeps the output at one element, which the parser
		// accepts as the short form.
		if (issuerSerial != null)
			v.add(issuerSerial);
		return new DERSequence(v);
	}
}
