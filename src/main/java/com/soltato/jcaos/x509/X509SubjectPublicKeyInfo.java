/*
 * Wraps a decoded X.509 SubjectPublicKeyInfo and turns it into a JCA PublicKey as soon as the
 * object is built. Both constructors end in loadPublicKey. It reads the algorithm name and decodes
 * the key bit string, either as an RSA modulus and exponent or as a KCDSA integer whose p, q and g
 * come from the algorithm parameters. A KeyFactory from the provider chosen by Environment then
 * builds the key. The key and its bit size are kept in fields and only read back afterwards, while
 * getEncoded returns the wrapped structure's own encoding.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.c.KCDSAParameters;
import com.soltato.jcaos.asn1.c.RSAPublicKey;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

public class X509SubjectPublicKeyInfo {
    SubjectPublicKeyInfo subjectPublicKeyInfo; //정보
    PublicKey   publicKey;            //공개키
    /**
     * Bit length of the RSA modulus or of the KCDSA prime p, set by loadPublicKey.
     */
    int         keySize;
    
	/**
	 * Keeps the structure and builds the key at once, so an unsupported algorithm or a malformed
	 * key makes construction fail instead of leaving a half-filled object.
	 */
	X509SubjectPublicKeyInfo(SubjectPublicKeyInfo subjectPublicKeyInfo)throws IOException,
																												 NoSuchProviderException,
																												 NoSuchAlgorithmException,
																												 InvalidKeySpecException {
		this.subjectPublicKeyInfo = subjectPublicKeyInfo;
		loadPublicKey();
	}
	
    X509SubjectPublicKeyInfo(byte[] subjectPublicKeyInfo)throws IOException,
    																												 NoSuchProviderException,
    																												 NoSuchAlgorithmException,
    																												 InvalidKeySpecException {
    	// Reads the first ASN.1 object from the bytes and converts it to SubjectPublicKeyInfo
    	// before delegating.
    	this(SubjectPublicKeyInfo.getInstance((new ASN1InputStream(subjectPublicKeyInfo)).readObject()));
    }
    
    public static X509SubjectPublicKeyInfo getInstance(byte[] subjectPublicKeyInfo)throws IOException,
    																																				 NoSuchAlgorithmException,
    																																				 NoSuchProviderException,
    																																				 InvalidKeySpecException {
        return new X509SubjectPublicKeyInfo(subjectPublicKeyInfo);
    }
    
    /**
     * An existing wrapper is returned as the same instance rather than rebuilt; null or any other
     * type reaches the IllegalArgumentException.
     */
    public static X509SubjectPublicKeyInfo getInstance(Object subjectPublicKeyInfo)throws IOException,
    																																			 NoSuchProviderException,
    																																			 NoSuchAlgorithmException,
    																																			 InvalidKeySpecException {
        if(subjectPublicKeyInfo instanceof byte[]) { //공개키 정보가 byte일 경우
        		return new X509SubjectPublicKeyInfo((byte[])subjectPublicKeyInfo);
        }
    
        if(subjectPublicKeyInfo instanceof X509SubjectPublicKeyInfo) { //공개키 정보가 X509SubjectPublicKeyInfo 일 경우
        		return (X509SubjectPublicKeyInfo)subjectPublicKeyInfo;
        }
        
        if(subjectPublicKeyInfo instanceof SubjectPublicKeyInfo) { //공개키 정보가 SubjectPublicKeyInfo 일 경우
        		return new X509SubjectPublicKeyInfo((SubjectPublicKeyInfo)subjectPublicKeyInfo);
        }
        
        throw new IllegalArgumentException("unknown object.");
    }
    
    void loadPublicKey()throws IOException,
    												   NoSuchProviderException,
    												   NoSuchAlgorithmException,
    												   InvalidKeySpecException {
    	String				        algID = subjectPublicKeyInfo.getAlgorithm().getString(); //알고리듬 ID, RSA, KCDSA
    	// The factory is looked up before the name is checked, so its lookup exceptions can
    	// surface ahead of the explicit rejection below.
    	KeyFactory		        kf    = KeyFactory.getInstance(algID, Environment.getJCEProvider(algID)); //키 팩토리
    	byte[]			            b	    = subjectPublicKeyInfo.getPublicKeyData().getBytes();  //공개키를 바이트 형태로 변환
    	KeySpec			        ks	  = null;
    	
    	if(algID.equals("RSA"))
    	{
    		// For RSA the bit string holds a DER RSAPublicKey sequence of modulus and public
    		// exponent.
    		RSAPublicKey	pk = RSAPublicKey.getInstance((new ASN1InputStream(b)).readObject());
    		
    		ks = new RSAPublicKeySpec(pk.getModulus().getValue(), pk.getPublicExponent().getValue());
    		
    		// A 2048-bit modulus gives keySize 2048.
    		keySize = pk.getModulus().getValue().bitLength();
    	} 
    	else if(algID.equals("KCDSA"))
    	{
    		// For KCDSA the bit string holds only the public value y; the domain parameters come
    		// from the AlgorithmIdentifier.
    		DERInteger			y = DERInteger.getInstance((new ASN1InputStream(b)).readObject());
    		KCDSAParameters	p = KCDSAParameters.getInstance(subjectPublicKeyInfo.getAlgorithm().getParameters());
    		
    		// The standard DSAPublicKeySpec carries the values in the order y, p, q, g to the
    		// factory obtained above.
    		ks = new DSAPublicKeySpec(y.getPositiveValue(), p.getP().getPositiveValue(), p.getQ().getPositiveValue(), p.getG().getPositiveValue());
    		
    		// Key size is the bit length of p, not of y.
    		keySize = p.getP().getValue().bitLength();
    	}
    	else
    	{
    		throw new NoSuchAlgorithmException("The "+algID+"is not works.");
    	}

    	publicKey = kf.generatePublic(ks); //키 생성 
    }
    
    public PublicKey getPublicKey() {
    	return publicKey;
    }
    
    public byte[] getEncoded()throws IOException {
    	// Returns the wrapped ASN.1 structure's encoding, not publicKey.getEncoded().
    	return subjectPublicKeyInfo.getEncoded();
    }
    
    public int getKeySize() {
    	return keySize;
    }
}
