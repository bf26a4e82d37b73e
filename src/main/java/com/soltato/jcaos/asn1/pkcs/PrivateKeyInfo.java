/*
 * Models an unencrypted PKCS #8 key as an algorithm, key bytes and optional attributes. The
 * version is not stored, since decoding requires it to be 0 and encoding writes 0. The attribute
 * set travels under an implicit [0] tag: decoding reads it with explicit set to false and encoding
 * tags it in the same implicit form, so the two directions match.
 */
package com.soltato.jcaos.asn1.pkcs;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * PKCS #8 PrivateKeyInfo.
 * <pre>
 *    PrivateKeyInfo ::= SEQUENCE {
 *       version       Version/INTEGER,
 *       privateKeyAlgorithm AlgorithmIdentifier,
 *       privateKey	   OCTET STRING,
 *       attributes    [0] IMPLICIT Attributes OPTIONAL
 *    }
 * </pre>
 */
public class PrivateKeyInfo extends ASN1Encodable {
	AlgorithmIdentifier privateKeyAlgorithm;
	ASN1OctetString privateKey;
	Attributes attributes;

	/**
	 * @param attributes the attributes, or null
	 */
	public PrivateKeyInfo(AlgorithmIdentifier privateKeyAlgorithm, byte[] privateKey, Attributes attributes) {
		this.privateKeyAlgorithm = privateKeyAlgorithm;
		this.privateKey = new DEROctetString(privateKey);
		this.attributes = attributes;
	}

	PrivateKeyInfo(ASN1Sequence seq) {
		// Three elements mean no attributes and four mean attributes follow; any other size is
		// rejected.
		if (seq.size() < 3 || seq.size() > 4)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PrivateKeyInfo"));
		// A version other than 0 fails here, so a key whose version is 1 is refused even if the
		// rest is well formed.
		if (DERInteger.getInstance(seq.getObjectAt(0)).getValue().intValue() != 0)
			throw new IllegalArgumentException(Resource.getErrMsg("err.invalid.version"));
		privateKeyAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		privateKey = ASN1OctetString.getInstance(seq.getObjectAt(2));
		// The fourth element must be the [0] tagged set, whose contents become Attributes through
		// the EncodableSet constructor.
		if (seq.size() == 4)
			attributes = new Attributes(EncodableSet.getInstance((ASN1TaggedObject) seq.getObjectAt(3), false));
	}

	public static PrivateKeyInfo getInstance(Object obj) {
		if (obj instanceof PrivateKeyInfo)
			return (PrivateKeyInfo) obj;
		if (obj instanceof ASN1Sequence)
			return new PrivateKeyInfo((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public AlgorithmIdentifier getPrivateKeyAlgorithm() {
		return privateKeyAlgorithm;
	}

	public ASN1OctetString getPrivateKey() {
		return privateKey;
	}

	/**
	 * @return the attributes, or null when there are none
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(0));
		v.add(privateKeyAlgorithm);
		v.add(privateKey);
		// With no attributes the output has three elements, which the decoding constructor reads
		// back with attributes left null.
		if (attributes != null)
			v.add(new DERTaggedObject(false, 0, attributes));
		return new DERSequence(v);
	}
}
