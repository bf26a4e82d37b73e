/*
 * Builds a WAP enveloped-data byte structure for one certificate holder: the content is encrypted
 * with a symmetric CBC cipher, and that symmetric key is wrapped with the certificate's public
 * key. generate first makes sure a key and IV exist, either passed to setSecretKey or created by
 * initSecretKey. It then writes a version byte, the algorithm id and IV, the recipient info
 * holding the wrapped key, and the length-prefixed ciphertext. The bytes are parsed back through
 * WapEnvelopedData.getInstance, so any layout the parser rejects fails here with ParsingException.
 * The key and IV stay on the instance, so repeated generate calls reuse them.
 */
package com.soltato.jcaos.wcms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * A generator class for creating WAP Enveloped data content
 */
public class WapEnvelopedDataGenerator {
	/**
	 * Written as the rid_type byte; both constructors set it to KEY_ID_SUBJECT_KEY_ID, and only
	 * that type writes key-id bytes.
	 */
	int keyIdType; // 1 - SubjectKeyId
	String contentEncryptionAlg;
	byte[] content;

	/**
	 * Null until setSecretKey or initSecretKey fills them; initSecretKey leaves a key that is
	 * already set untouched.
	 */
	java.security.Key secretKey;
	java.security.spec.AlgorithmParameterSpec parameterSpec;

	static final int KEY_ID_SUBJECT_KEY_ID = 1;

	static final int KEY_ID_ISSUER_SERIAL = 2;

	/**
	 * Constructs WapEnvelopedDataGenerator instance.
	 */
	public WapEnvelopedDataGenerator() {
		keyIdType = KEY_ID_SUBJECT_KEY_ID;
		contentEncryptionAlg = "DESede/CBC";
	}

	/**
	 * Constructs a WapEnvelopedDataGenerator who uses the algorithm
	 * as content encryption.
	 *
	 * @param alg algorithm name
	 */

	public WapEnvelopedDataGenerator(String alg) {
		keyIdType = KEY_ID_SUBJECT_KEY_ID;
		contentEncryptionAlg = alg;
	}

	/**
	 * Sets content to be encrypted.
	 *
	 * @param content content
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * Gets secret key to encrypt content.
	 *
	 * @return secret key
	 */
	public Key getKey() {
		return secretKey;
	}

	/**
	 * Gets parameter to encrypt content.
	 *
	 * @return parameter
	 */
	public java.security.spec.AlgorithmParameterSpec getParameter() {
		return parameterSpec;
	}

	/**
	 * Sets secret key and parameter to encrypt content.
	 *
	 * @param key secret key
	 * @param parameter parameter
	 */
	public void setSecretKey(Key key, java.security.spec.AlgorithmParameterSpec parameter) {
		// The cipher name comes from the key, so a "DESede" key yields "DESede/CBC", which
		// encodeIv maps to algorithm id 1; the parameter must be an IvParameterSpec because
		// encodeIv casts it.
		contentEncryptionAlg = key.getAlgorithm() + "/CBC";
		secretKey = key;
		parameterSpec = parameter;
	}

	/**
	 * Generates WapEnvelopedData instance
	 *
	 * @param cer certificate
	 * @return WapEnvelopedData
	 * @throws IllegalBlockSizeException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidParameterSpecException
	 * @throws java.security.spec.InvalidKeySpecException
	 * @throws java.security.NoSuchProviderException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws javax.crypto.NoSuchPaddingException
	 * @throws BadPaddingException
	 * @throws NoSuchModeException
	 * @throws InvalidKeyException
	 * @throws IOException
	 * @throws ParsingException
	 */
	public WapEnvelopedData generate(X509Certificate cer) throws
		InvalidAlgorithmParameterException,
		InvalidParameterSpecException,
		IllegalBlockSizeException,
		NoSuchAlgorithmException,
		InvalidKeySpecException,
		NoSuchProviderException,
		NoSuchPaddingException,
		BadPaddingException,
		NoSuchModeException,
		InvalidKeyException,
		ParsingException,
		IOException {

		// Must run before encodeIv and encryptContent, which both read secretKey and
		// parameterSpec.
		initSecretKey();

		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// version
		bout.write(1);
		bout.write(encodeIv());
		bout.write(encodeRecipientInfo(cer));

		// cipherEncryptedContent
		byte[] eContent = encryptContent();
		// Big-endian two-byte length that the parser reads as unsigned 16-bit, so ciphertext must
		// stay under 65536 bytes; for example, 300 bytes writes 1 then 44.
		int n = eContent.length;
		bout.write(n / 256);
		bout.write(n % 256);
		bout.write(eContent);

		// Round-trips through the parser, which also checks that the bytes are consumed exactly.
		return WapEnvelopedData.getInstance(bout.toByteArray());
	}

	/* Encode iv */
	byte[] encodeIv() throws IOException {
		ByteArrayOutputStream s = new ByteArrayOutputStream();

		// Id 1 is the only content algorithm the parser accepts.
		if (contentEncryptionAlg.equals("DESede/CBC")) {
			s.write(1);
		}

		byte[] ivb = ((IvParameterSpec) parameterSpec).getIV();
		// One-byte IV length followed by the IV; a DESede CBC IV is 8 bytes.
		s.write(ivb.length);
		s.write(ivb);
		return s.toByteArray();
	}

	/* Encode recipientInfo */
	byte[] encodeRecipientInfo(X509Certificate cer)
		throws InvalidKeySpecException,
			NoSuchProviderException,
			IllegalBlockSizeException,
			NoSuchAlgorithmException,
			javax.crypto.NoSuchPaddingException,
			BadPaddingException,
			NoSuchModeException,
			InvalidKeyException,
			IOException {
		ByteArrayOutputStream s = new ByteArrayOutputStream();

		if (cer.getPublicKey().getAlgorithm().equals("RSA")) {
			// Id 3 is what the parser treats as km_rsa.
			s.write(3);
		}

		s.write(keyIdType);

		// KeyId
		if (keyIdType == KEY_ID_SUBJECT_KEY_ID) {
			// One-byte length prefix; the parser rejects a rid longer than 20 bytes.
			s.write(cer.getSubjectKeyIdentifier().length);
			s.write(cer.getSubjectKeyIdentifier());
		}

		// encrypt the content encryption key with RSA Encryption
		String alg = cer.getPublicKey().getAlgorithm() + "/ECB/PKCSV1_5Padding";
		Cipher cipher = Cipher.getInstance(alg, Environment.getJCEProvider(alg));
		cipher.init(Cipher.ENCRYPT_MODE, cer.getPublicKey());
		byte[] encKey = cipher.doFinal(secretKey.getEncoded());

		// encrypted_key
		s.write(encKey.length);
		// The length written just above is a single byte read back unsigned, so the wrapped key
		// must be at most 255 bytes; RSA output equals the modulus size, for example 128 bytes for
		// a 1024-bit key.
		s.write(encKey);

		return s.toByteArray();
	}

	/* Encrypt content */
	byte[] encryptContent() throws
		InvalidAlgorithmParameterException,
		NoSuchProviderException,
		IllegalBlockSizeException,
		NoSuchAlgorithmException,
		javax.crypto.NoSuchPaddingException,
		BadPaddingException,
		NoSuchModeException,
		InvalidKeyException {

		// Padding is appended to the mode name, giving "DESede/CBC/PKCS5Padding" by default, the
		// same name decryptContent builds.
		Cipher cipher = Cipher.getInstance(
			contentEncryptionAlg + "/PKCS5Padding",
			Environment.getJCEProvider(contentEncryptionAlg + "/PKCS5Padding")
		);

		cipher.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
		return cipher.doFinal(this.content);
	}

	/* init secret key */
	void initSecretKey()
		throws NoSuchProviderException,
			NoSuchAlgorithmException,
			InvalidParameterSpecException {


		if (secretKey != null) {
			// already have a key
			return;
		}

		int idx = 0;

		// Finds the first '/' to split off the key algorithm; "DESede/CBC" gives idx 6 and algName
		// "DESede".
		for (int i = 0; i < contentEncryptionAlg.length(); i++) {

			if (contentEncryptionAlg.charAt(i) == '/') {
				idx = i;
				break;
			}
		}

		String algName = contentEncryptionAlg.substring(0, idx);

		// secret key

		KeyGenerator keyGen = KeyGenerator.getInstance(
			algName, Environment.getJCEProvider(algName)
		);

		secretKey = keyGen.generateKey();

		// IV

		AlgorithmParameterGenerator apg = AlgorithmParameterGenerator.getInstance(
			algName,
			Environment.getJCEProvider(algName)
		);

		// Provider-generated parameters for the algorithm are converted to an IvParameterSpec,
		// whose IV encodeIv writes out.
		AlgorithmParameters ap = apg.generateParameters();
		parameterSpec = (IvParameterSpec) ap.getParameterSpec(
			(ivParameterSpecClass != null)
				? ivParameterSpecClass
				: (ivParameterSpecClass = classForName("javax.crypto.spec.IvParameterSpec"))
		);
	}
	/**
	 * Cached Class for IvParameterSpec, filled on first use inside initSecretKey.
	 */
	static Class ivParameterSpecClass = null;

	/**
	 * Loads a class by name and turns ClassNotFoundException into an unchecked
	 * NoClassDefFoundError, so callers declare no checked exception.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new java.lang.NoClassDefFoundError(ex.getMessage());
		}
	}
}
