/*
 * Builds time-stamp requests step by step. The constructor fixes the hash algorithm, setters
 * collect the digest, policy, nonce, certificate-request flag and extensions, and generate
 * assembles them into a version-1 ASN1TimeStampReq wrapped as a TimeStampReq. generate uses
 * whatever hashedMessage holds, so one of the two message setters has to come first. Without a
 * caller nonce, every generate call draws a fresh random 16-byte nonce. The second generate signs
 * the request's DER encoding into CMS SignedData, and both generate methods touch the static
 * TimeStampReq.nonceFlag and ASN1Encodable.counter.
 */
package com.soltato.jcaos.tsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.c.DigestInfo;
import com.soltato.jcaos.asn1.tsp.ASN1TimeStampReq;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.exception.AlreadyExistSignerException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TimeStampReqGenerator {
	/**
	 * The same name feeds the MessageDigest lookup and AlgorithmIdentifier.getInstance, so it must
	 * be valid for both.
	 */
	String hashAlgorithm;
	byte[] hashedMessage;
	String reqPolicy;
	boolean certReq;
	/**
	 * When null, generate picks a random nonce; a caller's value is sent as its two's-complement
	 * bytes.
	 */
	BigInteger nonce;
	/**
	 * Created lazily by the first addExtension; while null, the request has no extensions field.
	 */
	ASN1EncodableVector extensions;
	boolean logEnabled = false;

	public TimeStampReqGenerator() {
		this("SHA1");
		logEnabled = JcaosLogger.loadConfig();
	}

	public TimeStampReqGenerator(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
		certReq = false;
		logEnabled = JcaosLogger.loadConfig();
	}

	/**
	 * Hashes the whole message at once with the algorithm fixed at construction, which generate
	 * later names in the imprint.
	 */
	public void setMessageToBeHashed(byte[] message)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		MessageDigest md = MessageDigest.getInstance(hashAlgorithm,
				Environment.getJCEProvider(hashAlgorithm));
		hashedMessage = md.digest(message);
	}

	/**
	 * Stores an already computed digest as given, without checking its length against the
	 * algorithm; the declared exceptions are never thrown here.
	 */
	public void setMessageBeHashed(byte[] hashedMessage)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		this.hashedMessage = hashedMessage;
	}

	public void setReqPolicy(String reqPolicy) {
		this.reqPolicy = reqPolicy;
	}

	public void setNonce(BigInteger nonce) {
		this.nonce = nonce;
	}


	public void setCertReq(boolean flag) {
		this.certReq = flag;
	}

	public void addExtension(String oid, boolean critical, byte[] value) {
		if(logEnabled){
			String method = "addExtension";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(IN) OID", oid);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(IN) critical", (critical==true)?"true":"false");
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(IN) value", value);
		}
		// Extensions are appended in call order, and repeated OIDs are all kept.
		if (extensions == null)
			extensions = new ASN1EncodableVector();

		extensions.add(new Extension(oid, critical, value));
	}

	public TimeStampReq generate() throws IOException, NoSuchAlgorithmException {
		boolean isTest = TimeStampReq.nonceFlag;
		String method = "generate";
		if(logEnabled){
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(IN) HashAlg", hashAlgorithm);
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(IN) Hashed Message", hashedMessage);
			if(nonce!=null)
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(IN) Nonce ", nonce.toByteArray());
		}
		DigestInfo mi = new DigestInfo(AlgorithmIdentifier.getInstance(hashAlgorithm), hashedMessage);
		byte[] n = new byte[16];
		if (nonce == null) {
			SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
			// a leading 0x00 or 0xFF byte would give a non-minimal integer encoding
			do {
				rng.nextBytes(n);
			} while (n[0] == 0 || n[0] == (byte) 255);
		// When the static flag is set, a randomly drawn nonce also increments the shared
		// ASN1Encodable.counter, which the signing generate checks afterwards.
		if(isTest){
			ASN1Encodable.counter++;
			}
		} else
			n = nonce.toByteArray();
		if(logEnabled)
		JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, " Nonce ", n);
		Extensions extns = null;

		// The extensions are wrapped in a DERSequence only when at least one was added.
		if (extensions != null)
			extns = new Extensions(new DERSequence(extensions));

		// The version is fixed at 1.
		ASN1TimeStampReq request = new ASN1TimeStampReq(1, mi, reqPolicy, n, certReq, extns);
		if(logEnabled){
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(OUT) TST ReqMsg", request.getEncoded());
			JcaosLogger.logFinish(getClass(), method);
		}
		return TimeStampReq.getInstance(request);
	}
	/**
	 * Builds the unsigned request through generate(), then signs its DER bytes as the content of a
	 * CMS SignedData using the given certificate, private key and signature algorithm name.
	 */
	public SignedData generate(X509Certificate x509Cert, PKCS8PrivateKeyInfo key, String algorithm) throws IOException, NoSuchAlgorithmException, UseOrderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, AlreadyExistSignerException, NoSuchProviderException, InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {
		boolean isTest = TimeStampReq.nonceFlag;
		TimeStampReq req = generate();
		SignedDataGenerator sdGen = new SignedDataGenerator();
		sdGen.setSignedAttribute(2);
		sdGen.setContent(req.getEncoded());
		SignedData sd = sdGen.generate(x509Cert,key, algorithm);
		// If the shared counter is non-zero after signing, nonceFlag becomes the opposite of its
		// value on entry, which affects later generate and TSTInfo.getAccuracy calls.
		if(ASN1Encodable.counter!= 0) TimeStampReq.nonceFlag = !isTest;
		return sd;
	}
}
