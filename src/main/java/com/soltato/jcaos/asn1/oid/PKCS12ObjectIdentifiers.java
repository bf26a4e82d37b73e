/*
 * Declares PKCS #12 OIDs as constants, each built by appending one arc to a base string; for
 * example pbeWithSHAAnd128BitRC4 is pkcs_12PbeIds plus ".1", giving 1.2.840.113549.1.12.1.1.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined PKCS #12 object identifiers
 */
public interface PKCS12ObjectIdentifiers
{
	String pkcs_12PbeIds	= "1.2.840.113549.1.12.1";
	String bagtypes			= "1.2.840.113549.1.12.10.1";

	DERObjectIdentifier pbeWithSHAAnd128BitRC4				= new DERObjectIdentifier( pkcs_12PbeIds+".1" );
	DERObjectIdentifier pbeWithSHAAnd40BitRC4				= new DERObjectIdentifier( pkcs_12PbeIds+".2" );
	DERObjectIdentifier pbeWithSHAAnd3_KeyTripleDES_CBC	= new DERObjectIdentifier( pkcs_12PbeIds+".3" );
	DERObjectIdentifier pbeWithSHAAnd128BitRC2_CBC			= new DERObjectIdentifier( pkcs_12PbeIds+".5" );
	DERObjectIdentifier pbeWithSHAAnd40BitRC2_CBC			= new DERObjectIdentifier( pkcs_12PbeIds+".6" );

	/**
	 * Bag type OIDs sit under bagtypes, so keyBag, PKCS8ShroudedKeyBag and certBag end in .1, .2
	 * and .3 of that arc.
	 */
	DERObjectIdentifier keyBag				= new DERObjectIdentifier( bagtypes+".1" );
	DERObjectIdentifier PKCS8ShroudedKeyBag	= new DERObjectIdentifier( bagtypes+".2" );
	DERObjectIdentifier certBag				= new DERObjectIdentifier( bagtypes+".3" );

	/**
	 * certTypes under PKCS #9: "1.2.840.113549.1.9.22.1"
	 */
	DERObjectIdentifier x509Certificate		= new DERObjectIdentifier( "1.2.840.113549.1.9.22.1" );
}
