/*
 * Declares PKCS #5 OIDs by appending one arc to the pkcs_5 base, so id_PBKDF2 resolves to
 * 1.2.840.113549.1.5.12 and id_PBES2 to the .13 arc.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined PKCS #5 object identifiers
 */
public interface PKCS5ObjectIdentifiers
{
	String pkcs_5							= "1.2.840.113549.1.5";

	DERObjectIdentifier pbeWithMD5AndDES_CBC	= new DERObjectIdentifier( pkcs_5+".3" );
	DERObjectIdentifier pbeWithSHA1AndDES_CBC	= new DERObjectIdentifier( pkcs_5+".10" );
	DERObjectIdentifier id_PBKDF2				= new DERObjectIdentifier( pkcs_5+".12" );
	DERObjectIdentifier id_PBES2				= new DERObjectIdentifier( pkcs_5+".13" );
}
