/*
 * Models a key-transport recipient entry: version, recipient identifier, key encryption algorithm
 * and the encrypted key bytes. The build constructor wraps raw values, and the sequence
 * constructor reads exactly four elements in fixed order. toASN1Object emits the four elements in
 * that same order.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/*
KeyTransRecipientInfo ::= SEQUENCE {
  version CMSVersion,  -- always set to 0 or 2
  rid RecipientIdentifier,
  keyEncryptionAlgorithm KeyEncryptionAlgorithmIdentifier,
  encryptedKey EncryptedKey }
*/
public class KeyTransInfo extends ASN1Encodable {
	DERInteger version;
	RecipientIdentifierChoice rid;
	AlgorithmIdentifier keyEncryptionAlgorithm;
	ASN1OctetString encryptedKey;

	public KeyTransInfo(int version, RecipientIdentifierChoice rid, AlgorithmIdentifier keyEncryptionAlgorithm,
			byte[] encryptedKey) {
		// The int is stored as given in a DERInteger. This path does not compare it with the
		// values noted in the schema above.
		this.version = new DERInteger(version);
		this.rid = rid;
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
		this.encryptedKey = new DEROctetString(encryptedKey);
	}

	public KeyTransInfo(ASN1Sequence seq) {
		// No field is optional, so any count other than four is refused.
		if (seq.size() != 4)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("KeyTransRecipientInfo"));
		version = DERInteger.getInstance(seq.getObjectAt(0));
		// rid is read through RecipientIdentifierChoice.fromObject. toASN1Object writes that same
		// object back at position 1.
		rid = RecipientIdentifierChoice.fromObject(seq.getObjectAt(1));
		keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(2));
		// The key is read untagged from position 3 as a plain OCTET STRING.
		encryptedKey = ASN1OctetString.getInstance(seq.getObjectAt(3));
	}

	/**
	 * null matches neither check and raises IllegalArgumentException.
	 */
	public static KeyTransInfo getInstance(Object obj) {
		if (obj instanceof KeyTransInfo)
			return (KeyTransInfo) obj;
		if (obj instanceof ASN1Sequence)
			return new KeyTransInfo((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERInteger getVersion() {
		return version;
	}

	public RecipientIdentifierChoice getRid() {
		return rid;
	}

	public AlgorithmIdentifier getKeyEncryptionAlgorithm() {
		return keyEncryptionAlgorithm;
	}

	public ASN1OctetString getEncryptedKey() {
		return encryptedKey;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(rid);
		v.add(keyEncryptionAlgorithm);
		v.add(encryptedKey);
		return new DERSequence(v);
	}
}
