package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;

/**
 * RecipientInfo [2]; its elements are kept as read, nothing here opens them.
 * <pre>
 * KEKRecipientInfo ::= SEQUENCE { version, kekid KEKIdentifier, keyEncryptionAlgorithm, encryptedKey }
 * </pre>
 */
public class KEKRecipientInfo extends AnySequence {

	/**
	 * Package-private; outside the package, instances come from fromTagged.
	 */
	KEKRecipientInfo(ASN1Sequence seq) {
		super(seq);
	}

	public static KEKRecipientInfo fromTagged(ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag decides whether the sequence is inside the [2] tag or replaces it.
		return new KEKRecipientInfo(ASN1Sequence.getInstance(obj, explicit));
	}
}
