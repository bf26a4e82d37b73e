/*
 * Encrypts a content byte array with a symmetric CBC/PKCS5Padding cipher from the JCAOS provider
 * and wraps the result as CMS EncryptedData. Callers set the content first, and optionally a key
 * with its parameters, a content-type OID and an output option. generate() then fills in a key and
 * IV if none was set, encrypts, and builds EncryptedContentInfo inside EncryptedData version 0,
 * optionally inside a ContentInfo. The key and IV stay in fields, so getKey and getParameter
 * return what generate used.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.CMSVersion;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.EncryptedContentInfo;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedDataGenerator {
  /**
   * Values for addOption: whether generate wraps the EncryptedData in a ContentInfo tagged
   * id_encryptedData or returns it bare.
   */
  public static final int ENCRYPTED_WITH_CONTENTINFO = 0;
  public static final int ENCRYPTED_NO_CONTENTINFO = 1;

  String transformation;
  Key secretKey;
  AlgorithmParameterSpec parameterSpec;
  boolean initialized;
  byte[] content;
  DERObjectIdentifier contentType;
  int option=ENCRYPTED_WITH_CONTENTINFO;

	public EncryptedDataGenerator() {
    transformation = "SEED/CBC/PKCS5Padding";
		contentType = CMSObjectIdentifiers.id_data;
	}

	/**
	 * "3DES" maps to the DESede cipher name only when legacyMode is 0; otherwise the line after
	 * the if block builds the transformation from algoName as given.
	 */
	public EncryptedDataGenerator(String algoName) {
		if(algoName.equals("3DES")) {
			transformation = "DESede/CBC/PKCS5Padding";
			if(SignedData.legacyMode == 0) {
				contentType = CMSObjectIdentifiers.id_data;
				return;
			}
		}
    transformation = algoName + "/CBC/PKCS5Padding";
		contentType = CMSObjectIdentifiers.id_data;
	}

  /**
   * The key's own algorithm name replaces whatever transformation a constructor chose, so a SEED
   * key yields SEED/CBC/PKCS5Padding.
   */
  public void setSecretKey(Key skey, AlgorithmParameterSpec p) {
    transformation = skey.getAlgorithm() + "/CBC/PKCS5Padding";
    secretKey = skey;
    parameterSpec = p;
  }

  public void setContent(byte[] ctn, String oid) {
    contentType = new DERObjectIdentifier(oid);
    content = ctn;
  }

  public void setContent(byte[] ctn) {
    content = ctn;
  }

	public void addOption(int opt) {
		option = opt;
	}

  public EncryptedData generate() throws  IOException,
                                          UseOrderException,
                                          NoSuchAlgorithmException,
                                          NoSuchProviderException,
                                          NoSuchPaddingException,
                                          InvalidKeyException,
                                          InvalidAlgorithmParameterException,
                                          IllegalStateException,
                                          IllegalBlockSizeException,
                                          BadPaddingException,
                                          InvalidParameterSpecException {

		// setContent must come before generate; without it nothing is encrypted and
		// UseOrderException is thrown.
		if(content==null)
			throw new UseOrderException(Resource.getErrMsg("err.must.set.content"));

		int appMode = SignedData.legacyMode;

        int algoNameEndIndex = 0;
		// With legacyMode 0 the scan stops at the last '/', so for SEED/CBC/PKCS5Padding the index
		// is 8 and the identifier is built from SEED/CBC.
		for(int i=transformation.length()-1; i>=0; i--) {
			if(transformation.charAt(i)=='/') {
				algoNameEndIndex = i;
				if(appMode==0) break;
			}
			if(appMode!=0) break;
		}
		
		// This must run before the IV is read below, because it supplies the parameterSpec when no
		// key was set; a caller-supplied spec that is not an IvParameterSpec fails at the cast.
		generateKeyAndParameters();
		
		AlgorithmIdentifier algorithmIdentifier = AlgorithmIdentifier.getInstance(
        transformation.substring(0, algoNameEndIndex), new DEROctetString(((IvParameterSpec)parameterSpec).getIV()));

		Cipher cipher = null;
		// The JCAOS provider must be registered, or getInstance throws NoSuchProviderException.
		cipher = Cipher.getInstance(transformation, "JCAOS");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);

		byte[] f = cipher.doFinal(content);

		EncryptedContentInfo cInfo = new EncryptedContentInfo(contentType, algorithmIdentifier, f);
		com.soltato.jcaos.asn1.cms.EncryptedData encD = new com.soltato.jcaos.asn1.cms.EncryptedData(new CMSVersion(0), cInfo);
		EncryptedData encryptedData=null;
		if(option==ENCRYPTED_WITH_CONTENTINFO)
			encryptedData = EncryptedData.getInstance(new ContentInfo2(CMSObjectIdentifiers.id_encryptedData, encD));
		else
			encryptedData = EncryptedData.getInstance(encD);
		return encryptedData;
	}

  /**
   * Returns at once when a key is already set, keeping the caller's key and parameters. Otherwise
   * it generates both under the bare algorithm name.
   */
  private void generateKeyAndParameters()
      throws NoSuchProviderException, NoSuchAlgorithmException, InvalidParameterSpecException {

		int appMode = SignedData.legacyMode;

    if(secretKey!=null)
      return;

    int algoNameEndIndex = transformation.length()-1;
		// With legacyMode 0 this forward scan stops at the first '/', so SEED/CBC/PKCS5Padding
		// gives index 4 and algoName SEED.
		for(int i=0; i<transformation.length(); i++) {
			if(transformation.charAt(i)=='/') {
				algoNameEndIndex = i;
				if(appMode==0) break;
			}
			if(appMode!=0) break;
		}
    String algoName = transformation.substring(0, algoNameEndIndex);

    KeyGenerator keyGen = KeyGenerator.getInstance(algoName, "JCAOS");
    secretKey = keyGen.generateKey();
    AlgorithmParameterGenerator paramGenerator =
      AlgorithmParameterGenerator.getInstance(algoName, "JCAOS");
    AlgorithmParameters parameters = paramGenerator.generateParameters();
    // The generated parameters are converted to an IvParameterSpec, which generate later reads for
    // the IV.
    parameterSpec = (IvParameterSpec)parameters.getParameterSpec(
        ivParameterSpecClass==null?(ivParameterSpecClass=classForName("javax.crypto.spec.IvParameterSpec")):ivParameterSpecClass);
  }

	/**
	 * Loaded lazily on first use and then reused for every later key generation.
	 */
	static Class ivParameterSpecClass;

	static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e){
      // Turns the checked lookup failure into an Error, so callers need not declare it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * After generate these return the key and IV that were actually used, including generated ones,
   * which are needed to decrypt the output.
   */
  public Key getKey() {return secretKey;}
  public AlgorithmParameterSpec getParameter() {return parameterSpec;}

}
