/*
 * Reads a CMS EnvelopedData, either bare or wrapped in a ContentInfo, from bytes, a parsed
 * structure, a ContentInfo or a stream. It exposes the fields of that data and decrypts its
 * content. Decryption first finds the key-transport recipient entry that matches a certificate or
 * a RecipientIdentifier, then uses the RSA private key to decrypt the content-encryption key, then
 * builds a symmetric Cipher with the IV taken from the algorithm parameters. The unwrapped key and
 * IV are kept in fields, which getKey and getParameter return. The static seperate method streams
 * the encrypted content out of a DER stream and returns the header without it, which the
 * InputStream decrypt overloads then consume.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.asn1.b.RecipientInfoSet;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.EnvelopedDataStruct;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.b.KeyTransInfo;
import com.soltato.jcaos.asn1.c.RsaesOaepParams;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.DistinguishedName;
import com.soltato.jcaos.asn1.x509.SubjectKeyIdentifier;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.encoders.Hex;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * Instances are mutable: each decrypt call that reaches key unwrapping overwrites the stored
 * content key and IV.
 */
public class EnvelopedData {

	/**
	 * Data structure of the envelopedData.
	 */
	protected EnvelopedDataStruct m_EnvelopedData;
	/**
	 * Content-encryption key from the most recent unwrapContentKey call; it stays null until a
	 * decrypt overload gets that far.
	 */
	Key m_Key;
	/**
	 * IvParameterSpec built from the OCTET STRING parameters of the content-encryption algorithm,
	 * set together with m_Key.
	 */
	AlgorithmParameterSpec m_AlgParams;
	/**
	 * Flag of whether the &quot;ContentInfo&quot;, the first structure of cms, is included.
	 * If include the information that has the contentType, set true.
	 */
	protected boolean m_bWithContentInfo;
	/**
	 * Each constructor replaces this with JcaosLogger.loadConfig(). When it is true, the byte[]
	 * decrypt overloads log their inputs and the decrypted content.
	 */
	boolean m_b_logging = false;

	/**
	 * Only the first DER object is read. A two-element SEQUENCE is taken as ContentInfo
	 * (contentType, [0] content), because a bare EnvelopedData has at least three fields (version,
	 * recipientInfos, encryptedContentInfo). Any other size is parsed directly as the structure.
	 */
	EnvelopedData(byte[] openedSignedData) throws IOException {
		ASN1InputStream derInputStream = new ASN1InputStream(openedSignedData);
		DERObject derDataObject = derInputStream.readObject();

		// A null read result also fails this instanceof and is rejected with the unchecked
		// IllegalArgumentException, not IOException.
		if (!(derDataObject instanceof ASN1Sequence)) {
			throw new java.lang.IllegalArgumentException("The input data is not envelopedData.");
		}
		ASN1Sequence derDataSequence = (ASN1Sequence) derDataObject;
		if (derDataSequence.size() == 2) {
			ContentInfo2 contentInfo = ContentInfo2.getInstance(derDataObject);
			// A ContentInfo carrying any other content type is rejected, so only id_envelopedData
			// content reaches EnvelopedDataStruct.
			if (!contentInfo.getContentType().equals(CMSObjectIdentifiers.id_envelopedData)) {
				throw new java.lang.IllegalArgumentException("The input data is not envelopedData.");
			}
			m_bWithContentInfo = true;
			m_EnvelopedData = EnvelopedDataStruct.getInstance(contentInfo.getContent());
		} else {
			m_bWithContentInfo = false;
			m_EnvelopedData = EnvelopedDataStruct.getInstance(derDataObject);
		}

		m_b_logging = JcaosLogger.loadConfig();
	}

	/**
	 * Wraps the structure as is and marks it bare, so getEncoded emits no ContentInfo wrapper
	 * unless the caller sets the flag afterwards, as seperate does.
	 */
	EnvelopedData(EnvelopedDataStruct m_EnvelopedData) {
		m_bWithContentInfo = false;
		this.m_EnvelopedData = m_EnvelopedData;

		m_b_logging = JcaosLogger.loadConfig();
	}

	/**
	 * The content type must be id_envelopedData; the flag is set so that getEncoded re-wraps the
	 * output in the same outer form.
	 */
	EnvelopedData(ContentInfo2 contentInfo) {
		if (!contentInfo.getContentType().equals(CMSObjectIdentifiers.id_envelopedData)) {
			throw new java.lang.IllegalArgumentException("The input data is not envelopedData.");
		}
		m_bWithContentInfo = true;
		this.m_EnvelopedData = EnvelopedDataStruct.getInstance(contentInfo.getContent());

		m_b_logging = JcaosLogger.loadConfig();
	}

	public static EnvelopedData getInstance(byte[] openedSignedData) throws IOException {
		return new EnvelopedData(openedSignedData);
	}

	/**
	 * Dispatches on runtime type in this order. An EnvelopedData is returned as the same instance.
	 * An InputStream is read to its end into memory and is not closed. Anything else, null
	 * included, throws IllegalArgumentException.
	 */
	public static EnvelopedData getInstance(Object object) throws IOException {
		if (object instanceof byte[ ]) {
			return new EnvelopedData((byte[]) object);
		}
		if (object instanceof EnvelopedData) {
			return (EnvelopedData) object;
		}
		if (object instanceof EnvelopedDataStruct) {
			return new EnvelopedData((EnvelopedDataStruct) object);
		}
		if (object instanceof ContentInfo2) {
			return new EnvelopedData((ContentInfo2) object);
		}
		if (object instanceof InputStream) {
			byte[] opendata = ((InputStream) object).readAllBytes();
			return new EnvelopedData(opendata);
		}
		throw new java.lang.IllegalArgumentException("unknown object.");
	}

	/**
	 * The encoding is regenerated from the parsed structure, and the ContentInfo wrapper is added
	 * back only when the input had one, so a round trip keeps the outer form.
	 */
	public byte[] getEncoded() throws IOException {
		if (m_bWithContentInfo) {
			return new ContentInfo2(CMSObjectIdentifiers.id_envelopedData, m_EnvelopedData).getEncoded();
		}
		return m_EnvelopedData.getEncoded();
	}

	/**
	 * Writes the whole encoding in one call and neither flushes nor closes the stream.
	 */
	public void getEncoded(OutputStream outputStream) throws IOException {
		outputStream.write(this.getEncoded());
	}

	/**
	 * Retrieves the version of this EnvelopedData.
	 * @return The version number
	 */
	public int getVersion() {
		return m_EnvelopedData.getVersion().getValue().intValue();
	}

	/**
	 * Retrieves the info of recipient.
	 * A {@link com.soltato.jcaos.cms.KeyTransRecipientInfo} is built for each recipientInfo.
	 */
	public ArrayList getRecipientInfos() throws ParsingException, IOException {
		int i, size;
		ArrayList a_RecipInfos = new ArrayList();
		// Any recipientInfo that is not key transport aborts the whole call with ParsingException,
		// whereas findRecipientInfo skips such entries. The raw list holds KeyTransRecipientInfo
		// objects in set order.
		for (i = 0, size = m_EnvelopedData.getRecipientInfos().size(); i < size; i++) {
			DEREncodable type = m_EnvelopedData.getRecipientInfos().getRecipientInfo(i).getValue();
			if (!(type instanceof KeyTransInfo)) {
				throw new com.soltato.jcaos.exception.ParsingException("There is recipientInfo that does not work.");
			}
			KeyTransRecipientInfo keyTransRecipInfo
				= new KeyTransRecipientInfo((KeyTransInfo) type);
			a_RecipInfos.add(keyTransRecipInfo);
		}
		return a_RecipInfos;
	}

	public String getContentType() {
		// Returns the dotted OID string of the inner content type from EncryptedContentInfo, not
		// of the outer ContentInfo.
		return m_EnvelopedData.getEncryptedContentInfo().getContentType().getId();
	}

	public String getContentEncryptionAlgorithm() {
		// unwrapContentKey uses this same string as the leading part of a JCE transformation,
		// splitting it at the first '/' to name the key algorithm.
		return m_EnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
	}

	public byte[] getEncryptedContent() {
		// When getEncryptedContent() is null, as the decrypt overloads allow for, this dereference
		// throws NullPointerException.
		return m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets();
	}

	public void getEncryptedContent(OutputStream outputStream) throws IOException {
		outputStream.write(m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets());
	}

	public int getUnprotectedAttributeCount() {
		// The unprotected attributes are optional, so an absent set counts as zero rather than
		// raising an error.
		if (m_EnvelopedData.getUnprotectedAttrs() == null) {
			return 0;
		}
		return m_EnvelopedData.getUnprotectedAttrs().size();
	}

	public Object getUnprotectedAttribute(int num) {
		// Returns null when the attribute set is absent; otherwise num is passed straight to
		// getElement.
		if (m_EnvelopedData.getUnprotectedAttrs() == null) {
			return null;
		}
		return m_EnvelopedData.getUnprotectedAttrs().getElement(num);
	}

	public void decrypt(X509Certificate x509Cert, PKCS8PrivateKeyInfo pkcs8Info, OutputStream outputStream)
			throws IOException, ParsingException, java.security.InvalidKeyException,
			java.security.NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException, 
			com.soltato.jcaos.exception.NoSuchModeException, com.soltato.jcaos.exception.NotForUserException,
			java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		// The cipher is built before the empty-content check, so a recipient mismatch or
		// key-unwrap failure is reported first, and m_Key and m_AlgParams are set even when the
		// content is missing.
		Cipher cipher = createCipherFor(x509Cert, pkcs8Info);
		if (m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent() == null) {
			throw new com.soltato.jcaos.exception.ParsingException("The EncryptedContent is empty.");
		}
		// The whole content is decrypted with one doFinal, which also strips the padding. The
		// stream is left open.
		outputStream.write(cipher.doFinal(m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets()));
	}

	public void decrypt(X509Certificate x509Cert, PKCS8PrivateKeyInfo pkcs8Info, InputStream inputStream,
			OutputStream output)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {

		// Decrypts detached content, such as the bytes seperate writes out, in 8192-byte chunks.
		// update may return null while it buffers a partial block, so a null result is skipped.
		// doFinal then flushes the last block and checks the padding. Neither stream is closed.
		Cipher cipher = createCipherFor(x509Cert, pkcs8Info);
		byte[] bytes = new byte[8192];
		int len;
		while ((len = inputStream.read(bytes)) != -1) {
			byte[] enc = cipher.update(bytes, 0, len);
			if (enc != null) {
				output.write(enc);
			}
		}
		output.write(cipher.doFinal());
	}

	public byte[] decrypt(RecipientIdentifier recipientInfo, PKCS8PrivateKeyInfo pkcs8Info)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		String methodName = "decrypt";
		if (m_b_logging) {

			// Each of the three identifier parts may be null; only the parts present are logged.
			if (recipientInfo.getIssuer() != null) {
				JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "(IN) RecipInfo.issuer",
						recipientInfo.getIssuer().getName());
			}
			if (recipientInfo.getSerialNum() != null) {
				JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "(IN) RecipInfo.serialNum",
						recipientInfo.getSerialNum().toString());
			}
			if (recipientInfo.getSubjectKeyIdentifier() != null) {
				JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "(IN) RecipInfo.subjectKeyID",
						new String(Hex.encode(recipientInfo.getSubjectKeyIdentifier())));
			}
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) EnvelopedData",
					m_EnvelopedData.getEncoded());
		}
		// Unlike the OutputStream overload, missing content yields null here instead of
		// ParsingException, but only after the key has been unwrapped.
		Cipher cipher = createCipherFor(recipientInfo, pkcs8Info);
		if (m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent() == null) {
			return null;
		}

		byte[] rtnValue = cipher.doFinal(m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets());
		if (m_b_logging) {
			// When logging is on, the decrypted content itself is written to the log.
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(OUT) Content", rtnValue);
			JcaosLogger.logFinish(getClass(), methodName);
		}
		return rtnValue;
	}

	public byte[] decrypt(X509Certificate x509Cert, PKCS8PrivateKeyInfo pkcs8Info)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		String methodName = "decrypt";
		if (m_b_logging) {
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) MyCert", x509Cert.getEncoded());
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) EnvelopedData",
					m_EnvelopedData.getEncoded());
		}
		// The recipient is matched by the certificate's issuer, serial number and, if present,
		// subject key identifier.
		Cipher cipher = createCipherFor(x509Cert, pkcs8Info);
		if (m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent() == null) {
			return null;
		}

		byte[] rtnValue = cipher.doFinal(m_EnvelopedData.getEncryptedContentInfo().getEncryptedContent().getOctets());
		if (m_b_logging) {
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(OUT) Content", rtnValue);
			JcaosLogger.logFinish(getClass(), methodName);
		}
		return rtnValue;
	}

	public byte[] decrypt(X509Certificate x509Cert, PKCS8PrivateKeyInfo pkcs8Info, InputStream inputStream)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		// Collects all plaintext in memory by concatenating each update result and then the
		// doFinal result. The caller gets the whole content as one array, unlike the streaming
		// overload.
		Cipher cipher = createCipherFor(x509Cert, pkcs8Info);
		byte[] byteEnc = new byte[8192];
		byte[] byteDec = null;
		byte[] tmp = null;
		int length;
		while ((length = inputStream.read(byteEnc)) != -1) {
			byteDec = cipher.update(byteEnc, 0, length);
			tmp = ByteUtil.concat(tmp, byteDec);
		}
		byteDec = cipher.doFinal();
		tmp = ByteUtil.concat(tmp, byteDec);

		return tmp;
	}

	private Cipher createCipherFor(RecipientIdentifier recipientInfo, PKCS8PrivateKeyInfo pkcs8Info)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		// Converts the caller's identifier into DER values and uses the first matching
		// key-transport entry.
		return this.unwrapContentKey(recipientInfoFor(recipientInfo), pkcs8Info);
	}

	private Cipher createCipherFor(X509Certificate x509Cert, PKCS8PrivateKeyInfo pkcs8Info)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		// The certificate is re-parsed from its encoding into the ASN.1 Certificate form, so that
		// issuer, serial and extensions are read the same way as the recipient entries.
		ASN1InputStream ai = new ASN1InputStream(x509Cert.getEncoded());
		return this.unwrapContentKey
			(recipientInfoFor(Certificate.getInstance(ai.readObject())), pkcs8Info);
	}

	/**
	 * Defaults to RSA in ECB mode with the PKCSV1_5Padding name. When the key-encryption algorithm
	 * string is RSAES_OAEP, the mode becomes NONE and the padding is built from the OAEP hash,
	 * defaulting to SHA1 when the parameters name none. For example, a hash string of SHA256 gives
	 * RSA/NONE/OAEPWithSHA256AndMGF1Padding.
	 */
	private Cipher unwrapContentKey(KeyTransInfo keyTrans, PKCS8PrivateKeyInfo pkcs8PrivateKeyInfo)
			throws IOException, com.soltato.jcaos.exception.ParsingException,
			java.security.InvalidKeyException, java.security.NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException, com.soltato.jcaos.exception.NoSuchModeException,
			com.soltato.jcaos.exception.NotForUserException, java.security.NoSuchProviderException,
			javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException,
			java.security.InvalidAlgorithmParameterException {
		String mode = "ECB";
		String paddingScheme = "PKCSV1_5Padding";
		if (keyTrans.getKeyEncryptionAlgorithm().getString().equals("RSAES_OAEP")) {
			mode = "NONE";

			RsaesOaepParams oaepParams
				= RsaesOaepParams.getInstance(keyTrans.getKeyEncryptionAlgorithm().getParameters());
			String hashName;
			if (oaepParams.getHashAlgorithm() != null) {
				hashName = oaepParams.getHashAlgorithm().getString();
			} else {
				hashName = "SHA1";
			}
			paddingScheme = "OAEPWith" + hashName + "AndMGF1Padding";
		}

		Cipher cipher = null;
		// The provider is chosen from the private key's lowercased toString. If it contains either
		// of the first two markers, the default provider runs RSA/mode/PKCS1Padding. If it
		// contains the third marker, that named provider runs PKCS1Padding. Only the remaining
		// case uses paddingScheme, with the provider from Environment.getJCEProvider.
		if (pkcs8PrivateKeyInfo.getPrivateKey().toString().toLowerCase().indexOf("pkcs11") == -1
			&& pkcs8PrivateKeyInfo.getPrivateKey().toString().toLowerCase().indexOf("lunakey") == -1) {
			if (pkcs8PrivateKeyInfo.getPrivateKey().toString().toLowerCase().indexOf("magictoken") != -1) {
				cipher = Cipher.getInstance("RSA/" + mode + "/" + "PKCS1Padding", "MagicToken");
			} else {
				String transformation = "RSA/" + mode + "/" + paddingScheme;
				cipher = Cipher.getInstance(transformation, Environment.getJCEProvider(transformation));
			}
		} else {
			cipher = Cipher.getInstance("RSA/" + mode + "/" + "PKCS1Padding");
		}
		cipher.init(Cipher.DECRYPT_MODE, pkcs8PrivateKeyInfo.getPrivateKey());

		// rk holds the raw content-encryption key recovered from the recipient's encrypted key.
		byte[] rk = cipher.doFinal(keyTrans.getEncryptedKey().getOctets());

		String encryptionAlg = m_EnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();     //ID encryptionAlg
		// The algorithm parameters must decode as an OCTET STRING; their bytes become the IV.
		byte[] params = DEROctetString.getInstance(m_EnvelopedData.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()).getOctets();     //Object Algorithm Parameters

		// the key algorithm is the part before the first '/'
		int index = encryptionAlg.length() - 1;
		// For example, "AES/CBC" stops at i = 3, so substring(0, 3) yields "AES" as the
		// SecretKeySpec algorithm.
		for (int i = 0; i < encryptionAlg.length(); i++) {
			if (encryptionAlg.charAt(i) == '/') {
				index = i;
				break;
			}
		}
		m_Key = new javax.crypto.spec.SecretKeySpec(rk, encryptionAlg.substring(0, index)); //알고리즘
		m_AlgParams = new javax.crypto.spec.IvParameterSpec(params);      //파라메터

		if (m_b_logging) {
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), "decrypt", "Algorithm",
					encryptionAlg + "/PKCS5Padding");
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), "decrypt", "IV", params);
		}

		// The full transformation appends PKCS5Padding, for example AES/CBC/PKCS5Padding. The
		// returned cipher is initialised for decryption and has not yet been fed any data.
		cipher = Cipher.getInstance(
				encryptionAlg + "/PKCS5Padding", Environment.getJCEProvider(encryptionAlg + "/PKCS5Padding"));
		cipher.init(Cipher.DECRYPT_MODE, m_Key, m_AlgParams);
		return cipher;
	}

	/**
	 * Null until a decrypt call reaches key unwrapping; after that it is the most recent
	 * content-encryption key.
	 */
	public Key getKey() {
		return m_Key;
	}

	/**
	 * Null until key unwrapping runs; after that it is the IV of the most recent decrypt call.
	 */
	public AlgorithmParameterSpec getParameter() {
		return m_AlgParams;
	}

	/**
	 * Skips the length field that follows a tag, leaving the stream at the start of the value.
	 */
	static void skipLength(InputStream s) throws IOException {
		int length = 0;
		int l = s.read();
		// In long form, the low seven bits count the length bytes that follow. For example, 0x82
		// (130) skips two bytes. A short-form byte has nothing after it to skip.
		if (l > 128) {
			length = l & 0x7f;
		}

		s.skip(length);
	}

	/**
	 * Decodes a DER length. Short form returns the byte itself, so 0x05 gives 5. Long form
	 * accumulates big-endian bytes, so 0x82 0x01 0x00 gives count 2 and l = (1 << 8) + 0 = 256.
	 * More than four length bytes, or a four-byte value with the top bit set (which goes
	 * negative), is rejected.
	 */
	static int readLength(InputStream s) throws IOException {
		int l = s.read();
		if (l < 0) {
			throw new java.io.EOFException("EOF found when length expected");
		}
		if (l > 128) {
			int count = l & 0x7f;
			if (count > 4) {
				throw new IOException("The length field is too long.");
			}
			l = 0;
			for (int i = 0; i < count; i++) {
				int b = s.read();
				if (b < 0) {
					throw new java.io.EOFException("EOF found reading length");
				}
				l = (l << 8) + b;
			}
			if (l < 0) {
				throw new IOException("The length is negative.");
			}
		}

		return l;
	}

	/**
	 * Loops because read may return fewer bytes than asked for. It stops after exactly length
	 * bytes, throws on early EOF, and returns an empty array for length 0.
	 */
	private static byte[] readValue(InputStream s, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = s.read(buf, 0, Math.min(buf.length, remaining));
			if (n == -1) {
				throw new java.io.EOFException("EOF encountered in middle of object");
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Tag 48 (0x30) is SEQUENCE and 49 (0x31) is SET. The value bytes are parsed as consecutive
	 * child objects until readObject returns null, then wrapped in the matching container. Any
	 * other tag throws IOException.
	 */
	static DERObject parseSetOrSequence(int tag, byte[] value) throws IOException {
		switch (tag) {
			case 48: // SEQUENCE
			case 49: { // SET
				ASN1InputStream stream
					= new ASN1InputStream(value);
				ASN1EncodableVector vector
					= new ASN1EncodableVector();

				DERObject obj = stream.readObject();
				while (obj != null) {
					vector.add(obj);
					obj = stream.readObject();
				}
				if (tag == 48) {
					return new DERSequence(vector);
				}
				return new DERSet(vector, false);
			}
		}
		throw new IOException("The tag is not SEQUENCE or SET");
	}

	/**
	 * Walks the DER header one field at a time without buffering the content. It copies the
	 * encrypted content to outputStream and closes it, then returns an EnvelopedData rebuilt
	 * without that content. It expects recipientInfos right after version, short-form lengths for
	 * both OIDs and the algorithm identifier, and a one-byte version. Fields after the encrypted
	 * content are not read.
	 */
	public static EnvelopedData seperate(InputStream inputStream, OutputStream outputStream)
			throws IOException, ParsingException {
		boolean bContentInfo = false;
		int l;
		DERObjectIdentifier derOid = null;
		if (inputStream.read() != 48) { // SEQUENCE
			throw new ParsingException("The tag is not SEQUCNE.");
		}
		skipLength(inputStream);

		// An OID first means a ContentInfo wrapper (contentType). An INTEGER first means a bare
		// EnvelopedData whose version tag has just been consumed.
		int tag = inputStream.read();
		if (tag == 6) { // OBJECT IDENTIFIER
			bContentInfo = true;
		} else if (tag != 2) { // INTEGER
			throw new ParsingException("The tag is not OID or INTEGER.");
		}
		if (bContentInfo == true) {
			// The outer contentType OID is skipped without checking its value; only a short-form
			// length is accepted.
			if ((l = inputStream.read()) > 128) {
				throw new ParsingException("The length of ContentInfo.contentType is too long.");
			}
			inputStream.skip(l);

			// 160 is 0xA0, the explicit [0] holding the ContentInfo content.
			if (inputStream.read() != 160) { // context-specific constructed [0]
				throw new ParsingException("The tag of content is not context-specific[0]");
			}
			skipLength(inputStream);
			if (inputStream.read() != 48) { // SEQUENCE
				throw new ParsingException("The tag is not SEQUCNE.");
			}
			skipLength(inputStream);
			if (inputStream.read() != 2) { // INTEGER
				throw new ParsingException("The tag of version is not INTEGER.");
			}
		}
		// Both paths meet here with the version tag consumed. For example, 02 01 00 gives version
		// 0.
		if (inputStream.read() != 1) {
			throw new ParsingException("The length of version is not 1.");
		}
		DERInteger derVersion = new DERInteger(inputStream.read());

		tag = inputStream.read();
		if (tag != 49) { // SET
			throw new ParsingException("The tag of recipientInfos is not SET.");
		}
		// recipientInfos is read whole into memory and parsed, since decryption needs it to find
		// the recipient entry.
		byte[] value = readValue(inputStream, readLength(inputStream));
		DERSet derRecipInfos = (DERSet) parseSetOrSequence(tag, value);

		tag = inputStream.read();
		if (tag != 48) { // SEQUENCE
			throw new ParsingException("The tag of encryptedContentInfo is not SEQUENCE.");
		}
		skipLength(inputStream);

		tag = inputStream.read();
		if (tag != 6) { // OBJECT IDENTIFIER
			throw new ParsingException("The tag of EncryptedContentInfo.contentType is not OID.");
		}
		if ((l = inputStream.read()) > 128) {
			throw new ParsingException("The length of EncryptedContentInfo.contentType is too long.");
		}
		value = new byte[l];
		inputStream.read(value);
		derOid = new DERObjectIdentifier(value);

		// The algorithm identifier keeps the algorithm and its IV parameters, which
		// unwrapContentKey later reads.
		if ((tag = inputStream.read()) != 48) { // SEQUENCE
			throw new ParsingException("The tag of contentEncryptionAlgorithm is not SEQUENCE.");
		}
		if ((l = inputStream.read()) > 128) {
			throw new ParsingException("The length of contentEncryptionAlgorithm is too long.");
		}
		value = new byte[l];
		inputStream.read(value);
		DERSequence algriothmIdentifier = (DERSequence) parseSetOrSequence(tag, value);

		// 128 is 0x80, the implicit primitive [0] encryptedContent.
		if (inputStream.read() != 128) { // context-specific primitive [0]
			throw new ParsingException("The tag of encryptedContent is not context-specific[0].");
		}
		// The declared length is counted down as chunks are copied to the output.
		int read = readLength(inputStream);
		byte[] bytes = new byte[8192];
		int len;
		while (read > 0) {
			len = inputStream.read(bytes);
			if (len == -1) {
				throw new java.io.EOFException("read tbsData(InputStream) : EOF encountered in middle of object");
			}
			outputStream.write(bytes, 0, len);
			read -= len;
		}
		// The output is closed here, so the caller cannot write to it afterwards.
		outputStream.close();

		// EncryptedContentInfo is rebuilt with only contentType and algorithm. The byte[] decrypt
		// overloads therefore return null for this result, and the InputStream overloads take the
		// separated bytes instead.
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(derOid);
		vec.add(algriothmIdentifier);

		DERSequence encryptedContent = new DERSequence(vec);
		vec = new ASN1EncodableVector();
		vec.add(derVersion);
		vec.add(derRecipInfos);
		vec.add(encryptedContent);

		DERSequence derSequence = new DERSequence(vec);
		EnvelopedDataStruct m_EnvelopedData = new EnvelopedDataStruct(derSequence);

		EnvelopedData openedData = new EnvelopedData(m_EnvelopedData);
		// Restores the wrapper flag so that getEncoded reproduces the ContentInfo form the stream
		// had.
		if (bContentInfo == true) {
			openedData.m_bWithContentInfo = true;
		}
		return openedData;
	}

	/**
	 * Absent identifier parts stay null and can then never match an entry of that kind.
	 */
	private KeyTransInfo recipientInfoFor(RecipientIdentifier recipientInfo)
			throws ParsingException, com.soltato.jcaos.exception.NotForUserException, IOException {
		DERInteger derSerial = null;
		DEROctetString derSubjectKeyID = null;

		X500Principal iasIssuerName = recipientInfo.getIssuer();
		if (recipientInfo.getSerialNum() != null) {
			derSerial = new DERInteger(recipientInfo.getSerialNum());
		}
		if (recipientInfo.getSubjectKeyIdentifier() != null) {
			derSubjectKeyID = new DEROctetString(recipientInfo.getSubjectKeyIdentifier());
		}
		return findRecipientInfo(iasIssuerName, derSerial, derSubjectKeyID);
	}

	private KeyTransInfo recipientInfoFor(com.soltato.jcaos.asn1.x509.Certificate x509Cert)
			throws ParsingException, com.soltato.jcaos.exception.NotForUserException, IOException {
		X500Principal iasIssuerName
			= new X500Principal(DistinguishedName.getInstance(x509Cert.getTbsCertificate().getIssuer().getEncodable()).getDEREncoded());
		DERInteger derSerial = x509Cert.getTbsCertificate().getSerialNumber();

		Extensions extensions = x509Cert.getTbsCertificate().getExtensions();
		Extension extension = null;
		if (extensions != null) {
			extension = extensions.getExtension(Extensions.subjectKeyIdentifierOid);
		}
		ASN1OctetString derSubjectKeyID = null;
		// The subject key identifier stays null when the certificate has no extensions or no such
		// extension; then only issuer and serial can match.
		if (extension != null) {
			derSubjectKeyID = SubjectKeyIdentifier.getInstance
				(new ASN1InputStream(extension.getValue().getOctets()).readObject());
		}
		return findRecipientInfo(iasIssuerName, derSerial, derSubjectKeyID);
	}

	/**
	 * Scans the entries in set order and returns the first match. An issuer-and-serial entry
	 * matches only when both values are equal. An OCTET STRING identifier is compared with the
	 * subject key identifier. Entries that are not key transport are skipped but remembered.
	 */
	private KeyTransInfo findRecipientInfo(X500Principal iasIssuerName, DERInteger derSerial,
			ASN1OctetString derSubjectKeyID)
			throws ParsingException, com.soltato.jcaos.exception.NotForUserException, IOException {
		RecipientInfoSet recipInfos = m_EnvelopedData.getRecipientInfos();                //recipInfos 접근
		int i, size;
		boolean bWrong = false;

		for (i = 0, size = recipInfos.size(); i < size; i++) {
			DEREncodable type = recipInfos.getRecipientInfo(i).getValue();

			if (!(type instanceof KeyTransInfo)) {
				bWrong = true;
				continue;
			}
			DEREncodable rid = ((KeyTransInfo) type).getRid().getContent();
			if (rid instanceof IssuerAndSerial) {

				X500Principal rcptInfoName = new X500Principal(
						DistinguishedName.getInstance(((IssuerAndSerial) rid).getIssuer().getEncodable()).getDEREncoded());
				DERInteger rcptInfoSerial = ((IssuerAndSerial) rid).getSerialNumber();

				// A null issuer or serial from the caller never matches, so both parts must be
				// supplied for this kind of entry.
				if (iasIssuerName != null && iasIssuerName.equals(rcptInfoName)) {
					if (derSerial != null && derSerial.equals(rcptInfoSerial)) {
						return KeyTransInfo.getInstance(type);
					}
				}
				// Issuer-and-serial entries never fall through to the subject key comparison
				// below.
				continue;
			}
			// any other identifier kind than issuer/serial or subject key id is accepted
			if (!(rid instanceof DEROctetString)
					|| (derSubjectKeyID != null && derSubjectKeyID.equals(rid))) {
				return KeyTransInfo.getInstance(type);
			}
		}
		// With no match, ParsingException is thrown if a non-key-transport entry was seen,
		// otherwise NotForUserException. For example, an unsupported entry plus one non-matching
		// key-transport entry gives ParsingException.
		if (bWrong) {
			throw new ParsingException("There is a recipientInfo that is not work.");
		}
		throw new NotForUserException("There is not recipientInfo for the certificate.");
	}
}
