/*
 * Holds a CMS recipient identifier in one of two forms: a parsed choice, from DER bytes or the
 * ASN.1 object, or an issuer name and serial number given directly. Each constructor sets exactly
 * one form, and the getters read the choice when present, otherwise the pair.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.RecipientIdentifierChoice;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;

public class RecipientIdentifier{
	RecipientIdentifierChoice identifierChoice;
	X500Principal issuerName;
	java.math.BigInteger serialNumber;

	/**
	 * Only the first DER object in src is read.
	 */
	RecipientIdentifier(byte[] src) throws IOException{
		this( RecipientIdentifierChoice.fromObject( new ASN1InputStream(src).readObject() ));
	}

	RecipientIdentifier(RecipientIdentifierChoice src){
		this.identifierChoice = src;

		this.issuerName = null;
		this.serialNumber = null;
	}

	RecipientIdentifier(X500Principal issuerName, java.math.BigInteger serialNumber){
		this.issuerName = issuerName;
		this.serialNumber = serialNumber;

		this.identifierChoice = null;
	}

  public static RecipientIdentifier getInstance(byte[] src) throws IOException{
  	return new RecipientIdentifier(src);
  }

  /**
   * Builds the pair form, which has no DER encoding of its own.
   */
  public static RecipientIdentifier getInstance(X500Principal issuer, java.math.BigInteger serial){
  	return new RecipientIdentifier(issuer, serial);
  }

  public static RecipientIdentifier getInstance(Object src) throws IOException {
  	if( src instanceof byte[] ){
  		return new RecipientIdentifier((byte[])src);
  	}else if( src instanceof RecipientIdentifier ){
  		return (RecipientIdentifier)src;
  	}else if( src instanceof RecipientIdentifierChoice ){
  		return new RecipientIdentifier((RecipientIdentifierChoice)src);
  	}else{
  		// Any other type throws IllegalArgumentException.
  		throw new java.lang.IllegalArgumentException("unknown object.");
  	}
  }

	/**
	 * The pair form returns null, since only a choice can be encoded.
	 */
	public byte[] getEncoded(){
		if(identifierChoice != null){
			return identifierChoice.getDEREncoded();
		}else{
			return null;
		}
	}

	/**
	 * A choice holding a subject key identifier gives null, since it has no issuer.
	 */
	public X500Principal getIssuer() throws ParsingException, IOException{
		if(identifierChoice != null){
			if(identifierChoice.getContent() instanceof IssuerAndSerial){
				IssuerAndSerial issuer = (IssuerAndSerial)identifierChoice.getContent();
				return new X500Principal(issuer.getIssuer().getDEREncoded());
			}else{
				return null;
			}
		}else{
			return this.issuerName;
		}
	}

	public java.math.BigInteger getSerialNum(){
		if(identifierChoice != null){
			if(identifierChoice.getContent() instanceof IssuerAndSerial){
				IssuerAndSerial issuer = (IssuerAndSerial)identifierChoice.getContent();
				return issuer.getSerialNumber().getValue();
			}else{
				return null;
			}
		}else{
			return serialNumber;
		}
	}

	/**
	 * The pair form always gives null here.
	 */
	public byte[] getSubjectKeyIdentifier(){
		if((identifierChoice != null) && identifierChoice.getContent() instanceof DEROctetString){
			return((DEROctetString)identifierChoice.getContent()).getOctets();
		}else{
			return null;
		}
	}
}
