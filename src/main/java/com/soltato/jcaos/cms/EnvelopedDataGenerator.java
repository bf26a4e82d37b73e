/*
 * Builds a CMS EnvelopedData: the content is encrypted under one symmetric CBC key, and that key
 * is RSA-encrypted once for each recipient certificate. The usual order is setContent, then one or
 * more addRecipient calls, then optional unprotected attributes and options, then generate. The
 * first addRecipient creates the key and IV unless setSecretKey supplied them. generate encrypts
 * the content from bytes or a stream and assembles the structure, optionally wrapped in a
 * ContentInfo, while merge writes the DER header by hand around ciphertext read from a stream.
 * Many branches read the static SignedData.controlFlag, and the comments below describe the path
 * taken when it is zero.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.RecipientIdentifierChoice;
import com.soltato.jcaos.asn1.b.RecipientInfoWrapper;
import com.soltato.jcaos.asn1.b.RecipientInfoSet;
import com.soltato.jcaos.asn1.b.AnySequence;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.EncryptedContentInfo;
import com.soltato.jcaos.asn1.b.EnvelopedDataStruct;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.b.KeyTransInfo;
import com.soltato.jcaos.asn1.c.RsaesOaepParams;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class EnvelopedDataGenerator{
	/**
	 * Selects how addRecipient names the recipient: by issuer and serial number, giving recipient
	 * info version 0, or by the certificate's subject key identifier, giving version 2.
	 */
	public final static int RECIPIENT_IDENTIFIER_ISSUER_AND_SERIALNUM     = 1;
	public final static int RECIPIENT_IDENTIFIER_SUBJECT_KEY_IDENTIFIER   = 2;

	/**
	 * Bit flags for options; generate tests only the ENVELOPED_WITH_CONTENTINFO bit, and when it
	 * is clear it returns the bare EnvelopedData without the ContentInfo wrapper.
	 */
	public final static int ENVELOPED_WITH_CONTENTINFO                    = 1;
	public final static int ENVELOPED_NO_CONTENTINFO                      = 2;
	public final static int ENVELOPED_UNPROTECTED_ATTR_RECIPIENT_DN       = 4;

	/**
	 * Always has the form algorithm/CBC/PKCS5Padding. The text before the first slash names the
	 * key algorithm, and the text before the last slash goes into the content-encryption algorithm
	 * identifier.
	 */
	String cipherTransformation;
	/**
	 * Zero means the key generator keeps its provider default size; the value is also passed
	 * unchanged into the algorithm identifier built by generate.
	 */
	int keySize;

	int recipientIdentifierType;
	/**
	 * Gets one entry per addRecipient call, and every entry wraps the same content key.
	 */
	RecipientInfoSet recipientInfos;

	boolean includeContent = true;
	DERObjectIdentifier contentType;
	byte[] content;
	/**
	 * Read only when content is null, because generate checks the byte array first.
	 */
	InputStream contentStream;

	/**
	 * Created on first use; once it is non-null, the version becomes 2 and the structure gains the
	 * unprotected attributes field.
	 */
	AnySequence unprotectedAttributes;

	int options = ENVELOPED_WITH_CONTENTINFO;

	/**
	 * Content key and IV shared by all recipients and by generate; both stay null until
	 * generateSecretKey or setSecretKey runs.
	 */
	Key secretKey;
	AlgorithmParameterSpec ivSpec;

	boolean debugEnabled = false;

	public EnvelopedDataGenerator(){
		this("SEED");
	}

	public EnvelopedDataGenerator(String symmetricCipher){
		this(symmetricCipher, 0);
	}

	/**
	 * The name is turned into a JCE CBC transformation, so "AES" gives "AES/CBC/PKCS5Padding",
	 * while "3DES" is mapped to the JCE name DESede.
	 */
	public EnvelopedDataGenerator(String symmetricCipher, int keySize){
		// the shared control flag of SignedData forces the generic transformation when set
		if( symmetricCipher.equals("3DES") && SignedData.controlFlag == 0 )
			this.cipherTransformation = "DESede/CBC/PKCS5Padding";
		else
			this.cipherTransformation = symmetricCipher + "/CBC/PKCS5Padding";

		this.recipientIdentifierType = RECIPIENT_IDENTIFIER_ISSUER_AND_SERIALNUM;
		this.recipientInfos = new RecipientInfoSet();

		this.contentType = CMSObjectIdentifiers.id_data;

		this.keySize = keySize;

		// Read once here; it gates every log call in this class.
		this.debugEnabled = JcaosLogger.loadConfig();
	}

	public void setContent(byte[] content){
		this.content = content;
	}

	/**
	 * The stream is read to its end during generate but is not closed there.
	 */
	public void setContent(InputStream contentStream) throws IOException{
		this.contentStream = contentStream;
	}

	/**
	 * contentType is a dotted OID string; without it the content type stays id_data.
	 */
	public void setContent(byte[] content, String contentType){
		this.contentType = new DERObjectIdentifier(contentType);
		this.content = content;
	}

	public void setContent(InputStream contentStream, String contentType) throws IOException {
		this.contentType = new DERObjectIdentifier(contentType);
		this.contentStream = contentStream;
	}

	/**
	 * Affects only recipients added after this call, and generate reads it again when choosing the
	 * version.
	 */
	public void setRecipientIdentifier(int recipientIdentifierType){
		this.recipientIdentifierType = recipientIdentifierType;
	}

	public void addRecipient(X509Certificate recipientCert) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, NoSuchModeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException, NoSuchProviderException, IllegalBlockSizeException, InvalidParameterSpecException{
		this.addRecipient(recipientCert, "PKCSV1_5Padding");
	}

	/**
	 * padding must not be null, since it is upper-cased below. The method picks the key-transport
	 * parameters from the padding name, makes sure a content key exists, RSA-encrypts that key
	 * with the certificate's public key and appends the result.
	 */
	public void addRecipient(X509Certificate recipientCert, String padding) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, NoSuchModeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException, NoSuchProviderException, IllegalBlockSizeException, InvalidParameterSpecException{
		boolean controlFlag = SignedData.controlFlag != 0;
		String methodName = "addRecipient";

		if(debugEnabled){
			JcaosLogger.formatSource(getClass(), methodName);
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) RecipientCert", recipientCert.getEncoded());

			if(padding != null)JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "(IN) Padding", padding);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "(IN) RecipientIdentifier", Integer.toString(recipientIdentifierType));
		}

		// Re-parses the certificate's encoding into the ASN.1 form to reach its issuer, serial,
		// extensions and key algorithm.
		Certificate targetCert = Certificate.getInstance(new ASN1InputStream(recipientCert.getEncoded()).readObject());
		int version = 0;

		if(recipientIdentifierType == RECIPIENT_IDENTIFIER_SUBJECT_KEY_IDENTIFIER) version = 2;

		RecipientIdentifierChoice rid = null;

		if(recipientIdentifierType == RECIPIENT_IDENTIFIER_ISSUER_AND_SERIALNUM){
			rid = RecipientIdentifierChoice.fromObject(
					new IssuerAndSerial(targetCert.getTbsCertificate().getIssuer(), targetCert.getTbsCertificate().getSerialNumber().getValue())
			);
		}else{
			// The certificate must carry a subject key identifier extension; its value octets
			// contain a DER OCTET STRING that is used as the identifier.
			Extensions targetExts = targetCert.getTbsCertificate().getExtensions();
			Extension ext = targetExts.getExtension(Extensions.subjectKeyIdentifierOid);
			ASN1InputStream in = new ASN1InputStream(ext.getValue().getOctets());
			DEROctetString derOct = DEROctetString.getInstance(in.readObject());
			rid = RecipientIdentifierChoice.fromObject(derOct);
		}

		AlgorithmIdentifier keyEncryptionAlgorithm = AlgorithmIdentifier.getInstance(targetCert.getTbsCertificate().getSubjectPublicKeyInfo().getAlgorithm());

		// Any non-RSA key throws here, before a content key is generated.
		if (!keyEncryptionAlgorithm.getString().equals("RSA")){
			throw new java.security.NoSuchAlgorithmException("Only RSA algorithm supported for key encryption.");
		}

		String cipherAlg;
		String cipherMode;
		String cipherPadding = padding;

		String PBES = "";
		String upperPadding = padding.toUpperCase();

		// Matches padding names that start with OAEP in any letter case.
		if (upperPadding.indexOf("OAEP") == 0){
			// The bare name "OAEPPadding" takes SHA256 when the certificate's signature algorithm
			// starts with SHA256, and SHA1 otherwise. For other names the hash lies between SHA
			// and AND, e.g. "OAEPWITHSHA256ANDMGF1PADDING" gives indexes 8 and 14, which yields
			// "SHA256".
			String OAEP = (upperPadding.equals("OAEPPADDING") && !controlFlag) ? (recipientCert.getSigAlgName().startsWith("SHA256") ? "SHA256" : "SHA1") : upperPadding.substring(upperPadding.indexOf("SHA"), upperPadding.indexOf("AND"));

			AlgorithmIdentifier hashAlgorithm = null;
			AlgorithmIdentifier maskGenAlgorithm = null;

			// For SHA1 both the hash and the mask generation identifiers stay null when the OAEP
			// parameters are built.
			if(OAEP.equals("SHA1")){
			}else{
				hashAlgorithm = AlgorithmIdentifier.getInstance(OAEP);
				maskGenAlgorithm = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_mgf, hashAlgorithm);
			}

			RsaesOaepParams oaepParams = new RsaesOaepParams(hashAlgorithm, maskGenAlgorithm, null);

			keyEncryptionAlgorithm = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSAES_OAEP, oaepParams);

			cipherMode = "NONE";
			// For example "OAEPWithSHA256andMGF1Padding", used with mode NONE.
			cipherPadding = "OAEPWith" + OAEP + "andMGF1Padding";

			if(controlFlag){
				cipherMode = "ECB";
				cipherPadding = "PKCSV1_5Padding";
			}
		}else{
			cipherMode = "ECB";
			cipherPadding = "PKCSV1_5Padding";
		}

		// Creates a key only when none exists yet, so later recipients wrap the same key and IV.
		generateSecretKey();

		if(debugEnabled){
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Symmetric algo", secretKey.getAlgorithm());
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "Symmetric iv", ((IvParameterSpec)ivSpec).getIV());
		}

		// For example "RSA/ECB/PKCSV1_5Padding" for the default padding.
		cipherAlg = "RSA/"+cipherMode+"/"+cipherPadding;

		Cipher cipher = Cipher.getInstance(cipherAlg, Environment.getJCEProvider(cipherAlg));
		cipher.init(Cipher.ENCRYPT_MODE, recipientCert.getPublicKey());
		// Encrypts the raw encoded bytes of the content key.
		byte[] encryptedKey = cipher.doFinal(secretKey.getEncoded());

		if(debugEnabled) JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "CipherAlg", cipherAlg);

		KeyTransInfo recipientInfo = new KeyTransInfo(version, rid, keyEncryptionAlgorithm, encryptedKey);
		RecipientInfoWrapper wrapper = new RecipientInfoWrapper(recipientInfo);
		recipientInfos.add(wrapper);

		if(debugEnabled) JcaosLogger.logFinish(getClass(), methodName);
	}

	/**
	 * Replaces the whole option mask instead of OR-ing a bit into it.
	 */
	public void addOption(int option){
		options = option;
	}

	/**
	 * generate will then neither create a cipher nor read the content, and the
	 * EncryptedContentInfo gets no ciphertext.
	 */
	public void dontIncludeContent(){
		includeContent = false;
	}

	public void addUnprotectedAttribute(Attribute attribute){
		if(unprotectedAttributes == null) unprotectedAttributes = new AnySequence();

		unprotectedAttributes.addElement(attribute);
	}

	/**
	 * oid is a dotted String or a DERObjectIdentifier. value is wrapped into the attribute's value
	 * set according to its type: a vector is used as is, a byte array is parsed as one DER object,
	 * an ArrayList contributes one element per entry, and any other object is cast to
	 * DEREncodable.
	 */
	public void addUnprotectedAttribute(Object oid, Object value) throws java.io.IOException{
		boolean controlFlag = SignedData.controlFlag != 0;
		ASN1EncodableVector derVector = null;
		DEREncodable derValue = null;

		if(unprotectedAttributes == null) unprotectedAttributes = new AnySequence();

		DERObjectIdentifier derOid;

		// Any non-String oid must be a DERObjectIdentifier, or the cast throws ClassCastException.
		if(oid instanceof String){
			derOid = new DERObjectIdentifier((String)oid);
			
			if(controlFlag){
				derOid = (DERObjectIdentifier)oid;
			}
		}else{
			derOid = (DERObjectIdentifier)oid;
		}

		// each case leaves the block unless the control flag is set, in which case the next one runs too
		convert: {
			if(value instanceof ASN1EncodableVector){
				derVector = (ASN1EncodableVector)value;

				if(!controlFlag) break convert;
			}

			// Only the first DER object in the bytes is read.
			if(value instanceof byte[]){
				ASN1InputStream is = new ASN1InputStream((byte[])value);
				derValue = is.readObject();

				derVector = new ASN1EncodableVector();
				derVector.add(derValue);

				if(!controlFlag) break convert;
			}

			// Byte-array entries are parsed and X509GeneralName entries are converted; an entry of
			// any other type adds null to the vector. The loop leaves the block once every entry
			// has been added.
			if(value instanceof ArrayList){
				derVector = new ASN1EncodableVector();
				int i = 0;
				do{
					if(i >= ((ArrayList)value).size()) break convert;

					Object tmp = ((ArrayList)value).get(i);

					derValue = null;

					if(tmp instanceof byte[]){
						ASN1InputStream is = new ASN1InputStream(((byte[])tmp));
						derValue = is.readObject();
					}else if(tmp instanceof X509GeneralName){
						derValue = ((X509GeneralName)tmp).toASN1Object().getDERObject();
					}

					derVector.add(derValue);
					i++;
				}while(!controlFlag);
			}

			// Fallback for any other type; value must implement DEREncodable.
			derVector = new ASN1EncodableVector();
			derVector.add((DEREncodable)value);
		}

		// Attributes keep the order of the calls, and duplicate OIDs are not checked.
		unprotectedAttributes.addElement(new Attribute(derOid, derVector));
	}

	public EnvelopedData generate() throws UseOrderException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchModeException, InvalidKeyException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException{
		return generate(null);
	}

	/**
	 * When os is given, the ciphertext goes only to os, which is closed afterwards, and the
	 * returned structure carries no encrypted content. When os is null, the ciphertext is kept
	 * inside the structure.
	 */
	public EnvelopedData generate(OutputStream os) throws UseOrderException, NoSuchPaddingException, NoSuchAlgorithmException, NoSuchModeException, InvalidKeyException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException, IOException{
		boolean controlFlag = SignedData.controlFlag != 0;
		String methodName = "generate";

		if(debugEnabled){
			JcaosLogger.formatSource(getClass(), methodName);

			if(content instanceof byte[]){
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) Content", content);
			}

			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Rec count", Integer.toString(recipientInfos.size()));
		}

		int tbsVersion = computeVersion();

		// Because at least one recipient is required, the content key and IV already exist past
		// this point.
		if(recipientInfos.size() == 0) throw new UseOrderException("You must use addRecipient method before use this.");
		if((content == null) && (contentStream == null)) throw new UseOrderException("You must use setContent method before use this.");

		int cipherTransformationSlashIndex = 0;
		
		// Scans from the end for the last slash, so "SEED/CBC/PKCS5Padding" gives index 8 and the
		// identifier is built from "SEED/CBC".
		for(int idx=cipherTransformation.length()-1;idx>=0;idx--){
			if(cipherTransformation.charAt(idx) == '/'){
				cipherTransformationSlashIndex = idx;
				
				if(!controlFlag){
					break;
				}
			}
			
			if(controlFlag){
				break;
			}
		}

		// ivSpec must be an IvParameterSpec; the cast throws ClassCastException otherwise.
		AlgorithmIdentifier algId = AlgorithmIdentifier.getInstance(cipherTransformation.substring(0, cipherTransformationSlashIndex), keySize, new DEROctetString(((IvParameterSpec)ivSpec).getIV()));

		Cipher cipher = null;

		byte[] encrypted = null;

		if(includeContent){
			cipher = Cipher.getInstance(cipherTransformation, Environment.getJCEProvider(cipherTransformation));

			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);

			// Stream path: encrypts in 8192-byte chunks.
			if(content == null){
				byte[] buffer = new byte[8192];
				int read;

				while((read = contentStream.read(buffer)) != -1){
					// For a block cipher, update can return fewer bytes than were read, or null,
					// because CBC holds back a partial block until doFinal.
					byte[] update = cipher.update(buffer, 0, read);

					if(os != null){
						if(update != null){
							os.write(update);
							
							if(controlFlag){
								encrypted = ByteUtil.concat(encrypted, update);
							}
						}
					}else{
						encrypted = ByteUtil.concat(encrypted, update);
					}

				  if(controlFlag){
				  	break;
				  }
				}

				// doFinal flushes the held block plus PKCS5 padding; with a 16-byte block, 20
				// bytes of content become 32 bytes of ciphertext, and 32 bytes become 48.
				byte[] doFinal = cipher.doFinal();

				if(os != null){
					os.write(doFinal);
					// The caller's stream is closed here.
					os.close();
					
					if(controlFlag){
						encrypted = ByteUtil.concat(encrypted, doFinal);
					}
				}else{
					encrypted = ByteUtil.concat(encrypted, doFinal);
				}
			}else{
				if(os != null){
					os.write(cipher.doFinal(content));
					os.close();
					
					if(controlFlag){
						encrypted = cipher.doFinal(content);
					}
				}else{
					encrypted = cipher.doFinal(content);
				}
			}
		}else{
			encrypted = null;
		}

		if(debugEnabled) JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Encryption algo", algId.getString());

		// A null encrypted value gives an EncryptedContentInfo without content.
		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(contentType, algId, encrypted);

		EnvelopedDataStruct tbsData = null;
		// The five-argument form is needed to carry the attributes, with originator info left
		// null.
		if(unprotectedAttributes != null){
			tbsData = new EnvelopedDataStruct(tbsVersion, null, recipientInfos, encryptedContentInfo, unprotectedAttributes);
		}else{
			tbsData = new EnvelopedDataStruct(tbsVersion, recipientInfos, encryptedContentInfo);
		}

		EnvelopedData ed = null;
		if((options & ENVELOPED_WITH_CONTENTINFO) != 0){
			ed = EnvelopedData.getInstance(new ContentInfo2(CMSObjectIdentifiers.id_envelopedData, tbsData));
		}else{
			ed = EnvelopedData.getInstance(tbsData);
		}

		if(debugEnabled){
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(OUT) EnvelopedData", ed.getEncoded());
			JcaosLogger.logFinish(getClass(), methodName);
		}

		return ed;
	}

	/**
	 * Writes the DER encoding of envData with its encrypted content copied from is, working out
	 * each definite length from the pieces. The content length is what is.available() reports
	 * before reading, and the header must state every length before the body is streamed.
	 */
	public void merge(EnvelopedData envData, InputStream is, OutputStream os) throws IOException, ParsingException{
		boolean controlFlag = SignedData.controlFlag != 0;
		int buffLen = is.available();

		// For example, 1000 available bytes encode as the three bytes 82 03 E8.
		byte[] buff = encodeLength(buffLen);

		// The extra byte is the 0x80 tag written before the content length.
		int contentBuffLen = buff.length + buffLen + 1;

		byte[] contentType = envData.m_EnvelopedData.getEncryptedContentInfo().getContentType().getEncoded();
		byte[] algEncoded = envData.m_EnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getEncoded();

		// The body of the EncryptedContentInfo SEQUENCE: content type, algorithm, then the tagged
		// content.
		int encryptedContentInfoLen = contentType.length + algEncoded.length + contentBuffLen;

		byte[] contentBuff = encodeLength(encryptedContentInfoLen);

		byte[] version = envData.m_EnvelopedData.getVersion().getEncoded();

		byte[] originatorInfo = null;
		if(envData.m_EnvelopedData.getOriginatorInfo() != null) originatorInfo = envData.m_EnvelopedData.getOriginatorInfo().getEncoded();

		byte[] recipientInfos = envData.m_EnvelopedData.getRecipientInfos().getEncoded();

		byte[] unprotectedAttrs = null;
		if(envData.m_EnvelopedData.getUnprotectedAttrs() != null) unprotectedAttrs = envData.m_EnvelopedData.getUnprotectedAttrs().getEncoded();

		int fullLength = version.length;

		if(originatorInfo != null) fullLength += originatorInfo.length;

		// The added 1 is the 0x30 tag of the EncryptedContentInfo, and contentBuff is its length
		// bytes.
		fullLength += recipientInfos.length + encryptedContentInfoLen + 1 + contentBuff.length;

		if(unprotectedAttrs != null) fullLength += unprotectedAttrs.length;

		byte[] fullLengthBuff = encodeLength(fullLength);

		if(envData.m_bWithContentInfo){
			// OID id-envelopedData followed by the [0] EXPLICIT content tag
			byte[] contentInfoDER = {0x06, 0x09, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7, 0x0d, 0x01, 0x07, 0x03, (byte)0xa0};
			
			// The added 1 is the 0x30 tag of the inner EnvelopedData SEQUENCE.
			int contentInfoLength = fullLengthBuff.length + fullLength + 1;
			byte[] contentInfoLengthBuff = encodeLength(contentInfoLength);
			
			// The 12-byte prefix already includes the [0] tag, so only its length bytes are added
			// separately.
			int contentInfoFullLength = contentInfoLengthBuff.length + contentInfoLength + contentInfoDER.length;

			os.write(0x30);
			os.write(encodeLength(contentInfoFullLength));
			os.write(contentInfoDER);
			os.write(contentInfoLengthBuff);
		}

		// Writes the body in the same order its length was summed.
		os.write(0x30);
		os.write(fullLengthBuff);
		os.write(version);

		if(originatorInfo != null) os.write(originatorInfo);

		os.write(recipientInfos);
		os.write(0x30);
		os.write(contentBuff);
		os.write(contentType);
		os.write(algEncoded);
		// [0] IMPLICIT tag of the encrypted content
		os.write(0x80);
		os.write(buff);

		byte[] inputBuff = new byte[8192];

		// Copies until the announced byte count is reached.
		while(buffLen > 0){
			int read = is.read(inputBuff);

			// Fewer bytes than announced throws EOFException.
			if(read == -1) throw new EOFException("read tbsData(InputStream) : EOF encountered in middle of object");

			os.write(inputBuff, 0, read);

			buffLen -= read;
		  
		  if(controlFlag){
		  	break;
		  }
		}

		if(unprotectedAttrs != null) os.write(unprotectedAttrs);

		// os is closed here, but is is left open.
		os.close();
	}

	/**
	 * Produces DER definite-length bytes: 100 gives 64, while 300 needs two value bytes and gives
	 * 82 01 2C.
	 */
	byte[] encodeLength(int len){
		boolean controlFlag = SignedData.controlFlag != 0;
		byte[] buff = null;
		
		int idx = 0;
		
		if(len > 127){
			int size = 1;
			
			int val = len; 

			while((val >>>= 8) != 0){
				size++;
				
				if(controlFlag){
					break;
				}
			}

			buff = new byte[size+1];

			// Sets the high bit to mark the long form, with the low bits holding the byte count.
			buff[idx++] = (byte) (size | (1 << 7));

			for(int i=(size - 1)*8;i>=0;i-=8){
				buff[idx++] = (byte)(len >> i);
			}
		}else{
			buff = new byte[1];
			
			buff[idx] = (byte) len;
		}

		return buff;
	}

	/**
	 * Reads a DER length at off. For 82 01 2C it reads 2 bytes and gives 1*256+44=300, and for the
	 * short form 64 the byte itself is read, giving 100.
	 */
	int decodeLength(byte[] src, int off){
		boolean controlFlag = SignedData.controlFlag != 0;
		int length = 0;

		int numOfBytes = 1;

		int idx = off;

		if((src[idx] & 0x80) != 0){
			numOfBytes = src[idx++] & 0x7f;
		}

		for(int i=0;i<numOfBytes;i++){
			length = (length << 8) + (src[idx++] & 0xff);
			
			if(controlFlag){
				break;
			}
		}

		return length;
	}

	int lengthFieldSize(byte[] src, int off){
		int idx = off;

		if((src[idx] & 0x80) != 0){
			return (src[idx] & 0x80);
		}else{
			return 1;
		}
	}

	/**
	 * Null until addRecipient or setSecretKey has run.
	 */
	public Key getKey(){
		return this.secretKey;
	}

	public AlgorithmParameterSpec getParameter(){
		return this.ivSpec;
	}
	
	/**
	 * Resets the transformation to the key's algorithm in CBC with PKCS5 padding. Call it before
	 * addRecipient so every encrypted key wraps this key; generate needs ivSpec to be an
	 * IvParameterSpec.
	 */
	public void setSecretKey(Key key, AlgorithmParameterSpec ivSpec){
		this.cipherTransformation = key.getAlgorithm() + "/CBC/PKCS5Padding";
		this.secretKey = key;
		this.ivSpec = ivSpec;
	}

	/**
	 * Subject key identifiers or any unprotected attribute give version 2; otherwise the version
	 * is 0.
	 */
	private int computeVersion(){
		if((recipientIdentifierType == RECIPIENT_IDENTIFIER_SUBJECT_KEY_IDENTIFIER) || (unprotectedAttributes != null))
			return 2;

		return 0;
	}

	/**
	 * Does nothing when a key already exists. Otherwise the text before the first slash names the
	 * algorithm, e.g. "SEED" from "SEED/CBC/PKCS5Padding".
	 */
	private void generateSecretKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidParameterSpecException{
		boolean controlFlag = SignedData.controlFlag != 0;
		if(secretKey != null) return;

		int slashIndex = cipherTransformation.length() - 1;
		
		for(int i=0; i<cipherTransformation.length(); i++){
			if(cipherTransformation.charAt(i) == '/'){
				slashIndex = i;
				
				if(!controlFlag){
					break;
				}
			}
			
			if(controlFlag){
				break;
			}
		}

		String algorithm = cipherTransformation.substring(0, slashIndex);

		KeyGenerator keyGen = KeyGenerator.getInstance(algorithm, Environment.getJCEProvider(algorithm));
		
		if(keySize != 0)keyGen.init(keySize);

		this.secretKey = keyGen.generateKey();

		// The IV comes from the provider's parameter generator for that algorithm.
		AlgorithmParameterGenerator ag = AlgorithmParameterGenerator.getInstance(algorithm, Environment.getJCEProvider(algorithm));
		AlgorithmParameters params = ag.generateParameters();
		this.ivSpec = params.getParameterSpec(IvParameterSpec.class);
	}
}
