/*
 * Pairs a secret type identifier with a secret value, read from or written as a two-element
 * SEQUENCE in which the value is wrapped in context tag 0. The type identifier is never inspected,
 * so any kind of secret value is accepted. The value is kept as the inner object returned by
 * getObject and written back under a new DERTaggedObject(0, ...).
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class SecretBag extends ASN1Encodable {
	DERObjectIdentifier secretTypeId;
	DEREncodable secretValue;
	
	public SecretBag(DERObjectIdentifier secretTypeId, DEREncodable secretValue) {
		this.secretTypeId = secretTypeId;
		this.secretValue = secretValue;
	}
	
	public SecretBag(ASN1Sequence seq) {
		// Any size other than two, including an empty sequence, is rejected before any field is
		// set.
		if(seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("SecretBag")); 
		}
		
		secretTypeId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		// Only the inner object is kept. The input's tag number is not checked, and the encoding
		// always uses tag 0.
		secretValue = ASN1TaggedObject.getInstance(seq.getObjectAt(1)).getObject();
	}
	
	public static SecretBag getInstance(Object obj) {
		if(obj instanceof SecretBag) {
			return (SecretBag)obj;
		}
		
		if(obj instanceof ASN1Sequence) {
			return new SecretBag((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static SecretBag getInstance(
			ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERObjectIdentifier getSecretTypeId() {
		return secretTypeId;
	}
	
	public DEREncodable getSecretValue() {
		return secretValue;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		vec.add(secretTypeId);
		vec.add(new DERTaggedObject(0, secretValue));
		
		return new DERSequence(vec); 
	}
}
