package com.soltato.jcaos.wcms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.c.RSAPublicKey;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 * A generator class for creating WAP Signed data content
 */
public class SignedContentGenerator {
	String contentType;				// "text" or "binary"
	String digestAlgorithm = "SHA1";		// default supports
	int signerInfoType;				// 1 keyHash, 3 certificate, 5 certificateURL
	byte[] signerInfoData;
	byte[] content;
	int authAttribute = 0;
	byte[] nonce;

	public static final int ATTRIBUTE_TIMESTAMP = 0;
	public static final int ATTRIBUTE_RANDOM = 1;
	static final int SIGNER_INFO_KEY_HASH = 1;
	static final int SIGNER_INFO_CERTIFICATE = 3;
	static final int SIGNER_INFO_CERTIFICATE_URL = 5;

	/**
	 * Constructs a SignedContentGenerator instance.
	 */
	public SignedContentGenerator() {
	}

	/**
	 * Indicates the content type of message to be signed.
	 *
	 * @param contentType "text" / "binary" (WMLScript)
	 * @param content message to be signed
	 */
	public void setContent(String contentType, byte[] content) {
		this.contentType = contentType;
		this.content = content;
	}

	/**
	 * Indicates a SignerInfo structure which type is keyHash.
	 *
	 * @param cer certificate
	 * @throws IOException Certificate parsing error
	 * @throws java.security.NoSuchProviderException JCE problem...
	 * @throws java.security.spec.InvalidKeySpecException Certificate parsing error
	 * @throws java.security.NoSuchAlgorithmException Java Security package use
	 */
	public void setSignerInfo_ShaKeyHash(X509Certificate cer)
		throws IOException, InvalidKeySpecException,
			NoSuchProviderException, NoSuchAlgorithmException {
		signerInfoType = SIGNER_INFO_KEY_HASH;
		DERObject object = (new ASN1InputStream(cer.getPublicKey().getEncoded())).readObject();
		object = (new ASN1InputStream(SubjectPublicKeyInfo.getInstance(object).getPublicKeyData().getBytes())).readObject();
		byte[] rawkey = null;
		if (cer.getPublicKey().getAlgorithm().equals("RSA")) {
			RSAPublicKey rsaKey = RSAPublicKey.getInstance(object);
			rawkey = rsaKey.getModulus().getValue().toByteArray();
		}
		signerInfoData = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1")).digest(rawkey);
	}

	/**
	 * Indicates a SignerInfo structure which type is certificate.
	 *
	 * @param cer certificate
	 * @throws java.io.IOException
	 */
	public void setSignerInfo_X509Certificate(X509Certificate cer)
		throws IOException {
		signerInfoType = SIGNER_INFO_CERTIFICATE;
		signerInfoData = cer.getEncoded();
	}

	/**
	 * Indicates a SignerInfo structure which type is certificateURL.
	 *
	 * @param url certificate URL
	 */
	public void setSignerInfo_CertificateUrl(java.lang.String url) {
		signerInfoType = SIGNER_INFO_CERTIFICATE_URL;
		signerInfoData = url.getBytes();
	}

	/**
	 * Indicates a type of authenticated attribute.
	 *
	 * @param type ATTRIBUTE_TIMESTAMP or ATTRIBUTE_RANDOM
	 */
	public void setAuthenticateAttribute(int type) {
		authAttribute = type;
	}

	/**
	 * Generates signed data.
	 *
	 * @param pvk private key
	 * @return WAP SignedData structure
	 * @throws NoSuchAlgorithmException
	 * @throws java.security.NoSuchProviderException
	 * @throws SignatureException
	 * @throws InvalidKeyException
	 * @throws ParsingException
	 * @throws IOException
	 */
	public SignedContent generate(PKCS8PrivateKeyInfo pvk)
		throws NoSuchAlgorithmException, NoSuchProviderException,
		InvalidKeyException, SignatureException, ParsingException, IOException {

		if (authAttribute == ATTRIBUTE_TIMESTAMP) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss'Z'");
			sdf.setTimeZone(new SimpleTimeZone(0, "Z"));

			// YYMMDDHHMMSS
			java.util.Date time = Calendar.getInstance().getTime();
			nonce = sdf.format(time).substring(0, 12).getBytes();
		}
		else {
			nonce = new byte[8];
			SecureRandom.getInstance("SHA1PRNG").nextBytes(nonce);
		}

		Signature sig = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// version
		bout.write(1);

		// sign
		bout.write(sign(pvk));

		// signerInfo
		byte[] signerInfo = encodeSignerInfo();
		int n = signerInfo.length;
		bout.write(n / 256);
		bout.write(n % 256);
		bout.write(signerInfo);

		// content
		bout.write(encodeContent());

		// authAttribute
		byte[] attr = encodeAuthAttribute();
		bout.write(attr.length);
		bout.write(attr);

		return SignedContent.getInstance(bout.toByteArray());
	}

	/* Sign */
	byte[] sign(PKCS8PrivateKeyInfo privateKey)
		throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, SignatureException, IOException {
		ByteArrayOutputStream sbout = new ByteArrayOutputStream();
		String alg = digestAlgorithm + "with"
		+ privateKey.getPrivateKey().getAlgorithm();

		if (alg.equals("SHA1withRSA")) {
			// signature algorithm id
			sbout.write(1);
		}

		byte[] target = SignedContent.makeSignTarget(content, nonce);
		Signature sig = Signature.getInstance(alg, Environment.getJCEProvider(alg));
		sig.initSign(privateKey.getPrivateKey());
		sig.update(target);
		byte[] r = sig.sign();
		int n = r.length;
		sbout.write(n / 256);
		sbout.write(n % 256);
		sbout.write(r);//sign
		return sbout.toByteArray();
	}

	/* Encode signerInfo */
	byte[] encodeSignerInfo() throws IOException {
		ByteArrayOutputStream s_si = new ByteArrayOutputStream();

		s_si.write(signerInfoType);

		if (signerInfoType == SIGNER_INFO_KEY_HASH) {
			s_si.write(signerInfoData);

			return s_si.toByteArray();
		}

		if (signerInfoType == SIGNER_INFO_CERTIFICATE_URL) {
			s_si.write(signerInfoData.length); /* url len [8bit]*/
			s_si.write(signerInfoData);

			return s_si.toByteArray();
		}

		int n = signerInfoData.length;
		s_si.write(n / 256);
		s_si.write(n % 256);
		s_si.write(signerInfoData);
		return s_si.toByteArray();
	}

	/* Encode content */
	byte[] encodeContent() throws IOException {
		ByteArrayOutputStream s_ct = new ByteArrayOutputStream();

		if (contentType.equals("text")) {
			s_ct.write(1);
		}
		else {
			s_ct.write(2);
		}

		s_ct.write(0);
		s_ct.write(0);
		s_ct.write(1);
		int n = content.length;
		s_ct.write(n / 256);
		s_ct.write(n % 256); 
		s_ct.write(content);
		return s_ct.toByteArray();
	}

	/* Encode authAttribute */
	byte[] encodeAuthAttribute() throws IOException {
		ByteArrayOutputStream s_aa = new ByteArrayOutputStream();

		if (authAttribute == ATTRIBUTE_TIMESTAMP) {
			s_aa.write(1);
		}
		else {
			s_aa.write(2);
		}

		s_aa.write(nonce);
		return s_aa.toByteArray();
	}
}
