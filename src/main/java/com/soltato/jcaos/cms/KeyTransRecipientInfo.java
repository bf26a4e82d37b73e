/*
 * Read-only view over a parsed KeyTransInfo, a CMS key-transport recipient entry. getInstance
 * accepts DER bytes, an existing instance (returned unchanged) or the ASN.1 structure, and the
 * getters unwrap its version, recipient identifier, key-encryption algorithm name and encrypted
 * key bytes.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.b.KeyTransInfo;

import java.io.IOException;

public class KeyTransRecipientInfo{
	KeyTransInfo recipientInfo;

	KeyTransRecipientInfo(byte[] src) throws IOException{
		// Only the first DER object in src is read.
		this( KeyTransInfo.getInstance( new ASN1InputStream(src).readObject() ) );
	}

	KeyTransRecipientInfo(KeyTransInfo src){
		this.recipientInfo = src;
	}

  public static KeyTransRecipientInfo getInstance(byte[] src) throws IOException{
  	return new KeyTransRecipientInfo(src);
  }

  /**
   * Any other type throws IllegalArgumentException.
   */
  public static KeyTransRecipientInfo getInstance(Object src) throws IOException{
  	if( src instanceof byte[] ){
  		return new KeyTransRecipientInfo((byte[])src);
  	}else if( src instanceof KeyTransRecipientInfo ){
  		return (KeyTransRecipientInfo)src;
  	}else if( src instanceof KeyTransInfo ){
  		return new KeyTransRecipientInfo((KeyTransInfo)src);
  	}else{
  		throw new java.lang.IllegalArgumentException("unknown object.");
  	}
  }

  public byte[] getEncoded() throws IOException{
  	return recipientInfo.getEncoded();
  }

  public int getVersion(){
  	return recipientInfo.getVersion().getValue().intValue();
  }

  public RecipientIdentifier getRid(){
  	return new RecipientIdentifier(recipientInfo.getRid());
  }

  public String getKeyEncryptionAlgorithm(){
  	return recipientInfo.getKeyEncryptionAlgorithm().getString();
  }

  public byte[] getEncryptedKey(){
  	return recipientInfo.getEncryptedKey().getOctets();
  }

}
