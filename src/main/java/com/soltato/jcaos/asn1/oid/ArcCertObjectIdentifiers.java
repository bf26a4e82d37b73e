/*
 * Defines identifiers under the kiec arc for a certificate request and response and for the
 * attributes that go with them. Each one is built once, by appending a suffix to kiec, when the
 * interface is first initialized.
 */
package com.soltato.jcaos.asn1.oid;

import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * defined oid of ArcCert : <br>
 * arcCertRequest, arcCertResponse, &c
 * 
 *
 *
 */
public interface ArcCertObjectIdentifiers
{
	String kiec			= "1.2.410.200032";
	DERObjectIdentifier	id_kiec_arcCertRequest				= new DERObjectIdentifier(kiec+".2.1");
	DERObjectIdentifier	id_kiec_arcCertReseponse			= new DERObjectIdentifier(kiec+".2.2");
	/**
	 * The attribute identifiers sit one level deeper, under kiec + ".2.3"; for example
	 * id_kiec_qualifications is "1.2.410.200032.2.3.1", while id_kiec_HashedIDNInfo uses ".2.4".
	 */
	DERObjectIdentifier	id_kiec_qualifications				= new DERObjectIdentifier(kiec+".2.3.1");
	DERObjectIdentifier	id_kiec_usageType					= new DERObjectIdentifier(kiec+".2.3.2");
	DERObjectIdentifier	id_kiec_dateOfExpiration			= new DERObjectIdentifier(kiec+".2.3.3");
	DERObjectIdentifier	id_kiec_certifiedTime				= new DERObjectIdentifier(kiec+".2.3.4");
	DERObjectIdentifier	id_kiec_certUsage					= new DERObjectIdentifier(kiec+".2.3.5");
	DERObjectIdentifier	id_kiec_docContentInfoFlag			= new DERObjectIdentifier(kiec+".2.3.6");
	DERObjectIdentifier	id_kiec_HashedIDNInfo				= new DERObjectIdentifier(kiec+".2.4.1");
}
