/*
 * Declares PKCS #9 attribute OIDs under the pkcs_9 base, each constant appending a single arc;
 * pkcs_9_at_friendlyName, for example, is 1.2.840.113549.1.9.20.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined PKCS #9 attribute object identifiers
 */
public interface PKCS9ObjectIdentifiers
{
	String pkcs_9									= "1.2.840.113549.1.9";

	DERObjectIdentifier pkcs_9_at_challengePassword	= new DERObjectIdentifier( pkcs_9+".7" );
	DERObjectIdentifier pkcs_9_at_friendlyName		= new DERObjectIdentifier( pkcs_9+".20" );
	DERObjectIdentifier pkcs_9_at_localKeyId		= new DERObjectIdentifier( pkcs_9+".21" );
}
