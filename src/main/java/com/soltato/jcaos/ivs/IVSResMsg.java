/*
 * Holds an IVS response as text and checks it against a request. process requires an A1 or B1
 * message type, matches the Nonce to the caller's nonce, and recomputes a SHA1 digest over the IVS
 * element to compare with DigestValue. It then requires the embedded certificate to equal the
 * given server certificate and verifies SignatureValue over the same bytes with that certificate's
 * key. Each failed check throws VerifyException, and on success it returns RespCode as an int.
 * extractTag finds elements by plain string search and serves both process and getDescreption.
 */
package com.soltato.jcaos.ivs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

public class IVSResMsg {
	String xml;
	public static boolean debugFlag;

	IVSResMsg(byte[] b) {
		this.xml = new String(b);
	}

	public static IVSResMsg getInstance(byte[] b) {
		return new IVSResMsg(b);
	}

	public int process(byte[] nonce, X509Certificate c)
		throws
			VerifyException,
			ParsingException,
			NoSuchProviderException,
			NoSuchAlgorithmException,
			InvalidKeySpecException,
			InvalidKeyException,
			SignatureException,
			IOException {
			
		boolean bool = debugFlag;

		// The type is the text between the quote after MessageType Type= and the next quote, for
		// example A1.
		int startPos =
			xml.indexOf("MessageType Type=\"") + "MessageType Type=\"".length();
		int endPos = xml.indexOf("\"", startPos);
		
		String strType = xml.substring(startPos, endPos);

		if (!strType.equals("A1") && !strType.equals("B1")) {
			throw new VerifyException(
				"Unknown message type(" + strType + ").");
		}

		byte[] in_nonce = extractTag("Nonce", false, true);
		if (!ByteUtil.equals(nonce, in_nonce)) {
			throw new VerifyException(
				"The nonce is diffierent from input nonce");
		}

		// With withTags set, the digest and signature input keeps the IVS markup itself, unless
		// debugFlag is true, in which case the opening tag is dropped.
		byte[] ivsdata = extractTag("IVS", true, false);

		byte[] digest =
			MessageDigest.getInstance(
				"SHA1",
				Environment.getJCEProvider("SHA1")).digest(
				ivsdata);

		byte[] in_digest = extractTag("DigestValue", false, true);
		
		if (!ByteUtil.equals(digest, in_digest)) {
			throw new VerifyException("The msg may be modified");
		}

		byte[] in_sig = extractTag("SignatureValue", false, true);

		byte[] in_cert = extractTag("X509Certificate", false, true);

		// The certificate must match the caller's certificate byte for byte in DER form; the
		// signature is then checked with the caller's key, not with the embedded copy.
		if (!ByteUtil.equals(in_cert, c.getEncoded())) {
			throw new VerifyException("The ivs server cert can't trust.");
		}

		String algo =
			"SHA1with" + c.getPublicKey().getAlgorithm();
		Signature s =
			Signature.getInstance(algo, Environment.getJCEProvider(algo));

		s.initVerify(c.getPublicKey());

		s.update(ivsdata);

		if (!s.verify(in_sig)) {
			throw new VerifyException("The msg can't trust.");
		}

		// RespCode is parsed as a decimal int, so non-numeric content throws NumberFormatException
		// out of process after all the checks have passed.
		int retCode =
			new Integer(new String(extractTag("RespCode", false, false)))
				.intValue();
		if (ASN1Encodable.debugFlag != 0) {
			debugFlag = !bool;
		}

		return retCode;
	}

	/**
	 * Any lookup failure, such as a missing RespDesc element, yields an empty string instead of an
	 * exception.
	 */
	public String getDescreption() {
		try {
			return new String(extractTag("RespDesc", false, false));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Matches only the bare form of a tag, with no attributes or spaces, and takes the first
	 * opening and first closing occurrence anywhere in the text. With withTags the range runs
	 * through the closing tag. Otherwise only the inner text is taken, and only in that case is
	 * Base64 decoding applied.
	 */
	byte[] extractTag(String tagName, boolean withTags, boolean base64Decode)
		throws ParsingException {
		
		String beginTag = "<" + tagName + ">";
		String endTag = "</" + tagName + ">";

		int startPos = xml.indexOf(beginTag);

		if (startPos == -1) {
			throw new ParsingException(
				"The tag(" + beginTag + ") is not found.");
		}

		int endPos = xml.indexOf(endTag);

		if (endPos == -1) {
			throw new ParsingException(
				"The tag(" + endTag + ") is not found.");
		} else if (withTags) {
			endPos += endTag.length();
			if (debugFlag == true) {
				startPos += beginTag.length();
			}
		} else {
			startPos += beginTag.length();
		}
		String value = xml.substring(startPos, endPos);

		if (!withTags && base64Decode) {
			return Base64.decode(value.getBytes());
		} else {
			return value.getBytes();
		}
	}
}
