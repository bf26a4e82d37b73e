/*
 * Wraps a parsed certification request and exposes its fields. It can also rebuild the embedded
 * public key and check the request's signature. Instances come from getInstance with either DER
 * bytes, which are decoded once through ASN1InputStream, or an already built CertificationRequest.
 * Every accessor then reads from the single certRequest field. getPublicKey turns the
 * SubjectPublicKeyInfo into a JCE key. verify combines getSignatureAlgorithm, getSignature and
 * getPublicKey to check the signature over the DER-encoded request info.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.pkcs.Attributes;
import com.soltato.jcaos.asn1.c.KCDSAParameters;
import com.soltato.jcaos.asn1.c.RSAPublicKey;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequest;
import com.soltato.jcaos.asn1.pkcs9.DirectoryString;
import com.soltato.jcaos.asn1.oid.PKCS9ObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.vid.EncryptedVID;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PKCS10CertRequest {
	/**
	 * Set once by a constructor and read by every accessor; no method here reassigns it.
	 */
	CertificationRequest certRequest;
	
	/**
	 * Decodes info as one ASN.1 object and hands it to the constructor that wraps a
	 * CertificationRequest.
	 */
	PKCS10CertRequest(byte[] info) throws IOException {
		this(CertificationRequest.getInstance(new ASN1InputStream(info).readObject()));
	}
	
	PKCS10CertRequest(CertificationRequest certRequest){
		this.certRequest = certRequest;
	}
	
	public static PKCS10CertRequest getInstance(byte[] info) throws IOException {
		return new PKCS10CertRequest(info);
	}
	
	/**
	 * Accepts raw DER bytes or a CertificationRequest; any other type, including null, gets
	 * IllegalArgumentException.
	 */
	public static PKCS10CertRequest getInstance(Object obj) throws IOException {
		if(obj instanceof byte[])
			return new PKCS10CertRequest((byte[])obj);
		else if(obj instanceof CertificationRequest)
			return new PKCS10CertRequest((CertificationRequest)obj);
		else throw new IllegalArgumentException("unknown object.");
	}
	
	public byte[] getEncoded() {
		return certRequest.getDEREncoded();
	}
	
	public int getVersion() {
		return certRequest.getCertificationRequestInfo().getVersion().getValue().intValue();
	}
	
	/**
	 * Re-encodes the subject name to DER and parses it again into the X500Principal type used by
	 * callers.
	 */
	public X500Principal getSubject() throws IOException, ParsingException {
		byte[] subject = certRequest.getCertificationRequestInfo().getSubject().getDEREncoded();
		
		return new X500Principal(subject);
	}
	
    public PublicKey getPublicKey() 
    throws IOException, NoSuchProviderException, 
    NoSuchAlgorithmException, InvalidKeySpecException {
		// The algorithm name in the key info selects both the KeyFactory and its provider through
		// Environment.getJCEProvider.
		SubjectPublicKeyInfo keyInfo = certRequest.getCertificationRequestInfo().getSubjectPublicKeyInfo();    
    	String alg = keyInfo.getAlgorithm().getString();
		
    	KeyFactory keyFac = KeyFactory.getInstance(alg, Environment.getJCEProvider(alg));
    		
    	KeySpec keySpec = null;
    	
    	// The bit-string payload is itself a DER structure whose layout depends on the algorithm.
    	byte[] encoded = keyInfo.getPublicKeyData().getBytes();
    	
    	// For RSA the payload is a structure of modulus and public exponent, mapped straight onto
    	// RSAPublicKeySpec.
    	if(alg.equals("RSA")){
    		RSAPublicKey rsaPubKey 
    		= RSAPublicKey.getInstance(
    				new ASN1InputStream(encoded).readObject());
    			
    		keySpec = new RSAPublicKeySpec(rsaPubKey.getModulus().getValue(), 
    			rsaPubKey.getPublicExponent()
    			.getValue());
    	} else if(alg.equals("KCDSA")) {
    			
    		// For KCDSA the payload holds only the public value y; p, q and g come from the
    		// algorithm identifier's parameters, and the four values are carried in a
    		// DSAPublicKeySpec.
    		DERInteger y = DERInteger.getInstance(
    			new ASN1InputStream(encoded).readObject());
    			
    		KCDSAParameters param = 
    			KCDSAParameters.getInstance(
    					keyInfo.getAlgorithm().getParameters());
    			
    		keySpec = new DSAPublicKeySpec(y.getPositiveValue(), param.getP().getValue(),
    				param.getQ().getValue(), param.getG().getValue());
    	} else 
    		throw new NoSuchAlgorithmException("The "+alg+"is not works.");
    			
    	return keyFac.generatePublic(keySpec);	
    }
    
	/**
	 * Returns null when the request has no attributes or no encrypted-VID attribute; otherwise
	 * only the first value of that attribute is read and re-encoded into the higher-level
	 * EncryptedVID.
	 */
	public EncryptedVID getEncryptedVID() throws IOException {
		Attributes attribute = certRequest.getCertificationRequestInfo().getAttributes();
		
		if(attribute == null)
			return null;
		
		Attribute attr = 
			attribute.getAttribute(VIDObjectIdentifiers.id_EncryptedVID);
			
		if(attr == null)
			return null;
		
		com.soltato.jcaos.asn1.cms.EncryptedVID cmsVID = 
			com.soltato.jcaos.asn1.cms.EncryptedVID.fromObject(attr.getAttrValues().get(0));
		
		return EncryptedVID.getInstance(cmsVID.getDEREncoded());
	}
	
	/**
	 * Same lookup as getEncryptedVID, for the challenge password attribute; its first value is
	 * decoded as a DirectoryString, preferring the PrintableString form and otherwise taking the
	 * UTF8String form.
	 */
	public String getChallengePassword() {
		Attributes attribute = certRequest.getCertificationRequestInfo().getAttributes();
		
		if(attribute == null)
			return null;
		
		Attribute attr = 
			attribute.getAttribute(PKCS9ObjectIdentifiers.pkcs_9_at_challengePassword);
			
		if(attr == null)
			return null;
		
		DirectoryString capDI =
			DirectoryString.getInstance(attr.getAttrValues().get(0));
		
		if(capDI.getPrintableString() != null)
			return capDI.getPrintableString().getString();
		
		return capDI.getUTF8String().getString();
	}
	
	public String getSignatureAlgorithm() {
		return certRequest.getSignatureAlgorithm().getString();
	}
	
	public byte[] getSignature() {
		return certRequest.getSignature().getBytes();
	}
	
	/**
	 * A bad signature raises VerifyException rather than returning false; success is a normal
	 * return.
	 */
	public void verify() 
	throws NoSuchAlgorithmException, NoSuchProviderException, 
	InvalidKeySpecException, InvalidKeyException, SignatureException, 
	VerifyException, IOException {		
		// The signature covers only the DER encoding of the request info, the same bytes the
		// generator signs.
		byte[] requestInfo = certRequest.getCertificationRequestInfo().getDEREncoded();
		byte[] signature = getSignature();
		
		// The stored name, e.g. SHA256withRSA as built by the generator, picks both the algorithm
		// and its provider.
		Signature sig = Signature.getInstance(getSignatureAlgorithm(),
				Environment.getJCEProvider(getSignatureAlgorithm()));
		
		// The public key checked against is the one carried inside this request.
		sig.initVerify(getPublicKey());
		sig.update(requestInfo);
		if(sig.verify(signature)==false)
			throw new VerifyException("The signature verification failed.");
	}
}
