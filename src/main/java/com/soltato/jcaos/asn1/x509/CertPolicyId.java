/*
 * Types a certificate policy identifier, built from its string form by the parent OID constructor.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * CertPolicyId ::= OBJECT IDENTIFIER
 */
public class CertPolicyId extends DERObjectIdentifier {

	public CertPolicyId(String id) {
		super(id);
	}
}
