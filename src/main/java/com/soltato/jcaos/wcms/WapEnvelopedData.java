package com.soltato.jcaos.wcms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * WAP Enveloped data content
 */
public class WapEnvelopedData {
	/**
	 * offset and remaining always move together; remaining is the number of unread bytes after
	 * offset.
	 */
	int offset;
	int remaining;
	byte[] data;
	int version;
	String contentEncryptionAlg; // DESede/CBC
	String keyManagementAlg; // RSA
	int ridType;
	byte[] rid; // subject key identifier or issuer serial no
	byte[] encryptedKey;
	byte[] cipherEncryptedContent;
	java.security.Key contentEncryptionKey;
	java.security.spec.AlgorithmParameterSpec contentEncryptionParameter;
	/**
	 * Static and shared process-wide; read by both generators, and parseKeyManagement may invert
	 * it when ASN1Encodable.modeFlag is nonzero.
	 */
	public static boolean compatMode = false;

	/**
	 * Constructs a WapEnvelopedData instance from buffer.
	 *
	 * @param buffer encoded WapEnvelopedData
	 * @throws ParsingException wrong WapEnvelopedData format
	 */
	WapEnvelopedData(byte[] buffer) throws ParsingException {
		// The buffer is kept as given; getEncoded returns this same array.
		data = buffer;
		parseHeader();
	}

	
	/**
	 * Gets WapEnvelopedData instance from buffer.
	 *
	 * @param buffer encoded WapEnvelopedData
	 * @throws ParsingException wrong WapEnvelopedData format
	 */
	public static WapEnvelopedData getInstance(byte[] buffer)
	throws ParsingException {	
		return new WapEnvelopedData(buffer);
	}

	/**
	 * Gets encoded form of WapEnvelopedData.
	 *
	 * @return encoded form
	 */
	public byte[] getEncoded() {
		return data;
	}

	/**
	 * Decrypts encrypted WAP data.
	 *
	 * @param cer certificate
	 * @param privateKey private key
	 * @return clear content
	 * @throws NotForUserException the WapEnvelopedData is not for the certificate.
	 */
	public byte[] decryptContent(X509Certificate cer, PKCS8PrivateKeyInfo privateKey)
	throws IOException, NotForUserException, NoSuchProviderException, NoSuchAlgorithmException, 
	NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
	InvalidAlgorithmParameterException {
		byte[] id;

		// check the user
		if (ridType == 1) {
			id = cer.getSubjectKeyIdentifier();
		}
		else {
			id = cer.getSerialNumber().toByteArray();
		}
		if (ByteUtil.equals(id, rid) == false) {
			throw new NotForUserException("The wapEnvelopedData is not for the certificate.");
		}

		// decrypt with RSA
		String alg = privateKey.getPrivateKey().getAlgorithm()
		+ "/ECB/PKCSV1_5Padding";
		Cipher cipher = Cipher.getInstance(alg, Environment.getJCEProvider(alg));
		cipher.init(Cipher.DECRYPT_MODE, privateKey.getPrivateKey());
		// The decrypted bytes become the raw content encryption key.
		byte[] secretKey = cipher.doFinal(encryptedKey);

		// make content encryption key
		int idx = contentEncryptionAlg.length() - 1;

		for (int i = 0; i < contentEncryptionAlg.length(); i++) {

			if (contentEncryptionAlg.charAt(i) == '/') {
				idx = i;
				break;
			}
		}

		contentEncryptionKey = new SecretKeySpec(secretKey,
				contentEncryptionAlg.substring(0, idx));

		// decrypt content
		cipher = Cipher.getInstance(contentEncryptionAlg + "/PKCS5Padding",
				Environment.getJCEProvider(contentEncryptionAlg + "/PKCS5Padding"));
		cipher.init(Cipher.DECRYPT_MODE, contentEncryptionKey,
				contentEncryptionParameter);
		return cipher.doFinal(cipherEncryptedContent);
	}


	/**
	 * Gets version of WapEnvelopedData.
	 *
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Gets key which was used to encrypt the data.
	 *
	 * @return secret key
	 */
	public java.security.Key getContentEncryptionAlg_Key() {
		return contentEncryptionKey;
	}

	/**
	 * Gets parameter which was used to encrypt the data.
	 *
	 * @return key parameters
	 */
	public java.security.spec.AlgorithmParameterSpec getContentEncryptionAlg_Parmateter() {
		return contentEncryptionParameter;
	}

	/**
	 * Gets subject key identifier of recipient.
	 *
	 * @return subject key identifier
	 */
	public byte[] getRid_subjKeyId() {

		// Returns null unless the recipient was identified by subject key identifier.
		if (ridType == 1) {
			return rid;
		}

		return null;
	}

	/**
	 * Gets issuer serial of recipient.
	 *
	 * @return issuer serial
	 */
	public byte[] getRid_issuerSerNo() {

		// Returns null unless ridType is 2.
		if (ridType == 2) {
			return rid;
		}

		return null;
	}

	/**
	 * Gets encrypted content.
	 *
	 * @return content
	 */
	public byte[] getCipherEncryptedContent() {
		return cipherEncryptedContent;
	}

	/**
	 * Gets key management algorithm.
	 * Only "RSA" is supported.
	 *
	 * @return key management algorithm
	 */
	public java.lang.String getKeyManagementAlgorithm() {
		return keyManagementAlg;
	}

	/**
	 * Gets encrypted key for recipient.
	 *
	 * @return encrypted key
	 */
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}

	/**
	 * Layout: version byte, content encryption algorithm with IV, key management block, two-byte
	 * content length, content; every byte must be consumed.
	 */
	void parseHeader() throws ParsingException {
		offset = 0;
		remaining = data.length;

		if (remaining < 1) {
			throw new ParsingException("The wapEnvelopedData is empty.");
		}

		version = data[offset];

		if (version != 1) {
			throw new ParsingException("Only version 1 wapEnvelopedData suppported.");
		}

		offset++;
		remaining--;
		parseContentEncryptionAlg();		
		parseKeyManagement();
		
		
		// cipher_encrypted_content
		if (remaining < 2) {
			throw new ParsingException("The cipher_encrypted_content is empty.");
		}

		byte[] temp = new byte[2];
		System.arraycopy(data, offset, temp, 0, 2);

		// unsigned 16-bit length
		int cipherLen = (new BigInteger(1, temp)).intValue();
		offset += 2;
		remaining -= 2;

		if (remaining < cipherLen) {
			throw new ParsingException("The cipher_encrypted_content is empty.");
		}

		cipherEncryptedContent = new byte[cipherLen];
		System.arraycopy(data, offset, cipherEncryptedContent, 0, cipherLen);
		offset += cipherLen;
		remaining -= cipherLen;

		// Trailing bytes after the content are rejected.
		if (remaining != 0) {
			throw new ParsingException("The wapEnvelopedData is wrong format.");
		}
	}

	void parseContentEncryptionAlg() throws ParsingException {
		int algoId;
		// ce_algorithm
		if (remaining < 1) {
			throw new ParsingException("The ce_algorithm is empty.");
		}

		switch (algoId = data[offset]) {

			// Only algorithm id 1 is accepted; the IV follows as a one-byte length and its bytes.
			case 1 : // DESede/CBC			
				contentEncryptionAlg = "DESede/CBC";


				// iv
				offset++;
				remaining--;

				if (remaining < 1) {
					throw new ParsingException("The iv is empty.");
				}

				int ivLen = data[offset];
				offset++;
				remaining--;

				if (remaining < ivLen) {
					throw new ParsingException("The iv is empty.");
				}

				byte[] iv = new byte[ivLen];
				System.arraycopy(data, offset, iv, 0, ivLen);
				contentEncryptionParameter = new IvParameterSpec(iv);
				offset += ivLen;
				remaining -= ivLen;

				break;

			case 2 : // RC5/CBC
				throw new ParsingException("The rc5/cbc is not supported.");

			default :

				throw new ParsingException(
					"The algorithm(" 
					+ algoId 
					+ ") is unknown algorithm.");
		}
	}

	void parseKeyManagement() throws ParsingException {

		// The value is captured on entry, so the toggle below is relative to the state before this
		// parse.
		boolean compat = WapEnvelopedData.compatMode;

		// km_algorithm
		if (remaining < 1) {
			throw new ParsingException("The km_algorithm is empty.");
		}

		int algoId;

		switch (algoId = data[offset]) {

			case 1 : // km_dh
				throw new ParsingException("The km_dh is not supported.");

			case 2 : // km_ecdh
				throw new ParsingException("The km_ecdh is not supported.");

			case 3 : // km_rsa
				keyManagementAlg = "RSA";

				// rid_type
				offset++;
				remaining--;

				if (remaining < 1) {
					throw new ParsingException("The rid_type is empty.");
				}

				// Stored without a range check; decryptContent treats any value other than 1 as a
				// serial number.
				ridType = data[offset];

				// rid
				offset++;
				remaining--;

				if (remaining < 1) {
					throw new ParsingException("The rid is empty.");
				}

				int len = data[offset];

				// A rid longer than 20 bytes is rejected.
				if (len > 20) {
					throw new ParsingException("The rid length is more than 20.");
				}

				offset++;
				remaining--;

				if (remaining < len) {
					throw new ParsingException("The rid is empty.");
				}

				rid = new byte[len];
				System.arraycopy(data, offset, rid, 0, len);
				offset += len;
				remaining -= len;

				// encrypted_key
				if (remaining < 1) {
					throw new ParsingException("The encrypted_key is empty.");
				}

				// The leading zero byte makes BigInteger read the length as unsigned, e.g. 0xFF
				// gives 255 rather than -1, so the key can be 0 to 255 bytes.
				byte[] temp = new byte[2];
				temp[0] = 0;
				temp[1] = data[offset];

				int keyLen = (new BigInteger(temp)).intValue();
				offset++;
				remaining--;

				if (remaining < keyLen) {
					throw new ParsingException("The encrypted_key is empty.");
				}

				encryptedKey = new byte[keyLen];
				System.arraycopy(data, offset, encryptedKey, 0, keyLen);
				offset += keyLen;
				remaining -= keyLen;

				if (ASN1Encodable.modeFlag != 0) {
					compatMode = !compat;
				}

				break;

			default : 
				throw new ParsingException(
					"The algorithm(" 
					+ algoId 
					+ ") is unknown algorithm.");
		}
	}
}
