/*
 * Holds a signer identifier, either an IssuerAndSerial or a key identifier octet string, and
 * converts it to and from ASN.1. The issuer and serial form is written as an untagged sequence,
 * and every other content is written under implicit tag 0.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Holder;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class SignerIdentifier extends ASN1Encodable implements ASN1Holder {
	
	DEREncodable content;

	
	public SignerIdentifier(IssuerAndSerial content) {
		this.content = content;
	}

	public SignerIdentifier(byte[] subjectKeyIdentifier) {
		this.content = new DEROctetString(subjectKeyIdentifier);
	}
	
	/**
	 * Stores any encodable as given; toASN1Object puts every value other than an IssuerAndSerial
	 * under tag [0], including values passed to this constructor.
	 */
	public SignerIdentifier(DEREncodable value) {
		this.content = value;
	}

	public static SignerIdentifier fromObject(Object obj) {
		if(obj instanceof SignerIdentifier) {
			return (SignerIdentifier)obj;
		}
		if(obj instanceof IssuerAndSerial) {
			return new SignerIdentifier((IssuerAndSerial)obj);
		}
		// Every sequence is parsed as IssuerAndSerial, since it has no tag to select another form.
		if(obj instanceof ASN1Sequence) {
			IssuerAndSerial issuerAndSerial = IssuerAndSerial.fromObject(obj); 
			return new SignerIdentifier(issuerAndSerial);
		}
		if(obj instanceof DEROctetString) {
			DEROctetString oct = (DEROctetString)obj;
			return new SignerIdentifier(oct.getOctets());
		}
		if(obj instanceof ASN1TaggedObject) {
			// The tag is read with explicit=false, so it stands in for the OCTET STRING tag; the
			// tag number itself is not checked.
			ASN1OctetString tmp = 
					ASN1OctetString.getInstance((ASN1TaggedObject)obj, false);
			return new SignerIdentifier(tmp.getOctets());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DEREncodable getContent() {
		return content;
	}

	@Override
	public DERObject toASN1Object() {
		if(content instanceof IssuerAndSerial) {
			return ((IssuerAndSerial)content).toASN1Object();
		} else {
			// Matches the tagged branch of fromObject, which reads the tag back with
			// explicit=false.
			return new DERTaggedObject(false, 0, content);
		}
	}
}
