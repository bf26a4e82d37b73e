package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;

/**
 * RecipientInfo [3]; its elements are kept as read, nothing here opens them.
 * <pre>
 * PasswordRecipientInfo ::= SEQUENCE { version, keyDerivationAlgorithm [0] OPTIONAL, keyEncryptionAlgorithm, encryptedKey }
 * </pre>
 */
public class PasswordRecipientInfo extends AnySequence {

	/**
	 * Package-private; outside the package, instances come from fromTagged.
	 */
	PasswordRecipientInfo(ASN1Sequence seq) {
		super(seq);
	}

	public static PasswordRecipientInfo fromTagged(ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag decides whether the sequence is inside the [3] tag or replaces it. The
		// optional [0] stays unparsed.
		return new PasswordRecipientInfo(ASN1Sequence.getInstance(obj, explicit));
	}
}
