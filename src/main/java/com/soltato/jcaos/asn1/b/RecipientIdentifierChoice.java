/*
 * Holds a recipient identifier, which is either an IssuerAndSerial or a key identifier kept as an
 * octet string, and converts it to and from ASN.1 objects. fromObject accepts five input forms: an
 * existing instance, an IssuerAndSerial, a sequence (parsed as IssuerAndSerial), a bare octet
 * string, or a tagged octet string. toASN1Object writes the IssuerAndSerial form untagged and the
 * key identifier under implicit tag 0.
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

public class RecipientIdentifierChoice extends ASN1Encodable implements ASN1Holder {
	
	/**
	 * Holds either an IssuerAndSerial or a DEROctetString, and toASN1Object branches on its
	 * runtime type.
	 */
	DEREncodable content;

	
	public RecipientIdentifierChoice(IssuerAndSerial content) {
		this.content = content;
	}

	public RecipientIdentifierChoice(byte[] subjectKeyIdentifier) {
		this.content = new DEROctetString(subjectKeyIdentifier);
	}

	
	public static RecipientIdentifierChoice fromObject(Object obj) {
		if(obj instanceof RecipientIdentifierChoice) {
			return (RecipientIdentifierChoice)obj;
		}
		if(obj instanceof IssuerAndSerial) {
			return new RecipientIdentifierChoice((IssuerAndSerial)obj);
		}
		if(obj instanceof ASN1Sequence) {
			IssuerAndSerial issuerAndSerial = IssuerAndSerial.fromObject(obj);
			return new RecipientIdentifierChoice(issuerAndSerial);
		}
		if(obj instanceof DEROctetString) {
			DEROctetString oct = (DEROctetString)obj;
			return new RecipientIdentifierChoice(oct.getOctets());
		}
		if(obj instanceof ASN1TaggedObject) {
			// The tag is read with explicit=false, so it replaces the OCTET STRING tag, which
			// matches the implicit [0] written by toASN1Object; the tag number itself is not
			// checked.
			ASN1OctetString o = ASN1OctetString.getInstance((ASN1TaggedObject)obj, false);
			return new RecipientIdentifierChoice(o.getOctets());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static RecipientIdentifierChoice fromTagged(
			ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag is not consulted, and the inner object must be an ASN1Sequence or the
		// cast fails, so values read here always hold an IssuerAndSerial.
		return fromObject((ASN1Sequence)obj.getObject());
	}
	
	
	public DEREncodable getContent() {
		return content;
	}


	@Override
	public DERObject toASN1Object() {
		if(content instanceof IssuerAndSerial) {
			return ((IssuerAndSerial)content).toASN1Object();
		} else {
			// The implicit [0] tag lets a decoder tell the key identifier apart from the untagged
			// IssuerAndSerial sequence.
			return new DERTaggedObject(false, 0, content);
		}
	}
}
