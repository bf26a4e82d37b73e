/*
 * Holds object identifiers for digest, MAC, cipher, signature, key-type and curve-basis
 * algorithms. Each String field is a dotted-decimal arc built by joining a parent arc and a
 * suffix, so it is a compile-time constant that compilers copy into every class that reads it;
 * changing one means recompiling those classes. The DERObjectIdentifier fields are built from
 * those strings once, in declaration order, when a class first reads one of them and the interface
 * is initialized.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * Defined algorithm object identifiers
 *
 *
 *
 */
public interface AlgorithmObjectIdentifiers
{
	String rsadsi 						= "1.2.840.113549";
	String x9cm							= "1.2.840.10040.4";
	String ansi_X9_62					= "1.2.840.10045";
	/**
	 * Every derived arc depends on its parent, so editing rsadsi also moves id_pkcs, id_pkcs1,
	 * digestAlgorithm, encryptionAlgorithm and every identifier built from them.
	 */
	String id_pkcs						= rsadsi + ".1";
	String id_fieldType					= ansi_X9_62 + ".1";
	String id_ecSigType					= ansi_X9_62 + ".4";
	String id_publicKeyType				= ansi_X9_62 + ".2";
	String prime_field					= id_fieldType + ".1";
	String characteristic_two_field		= id_fieldType + ".2";
	/**
	 * Traced: "1.2.840.10045" + ".1" + ".2" + ".1" gives "1.2.840.10045.1.2.1", and gnBasis,
	 * tpBasis and ppBasis below add ".1", ".2" and ".3" to it.
	 */
	String id_characteristic_two_basis	= characteristic_two_field + ".1";
	String digestAlgorithm				= rsadsi + ".2";
	String encryptionAlgorithm			= rsadsi + ".3";
	/**
	 * id_pkcs1 is "1.2.840.113549.1.1", so sha256WithRSAEncryption below becomes
	 * "1.2.840.113549.1.1.11".
	 */
	String id_pkcs1						= id_pkcs + ".1";
	String id_kisa_npki_alg				= "1.2.410.200004.1";
	
	//message digest algorithm	 
	DERObjectIdentifier md2         =   new DERObjectIdentifier( digestAlgorithm+ ".2" ) ;  
    DERObjectIdentifier md5         =   new DERObjectIdentifier( digestAlgorithm+ ".5" ) ;  
    DERObjectIdentifier id_HMAC_SHA1 =  new DERObjectIdentifier( "1.3.6.1.5.5.8.1.2" ) ;  
    DERObjectIdentifier id_desMAC   =   new DERObjectIdentifier( "1.3.14.3.2.10" ) ;

	/**
	 * id_hmacWithSHA1 ("1.2.840.113549.2.7") and id_HMAC_SHA1 above ("1.3.6.1.5.5.8.1.2") are
	 * different identifiers, so code that accepts either one has to compare against both fields.
	 */
	DERObjectIdentifier id_hmacWithSHA1		= new DERObjectIdentifier(digestAlgorithm+".7");
	DERObjectIdentifier id_hmacWithSHA256	= new DERObjectIdentifier(digestAlgorithm+".9");
	
	DERObjectIdentifier id_sha1		= new DERObjectIdentifier( "1.3.14.3.2.26" );
	DERObjectIdentifier id_sha256	= new DERObjectIdentifier( "2.16.840.1.101.3.4.2.1" );
	DERObjectIdentifier id_sha512	= new DERObjectIdentifier( "2.16.840.1.101.3.4.2.3" );
	/**
	 * id_has160 is "1.2.410.200004.1.2", a sibling of the id_kcdsa1 and seedCBC identifiers under
	 * the same arc.
	 */
	DERObjectIdentifier id_has160	= new DERObjectIdentifier(id_kisa_npki_alg + ".2");

	// data encryption algorithm
	DERObjectIdentifier desCBC			= new DERObjectIdentifier("1.3.14.3.2.7");
	DERObjectIdentifier rc2CBC			= new DERObjectIdentifier(encryptionAlgorithm+".2");
	DERObjectIdentifier des_EDE3_CBC	= new DERObjectIdentifier(encryptionAlgorithm+".7");	
	DERObjectIdentifier rc5_CBC_PAD		= new DERObjectIdentifier(encryptionAlgorithm+".9");

	DERObjectIdentifier id_ea_rsa		= new DERObjectIdentifier( "2.5.8.1.1" );
	
	// pkcs-1
	DERObjectIdentifier rsaEncryption   =   new DERObjectIdentifier(id_pkcs1+".1");       
    DERObjectIdentifier md2WithRSAEncryption = new DERObjectIdentifier( id_pkcs1+".2" ) ;  
    DERObjectIdentifier md5WithRSAEncryption = new DERObjectIdentifier( id_pkcs1+".4" ) ;  
    DERObjectIdentifier sha1WithRSAEncryption           = new DERObjectIdentifier( id_pkcs1+".5" ) ;
	DERObjectIdentifier sha256WithRSAEncryption         = new DERObjectIdentifier( id_pkcs1+".11" );
	DERObjectIdentifier sha384WithRSAEncryption         = new DERObjectIdentifier( id_pkcs1+".12" );
	DERObjectIdentifier sha512WithRSAEncryption         = new DERObjectIdentifier( id_pkcs1+".13" );
      
    DERObjectIdentifier id_RSAES_OAEP	= new DERObjectIdentifier( id_pkcs1+".7" );
    DERObjectIdentifier id_mgf			= new DERObjectIdentifier( id_pkcs1+".8" );
    DERObjectIdentifier id_pSpecified	= new DERObjectIdentifier( id_pkcs1+".9" );
    DERObjectIdentifier id_RSASSA_PSS	= new DERObjectIdentifier( id_pkcs1+".10" );
	
	DERObjectIdentifier id_kcdsa1			= new DERObjectIdentifier( id_kisa_npki_alg + ".21"  ) ;
	DERObjectIdentifier id_kcdsa1WithHAS160	= new DERObjectIdentifier( id_kisa_npki_alg + ".22"  ) ;
	DERObjectIdentifier id_kcdsa1WithSHA1	= new DERObjectIdentifier( id_kisa_npki_alg + ".23"  ) ;
	DERObjectIdentifier id_kcdsa1WithSHA256	= new DERObjectIdentifier( id_kisa_npki_alg + ".38"  ) ;
	/**
	 * The qualified name AlgorithmObjectIdentifiers.x9cm names the same constant as plain x9cm, so
	 * id_dsa is "1.2.840.10040.4.1".
	 */
	DERObjectIdentifier id_dsa				= new DERObjectIdentifier(AlgorithmObjectIdentifiers.x9cm+".1");
	DERObjectIdentifier id_dsa_with_sha1	= new DERObjectIdentifier(AlgorithmObjectIdentifiers.x9cm+".3");
	DERObjectIdentifier ecdsa_with_SHA1		= new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_ecSigType+".1");
	DERObjectIdentifier id_ecPublicKey		= new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_publicKeyType+".1");
	
	DERObjectIdentifier gnBasis = new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_characteristic_two_basis+".1");
	DERObjectIdentifier tpBasis = new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_characteristic_two_basis+".2");
	DERObjectIdentifier ppBasis = new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_characteristic_two_basis+".3");
      
	// CMS
    
	DERObjectIdentifier seedCBC								= new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_kisa_npki_alg + ".4");   // cbc algorithm oid
    /**
     * The prefix "1.2.410.100001.1" is written out here, in pbeWithSHA1AndNEAT_CBC and inside the
     * ARIA literals rather than held in a shared String, so changing it means editing each
     * literal; neatCBC is "1.2.410.100001.1.3".
     */
    DERObjectIdentifier neatCBC								= new DERObjectIdentifier( "1.2.410.100001.1" + ".3" );
	/**
	 * pbeWithseed_CBC, "1.2.410.200004.1.4.2", goes one component deeper than seedCBC's
	 * "1.2.410.200004.1.4", while seedCBCWithSHA1 (".15") sits beside seedCBC.
	 */
	DERObjectIdentifier pbeWithseed_CBC						= new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_kisa_npki_alg + ".4.2");
	DERObjectIdentifier seedCBCWithSHA1						= new DERObjectIdentifier(AlgorithmObjectIdentifiers.id_kisa_npki_alg + ".15"); 
	DERObjectIdentifier pbeWithSHA1AndNEAT_CBC				= new DERObjectIdentifier(  "1.2.410.100001.1" + ".7" );
	
	//ARIA algorithm oid
	DERObjectIdentifier ariaCBC								= new DERObjectIdentifier("1.2.410.100001.1.20");			   // cbc algorithm oid
	DERObjectIdentifier pbeWithSHA1AndARIA_CBC				= new DERObjectIdentifier("1.2.410.100001.1.24");

	//NSRI
	DERObjectIdentifier nsri_aria128_cbc					= new DERObjectIdentifier("1.2.410.200046.1.1.2" ) ;
	DERObjectIdentifier nsri_aria192_cbc					= new DERObjectIdentifier("1.2.410.200046.1.1.7" ) ;
	DERObjectIdentifier nsri_aria256_cbc	 				= new DERObjectIdentifier("1.2.410.200046.1.1.12") ;
	
	//dream
	DERObjectIdentifier dream_aria128_cbc					= new DERObjectIdentifier("1.2.410.200004.5.100.2.1" ) ;
	DERObjectIdentifier dream_pbeWithSHA1AndARIA_CBC		= new DERObjectIdentifier("1.2.410.200004.5.100.2.2" ) ;
	
	//AES
	String aes="2.16.840.1.101.3.4.1";
	/**
	 * Traced: aes128_CBC is "2.16.840.1.101.3.4.1.2", aes192_CBC ends in ".22" and aes256_CBC ends
	 * in ".42"; the suffixes are not consecutive.
	 */
	DERObjectIdentifier aes128_CBC							= new DERObjectIdentifier(aes+".2");
	DERObjectIdentifier aes192_CBC							= new DERObjectIdentifier(aes+".22");
	DERObjectIdentifier aes256_CBC							= new DERObjectIdentifier(aes+".42");
	
	/**
	 * This full literal shares no arc with the String constants above, so edits to them never move
	 * it.
	 */
	DERObjectIdentifier id_PasswordBasedMac					= new DERObjectIdentifier("1.2.840.113533.7.66.13");
	
}
