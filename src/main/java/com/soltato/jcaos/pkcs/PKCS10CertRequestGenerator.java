/*
 * Builds and signs a certification request and returns it wrapped as PKCS10CertRequest. Callers
 * construct it with a key algorithm and size. They must then set a subject, which generate
 * encodes, and may set a key pair, an IDN with the CA encryption certificate, and a challenge
 * password. generate creates a key pair if none was set and puts subject, public key and optional
 * attributes into the request info. It signs that info's DER encoding with the private key and
 * packages the result as a CertificationRequest. The random value produced while encrypting the
 * IDN is kept so getPriKey can bundle it with the private key afterwards.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.pkcs.Attributes;
import com.soltato.jcaos.asn1.cms.EncryptedVID;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequest;
import com.soltato.jcaos.asn1.pkcs10.CertificationRequestInfo;
import com.soltato.jcaos.asn1.pkcs9.DirectoryString;
import com.soltato.jcaos.asn1.oid.PKCS9ObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.asn1.x509.X509Name;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.vid.EncryptedVIDGenerator;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PKCS10CertRequestGenerator {
	/**
	 * Used for key generation and as the suffix of the signature algorithm name in generate.
	 */
	String keyAlgorithm;
	/**
	 * Passed to KeyPairGenerator.initialize only when no key pair was supplied.
	 */
	int keySize;
	KeyPair keyPair;
	X500Principal subject;
	
	/**
	 * Handed to EncryptedVIDGenerator; consulted only when idn is set.
	 */
	X509Certificate caEncCert;
	String idn;
	String challengePassword;
	
	/**
	 * Filled by generate only when an IDN is present; otherwise it stays null and getPriKey passes
	 * it on as is.
	 */
	byte[] random;
	
	public PKCS10CertRequestGenerator(String keyAlgorithm, 
			int keySize) {
		this.keyAlgorithm = keyAlgorithm;
		this.keySize = keySize;
	}
	
	public void setKeyPair(KeyPair keyPair) {
		this.keyPair = keyPair;
	}
	
	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}
	
	public void setCaEncCert(X509Certificate caEncCert) {
		this.caEncCert = caEncCert;
	}
	
	public void setIDN(String idn) {
		this.idn = idn;
	}
	
	public void setChallengePassword(String challengePassword) {
		this.challengePassword = challengePassword;
	}
	
	/**
	 * Call after generate: before it keyPair may still be null and random is not yet set.
	 */
	public PKCS8PrivateKeyInfo getPriKey() throws IOException {
		return new PKCS8PrivateKeyInfo(keyPair.getPrivate(), random);
	}
	
	public PKCS10CertRequest generate(String digest) 
	throws IllegalBlockSizeException, NoSuchAlgorithmException, 
	NoSuchProviderException, InvalidKeySpecException, NoSuchPaddingException, 
	BadPaddingException, InvalidKeyException, SignatureException, 
	ParsingException, IOException {
		// Must run first because both the public key info and the signature below need keyPair.
		ensureKeyPair();
		
		// Round-trips the subject through its DER encoding to get the ASN.1 name type.
		X509Name subjectName = 
			X509Name.getInstance(new ASN1InputStream(subject.getEncoded()).readObject());
		
		ObjectDigestInfoHolder requestSubject = new ObjectDigestInfoHolder(subjectName);
		
		// Parses the public key's standard JCE encoding, the X.509 SubjectPublicKeyInfo form, back
		// into the ASN.1 type.
		SubjectPublicKeyInfo spki =
			SubjectPublicKeyInfo
			.getInstance(
					new ASN1InputStream(keyPair.getPublic()
					.getEncoded()).readObject());
		
		// Collects optional attributes; when neither IDN nor password is set, the request still
		// carries an empty attribute set.
		ASN1EncodableVector asn1EV = new ASN1EncodableVector();
		if(idn != null) {
			// Encrypts the IDN for the CA, then re-parses the result into the ASN.1 EncryptedVID
			// that becomes the single value of its attribute.
			EncryptedVIDGenerator vidg = new EncryptedVIDGenerator(caEncCert);
			vidg.setIDN(idn);
			
            EncryptedVID vid = 
            	EncryptedVID.fromObject(new ASN1InputStream(vidg.generate().getEncoded())
            			.readObject());
            
            ASN1EncodableVector avids = new ASN1EncodableVector();
            avids.add(vid);
            
            asn1EV.add(new Attribute(
            		VIDObjectIdentifiers.id_EncryptedVID,avids));
            // The generator's random is kept so getPriKey can store it with the private key.
            random = vidg.getRandom();
		}	
		
		if(challengePassword != null) {
			ASN1EncodableVector chall = new ASN1EncodableVector();
			chall.add(new DirectoryString(challengePassword));
			asn1EV.add(
					new Attribute(PKCS9ObjectIdentifiers.pkcs_9_at_challengePassword, 
							chall));
		}
		
		Attributes miscAttr = new Attributes(asn1EV);
		
		CertificationRequestInfo info =
			new CertificationRequestInfo(requestSubject, spki, miscAttr);
		
		// Example: digest SHA256 with keyAlgorithm RSA gives SHA256withRSA, used for both the
		// identifier and the Signature lookup.
		String alg = digest+"with"+keyAlgorithm;
		
		AlgorithmIdentifier signatureAlgorithm = AlgorithmIdentifier.getInstance(alg);
		
		byte[] signature = null;
		Signature signer = null;
		
		// The key's toString text, lowercased, decides below which provider signs.
		PrivateKey priKey = keyPair.getPrivate();
		
		// token-backed keys are signed through their own providers
		if (priKey.toString().toLowerCase().indexOf("pkcs11") != -1
				|| priKey.toString().toLowerCase().indexOf("lunakey") != -1) {
			// No provider is named, so the JCE picks one that accepts this key at initSign.
			signer = Signature.getInstance(alg);
		} else if (priKey.toString().toLowerCase().indexOf("magictoken") != -1)
			signer = Signature.getInstance(alg, "MagicToken");
		else
			signer = Signature.getInstance(alg, Environment.getJCEProvider(alg));
		
		signer.initSign(keyPair.getPrivate());
		// Signs exactly the DER encoding of the request info, which is what
		// PKCS10CertRequest.verify checks.
		signer.update(info.getDEREncoded());
		signature = signer.sign();
		
		CertificationRequest ret =
			new CertificationRequest(
				info, signatureAlgorithm, signature);
		
		return PKCS10CertRequest.getInstance(ret);
	}
		
    /**
     * Keeps a caller-supplied key pair; otherwise generates one from the default provider for
     * keyAlgorithm and keySize.
     */
    void ensureKeyPair()
    	throws NoSuchAlgorithmException, 
    	NoSuchProviderException, InvalidKeySpecException, IOException {
    	if(keyPair != null)
    		return;
    	
    	KeyPairGenerator keyGen = KeyPairGenerator.getInstance(keyAlgorithm);
		keyGen.initialize(keySize);
       
    	keyPair = keyGen.generateKeyPair();
    }
}
