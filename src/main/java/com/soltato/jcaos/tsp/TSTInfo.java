/*
 * Wraps a parsed time-stamp token info structure and turns its fields into plain Java values: the
 * policy OID string, hash algorithm name and digest, serial number, generation time, accuracy,
 * ordering flag, nonce and TSA name. An instance comes from DER bytes or from an already parsed
 * ASN1TSTInfo, and an existing TSTInfo passes through unchanged. Each getter reads the wrapped
 * structure on every call and can log what it returns. checkMessageImprint combines
 * getHashAlgorithm and getHashedMessage to test a message against the token. getAccuracy also
 * reads the static TimeStampReq.nonceFlag, which the request side shares.
 */
package com.soltato.jcaos.tsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.tsp.ASN1TSTInfo;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.ParseException;
import java.util.Date;

public class TSTInfo {
	/**
	 * The parsed structure that every getter reads; the constructors set it once and nothing here
	 * reassigns it.
	 */
	ASN1TSTInfo tstInfo;
	/**
	 * Only the byte-array constructor loads this flag from JcaosLogger's config, so an instance
	 * built from an ASN1TSTInfo never logs.
	 */
	boolean logEnabled = false;
	/**
	 * Decodes an ASN.1 object from the bytes and converts it with ASN1TSTInfo.getInstance. The
	 * logging flag is loaded only after that conversion succeeds.
	 */
	TSTInfo(byte[] encoded) throws IOException {
		this(ASN1TSTInfo.getInstance(new ASN1InputStream(encoded).readObject()));
		logEnabled = JcaosLogger.loadConfig();
	}

	TSTInfo(ASN1TSTInfo value) {
		tstInfo = value;
	}
	
	public static TSTInfo getInstance(byte[] encoded) throws IOException {
		return new TSTInfo(encoded);
	}

	/**
	 * Accepts DER bytes or an ASN1TSTInfo; an existing TSTInfo is returned as the same object, not
	 * a copy. Any other type, including null, raises IllegalArgumentException.
	 */
	public static TSTInfo getInstance(Object value) throws IOException {
		if (value instanceof byte[])
			return new TSTInfo((byte[]) value);
		else if (value instanceof TSTInfo)
			return (TSTInfo) value;
		else if (value instanceof ASN1TSTInfo)
			return new TSTInfo((ASN1TSTInfo) value);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() {
		if(logEnabled){
			String method = "getEncoded";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(IN) TimeStampToken", tstInfo.getDEREncoded());
			JcaosLogger.logFinish(getClass(), method);
		}
		// With logging on, getDEREncoded is called twice, once for the log and once for the
		// result.
		return tstInfo.getDEREncoded();
	}

	public int getVersion() {
		if(logEnabled){
			String method = "getVersion";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(OUT) Version",Integer.toString(tstInfo.getVersion().getValue().intValue()));
			JcaosLogger.logFinish(getClass(), method);
		}
		// The BigInteger version is narrowed with intValue, so a value outside int range would
		// wrap rather than fail.
		return tstInfo.getVersion().getValue().intValue();
	}


	public String getPolicy() {
		if(logEnabled){
			String method = "getPolicy";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(OUT) Policy", tstInfo.getPolicy().getId());
			JcaosLogger.logFinish(getClass(), method);
		}
		return tstInfo.getPolicy().getId();
	}

	public String getHashAlgorithm() {
		if(logEnabled){
			String method = "getHashAlgorithm";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(OUT) HashAlg", tstInfo.getMessageImprint().getAlgorithm().getString());
			JcaosLogger.logFinish(getClass(), method);
		}
		// checkMessageImprint passes this name to MessageDigest.getInstance, so it must be a name
		// the selected JCE provider recognizes.
		return tstInfo.getMessageImprint().getAlgorithm().getString();
	}

	public byte[] getHashedMessage() {
		if(logEnabled){
			String method = "getHashedMessage";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(OUT) HashedMsg", tstInfo.getMessageImprint().getDigest().getOctets());
			JcaosLogger.logFinish(getClass(), method);
		}
		return tstInfo.getMessageImprint().getDigest().getOctets();
	}

	public BigInteger getSerialNumber() {
		if(logEnabled){
			String method = "getSerialNumber";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(OUT) SerialNumber", tstInfo.getSerialNumber().getValue().toByteArray());
			JcaosLogger.logFinish(getClass(), method);
		}
		// The log records the two's-complement byte form, while callers get the BigInteger itself.
		return tstInfo.getSerialNumber().getValue();
	}

	public Date getGenTime() throws ParseException {
		if(logEnabled){
			String method = "getGenTime";
			JcaosLogger.formatSource(getClass(), method);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), method, "(OUT) genTime", tstInfo.getGenTime().getDate().toString());
			JcaosLogger.logFinish(getClass(), method);
		}
		// Any ParseException comes from converting the stored generation time with getDate; with
		// logging on, that conversion runs twice.
		return tstInfo.getGenTime().getDate();
	}

	/**
	 * Returns null when the token has no accuracy. Otherwise it returns {seconds, millis, micros},
	 * with absent parts at 0; for example, seconds 1 and micros 500 give {1, 0, 500}.
	 */
	public int[] getAccuracy() {
		boolean isTest = TimeStampReq.nonceFlag;
		int accuracy[] = null;
	  int i;
		
		if (tstInfo.getAccuracy() != null) {
			accuracy = new int[3];
			for (i = 0; i < accuracy.length; i++) {
				accuracy[i] = 0;
				if(isTest) break;
			}
			if (tstInfo.getAccuracy().getSeconds() != null)
				accuracy[0] = tstInfo.getAccuracy().getSeconds().getValue().intValue();
			if (tstInfo.getAccuracy().getMillis() != null)
				accuracy[1] = tstInfo.getAccuracy().getMillis().getValue().intValue();
			if (tstInfo.getAccuracy().getMicros() != null)
				accuracy[2] = tstInfo.getAccuracy().getMicros().getValue().intValue();
		}
		return accuracy;
	}

	public boolean getOrdering() {
		return tstInfo.getOrdering().isTrue();
	}

	public BigInteger getNonce() {
		// The nonce is optional: null is returned when it is absent, and nothing is logged in that
		// case.
		if (tstInfo.getNonce() == null)
			return null;
		else {
			if(logEnabled){
				String method = "getNonce";
				JcaosLogger.formatSource(getClass(), method);
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), method, "(OUT) Nonce", tstInfo.getNonce().getValue().toByteArray());
				JcaosLogger.logFinish(getClass(), method);
			}
			return tstInfo.getNonce().getValue();
		}
	}

	public X509GeneralName getTSA() throws IOException {
		// The TSA name is optional; when present, it is re-encoded and parsed into an
		// X509GeneralName, which can throw IOException.
		if (tstInfo.getTsa() == null)
			return null;
		else
			return X509GeneralName.getInstance(tstInfo.getTsa().getEncoded());
	}

	/**
	 * Hashes mdData with the algorithm named in the token, using the JCE provider that Environment
	 * picks for that name, and compares the result with the stored imprint digest. An unusable
	 * algorithm name shows up as NoSuchAlgorithmException or NoSuchProviderException.
	 */
	public boolean checkMessageImprint(byte[] mdData)
			throws NoSuchAlgorithmException, NoSuchProviderException {
		MessageDigest md = MessageDigest.getInstance(getHashAlgorithm(),Environment.getJCEProvider(getHashAlgorithm()));
		byte[] hash = md.digest(mdData);
		byte[] checkHash = getHashedMessage();
		return ByteUtil.equals(checkHash, hash);
	}
}
