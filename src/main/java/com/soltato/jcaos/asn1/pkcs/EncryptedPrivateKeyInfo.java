/*
 * Pairs an encryption AlgorithmIdentifier with the encrypted key bytes. It is built from raw bytes
 * wrapped in a DEROctetString or decoded from a sequence. getInstance passes through an existing
 * instance, decodes an ASN1Sequence, and throws IllegalArgumentException for anything else.
 * toASN1Object writes a fresh two-element sequence in schema order.
 */
package com.soltato.jcaos.asn1.pkcs;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * PKCS #8 EncryptedPrivateKeyInfo.
 * <pre>
 *    EncryptedPrivateKeyInfo ::= SEQUENCE {
 *       encryptionAlgorithm  AlgorithmIdentifier,
 *       encryptedData        OCTET STRING
 *    }
 * </pre>
 */
public class EncryptedPrivateKeyInfo extends ASN1Encodable {
	AlgorithmIdentifier encryptionAlgorithm;
	ASN1OctetString encryptedData;

	public EncryptedPrivateKeyInfo(AlgorithmIdentifier encryptionAlgorithm, byte[] encryptedData) {
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.encryptedData = new DEROctetString(encryptedData);
	}

	EncryptedPrivateKeyInfo(ASN1Sequence seq) {
		// A sequence with other than exactly two elements is rejected before parsing, so a value
		// with extra trailing fields is never read partially.
		if (seq.size() != 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncryptedPrivateKeyInfo"));
		encryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
		encryptedData = ASN1OctetString.getInstance(seq.getObjectAt(1));
	}

	public static EncryptedPrivateKeyInfo getInstance(Object obj) {
		if (obj instanceof EncryptedPrivateKeyInfo)
			return (EncryptedPrivateKeyInfo) obj;
		if (obj instanceof ASN1Sequence)
			return new EncryptedPrivateKeyInfo((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public AlgorithmIdentifier getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public ASN1OctetString getEncryptedData() {
		return encryptedData;
	}

	public DERObject toASN1Object() {
		// The algorithm goes first and the data second, the same positions the decoding
		// constructor reads as elements 0 and 1.
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(encryptionAlgorithm);
		v.add(encryptedData);
		return new DERSequence(v);
	}
}
