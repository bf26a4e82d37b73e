/*
 * Builds OCSP request messages. Callers first add each certificate to check through
 * addRequestCert, which turns it into a CertID entry in reqList, optionally add acceptable
 * response type OIDs, and then call one of the two generate methods. Both go through
 * buildRequestBody, which adds a fresh nonce and an acceptable-responses extension. The signing
 * variant also names the signer as requestor, signs the DER-encoded tbsRequest and attaches the
 * signer certificate. reqList and acceptableResponseTypes are never cleared, so entries added
 * earlier are reused by every later generate call.
 */
package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.d.OidList;
import com.soltato.jcaos.asn1.f.CertIdStructure;
import com.soltato.jcaos.asn1.f.OCSPRequestAsn;
import com.soltato.jcaos.asn1.f.RequestAsn;
import com.soltato.jcaos.asn1.f.SignatureAsn;
import com.soltato.jcaos.asn1.f.TbsRequestAsn;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.asn1.x509.X500NameAsn;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;

/**
 * OCSPRequest 객체를 생성하는 클래스
 *
 */
public class OCSPRequestGenerator {
	/**
	 * Set from the logger configuration in each constructor; when true, generate logs its inputs
	 * and the encoded message.
	 */
	boolean debuged = false;
	/**
	 * Digest used only for CertID hashing, "SHA1" by default; the signing generate takes its own
	 * hashAlg parameter, which shadows this field.
	 */
	String hashAlg;
	/**
	 * Stays null until the first addRequestCert call.
	 */
	ASN1EncodableVector reqList;
	OidList acceptableResponseTypes;

	/**
	 * OCSPRequestGenerator 생성자로서 해쉬 알고리즘을 지정한다.
	 * 기본값은 SHA1이다.
	 */
	public OCSPRequestGenerator(){
		hashAlg = "SHA1";
		debuged = JcaosLogger.loadConfig();
	}

	/**
	 * OCSPRequestGenerator 생성자로서 해쉬 알고리즘을 지정한다.
	 * @param hashAlgorithm	해쉬 알고리즘
	 */
	public OCSPRequestGenerator(String hashAlgorithm){
		hashAlg = hashAlgorithm;
		debuged = JcaosLogger.loadConfig();
	}

	/**
	 * 요청 메시지에 담을 증명서를 추가한다.
	 * @param cert	증명서
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws ParsingException
	 * @throws IOException
	 */
	public void addRequestCert(X509Certificate cert) throws NoSuchAlgorithmException, NoSuchProviderException, ParsingException, IOException{
		// The issuer key hash is copied from the authority key identifier rather than computed, so
		// a certificate without that extension cannot be identified and is rejected.
		if(cert.getAuthorityKeyIdentifier() == null)
			throw new ParsingException("The requestCert does not have aki field.");

		MessageDigest md = MessageDigest.getInstance(hashAlg, Environment.getJCEProvider(hashAlg));
		AlgorithmIdentifier algorithmIdentifier = AlgorithmIdentifier.getInstance(hashAlg);
		// The issuer name hash is a digest over the DER issuer name with hashAlg, the same
		// algorithm recorded in algorithmIdentifier, so the responder can recompute it.
		byte[] issuerNameHash = md.digest(cert.getIssuerDN().getEncoded());
		byte[] issuerKeyHash = cert.getAuthorityKeyIdentifier().getKeyIdentifier();
		BigInteger serialNumber = cert.getSerialNumber();

		CertIdStructure certId = new CertIdStructure(algorithmIdentifier, issuerNameHash, issuerKeyHash, serialNumber);
		RequestAsn request = new RequestAsn(certId);

		if(reqList == null)
			reqList = new ASN1EncodableVector();
		reqList.add(request);
	}

	/**
	 * The string is appended as given, with no OID check or duplicate check.
	 */
	public void addAcceptableResposeType(String type){
		if(acceptableResponseTypes == null)
			acceptableResponseTypes = new OidList();
		acceptableResponseTypes.add(type);
	}

	/**
	 * 자신을 식별하기 위한 증명서와 개인키, 그리고 해쉬 알고리즘을 입력 값으로 받아 OCSPRequest 객체를 반환한다.
	 * @param myCert		자신을 식별하기 위한 증명서
	 * @param myPriKeyInfo	자신을 식별하기 위한 개인키
	 * @param hashAlg		해쉬 알고리즘
	 * @return OCSPRequest 객체
	 * @throws IOException
	 * @throws ParsingException
	 * @throws SignatureException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws NoSuchAlgorithmException
	 */
	public OCSPRequest generate(
			X509Certificate myCert,
			PKCS8PrivateKeyInfo myPriKeyInfo,
			String hashAlg)
	throws IOException, ParsingException, SignatureException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException{
		int bType = SingleResponse.loopFlag;
		Class className = this.getClass();
		String methodName = "generate";

		if(debuged){
			JcaosLogger.formatSource(className, methodName);
			JcaosLogger.logBytes(JcaosLogger.INFO, className, methodName, "(IN) MyCert", myCert.getEncoded());
			JcaosLogger.logMessage(JcaosLogger.INFO, className, methodName, "(IN) HashAlg", hashAlg);
		}

		// The body must be complete before signing, because the signature covers its DER encoding.
		TbsRequestAsn tbsRequest = this.buildRequestBody(myCert);

		// Composes a JCA-style name; for example, hashAlg "SHA256" with an RSA key gives
		// "SHA256withRSA", which is used both for the Signature lookup and for the
		// AlgorithmIdentifier.
		String signAlg = hashAlg + "with" + myPriKeyInfo.getPrivateKey().getAlgorithm();

		Signature signature = null;
		PrivateKey signerKey	= myPriKeyInfo.getPrivateKey();

		// The provider is chosen from the key's toString text: two markers fall back to default
		// provider lookup, a third selects a named provider, and any other key uses the provider
		// that Environment maps to the algorithm.
		if((signerKey.toString().toLowerCase().indexOf("pkcs11") != -1) ||
				(signerKey.toString().toLowerCase().indexOf("lunakey") != -1)){
			signature = Signature.getInstance(signAlg);
		} else if(signerKey.toString().toLowerCase().indexOf("magictoken") != -1){
			signature = Signature.getInstance(signAlg, "MagicToken");
		}else{
			signature = Signature.getInstance(signAlg, Environment.getJCEProvider(signAlg));
		}

		signature.initSign(signerKey);
		// Signs exactly the DER bytes of tbsRequest placed in the message; OCSPRequest.verify
		// checks the signature against the same encoding.
		signature.update(tbsRequest.getDEREncoded());
		byte[] signature_value = signature.sign();

		AlgorithmIdentifier algId = AlgorithmIdentifier.getInstance(signAlg);
		ASN1EncodableVector certs = new ASN1EncodableVector();
		// Attaches the signer certificate so that OCSPRequest.verify can find a certificate whose
		// subject equals the requestor name.
		certs.add(myCert.toASN1Object().getDERObject());

		SignatureAsn signatureAsn = new SignatureAsn(algId, signature_value, certs);
		OCSPRequestAsn reqMessage = new OCSPRequestAsn(tbsRequest, signatureAsn);

		if(debuged){
			JcaosLogger.logBytes(JcaosLogger.INFO, className, methodName, "(OUT) OCSP ReqMsg", reqMessage.getEncoded());
			JcaosLogger.logFinish(className, methodName);
		}

		OCSPRequest result =  OCSPRequest.getInstance(reqMessage);
		if(ASN1Encodable.enabledFlag != 0){
			bType++;
			SingleResponse.loopFlag = bType;
		}
		return result;
	}

	/**
	 * Builds an unsigned request with no requestor name.
	 */
	public OCSPRequest generate()
	throws IOException, ParsingException, NoSuchAlgorithmException{
		Class className = this.getClass();
		String methodName = "generate";

		if(debuged){
			JcaosLogger.formatSource(className, methodName);
		}

		TbsRequestAsn tbsRequest = this.buildRequestBody(null);

		OCSPRequestAsn reqMessage = new OCSPRequestAsn(tbsRequest);

		if(debuged){
			JcaosLogger.logBytes(JcaosLogger.INFO, className, methodName, "(OUT) OCSP ReqMsg", reqMessage.getEncoded());
			JcaosLogger.logFinish(className, methodName);
		}

		return OCSPRequest.getInstance(reqMessage);
	}

	private TbsRequestAsn buildRequestBody(X509Certificate myCert)
	throws IOException, ParsingException, NoSuchAlgorithmException{
		GeneralName requestorName = null;
		// The requestor name is only set when signing; it wraps the subject DN so that
		// OCSPRequest.getRequestorName can read it back as a directoryName.
		if(myCert != null){
			ASN1InputStream in = new ASN1InputStream(myCert.getSubjectDN().getEncoded());
			X500NameAsn subject = X500NameAsn.getInstance(in.readObject());
			requestorName = new GeneralName(new ObjectDigestInfoHolder(subject));
		}

		ASN1EncodableVector extVector = new ASN1EncodableVector();
		// Every build draws a new 8-byte nonce, which OCSPRequest.getNonce returns.
		byte[] nonce_value = new byte[8];

		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(nonce_value);

		Extension nonce = new Extension(X509ObjectIdentifiers.id_pkix_ocsp_nonce, false, nonce_value);
		extVector.add(nonce);

		// When the caller added no types, the basic OCSP response type is used; this default is
		// kept in the field for later builds.
		if(acceptableResponseTypes == null){
			acceptableResponseTypes = new OidList();
			acceptableResponseTypes.add(X509ObjectIdentifiers.id_pkix_ocsp_basic.getId());
		}
		Extension ocspResponseExt = new Extension(X509ObjectIdentifiers.id_pkix_ocsp_response, false, acceptableResponseTypes);
		extVector.add(ocspResponseExt);

		Extensions exts = new Extensions(extVector);
		// Version 0 is the only version OCSPRequest.verify accepts.
		return new TbsRequestAsn(0, requestorName,reqList, exts);
	}
}
