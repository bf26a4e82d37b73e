package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.DEREnumerated;

/**
 * CRLReason ::= ENUMERATED { unspecified (0), keyCompromise (1), cACompromise (2),
 * affiliationChanged (3), superseded (4), cessationOfOperation (5), certificateHold (6),
 * removeFromCRL (8), privilegeWithdrawn (9), aACompromise (10) }
 */
public class CrlReason extends DEREnumerated {

	/**
	 * The enumeration has no value 7. reason is passed through unchecked, so callers must pass a
	 * listed value.
	 */
	public CrlReason(int reason) {
		super(reason);
	}
}
