/*
 * Defines content-type identifiers under the id_pkcs7 arc and signed-attribute identifiers under
 * the id_pkcs9 arc, each built by string concatenation when the interface is initialized.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * defined  oid of CMS
 * 
 */
public interface CMSObjectIdentifiers 
{
	/**
	 * rsadsi and id_pkcs repeat fields of AlgorithmObjectIdentifiers, so in a class that
	 * implements both interfaces the plain names are ambiguous and fail to compile unless
	 * qualified.
	 */
	String rsadsi				= "1.2.840.113549";
	String id_pkcs				= rsadsi + ".1";
	String id_pkcs7             = id_pkcs+".7";
	String id_pkcs9             = id_pkcs+".9";
	
	DERObjectIdentifier id_data                 	= new DERObjectIdentifier( id_pkcs7+".1" );
	DERObjectIdentifier id_signedData           	= new DERObjectIdentifier( id_pkcs7+".2" );
    DERObjectIdentifier id_envelopedData        	= new DERObjectIdentifier( id_pkcs7+".3" );
    DERObjectIdentifier id_signedAndEnvelopedData	= new DERObjectIdentifier( id_pkcs7+".4" );
    DERObjectIdentifier id_digestedData         	= new DERObjectIdentifier( id_pkcs7+".5" );
    DERObjectIdentifier id_encryptedData        	= new DERObjectIdentifier( id_pkcs7+".6" );
	
	/**
	 * id_pkcs9 is "1.2.840.113549.1.9", so id_contentType is "1.2.840.113549.1.9.3" and
	 * id_countersignature ends in ".6".
	 */
	DERObjectIdentifier id_contentType          = new DERObjectIdentifier( id_pkcs9+".3" );
    DERObjectIdentifier id_messageDigest        = new DERObjectIdentifier( id_pkcs9+".4" );
    DERObjectIdentifier id_signingTime        	= new DERObjectIdentifier( id_pkcs9+".5" );
    DERObjectIdentifier id_countersignature    	= new DERObjectIdentifier( id_pkcs9+".6" );
}
