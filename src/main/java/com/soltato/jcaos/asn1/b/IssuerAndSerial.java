/*
 * Represents a two-field ASN.1 sequence that pairs an issuer holder with an integer serial number,
 * and converts between it and its DER sequence form. Objects come from the field constructor, from
 * a parsed sequence, or through fromObject and fromTagged, which both end in the sequence
 * constructor. toASN1Object writes the fields back in the same order the parser reads them.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
 * 
 * IssuerAndSerialNumber ::= SEQUENCE {
 * 		issuer ObjectDigestInfoHolder,
 * 		serialNumber INTEGER }
 */
public class IssuerAndSerial extends ASN1Encodable {
	ObjectDigestInfoHolder issuer;
	DERInteger serialNumber;

	public IssuerAndSerial(
			ObjectDigestInfoHolder	issuer,
			BigInteger				serialNumber) {
		this.issuer = issuer;
		this.serialNumber = new DERInteger(serialNumber);
	}
	
	/**
	 * Exactly two elements are accepted, with the issuer at element 0 and the serial number at
	 * element 1, so a sequence with an extra or missing field fails before any decoding.
	 */
	public IssuerAndSerial(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("IssuerAndSerialNumber"));
		}
		
		issuer = ObjectDigestInfoHolder.getInstance(seq.getObjectAt(0));
		serialNumber = DERInteger.getInstance(seq.getObjectAt(1));
	}
	
	/**
	 * An already decoded instance is returned as is. Anything that is neither this type nor a
	 * sequence, null included, ends in the unknown-object error.
	 */
	public static IssuerAndSerial fromObject(Object obj) {
		if (obj instanceof IssuerAndSerial) {
			return (IssuerAndSerial)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new IssuerAndSerial((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException(
			Resource.getErrMsg("err.unknown.object"));
	}
	
	public static IssuerAndSerial fromTagged(
		ASN1TaggedObject obj,
		boolean explicit) {
		return new IssuerAndSerial(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		
		v.add(issuer);
		v.add(serialNumber);
		
		return new DERSequence(v);
	}

	public ObjectDigestInfoHolder getIssuer() {
		return issuer;
	}

	public DERInteger getSerialNumber() {
		return serialNumber;
	}
}
