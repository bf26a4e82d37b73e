/*
 * Wraps a parsed CMS signer-information structure (SignerInfo2) and turns its fields into plain
 * Java values: integers, dotted OID strings, byte arrays and dates. An instance is built either
 * from DER bytes, read with ASN1InputStream, or from a structure that is already parsed. Each
 * getter reads the wrapped object when it is called and caches nothing. Accessors for signed
 * attributes return null when the signed-attribute set is absent or the requested attribute is
 * missing, and they read only the first value of an attribute they find.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.UTCTime;
import com.soltato.jcaos.asn1.b.AttributeSet;
import com.soltato.jcaos.asn1.b.SignedAttributeSet;
import com.soltato.jcaos.asn1.b.SignerInfo2;
import com.soltato.jcaos.asn1.x509.Time;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class SignerInfo
{
	/**
	 * Parsed structure that every getter reads; only the constructor assigns it.
	 */
	SignerInfo2 contentInfo;
	
	SignerInfo(byte[] data) throws IOException
	{
		// Only the first ASN.1 object in data is read and converted; the conversion into
		// SignerInfo2 happens before the delegating constructor stores it.
		this(SignerInfo2.getInstance((new ASN1InputStream(data)).readObject()));
	}

	SignerInfo(SignerInfo2 contentInfo)
	{
		this.contentInfo = contentInfo;
	}

	public static SignerInfo getInstance(byte[] data) throws IOException
	{
		return new SignerInfo(data);
	}
	
	/**
	 * Checks the runtime type: a byte array is decoded, an existing SignerInfo is returned as it
	 * is, and a SignerInfo2 is wrapped. Null or any other type reaches the
	 * IllegalArgumentException, because instanceof is false for null.
	 */
	public static SignerInfo getInstance(Object obj) throws IOException
	{
		if (obj instanceof byte[])
		{
			return new SignerInfo((byte[])obj);
		}
		else if (obj instanceof SignerInfo)
		{
			return (SignerInfo)obj;
		}
		else if (obj instanceof SignerInfo2)
		{
			return new SignerInfo((SignerInfo2)obj);
		}

		throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() throws IOException
	{
		return contentInfo.getEncoded();
	}
	
	public int getVersion()
	{
		return contentInfo.getVersion().getValue().intValue();
	}

	public SignerIdentifier getSid() throws IOException
	{
		// The identifier is re-encoded to DER and handed to SignerIdentifier as bytes, which is
		// why this getter can throw IOException.
		return new SignerIdentifier(contentInfo.getSignerIdentifier().getDEREncoded());
	}

	public String getDigestAlgorithm()
	{
		return contentInfo.getDigestAlgorithm().getString();
	}

	/**
	 * Looks up the contentType signed attribute and returns the dotted OID string of its first
	 * value. Returns null both when no signed attributes exist and when this attribute is missing.
	 */
	public String getContentType()
	{
		if (contentInfo.getSignedAttributes() == null)
		{
			return null;
		}

		com.soltato.jcaos.asn1.b.Attribute attr = contentInfo.getSignedAttributes().findAttribute(SignedAttributeSet.contentType);

		if (attr == null)
		{
			return null;
		}

		return DERObjectIdentifier.getInstance(attr.getAttrValues().get(0)).getId();
	}

	public byte[] getMessageDigest()
	{
		if (contentInfo.getSignedAttributes() == null)
		{
			return null;
		}

		com.soltato.jcaos.asn1.b.Attribute attr = contentInfo.getSignedAttributes().findAttribute(SignedAttributeSet.messageDigest);

		if (attr == null)
		{
			return null;
		}

		return DEROctetString.getInstance(attr.getAttrValues().get(0)).getOctets();
	}

	/**
	 * The Time value is unwrapped to its inner choice, and any value that is not a UTCTime is
	 * decoded as GeneralizedTime. ParseException comes from turning the time text into a Date.
	 */
	public Date getSigningTime() throws ParseException
	{
		if (contentInfo.getSignedAttributes() == null)
		{
			return null;
		}

		com.soltato.jcaos.asn1.b.Attribute attr = contentInfo.getSignedAttributes().findAttribute(SignedAttributeSet.signingTime);

		if (attr == null)
		{
			return null;
		}

		DEREncodable time = Time.getInstance(attr.getAttrValues().get(0)).getTime();

		if (time instanceof UTCTime)
		{
			return UTCTime.getInstance(time).getDate();
		}
		
		return DERGeneralizedTime.getInstance(time).getDate();
	}

	public String getSignatureAlgorithm()
	{
		return contentInfo.getSignatureAlgorithm().getString();
	}

	public byte[] getSignature()
	{
		return contentInfo.getSignature().getOctets();
	}

	/**
	 * Returns the whole signed-attribute set as one DER byte array, or null when the set is
	 * absent.
	 */
	public byte[] getSignedAttributes()
	{
		if (contentInfo.getSignedAttributes() == null)
		{
			return null;
		}

		return contentInfo.getSignedAttributes().getDEREncoded();
	}

	/**
	 * The OID may be a DERObjectIdentifier or a dotted String; any other type fails at the String
	 * cast with ClassCastException. The attribute that findAttribute locates is returned wrapped
	 * as an Attribute, or null.
	 */
	public Attribute getSignedAttributes(Object oid) throws IOException
	{
		if (contentInfo.getSignedAttributes() == null)
		{
			return null;
		}
		
		DERObjectIdentifier oid2 = null;
		
		if (oid instanceof DERObjectIdentifier)
		{
			oid2 = (DERObjectIdentifier)oid;
		}
		else
		{
			oid2 = new DERObjectIdentifier((String)oid);
		}
		
		com.soltato.jcaos.asn1.b.Attribute attr = contentInfo.getSignedAttributes().findAttribute(oid2);
		
		if (attr == null)
		{
			return null;
		}
		
		return Attribute.getInstance(attr);
	}

	/**
	 * Scans the unsigned attributes in set order and wraps those whose type equals the given OID,
	 * so it can return more than one entry. The list is only created when the first match is
	 * added. Null is therefore returned both when the unsigned set is absent and when nothing
	 * matches, never an empty list.
	 */
	public ArrayList getUnsigendAttributes(Object oid) throws IOException
	{
		int flag = SignedData.flag;
		
		if (contentInfo.getUnsignedAttributes() == null)
		{
			return null;
		}
		
		DERObjectIdentifier oid2 = null;
		
		if (oid instanceof DERObjectIdentifier)
		{
			oid2 = (DERObjectIdentifier)oid;
		}
		else
		{
			oid2 = new DERObjectIdentifier((String)oid);
		}

		ArrayList attrs = null;
		AttributeSet attrSet = contentInfo.getUnsignedAttributes();

		for (int i = 0; i < attrSet.size(); i++)
		{
			com.soltato.jcaos.asn1.b.Attribute attr = attrSet.getAttribute(i);
			
			if (attr.getAttrType().equals(oid2))
			{
				if (attrs == null)
				{
					attrs = new ArrayList();
				}
				
				attrs.add(Attribute.getInstance(attr));
			}
			
			if (flag != 0)
			{
				break;
			}
		}
		
		return attrs;
	}
}
