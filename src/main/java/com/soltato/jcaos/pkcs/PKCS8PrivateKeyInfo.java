package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.c.KCDSAParameters;
import com.soltato.jcaos.asn1.c.RSAPrivateKey;
import com.soltato.jcaos.asn1.pkcs.Attributes;
import com.soltato.jcaos.asn1.pkcs.PrivateKeyInfo;
import com.soltato.jcaos.jce.key.KeyWithParameters;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * This class provide interface for PKCS #8 PrivateKeyInfo.
 * <pre>
 *    PrivateKeyInfo ::= SEQUENCE {
 *       version       Version/INTEGER,
 *       privateKeyAlgorithm AlgorithmIdentifier,
 *       privateKey	   OCTET STRING,
 *       attributes    [0] IMPLICIT Attributes OPTIONAL
 *    }
 * </pre>
 */
public class PKCS8PrivateKeyInfo {
	/**
	 * privateKeyInfo stays null for keys from the token providers skipped in the constructor, and
	 * getEncoded then returns null.
	 */
	PrivateKey privateKey;

	PrivateKeyInfo privateKeyInfo;

	byte[] random;
	int keySize;

	public static boolean debugFlag=false;

	/**
	 * Parses DER bytes, and parseKeyInfo rebuilds the PrivateKey from them.
	 */
	PKCS8PrivateKeyInfo(byte[] encodedPriKey)
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
		this(PrivateKeyInfo.getInstance(new ASN1InputStream(encodedPriKey).readObject()));
	}

	PKCS8PrivateKeyInfo(PrivateKeyInfo privateKeyInfo)
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException{
		this.privateKeyInfo=privateKeyInfo;
		parseKeyInfo();
	}

	/**
	 * Get an instance from encoded PrivateKeyInfo.
	 * @param encodedPriKey PrivateKeyInfo's encoded bytes
	 * @return PrivateKeyInfo object
	 * @throws IOException if i/o error occurs.
	 * @throws NoSuchAlgorithmException if algorithm is not supported.
	 * @throws NoSuchProviderException if provider is not available.
	 * @throws InvalidKeySpecException if keySpec is invalid.
	 */
	public static PKCS8PrivateKeyInfo getInstance(byte[] encodedPriKey)
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		return new PKCS8PrivateKeyInfo(encodedPriKey);
	}

	public static PKCS8PrivateKeyInfo getInstance(Object obj)
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
		if (obj instanceof byte[])
			return new PKCS8PrivateKeyInfo((byte[]) obj);
		if (obj instanceof PKCS8PrivateKeyInfo)
			return (PKCS8PrivateKeyInfo) obj;
		if (obj instanceof PrivateKeyInfo) {
			return new PKCS8PrivateKeyInfo((PrivateKeyInfo) obj);
		}
		throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * Only RSA and KCDSA are accepted. keySize is the bit length of the RSA modulus or of KCDSA's
	 * P, e.g. a 2048-bit modulus gives 2048.
	 */
	void parseKeyInfo()
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException {
    	
		String algorithm=privateKeyInfo.getPrivateKeyAlgorithm().getString();
		// The KeyFactory is requested before the algorithm check, so an unknown algorithm may
		// already fail here.
		KeyFactory kf=KeyFactory.getInstance(algorithm, Environment.getJCEProvider(algorithm));
		//RSA
		PrivateKey priKey;

		if(algorithm.equals("RSA")) {
			RSAPrivateKey rsaPriKey=RSAPrivateKey.getInstance(
					new ASN1InputStream(privateKeyInfo.getPrivateKey().getOctets()).readObject());
			priKey=kf.generatePrivate(
					new RSAPrivateCrtKeySpec(rsaPriKey.getModulus().getValue(),
							rsaPriKey.getPublicExponent().getValue(),
							rsaPriKey.getPrivateExponent().getValue(),
							rsaPriKey.getPrime1().getValue(),
							rsaPriKey.getPrime2().getValue(),
							rsaPriKey.getExponent1().getValue(),
							rsaPriKey.getExponent2().getValue(),
							rsaPriKey.getCoefficient().getValue()));
			privateKey=priKey;
			keySize=rsaPriKey.getModulus().getValue().bitLength();
		}
		else if(algorithm.equals("KCDSA")) {
			DERInteger x=DERInteger.getInstance(
					new ASN1InputStream(privateKeyInfo.getPrivateKey().getOctets()).readObject());
			KCDSAParameters params=KCDSAParameters.getInstance(privateKeyInfo.getPrivateKeyAlgorithm().getParameters());
			// The KCDSA key is carried in a DSAPrivateKeySpec built from x together with p, q and
			// g.
			priKey=kf.generatePrivate(
					new DSAPrivateKeySpec(x.getPositiveValue(),
							params.getP().getPositiveValue(), params.getQ().getPositiveValue(), params.getG().getPositiveValue()));
			privateKey=priKey;
			keySize=params.getP().getValue().bitLength();
		}
		else {
			throw new NoSuchAlgorithmException("The "+algorithm+"is not works.");
		}

		Attributes attrs=privateKeyInfo.getAttributes();
		if(attrs!=null) {
			// Only the first value of the RANDOM_NUM attribute is read. Without it, random stays
			// null.
			Attribute attr=attrs.getAttribute(Attributes.RANDOM_NUM);
			if(attr!=null) {
				random=DERBitString.getInstance(attr.getAttrValues().get(0)).getBytes();
			}
		}
	}

	/**
	 * Constructor with PrivateKey object
	 * @param privateKey PrivateKey
	 * @param random random value stored as an attribute, or null
	 * @throws IOException if i/o error occurs.
	 */
	public PKCS8PrivateKeyInfo(PrivateKey privateKey, byte[] random)
			throws IOException {
		// keys of these token providers are not encoded into PrivateKeyInfo
		if(
				privateKey.toString().toLowerCase().indexOf("magictoken") == -1 &&
				privateKey.toString().toLowerCase().indexOf("pkcs11") == -1 && 
				privateKey.toString().toLowerCase().indexOf("lunakey") == -1
		)
		{
			// The key's own encoding is parsed and rebuilt so the random attribute can be
			// attached. Any attributes in the original encoding are dropped.
			PrivateKeyInfo priKeyInfo=PrivateKeyInfo.getInstance(new ASN1InputStream(privateKey.getEncoded()).readObject());
			Attributes attrs=null;
			if(random!=null) {
				ASN1EncodableVector vector=new ASN1EncodableVector();
				// random is stored as a single BIT STRING value, the form parseKeyInfo reads back.
				vector.add(new DERBitString(random));
				ASN1EncodableVector vector2=new ASN1EncodableVector();
				vector2.add(new Attribute(Attributes.RANDOM_NUM,vector));
				attrs=new Attributes(vector2);
			}
			privateKeyInfo=new PrivateKeyInfo(priKeyInfo.getPrivateKeyAlgorithm(),priKeyInfo.getPrivateKey().getOctets(),attrs);
		}
		this.privateKey=privateKey;
		this.random=random;
		// For keys that are neither RSAKey nor KeyWithParameters, keySize stays 0.
		if(privateKey instanceof RSAKey) {
			keySize=((RSAKey)privateKey).getModulus().bitLength();
		}
		else if(privateKey instanceof KeyWithParameters) {
			keySize=((KeyWithParameters)privateKey).getParameters().getP().bitLength();
		}
	}

	/**
	 * Constructor with PrivateKey object
	 * @param privateKey PrivateKey
	 * @throws IOException if i/o error occurs.
	 */
	public PKCS8PrivateKeyInfo(PrivateKey privateKey)
			throws IOException {
		this(privateKey, null);
	}

	/**
	 * Get value of privateKey
	 */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * Get value of random
	 */
	public byte[] getRandom() {
		// Returns the internal array, not a copy.
		return random;
	}

	/**
	 * Get key size of private key.
	 *
	 * @return the key's keysize
	 */
	public int getKeySize()
	{
		return this.keySize;
	}

	/**
	 * Get DER encoded PrivateKeyInfo
	 * @return PrivateKeyInfo's encoded value.
	 */
	public byte[] getEncoded() {
		if(privateKeyInfo!=null) {
			return privateKeyInfo.getDEREncoded();
		}
		else {
			return null;
		}
	}
}
