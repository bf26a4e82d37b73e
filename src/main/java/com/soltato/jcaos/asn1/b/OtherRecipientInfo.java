package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;

/**
 * RecipientInfo [4]; its elements are kept as read, nothing here opens them.
 * <pre>
 * OtherRecipientInfo ::= SEQUENCE { oriType OBJECT IDENTIFIER, oriValue ANY DEFINED BY oriType }
 * </pre>
 */
public class OtherRecipientInfo extends AnySequence {

	/**
	 * Package-private; outside the package, instances come from fromTagged.
	 */
	OtherRecipientInfo(ASN1Sequence seq) {
		super(seq);
	}

	public static OtherRecipientInfo fromTagged(ASN1TaggedObject obj, boolean explicit) {
		// The explicit flag decides whether the sequence is inside the [4] tag or replaces it.
		return new OtherRecipientInfo(ASN1Sequence.getInstance(obj, explicit));
	}
}
