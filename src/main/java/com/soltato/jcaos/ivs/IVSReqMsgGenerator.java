/*
 * Builds IVS request messages as XML text and returns them as bytes. Both generate methods stamp
 * the current time, draw a fresh 20-byte nonce kept for getNonce, and embed the Base64 DER
 * encodings of the client certificate and a destination certificate. The A1 form stops there,
 * while the B1 form also RSA-encrypts a password under the server certificate's public key.
 * setSvrCert must be called before the password form, and getNonce returns the nonce of the latest
 * generate call, for comparison with the reply's Nonce in IVSResMsg.process.
 */
package com.soltato.jcaos.ivs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class IVSReqMsgGenerator {
	private X509Certificate clientCert;
	private X509Certificate serverCert;
	/**
	 * Null until the first generate call, then replaced on every call, so it only matches the most
	 * recent request.
	 */
	private byte[] nonce;

	public IVSReqMsgGenerator(X509Certificate clientCert) {
		this.clientCert = clientCert;
	}

	/**
	 * Only the password-carrying generate reads this certificate, and it dereferences it without a
	 * check.
	 */
	public void setSvrCert(X509Certificate svrCert) {
		this.serverCert = svrCert;
	}
	
	public byte[] getNonce() {
		return nonce;
	}
	
	public byte[] generate(X509Certificate destCert)
		throws NoSuchAlgorithmException {
		
		Date dt = Calendar.getInstance().getTime();
		// Uses 24-hour fields with no separators, giving a fixed 14-character stamp in the default
		// time zone.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = fmt.format(dt);
		
		// Twenty random bytes encode to 28 Base64 characters: six full 3-byte groups plus a 2-byte
		// tail give seven 4-character groups, with one padding character.
		nonce = new byte[20];
		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(nonce);
		
		String b64Nonce = new String(Base64.encode(nonce));
		byte[] cCert = Base64.encode(clientCert.getEncoded());
		byte[] dCert = Base64.encode(destCert.getEncoded());
		
		StringBuffer sbuf = new StringBuffer();
		sbuf
			.append("<?xml version=\"1.0\"?>\n")
			.append(
				"<!DOCTYPE IVS SYSTEM \"./config/ivs.dtd\">\n")
			.append("<IVS>\n")
			.append("<MessageHeader Header=\"Request\">\n")
			.append("<HeaderInfo>\n")
			.append("<GenerateDate>" + date + "</GenerateDate>\n")
			.append("<Nonce>" + b64Nonce + "</Nonce>\n")
			.append("<RequestCert>" + new String(cCert) + "</RequestCert>\n")
			.append("</HeaderInfo>\n")
			.append("</MessageHeader>\n")
			.append("<MessageType Type=\"A1\">\n")
			.append("<RequestInfo>\n")
			.append("<Destination>" + new String(dCert) + "</Destination>\n")
			.append("</RequestInfo>\n")
			.append("</MessageType>\n")
			.append("</IVS>");

		// getBytes uses the platform default charset; every piece appended here is ASCII, so the
		// bytes match the text on common defaults.
		return sbuf.toString().getBytes();
	}

	public byte[] generate(String pwd, X509Certificate c)
		throws
			NoSuchAlgorithmException,
			IllegalBlockSizeException,
			InvalidKeySpecException,
			NoSuchProviderException,
			NoSuchPaddingException,
			InvalidKeyException,
			BadPaddingException,
			IOException {
		
		boolean b = IVSResMsg.debugFlag;
		
		Date dt = Calendar.getInstance().getTime();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = fmt.format(dt);
		
		nonce = new byte[20];
		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(nonce);
		
		String b64Nonce = new String(Base64.encode(nonce));
		byte[] cCert = Base64.encode(clientCert.getEncoded());
		byte[] dCert = Base64.encode(c.getEncoded());


		// The transformation is built from the server key's algorithm name, so an RSA key yields
		// RSA/ECB/PKCSV1_5Padding, and Environment picks the provider for that exact string.
		String rsa = this.serverCert.getPublicKey().getAlgorithm() + "/ECB/PKCSV1_5Padding";
		Cipher rsa_cipher = Cipher.getInstance(rsa, Environment.getJCEProvider(rsa));
		rsa_cipher.init(Cipher.ENCRYPT_MODE, this.serverCert.getPublicKey());
		// The password is encoded with the default charset before encryption; for a 2048-bit RSA
		// key the ciphertext is 256 bytes, which Base64 turns into 344 characters.
		byte[] encryptedPwd = rsa_cipher.doFinal(pwd.getBytes());
		byte[] b64EncryptedPwd = Base64.encode(encryptedPwd);
		
		StringBuffer sbuf = new StringBuffer();
		sbuf
			.append("<?xml version=\"1.0\"?>\n")
			.append(
				"<!DOCTYPE IVS SYSTEM \"./config/ivs.dtd\">\n")
			.append("<IVS>\n")
			.append("<MessageHeader Header=\"Request\">\n")
			.append("<HeaderInfo>\n")
			.append("<GenerateDate>" + date + "</GenerateDate>\n")
			.append("<Nonce>" + b64Nonce + "</Nonce>\n")
			.append("<RequestCert>" + new String(cCert) + "</RequestCert>\n")
			.append("</HeaderInfo>\n")
			.append("</MessageHeader>\n")
			.append("<MessageType Type=\"B1\">\n")
			.append("<RequestInfo>\n")
			.append("<Destination>" + new String(dCert) + "</Destination>\n")
			.append("<PersonInfo>\n")
			.append(
				"<EncryptedData Type = \"http://www.w3.org/2001/04/xmlenc#Element\" xmlns=\"http://www.w3.org/2001/04/xmlenc#\">\n")
			.append(
				"<EncryptedMethod Algorithm = \"http://www.w3.org/2001/04/xmlenc#rsa-1_5\"/>\n")
			.append("<CipherData>\n")
			.append("<CipherValue>" + new String(b64EncryptedPwd)+ "</CipherValue>\n")
			.append("</CipherData>\n")
			.append("</EncryptedData>\n")
			.append("</PersonInfo>\n")
			.append("</RequestInfo>\n")
			.append("</MessageType>\n")
			.append("</IVS>");

		byte[] bytes = sbuf.toString().getBytes();
		if (b) {
			ASN1Encodable.debugFlag++;
		}
		return bytes;
	}

}
