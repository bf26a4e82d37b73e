/*
 * Parses and encodes a certificate bag: an identifier followed by a tagged octet string whose
 * bytes are themselves a DER-encoded certificate. Parsing unwraps the tag and the octet string,
 * then reads the bytes with ASN1InputStream to build a Certificate. Encoding reverses this by
 * wrapping certValue in a DEROctetString inside tag 0. Only the x509Certificate identifier leads
 * to a stored value when parsing.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.oid.PKCS12ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;

public class CertBag extends ASN1Encodable {
	DERObjectIdentifier certId;
	DEREncodable certValue;

	public CertBag(DERObjectIdentifier certId, DEREncodable certValue) {
		this.certId = certId;
		this.certValue = certValue;
	}

	/**
	 * Declared to throw IOException because readObject parses the embedded certificate bytes. Any
	 * identifier other than x509Certificate skips the decoding and falls through to the final
	 * throw.
	 */
	public CertBag(ASN1Sequence seq) throws IOException {
		boolean bool = SafeBag.toggle;
		if(seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("CertBag")); 
		}
		
		certId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if(certId.equals(PKCS12ObjectIdentifiers.x509Certificate)) {
			// The second element must be a tagged object whose content is an octet string. Its
			// octets are decoded as a complete ASN.1 object and passed to Certificate.getInstance.
			ASN1OctetString o = ASN1OctetString.getInstance(
					ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getObject());
			certValue = Certificate.getInstance(
					new ASN1InputStream(o.getOctets()).readObject());
			if (!bool) {
				return;
			}
			// with the toggle set, the counter is raised and the bag is rejected
			ASN1Encodable.counter++;
		}
		throw new IllegalArgumentException(
				Resource.getErrMsg_OnlySupported("x509Certificate"));
	}
	
	public static CertBag getInstance(Object obj) throws IOException {
		if(obj instanceof CertBag) {
			return (CertBag)obj;
		}
		
		if(obj instanceof ASN1Sequence) {
			return new CertBag((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static CertBag getInstance(
			ASN1TaggedObject obj, boolean explicit) throws IOException {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERObjectIdentifier getCertId() {
		return certId;
	}
	
	public DEREncodable getCertValue() {
		return certValue;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		vec.add(certId);
		
		// For any other identifier only certId is written, so the output is a one-element
		// sequence.
		if(certId.equals(PKCS12ObjectIdentifiers.x509Certificate)) {
			vec.add(new DERTaggedObject(0, 
					new DEROctetString(certValue)));
		}
		
		return new DERSequence(vec); 
	}
}
