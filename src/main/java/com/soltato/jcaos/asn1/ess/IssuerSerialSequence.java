/*
 * Pairs an issuer GeneralNames with a certificate serial number. It parses exactly two elements
 * and encodes them in the same order.
 */
package com.soltato.jcaos.asn1.ess;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/*
IssuerSerial ::= SEQUENCE {
  issuer GeneralNames,
  serialNumber CertificateSerialNumber }
*/
public class IssuerSerialSequence extends ASN1Encodable {
	GeneralNames issuer;
	DERInteger serial;

	public IssuerSerialSequence(GeneralNames issuer, BigInteger serial) {
		this.issuer = issuer;
		// The BigInteger is wrapped in a DERInteger, so getSerial returns the ASN.1 form rather
		// than the number.
		this.serial = new DERInteger(serial);
	}

	public IssuerSerialSequence(ASN1Sequence seq) {
		// Both fields are required, so any size other than two is refused.
		if (seq.size() != 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("IssuerSerial"));
		issuer = GeneralNames.getInstance(seq.getObjectAt(0));
		serial = DERInteger.getInstance(seq.getObjectAt(1));
	}

	/**
	 * null matches neither check and raises IllegalArgumentException.
	 */
	public static IssuerSerialSequence getInstance(Object obj) {
		if (obj instanceof IssuerSerialSequence)
			return (IssuerSerialSequence) obj;
		if (obj instanceof ASN1Sequence)
			return new IssuerSerialSequence((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public GeneralNames getIssuer() {
		return issuer;
	}

	public DERInteger getSerial() {
		return serial;
	}

	/**
	 * Writing issuer before serial matches positions 0 and 1 in the parser.
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(issuer);
		v.add(serial);
		return new DERSequence(v);
	}
}
