/*
 * Wraps one entry of a certificate trust list, built either from DER bytes or from a TrustedEntry
 * that is already parsed. It exposes the entry's encoding and its subject identifier octets.
 */
package com.soltato.jcaos.ctl;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.d.TrustedEntry;

import java.io.IOException;

public class TrustedCertificate
{
	TrustedEntry certificate;
	
	public static boolean breakFlag = false;
	
	TrustedCertificate(byte[] data) throws IOException
	{
		this(TrustedEntry.getInstance((new ASN1InputStream(data)).readObject()));
	}

	TrustedCertificate(TrustedEntry certificate)
	{
		this.certificate = certificate;
	}

	public static TrustedCertificate getInstance(byte[] data) throws IOException
	{
		return new TrustedCertificate(data);
	}
	
	/**
	 * An existing instance is returned unchanged, bytes are decoded and a TrustedEntry is wrapped.
	 * Null or any other type throws IllegalArgumentException.
	 */
	public static TrustedCertificate getInstance(Object obj) throws IOException
	{
		if (obj instanceof TrustedCertificate)
		{
			return (TrustedCertificate)obj;
		}
		else if (obj instanceof byte[])
		{
			return new TrustedCertificate((byte[])obj);
		}
		else if (obj instanceof TrustedEntry)
		{
			return new TrustedCertificate((TrustedEntry)obj);
		}

		throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded()
	{
		return certificate.getDEREncoded();
	}
	
	/**
	 * These octets are the value that CertificateTrustList.isTrust compares with the digest of a
	 * candidate certificate.
	 */
	public byte[] getHashValue()
	{
		return certificate.getSubjectIdentifier().getOctets();
	}
}
