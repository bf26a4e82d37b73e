/*
 * Collects identifiers for certificate and CRL extensions, key purposes, name attributes, hold
 * instructions, OCSP and time-stamp content. Most are built from a few String arcs that are
 * compile-time constants. anyPolicy, anyExtendedKeyUsage and id_pkix_ocsp are instead derived from
 * a DERObjectIdentifier declared above them. Interface fields are initialized in declaration
 * order, so each of these must stay below the field it reads.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * ISO 9594-8 (X.509) defines authentication framework.<br>
 *
 *
 */
public interface X509ObjectIdentifiers
{
	// PKIX
	String id_pkix						= "1.3.6.1.5.5.7";
	/**
	 * Traced: id_pe is "1.3.6.1.5.5.7.1", id_qt ends in ".2", id_kp ends in ".3" and id_ad is
	 * "1.3.6.1.5.5.7.48".
	 */
	String id_pe						= id_pkix + ".1";
	String id_qt      					= id_pkix + ".2";
	String id_kp      					= id_pkix + ".3";
	String id_ad						= id_pkix + ".48";

	/**
	 * These two arcs are standalone literals not built from id_pkix; "2.5.4" roots the name
	 * attributes and "2.5.29" roots the extensions.
	 */
	String id_at  						= "2.5.4";
	String id_ce                        = "2.5.29";

	DERObjectIdentifier id_qt_cps    	= new DERObjectIdentifier( id_qt + ".1" ) ;
	DERObjectIdentifier id_qt_unotice   = new DERObjectIdentifier( id_qt + ".2" ) ;
	DERObjectIdentifier id_ad_ocsp		= new DERObjectIdentifier( id_ad + ".1" ) ;
	DERObjectIdentifier id_ad_caIssuers	= new DERObjectIdentifier( id_ad + ".2" ) ;
	DERObjectIdentifier id_ad_timeStamping= new DERObjectIdentifier( id_ad + ".3" ) ;
	DERObjectIdentifier id_ad_caRepository= new DERObjectIdentifier( id_ad + ".5" ) ;

	// rfc3280
	DERObjectIdentifier id_ce_authorityKeyIdentifier = new DERObjectIdentifier( id_ce + ".35" ) ;
	DERObjectIdentifier id_ce_subjectKeyIdentifier = new DERObjectIdentifier( id_ce + ".14" ) ;
	DERObjectIdentifier id_ce_keyUsage = new DERObjectIdentifier( id_ce + ".15" ) ;
	DERObjectIdentifier id_ce_privateKeyUsagePeriod = new DERObjectIdentifier( id_ce + ".16" ) ;
	DERObjectIdentifier id_ce_certificatePolicies = new DERObjectIdentifier( id_ce + ".32" ) ;
	/**
	 * Unlike its neighbours, this joins an object to a String, which calls its toString(), so the
	 * value depends on DERObjectIdentifier.toString; anyExtendedKeyUsage below is built the same
	 * way.
	 */
	DERObjectIdentifier anyPolicy       =   new DERObjectIdentifier( id_ce_certificatePolicies + ".0" ) ;
	DERObjectIdentifier id_ce_policyMappings = new DERObjectIdentifier( id_ce + ".33" ) ;
	DERObjectIdentifier id_ce_subjectAltName = new DERObjectIdentifier( id_ce + ".17" ) ;
	DERObjectIdentifier id_ce_issuerAltName = new DERObjectIdentifier( id_ce + ".18" ) ;
	DERObjectIdentifier id_ce_subjectDirectoryAttributes = new DERObjectIdentifier( id_ce + ".9" ) ;
	DERObjectIdentifier id_ce_basicConstraints = new DERObjectIdentifier( id_ce + ".19" ) ;
	DERObjectIdentifier id_ce_nameConstraints = new DERObjectIdentifier( id_ce + ".30" ) ;
	DERObjectIdentifier id_ce_policyConstraints = new DERObjectIdentifier( id_ce + ".36" ) ;
	DERObjectIdentifier id_ce_cRLDistributionPoints = new DERObjectIdentifier( id_ce + ".31" ) ;
	DERObjectIdentifier id_ce_extKeyUsage = new DERObjectIdentifier( id_ce + ".37" ) ;
	DERObjectIdentifier anyExtendedKeyUsage = new DERObjectIdentifier( id_ce_extKeyUsage + ".0" ) ;
	DERObjectIdentifier id_ce_inhibitAnyPolicy = new DERObjectIdentifier( id_ce + ".54" ) ;
	DERObjectIdentifier id_ce_freshestCRL = new DERObjectIdentifier( id_ce + ".46" ) ;
	
	DERObjectIdentifier id_ce_cRLNumber					 = new DERObjectIdentifier(id_ce+".20");
	DERObjectIdentifier id_ce_issuingDistributionPoint	 = new DERObjectIdentifier(id_ce+".28");
	DERObjectIdentifier id_ce_deltaCRLIndicator			 = new DERObjectIdentifier(id_ce+".27");
	DERObjectIdentifier id_ce_cRLReasons				 = new DERObjectIdentifier(id_ce+".21");
	DERObjectIdentifier id_ce_certificateIssuer			 = new DERObjectIdentifier(id_ce+".29");
	DERObjectIdentifier id_ce_holdInstructionCode		 = new DERObjectIdentifier(id_ce+".23");
	DERObjectIdentifier id_ce_invalidityDate			 = new DERObjectIdentifier(id_ce+".24");
	/**
	 * Traced: id_pe_authorityInfoAccess is "1.3.6.1.5.5.7.1.1" and id_pe_subjectInfoAccess ends in
	 * ".11".
	 */
	DERObjectIdentifier id_pe_authorityInfoAccess		 = new DERObjectIdentifier(id_pe+".1");
	DERObjectIdentifier id_pe_subjectInfoAccess			 = new DERObjectIdentifier(id_pe+".11");

	/**
	 * This literal equals VIDObjectIdentifiers.id_attribute + ".2", so it sits beside
	 * id_kisa_identifyData but is written out instead of derived.
	 */
	DERObjectIdentifier id_kisa_HSM						 = new DERObjectIdentifier("1.2.410.200004.10.1.2");
	
	/**
	 * This arc begins with 2.2, unlike the 1.2.840.10040.4 x9cm arc in AlgorithmObjectIdentifiers.
	 */
	String holdInstruction								 = "2.2.840.10040.2";
	/**
	 * Traced: id_holdinstruction_none is "2.2.840.10040.2.1", and callissuer and reject end in
	 * ".2" and ".3".
	 */
	DERObjectIdentifier id_holdinstruction_none			 = new DERObjectIdentifier(holdInstruction+".1");
	DERObjectIdentifier id_holdinstruction_callissuer	 = new DERObjectIdentifier(holdInstruction+".2");
	DERObjectIdentifier id_holdinstruction_reject		 = new DERObjectIdentifier(holdInstruction+".3");
	
	/**
	 * Traced: id_kp_serverAuth is "1.3.6.1.5.5.7.3.1"; the suffixes skip from ".4" to ".8".
	 */
	DERObjectIdentifier id_kp_serverAuth		 = new DERObjectIdentifier(id_kp+".1");
	DERObjectIdentifier id_kp_clientAuth		 = new DERObjectIdentifier(id_kp+".2");
	DERObjectIdentifier id_kp_codeSigning		 = new DERObjectIdentifier(id_kp+".3");
	DERObjectIdentifier id_kp_emailProtection	 = new DERObjectIdentifier(id_kp+".4");
	DERObjectIdentifier id_kp_timeStamping		 = new DERObjectIdentifier(id_kp+".8");
	DERObjectIdentifier id_kp_OCSPSigning		 = new DERObjectIdentifier(id_kp+".9");

	DERObjectIdentifier commonName			= new DERObjectIdentifier( id_at + ".3" ) ;
	DERObjectIdentifier surName				= new DERObjectIdentifier( id_at + ".4" ) ;
	DERObjectIdentifier serialNumber			= new DERObjectIdentifier( id_at + ".5" ) ;
	DERObjectIdentifier countryName			= new DERObjectIdentifier( id_at + ".6" ) ;
	DERObjectIdentifier localityName			= new DERObjectIdentifier( id_at + ".7" ) ;
	DERObjectIdentifier stateOrProvinceName	= new DERObjectIdentifier( id_at + ".8" ) ;
	DERObjectIdentifier streetAddress		= new DERObjectIdentifier( id_at + ".9" ) ;
	DERObjectIdentifier organizationName		= new DERObjectIdentifier( id_at + ".10" ) ;
	DERObjectIdentifier organizationlUnitName= new DERObjectIdentifier( id_at + ".11" ) ;
	DERObjectIdentifier title						= new DERObjectIdentifier( id_at + ".12" ) ;
	DERObjectIdentifier businessCategory			= new DERObjectIdentifier( id_at + ".15" ) ;
	DERObjectIdentifier givenName					= new DERObjectIdentifier( id_at + ".42" ) ;
	DERObjectIdentifier initials					= new DERObjectIdentifier( id_at + ".43" ) ;
	DERObjectIdentifier generationQualifier		= new DERObjectIdentifier( id_at + ".44" ) ;
	DERObjectIdentifier uniqueIdentifier			= new DERObjectIdentifier( id_at + ".45" ) ;
	DERObjectIdentifier dnQualifier				= new DERObjectIdentifier( id_at + ".46" ) ;
	DERObjectIdentifier pseudonym					= new DERObjectIdentifier( id_at + ".65" ) ;

	// PKCS #9
	DERObjectIdentifier domainComponent		= new DERObjectIdentifier("0.9.2342.19200300.100.1.25");
	/**
	 * emailAddress is a full literal equal to CMSObjectIdentifiers.id_pkcs9 + ".1", but it is a
	 * separate object from anything built in that interface.
	 */
	DERObjectIdentifier emailAddress		= new DERObjectIdentifier("1.2.840.113549.1.9.1");
	DERObjectIdentifier rfc822MailBox		= new DERObjectIdentifier("0.9.2342.19200300.100.1.3");

	// PKIX: OCSP
	/*
	////////////////////////////////////////////////////////////////////////////
	ad-ocsp ID-AD-OCSP ::= {id-ad ocsp }
	  PKIX defines one kind of OCSP protocol that is referred to in PKIX certificates
	  using the following object identifier:

	  id-pkix-ocsp-basic ID-PKIX-OCSP-BASIC ::= {id-ad-ocsp 1}
	////////////////////////////////////////////////////////////////////////////
	  */

	String id_pkix_ocsp							= id_ad_ocsp.getId();
	/**
	 * id_pkix_ocsp comes from a method call, so it is not a compile-time constant: it is computed
	 * when the interface is initialized, after id_ad_ocsp, and is not copied into other classes.
	 */
	DERObjectIdentifier id_pkix_ocsp_basic				= new DERObjectIdentifier( id_pkix_ocsp + ".1" ) ;
	DERObjectIdentifier id_pkix_ocsp_nonce				= new DERObjectIdentifier( id_pkix_ocsp + ".2" ) ;
	DERObjectIdentifier id_pkix_ocsp_crl				= new DERObjectIdentifier( id_pkix_ocsp + ".3" ) ;
	DERObjectIdentifier id_pkix_ocsp_response			= new DERObjectIdentifier( id_pkix_ocsp + ".4" ) ;
	
	/**
	 * These extensions continue the same arc, ending in ".5" through ".7", after the four values
	 * above.
	 */
	DERObjectIdentifier id_pkix_ocsp_nocheck			= new DERObjectIdentifier( id_pkix_ocsp + ".5" ) ;
	DERObjectIdentifier id_pkix_ocsp_archive_cutoff		= new DERObjectIdentifier( id_pkix_ocsp + ".6" ) ;
	DERObjectIdentifier id_pkix_ocsp_service_locator	= new DERObjectIdentifier( id_pkix_ocsp + ".7" ) ;
	
	/**
	 * id_ct_TSTInfo is a full literal under the "1.2.840.113549.1.9" arc and is not built from any
	 * constant in this interface.
	 */
	DERObjectIdentifier id_ct_TSTInfo					= new DERObjectIdentifier( "1.2.840.113549.1.9.16.1.4" ) ;
}
