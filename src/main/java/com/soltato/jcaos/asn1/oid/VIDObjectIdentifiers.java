/*
 * Defines identifiers for identity-check data, nested under the id_attribute arc.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined VID data string
 * 
 * 
 *
 */

public interface VIDObjectIdentifiers {
	String id_KISA								= "1.2.410.200004";
	String id_npki								= id_KISA+".10";
	String id_attribute 						= id_npki+".1";

	DERObjectIdentifier id_kisa_identifyData	= new DERObjectIdentifier(id_attribute+".1");

	/**
	 * Adding an object to a String calls its toString(), so these three values depend on what
	 * DERObjectIdentifier.toString returns for id_kisa_identifyData.
	 */
	DERObjectIdentifier id_VID					= new DERObjectIdentifier( id_kisa_identifyData+".1" );
	DERObjectIdentifier id_EncryptedVID			= new DERObjectIdentifier( id_kisa_identifyData+".2" );
	DERObjectIdentifier id_randomNum			= new DERObjectIdentifier( id_kisa_identifyData+".3" );	 
}
