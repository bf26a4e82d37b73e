package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;

/**
 * RecipientInfo [1]; its elements are kept as read, nothing here opens them.
 * <pre>
 * KeyAgreeRecipientInfo ::= SEQUENCE { version, originator [0] EXPLICIT, ukm [1] EXPLICIT OPTIONAL, keyEncryptionAlgorithm, recipientEncryptedKeys }
 * </pre>
 */
public class KeyAgreeRecipientInfo extends AnySequence {

	/**
	 * Package-private; outside the package, instances come from fromTagged.
	 */
	KeyAgreeRecipientInfo(ASN1Sequence seq) {
		super(seq);
	}

	public static KeyAgreeRecipientInfo fromTagged(ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag decides whether the sequence is inside the [1] tag or replaces it. The
		// inner elements stay unparsed.
		return new KeyAgreeRecipientInfo(ASN1Sequence.getInstance(obj, explicit));
	}
}
