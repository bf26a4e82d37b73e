package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined CTL object identifiers
 * 
 *
 *
 */
public interface CTLObjectIdentifiers{
	
	
	/**
	 * This String is not used by the identifiers below, which spell their arcs out in full.
	 */
	String kisa									= "1.2.410.200004" ;
	//korea electronic civil application 
	DERObjectIdentifier electronic_civil_application	= new DERObjectIdentifier("1.2.410.200004.8.1.1.1");
	//korea pki ctl extension data
	DERObjectIdentifier pkiCTL							= new DERObjectIdentifier("1.2.410.200004.8.1.2.1");
	// korea pki certificate trust list
	DERObjectIdentifier certificateTrustList			= new DERObjectIdentifier("1.2.410.200004.8.1.3.1");
	//microsoft ctl
	DERObjectIdentifier cTL								= new DERObjectIdentifier("1.3.6.1.4.1.311.10.1");
}
