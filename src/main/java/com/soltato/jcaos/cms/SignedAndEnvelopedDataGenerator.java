package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.RecipientIdentifierChoice;
import com.soltato.jcaos.asn1.b.RecipientInfoWrapper;
import com.soltato.jcaos.asn1.b.RecipientInfoSet;
import com.soltato.jcaos.asn1.b.SignerIdentifier;
import com.soltato.jcaos.asn1.b.SignerInfo2;
import com.soltato.jcaos.asn1.b.SignerInfoSet;
import com.soltato.jcaos.asn1.b.CertificateChoiceSet;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.AlgorithmIdentifierSet;
import com.soltato.jcaos.asn1.b.EncryptedContentInfo;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.b.KeyTransInfo;
import com.soltato.jcaos.asn1.b.CertificateChoice;
import com.soltato.jcaos.asn1.c.RsaesOaepParams;
import com.soltato.jcaos.asn1.c.RsassaPssParameters;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * The Generator modules of SignedAndEnvelopedData that is structure of PKCS#7 and
 * CMS .
 * SignedAndEnvelopedData ::= [ SEQUENCE ]
 *    version: Version,
 *    recipient_info: [SET OF ] RecipientInfo,
 *    digest_algs: [SET OF ]DigestAlgorithmIdentifiers,
 *    content_info: EncryptedContentInfo,
 *    certificates: [IMPLICIT][Set OF]Certificate,
 *    crls: [IMPLICIT][SET OF]Certificate Revocation lists,
 *    signature_info: SET OF SignerInfo
 */
public class SignedAndEnvelopedDataGenerator
{
	/* 사용 알고리즘 */
	String transformation;
	int keySize;
	
	/* Contents and its secret key and iv */
	Key secretKey;
	AlgorithmParameterSpec ivSpec;
	
	DERObjectIdentifier contentType;
	byte[] content;
	
	com.soltato.jcaos.asn1.b.SignedAndEnvelopedData contentBody;
	  
	/* recipients */
	RecipientInfoSet recipients;

	/* 생성 옵션 */
	int options = SIGNANDENV_WITH_CONTENTINFO;
	String signatureOption = "";
	boolean debug = false;
	
	/**
	 * will generate SignedAndEnvelopedData structure wrapped in a ContentInfo.
	 */
	public static final int SIGNANDENV_WITH_CONTENTINFO	= 1;

	/**
	 * will generate pure SignedAndEnvelopedData structure, without ContentInfo
	 */
	public static final int SIGNANDENV_NO_CONTENTINFO	= 2;
	/**
	 * Constructor and set SignedAndEnvelopedDataGenerator will use symmetric
	 * algorithm SEED with default key size. In SignedAndEnvelopedDataGenerator, 
	 * the mode is always CBC and padding scheme is PKCS5Padding.
	 */
	public SignedAndEnvelopedDataGenerator()
	{
		this("SEED");
		options = SIGNANDENV_WITH_CONTENTINFO;
		this.debug = JcaosLogger.loadConfig();
	}
	
	/**
	 * Constructor and set SignedAndEnvelopedDataGenerator. This will select
	 * a symmetric algorithm and key size.
	 *
	 * @param symmetricAlg Symmetric algorithm for Encryption of Content.
	 */
	public SignedAndEnvelopedDataGenerator(String symmetricAlg) 
	{
		this(symmetricAlg, 0);
	}

	/**
	 * Constructor and set SignedAndEnvelopedDataGenerator. This will select
	 * a symmetric algorithm and key size.
	 *
	 * @param symmetricAlg Symmetric algorithm for Encryption of Content.
	 * @param keySize Key Size
	 */
	public SignedAndEnvelopedDataGenerator
		(String symmetricAlg, int keySize)
	{
		// "3DES" is mapped to the JCE name DESede. Every transformation uses CBC mode and
		// PKCS5Padding.
		if (symmetricAlg.equals("3DES") && SignedData.flowFlag == 0)
		{
			this.transformation = "DESede/CBC/PKCS5Padding";
		}
		else
			this.transformation = symmetricAlg + "/CBC/PKCS5Padding";
		
		this.keySize = keySize;
		this.contentType = CMSObjectIdentifiers.id_data;
		
		recipients = new RecipientInfoSet();
		options = SIGNANDENV_WITH_CONTENTINFO;
		this.debug = JcaosLogger.loadConfig();
	}
	
	/**
	 * Set Contnet for SignedAndEnvelopedData
	 *
	 * @param content the contents that will be encrypted .
	 */
	public void setContent(byte[] content)
	{
		this.content = content;
	}

	/**
	 * Set Contnet for SignedAndEnvelopedData
	 *
	 * @param is the stream of the contents that will be encrypted.
	 * @exception IOException If it can not read contents from stream.
	 */
	public void setContent(InputStream is) throws IOException
	{
		// Reads the stream until its end, so data delivered in parts is read whole.
		this.content = is.readAllBytes();
	}

	/**
	 * Set Contnet for SignedAndEnvelopedData
	 *
	 * @param content the contents that will be encrypted .
	 * @param oid Object identifier which is the type of contents.
	 */
	public void setContent(byte[] content, String oid)
	{
		this.contentType = new DERObjectIdentifier(oid);
		this.content = content;
	}

	/**
	 * Set Contnet for SignedAndEnvelopedData
	 *
	 * @param is the stream of the contents that will be encrypted.
	 * @param oid Object identifier which is the type of contents.
	 * @exception IOException If it can not read contents from stream.
	 */
	public void setContent(InputStream is, String oid) throws IOException
	{
		this.contentType = new DERObjectIdentifier(oid);

		// Same reading rule as setContent(InputStream): the stream is read until its end.
		this.content = is.readAllBytes();
	}
	
	/**
	 * SignedAndEnvelopedDataGenerator is able to generate SignedAndEnvelopedData that has
	 * different kind of structures. Default option is SIGNANDENV_WITH_CONTENTINFO
	 * so it will generate with contentInfo structure. 
	 *
	 * @param option Option to define what kind of structures that will be generated.
	 */
	public void addOption(int option)
	{
		this.options = option;
	}

	/**
	 * <p>
	 * If you use this method and no key has been set by setSecretKey, key and iv which
	 * are used for encrypting contents will be generated according to the algorithm and
	 * key size selected by a constructor.</p>
	 *
	 * <p>
	 * It will encrypt the key which is generated or input with the public key of the
	 * certificate, so if you want to know the key and iv that are used
	 * for encrypting, you should call getKey() and getParameter() method. The generated
	 * key can be used by other user if they use setSecretKey method and get the right key.</p>
	 *
	 * <p>
	 * It will encrypt the key with the RSA key of the certificate using PKCS#1 v1.5
	 * padding, so you cannot use this method for other algorithm such as ECDSA or others.
	 * If another padding scheme is necessary you should use 
	 * addRecipient(X509Certificate, String) instead.</p>
	 *
	 * <p>
	 * Design Note: Will use RSA key encryption algorithm.</p>
	 * 
	 * @param recipientCert Certificate of the recipient who can decrypt with his own 
	 * private key; the recipient is identified by IssuerAndSerialNumber.
	 * @exception InvalidKeyException If occurs invalid key.
	 * @exception NoSuchAlgorithmException If occurs unsupported algorithm for key
	 * encryption.
	 * @exception NoSuchPaddingException If occurs unrecognized padding scheme for
	 * key encryption.
	 * @exception BadPaddingException Internal Error
	 * @exception NoSuchProviderException There is no JCA provider to process the 
	 * user own selected algorithm.
	 * @exception IllegalBlockSizeException If the size of the contents are wrong in 
	 * the case of block cipher.
	 * @exception InvalidParameterSpecException If the iv parameter for the content
	 * encryption key cannot be generated.
	 * @exception IOException If an I/O error occurs
	 */
	public void addRecipient(X509Certificate recipientCert)
		throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
		BadPaddingException, InvalidKeySpecException, NoSuchProviderException, 
		IllegalBlockSizeException, InvalidParameterSpecException, IOException,
		NoSuchModeException
	{
		addRecipient(recipientCert, "PKCSV1_5Padding");
	}

	/**
	 * <p>
	 * If you use this method and no key has been set by setSecretKey, key and iv which
	 * are used for encrypting contents will be generated according to the algorithm and
	 * key size selected by a constructor.</p>
	 *
	 * <p>
	 * It will encrypt the key which is generated or input with the RSA key of the
	 * certificate using RSA 1.5 or RSA-OAEP padding scheme as PKCS#1 v2.0, so you cannot
	 * use this method for other algorithm such as ECDSA or others. The used padding
	 * scheme from RSA algorithm is selected by padding parameter</p>
	 * 
	 * @param recipientCert Certificate of the recipient who can decrypt with his own 
	 * private key; the recipient is identified by IssuerAndSerialNumber.
	 * @param padding PKCSV1_5Padding or OAEPWithSHA1andMGF1Padding or other types.
	 * For OAEPPadding the hash is SHA256 if the signature algorithm of the certificate
	 * is SHA256 based, otherwise SHA1. Any padding not starting with OAEP is
	 * handled as PKCSV1_5Padding.
	 *
	 * @exception InvalidKeyException If occurs invalid key.
	 * @exception NoSuchAlgorithmException If occurs unsupported algorithm for key
	 * encryption.
	 * @exception NoSuchPaddingException If occurs unrecognized padding scheme for
	 * key encryption.
	 * @exception BadPaddingException Internal Error
	 * @exception NoSuchProviderException There is no JCA provider to process the 
	 * user own selected algorithm.
	 * @exception IllegalBlockSizeException If the size of the contents are wrong in 
	 * the case of block cipher.
	 * @exception InvalidParameterSpecException If the iv parameter for the content
	 * encryption key cannot be generated.
	 * @exception IOException If an I/O error occurs
	 */
	public void addRecipient(X509Certificate recipientCert, String padding)
		throws IOException, NoSuchAlgorithmException, NoSuchPaddingException,
		NoSuchModeException, BadPaddingException, InvalidKeyException, 
		InvalidKeySpecException, NoSuchProviderException, IllegalBlockSizeException,
		InvalidParameterSpecException
	{
		String mode;
		String myMethod = "addRecipient";
		
		if (this.debug == true)
		{
			JcaosLogger.formatSource(this.getClass(), myMethod);
			JcaosLogger.logBytes
				(JcaosLogger.INFO, this.getClass(), myMethod, //$NON-NLS-1$
					"(IN) RecipientCert", recipientCert.getEncoded()); //$NON-NLS-1$
			JcaosLogger.logMessage
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"(IN) Padding", padding); //$NON-NLS-1$
		}
		
		Certificate c = Certificate.getInstance(
			new ASN1InputStream(recipientCert.getEncoded()).readObject());

		int version = 0;
		RecipientIdentifierChoice rid = RecipientIdentifierChoice
			.fromObject(new IssuerAndSerial(c.getTbsCertificate().getIssuer(),
				c.getTbsCertificate().getSerialNumber().getValue()));

		AlgorithmIdentifier keyEncryptionAlgorithm =
			AlgorithmIdentifier.getInstance(
			c.getTbsCertificate().getSubjectPublicKeyInfo().getAlgorithmId());

		// Only RSA certificates are accepted. The key is encrypted with an RSA Cipher, and the
		// recipient is identified by issuer and serial number.
		if (!keyEncryptionAlgorithm.getString().equals("RSA"))
		{
			throw new NoSuchAlgorithmException
				("Only RSA algorithm supported for key encryption.");
		}

		String paddingTokeyCipher = ""; //$NON-NLS-1$
		String oaepHash = ""; //$NON-NLS-1$
		
		String upperPadding = padding.toUpperCase();
		// OAEP padding; everything else uses PKCS#1 v1.5 padding
		if (upperPadding.indexOf("OAEP") == 0) //$NON-NLS-1$
		{
			// Plain "OAEPPadding" has no hash in its name. When flowFlag is 0 the hash comes from
			// the certificate's signature algorithm: SHA256 if it starts with "SHA256", otherwise
			// SHA1.
			if (upperPadding.equals("OAEPPADDING")) //$NON-NLS-1$
			{
				if (recipientCert.getSigAlgName().startsWith("SHA256")
					&& SignedData.flowFlag == 0)
				{
					oaepHash = "SHA256"; //$NON-NLS-1$
				}
				else
				{
					if (SignedData.flowFlag != 0)
					{
						oaepHash = upperPadding.substring(
							upperPadding.indexOf("SHA"), upperPadding.indexOf("AND")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
						oaepHash = "SHA1";
				}
			}
			else
			{
				// Takes the text between "SHA" and "AND". For "OAEPWITHSHA256ANDMGF1PADDING" this
				// gives "SHA256". A name without both markers makes substring throw.
				oaepHash = upperPadding.substring(
					upperPadding.indexOf("SHA"), upperPadding.indexOf("AND")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			AlgorithmIdentifier hashAlg = null;
			AlgorithmIdentifier mgf1 = null;
			
			// For SHA1 the hash and MGF parameters are left null so that RsaesOaepParams uses its
			// defaults.
			if (oaepHash.equals("SHA1")) //$NON-NLS-1$
			{
				hashAlg = null;
				mgf1 = null;
			}
			else
			{
				hashAlg = AlgorithmIdentifier.getInstance(oaepHash);
				mgf1 = new AlgorithmIdentifier
					(AlgorithmObjectIdentifiers.id_mgf,
					AlgorithmIdentifier.getInstance
						(oaepHash).getDERObject());
			}
			
			RsaesOaepParams oaep = new RsaesOaepParams(
				hashAlg, mgf1, null);

			keyEncryptionAlgorithm = new AlgorithmIdentifier
				(AlgorithmObjectIdentifiers.id_RSAES_OAEP, oaep);

			// When flowFlag is non-zero the identifier still says RSAES-OAEP, but the key is
			// actually encrypted with PKCS#1 v1.5 padding.
			if (SignedData.flowFlag != 0)
			{
				mode = "ECB"; //$NON-NLS-1$
				padding = "PKCSV1_5Padding"; //$NON-NLS-1$
			}
			else
			{
				mode = "NONE"; //$NON-NLS-1$
				padding = "OAEPWith" + oaepHash + "andMGF1Padding"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			mode = "ECB"; //$NON-NLS-1$
			padding = "PKCSV1_5Padding"; //$NON-NLS-1$
		}
		
		// The content key is created only here, so addRecipient must run before generate.
		// Otherwise secretKey and ivSpec stay null when generate encrypts.
		this.generateSymmetricKey();

		if (this.debug == true)
		{
			JcaosLogger.logMessage
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"Symmetric algo", secretKey.getAlgorithm()); //$NON-NLS-1$
			JcaosLogger.logBytes
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"Symmetric iv", ((IvParameterSpec)this.ivSpec).getIV()); //$NON-NLS-1$
		}
		
		String cipherAlg;
		
		cipherAlg = new StringBuffer()
			.append("RSA/").append(mode) //$NON-NLS-1$
			.append("/").append(padding).toString(); //$NON-NLS-1$
		
		Cipher cipher = Cipher.getInstance
			(cipherAlg, Environment.getJCEProvider(cipherAlg));
		
		// The content key is encrypted once per recipient under that recipient's public key.
		cipher.init(Cipher.ENCRYPT_MODE, recipientCert.getPublicKey());
		byte[] encryptedKey = cipher.doFinal
			(this.secretKey.getEncoded());

		if (this.debug == true)
		{
			JcaosLogger.logMessage
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"CipherAlg", new StringBuffer().append("RSA/").append(mode) //$NON-NLS-1$ //$NON-NLS-2$
					.append("/").append(padding).toString()); //$NON-NLS-1$
		}
		
		/* Make KeyTrans */
		KeyTransInfo kti = new KeyTransInfo(version, rid, 
			keyEncryptionAlgorithm, encryptedKey);
		
		/* Encapsulate KeyTrans into recipient_info structure */
		RecipientInfoWrapper recipientInfo = new RecipientInfoWrapper(kti);
	
		this.recipients.add(recipientInfo);

		if (this.debug == true)
		{
			JcaosLogger.logFinish(this.getClass(), myMethod);
		}
	}
	
	/**
	 * This method generates SignedAndEnvelopedData object. Payload will be signed by
	 * the signer private key and encrypted by the content encryption key.
	 *
	 * @param signerCert If it uses RSA for Signing Algorithm, this certificate must 
	 * include RSA key or if it uses DSA for Signing, this certificate must include
	 * DSA key and its parameter in encoded form according to DSA parameter ASN.1
	 * structure after encapsulation the parameter into AlgorithmIdentifer.
	 * @param p8Key It must be corresponding to a public key in previous parameter.
	 * @param hashFunction Hash algorithm used for the signature, such as "SHA1" or
	 * "SHA256".
	 * @exception UseOrderException If it call not correctly
	 * @exception InvalidKeyException If occurs invalid key.
	 * @exception NoSuchAlgorithmException If occurs unsupported algorithm for key
	 * encryption.
	 * @exception NoSuchPaddingException If occurs unrecognized padding scheme for
	 * key encryption.
	 * @exception BadPaddingException Internal Error
	 * @exception NoSuchProviderException There is no JCA provider to process the 
	 * user own selected algorithm.
	 * @exception IllegalBlockSizeException If the size of the contents are wrong in 
	 * the case of block cipher.
	 * @exception InvalidAlgorithmParameterException If the parameters for content
	 * encryption algorithm are wrong.
	 * @exception IOException If an I/O error occurs
	 * @exception SignatureException If invalid signing data are given to Signature.sign()
	 */
	public SignedAndEnvelopedData generate(X509Certificate signerCert,
		PKCS8PrivateKeyInfo p8Key, String hashFunction)
		throws UseOrderException, NoSuchPaddingException, NoSuchAlgorithmException,
		NoSuchModeException, InvalidKeyException, BadPaddingException,
		NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
		SignatureException, ParsingException, IOException
	{
		return generate(signerCert, p8Key, hashFunction, "");
	}

	/**
	 * Same as generate(X509Certificate, PKCS8PrivateKeyInfo, String). If rsaSignScheme
	 * is not empty, it is appended to the signature algorithm name and the signature
	 * algorithm is written as RSASSA-PSS.
	 */
	public SignedAndEnvelopedData generate(X509Certificate signerCert,
		PKCS8PrivateKeyInfo p8Key, String hashFunction, String rsaSignScheme)
		throws UseOrderException, NoSuchPaddingException, NoSuchAlgorithmException,
		NoSuchModeException, InvalidKeyException, BadPaddingException,
		NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException,
		SignatureException, ParsingException, IOException
	{
		String myMethod = "generate";

		if (this.debug == true)
		{
			JcaosLogger.formatSource(this.getClass(), myMethod);
			
			JcaosLogger.logBytes
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"(IN) Signer Cert", signerCert.getEncoded()); //$NON-NLS-1$
			JcaosLogger.logMessage
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"(IN) Hash Alg", hashFunction); //$NON-NLS-1$
			JcaosLogger.logMessage
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"(IN) Rec count", Integer.toString(this.recipients.size())); //$NON-NLS-1$
			if (this.content instanceof byte[])
			{
				JcaosLogger.logBytes
					(JcaosLogger.INFO, this.getClass(), myMethod, 
					"(IN) Content", this.content); //$NON-NLS-1$
			}
		}

		Certificate c = Certificate.getInstance(
			new ASN1InputStream(signerCert.getEncoded()).readObject());
		
		int nVersion = 1;
	
		/********************* recipient_info *********************/
		if (this.recipients.size() == 0)
		{
			throw new UseOrderException
				("You must use addRecipient method before use this.");
		}
		
		/****************** digest_algorithms *********************/
		AlgorithmIdentifierSet digestAlgorithms =
			buildDigestAlgorithms(hashFunction);

		/****************** content *********************/
		if (this.content == null)
		{
			throw new UseOrderException
				("You must use setContent method before use this.");
		}

		// position of the last '/' in the transformation
		int start = 0;
		// Scans backwards for the last '/' so the substring before it names the algorithm and mode
		// without padding. For "SEED/CBC/PKCS5Padding" start is 8, giving "SEED/CBC". When
		// SignedData.flowFlag is non-zero the loop stops after the first character checked and
		// start stays 0.
		for (int i=this.transformation.length()-1; i>=0; i--)
		{
			if (this.transformation.charAt(i) == '/')
			{
				start = i;
				if (SignedData.flowFlag == 0)
				{
					break;
				}
			}

			if (SignedData.flowFlag != 0)
			{
				break;
			}
		}

		// content-encryption algorithm and parameter
		AlgorithmIdentifier contentEncryptionAlgorithm =
			AlgorithmIdentifier.getInstance
				(this.transformation.substring(0, start), this.keySize,
				new DEROctetString(((IvParameterSpec)this.ivSpec).getIV()));
		
		/* Encrypt content */
		Cipher cipher = Cipher.getInstance
			(this.transformation, Environment.getJCEProvider(this.transformation));

		// encrypting by contentEncryptionKey
		cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.ivSpec);
		byte[] encrypted = cipher.doFinal(this.content);
		
		/* Make contentInfo */
		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
			this.contentType, contentEncryptionAlgorithm, encrypted);
	
		/******************* certificates ********************/
		CertificateChoiceSet signedCertificates = buildCertificates(c);
		
		// Stored in a field because buildSignerInfo reads it both to build the Signature name and
		// to choose the RSASSA-PSS identifier.
		this.signatureOption = rsaSignScheme;
		SignerInfoSet infos = buildSignerInfos(c, p8Key.getPrivateKey(), hashFunction);

		com.soltato.jcaos.asn1.b.SignedAndEnvelopedData signedContent = new com.soltato.jcaos.asn1.b.SignedAndEnvelopedData(
			nVersion, this.recipients, digestAlgorithms, encryptedContentInfo,
			signedCertificates, infos);

		/* Signed and Enveloped Data */
		SignedAndEnvelopedData seData = null;

		ContentInfo2 contentInfo = null;
		
		/***************** contentInfo **********************/
		if ((this.options & SIGNANDENV_WITH_CONTENTINFO) != 0)
		{
			contentInfo = new ContentInfo2(
				CMSObjectIdentifiers.id_signedAndEnvelopedData,
				signedContent);
			seData = SignedAndEnvelopedData.getInstance(contentInfo);
		}
		else
		{
			seData = SignedAndEnvelopedData.getInstance(signedContent);
		}
		
		if (this.debug == true)
		{
			JcaosLogger.logBytes
				(JcaosLogger.INFO, this.getClass(), myMethod, 
				"(OUT) EnvelopedData", seData.getEncoded()); //$NON-NLS-1$
			JcaosLogger.logFinish(this.getClass(), myMethod);
		}
		
		return (seData);
	}
	
	/**
	 * If you don't want to set cryptographic key used for data encryption, this is not
	 * necessary but, if you want to select yourself, you should and must call this before
	 * data encryption is started.
	 *
	 * 여기서 주의 할점은 setKey 를 호출하면 transformation 값이 그에 따라서 변경 된다는 것이다.
	 * Set the symmetric key that will be used to encrypt data to secretKey parameter and 
	 * parameter to iv parameter. The key is added to the recipients' information encrypted
	 * by each recipient's RSA public key, so the result has meaning only if there are the
	 * same keys in both sides.
	 * 
	 * @param secretKey Symmetric key in the form of Key
	 * @param ivSpec Parameter to be used for encrypting data by symmetric key.
	 **/
	public void setSecretKey
		(Key secretKey, AlgorithmParameterSpec ivSpec)
	{
		// Replaces the transformation with the key's own algorithm name. This overrides the
		// algorithm chosen in the constructor, while keySize is still the constructor value.
		this.transformation = secretKey.getAlgorithm() + "/CBC/PKCS5Padding";
		this.secretKey = secretKey;
		this.ivSpec = ivSpec;
	}

	/**
	 * Return the symmetric key generated by SignedAndEnvelopedDataGenerator and used for
	 * data encryption. It may be NULL if addRecipient method has not been called.
	 *
	 * @return the symmetric key
	 */
	public Key getKey( )
	{
		return (this.secretKey);
	}
	
	/**
	 * Return the parameter generated by SignedAndEnvelopedDataGenerator and used for
	 * data encryption. Parameter is corresponding to key which is got by getKey() method. 
	 * It may be NULL if addRecipient method has not been called.
	 *
	 * @return AlgorithmParameterSpec 
	 */
	public AlgorithmParameterSpec getParameter( )
	{
		return (this.ivSpec);
	}
	
// ****** PRIVATE METHOD *******
	
	/* Generate secret key for symmetric encryption algorithm */
	private void generateSymmetricKey() throws NoSuchProviderException,
		NoSuchAlgorithmException, InvalidParameterSpecException
	{
		// A key given through setSecretKey, or one generated by an earlier addRecipient call, is
		// reused. Every recipient therefore gets the same content key, which generate later uses
		// for both the content and the signature.
		if (this.secretKey != null)
		{
			/* Key is already set and will use that key */
			return;
		}
		
		int maxLength = this.transformation.length()-1;
		int startIndex;

		// Scans forwards for the first '/' so the substring before it is the bare algorithm name
		// passed to KeyGenerator. For "SEED/CBC/PKCS5Padding" maxLength becomes 4, giving "SEED".
		// When SignedData.flowFlag is non-zero the loop stops after the first character checked.
		for (startIndex=0; startIndex<this.transformation.length(); startIndex++)
		{
			if (this.transformation.charAt(startIndex) == '/')
			{
				maxLength = startIndex;
				
				if (SignedData.flowFlag == 0)
				{
					break;
				}
			}

			if (SignedData.flowFlag != 0)
			{
				break;
			}
		}
		
		/* Key Generation */
		String symmAlgo = this.transformation.substring(0, maxLength);
		
		KeyGenerator keyGen = KeyGenerator.getInstance
			(symmAlgo, Environment.getJCEProvider(symmAlgo));

		if (this.keySize != 0)
		{
			keyGen.init(this.keySize);
		}
	
		/* Set the secret key and iv parameter */
		this.secretKey = keyGen.generateKey();

		AlgorithmParameterGenerator ivGen = AlgorithmParameterGenerator.
			getInstance(symmAlgo, Environment.getJCEProvider(symmAlgo));
		
		// The IV comes from the provider's parameter generator for the bare algorithm. The class
		// object is looked up once and cached in ivParameterSpecClass.
		this.ivSpec = (IvParameterSpec) ivGen.generateParameters().getParameterSpec
			((ivParameterSpecClass != null) ? ivParameterSpecClass : (ivParameterSpecClass = loadClass("javax.crypto.spec.IvParameterSpec")));
	}
	
	/* Make DigestAlgorithmIdentifiers */
	private AlgorithmIdentifierSet buildDigestAlgorithms(String hashAlg)
	{
		// The set starts empty, so the loop never runs and the hash identifier is always added
		// exactly once.
		boolean hasHashedOIDAlgorithmID = false;

		AlgorithmIdentifierSet digestAlgorithms = new AlgorithmIdentifierSet();

		for (int i=0; i<digestAlgorithms.size(); i++)
		{
			AlgorithmIdentifier abc = digestAlgorithms.getAlgorithmIdentifier(i);
			if (abc.getString().equals(hashAlg))
			{
				hasHashedOIDAlgorithmID = true;
				
				if (SignedData.flowFlag == 0)
				{
					break;
				}
			}

			if (SignedData.flowFlag != 0)
			{
				break;
			}
		}

		if (hasHashedOIDAlgorithmID == false)
		{
			AlgorithmIdentifier genHashAlgorithm = AlgorithmIdentifier.getInstance(hashAlg);
			digestAlgorithms.addAlgorithmIdentifier(genHashAlgorithm);
		}
		
		return digestAlgorithms;
	}
	
	/* Make Certificates */
	private CertificateChoiceSet buildCertificates
		(Certificate signerCert) 
	{
		CertificateChoiceSet certificates = new CertificateChoiceSet();
		certificates.addElement(new CertificateChoice(signerCert));
		return certificates;
	}
		
	/* Make SignerInfos */
	private SignerInfoSet buildSignerInfos(Certificate signerCert,
		PrivateKey signerKey, String hashFunction) throws NoSuchAlgorithmException,
		NoSuchProviderException, NoSuchPaddingException, InvalidAlgorithmParameterException, 
		IllegalBlockSizeException, InvalidKeyException, SignatureException,
		ParsingException, BadPaddingException, IOException
	{
		SignerInfoSet finalSignerInfos = new SignerInfoSet();
		
		/* ASN1Sequence for each signerInfo to SignerInfos */
		finalSignerInfos.addSignerInfo(buildSignerInfo(signerCert,
			signerKey, hashFunction));

		return (finalSignerInfos);
	}

	/* Make SignerInfo */
	private SignerInfo2 buildSignerInfo(Certificate signerCert,
		PrivateKey signerKey, String hashFunction)
		throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
		InvalidAlgorithmParameterException, IllegalBlockSizeException, InvalidKeyException,
		SignatureException, BadPaddingException, IOException
	{
		/* Signer's Version must be 1 */
		int nVersion = 1;
		
		/* 표준 문서대로 IssuerAndSerialNumber로 Signer명시 */
		SignerIdentifier signerId = SignerIdentifier.fromObject(
			new IssuerAndSerial(signerCert.getTbsCertificate().getIssuer(),
				signerCert.getTbsCertificate().getSerialNumber().getValue()));
		
		AlgorithmIdentifier sa = AlgorithmIdentifier.getInstance(hashFunction);
		
		AlgorithmIdentifier da;

		String algorithm;
		String digestAlg = "";
		
		/* 써명 알고리즘만 가져온다. */
		if (signerKey.getAlgorithm().equals("RSA") && SignedData.flowFlag == 0)
		{
			algorithm = signerKey.getAlgorithm();
		}
		else
		{
			algorithm = hashFunction + "with" + signerKey.getAlgorithm(); //$NON-NLS-1$
		}
		
		/* 생성된 서명값 */
		byte[] signature = null;
		
		// Keys whose toString mentions pkcs11 and are RSA are signed by hand. The content is
		// hashed, wrapped in a DigestInfo, and then encrypted with the private key using PKCS#1
		// padding, which matches an RSA PKCS#1 v1.5 signature.
		if (signerKey.toString().toLowerCase().indexOf("pkcs11") != -1)
		{
			if (signerKey.getAlgorithm().equals("RSA"))
			{
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, signerKey);

				MessageDigest md = MessageDigest.getInstance(hashFunction);
				md.update(this.content);

				byte[] digest = md.digest();

				DigestInfoGenerator digestInfo = new DigestInfoGenerator(hashFunction);
				byte[] data = digestInfo.generateForRSASign(digest);

				signature = cipher.doFinal(data);
			}
			else
			{
				Signature sig = null;
				
				algorithm = hashFunction + "with" + signerKey.getAlgorithm();
				if (signerKey.toString().toLowerCase().indexOf("pkcs11") != -1)
				{
					sig = Signature.getInstance(algorithm);
				}
				else
				{
					if (signerKey.toString().toLowerCase().indexOf("lunakey") != -1)
					{
						sig = Signature.getInstance(algorithm);
					}
					else
					{
						if (signerKey.toString().toLowerCase().indexOf("magictoken") != -1)
						{
							sig = Signature.getInstance(algorithm, "MagicToken");
						}
						else
						{
							if (this.signatureOption.length() > 0)
							{
								// With a sign scheme set, the name becomes e.g.
								// "SHA256withRSAandPSS" and the provider is looked up for that
								// full name.
								algorithm = algorithm + "and" + signatureOption;
							}
							
							sig = Signature.getInstance(algorithm, Environment.getJCEProvider(algorithm));
						}
					}
				}

				sig.initSign(signerKey);
				sig.update(this.content);

				signature = sig.sign();
			}
		}
		else
		{
			Signature sig = null;;
			algorithm = hashFunction + "with" + signerKey.getAlgorithm();

			if (signerKey.toString().toLowerCase().indexOf("pkcs11") != -1)
			{
				sig = Signature.getInstance(algorithm);
			}
			else
			{
				if (signerKey.toString().toLowerCase().indexOf("lunakey") != -1)
				{
					sig = Signature.getInstance(algorithm);
				}
				else
				{
					if (signerKey.toString().toLowerCase().indexOf("magictoken") != -1)
					{
						sig = Signature.getInstance(algorithm, "MagicToken");
					}
					else
					{
						if (this.signatureOption.length() > 0)
						{
							algorithm = algorithm + "and" + signatureOption;
						}
						
						sig = Signature.getInstance(algorithm, Environment.getJCEProvider(algorithm));
					}
				}
			}
			
			sig.initSign(signerKey);
			sig.update(this.content);

			signature = sig.sign();
		}

		/* Signed Value Encryption */
		Cipher cipher = Cipher.getInstance
			(this.transformation, Environment.getJCEProvider(this.transformation));

		/* Encrypt by content encryption key */
		cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.ivSpec);
		// The signature bytes are encrypted with the same content key, IV and transformation as
		// the content, so the SignerInfo carries ciphertext rather than the raw signature. A
		// recipient must decrypt it with the content key before verifying.
		signature = cipher.doFinal(signature);
	
		// When a sign scheme was given, the digest-encryption identifier is written as RSASSA-PSS
		// whatever the scheme text is. SHA1 leaves the hash and MGF as null defaults.
		if (this.signatureOption.length() > 0)
		{
			AlgorithmIdentifier mgf1 = null;
			AlgorithmIdentifier hashAlg = null;

			if (hashFunction.equals("SHA1"))
			{
				hashAlg = null;
				mgf1 = null;
			}
			else
			{
				hashAlg = AlgorithmIdentifier.getInstance(hashFunction);
				mgf1 = new AlgorithmIdentifier
					(AlgorithmObjectIdentifiers.id_mgf,
						AlgorithmIdentifier.getInstance
						(hashFunction).getDERObject());
			}
			
			RsassaPssParameters pss = new RsassaPssParameters
				(hashAlg, mgf1, null, null);

			da = new AlgorithmIdentifier
				(AlgorithmObjectIdentifiers.id_RSASSA_PSS, pss);
		}
		else
		{
			// Without a sign scheme, the identifier is taken from the name used for signing, e.g.
			// "SHA256withRSA".
			da = AlgorithmIdentifier.getInstance(algorithm);
		}
			
		return new SignerInfo2(nVersion, signerId, sa,
			da, signature);
	}

	/* Cached class object for IvParameterSpec, loaded by name on first use */
	static Class ivParameterSpecClass;
	static Class loadClass (String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, not as a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
