/*
 * Read-only view of a parsed time-stamp request that turns its message imprint, policy, nonce,
 * certificate-request flag and extensions into Java values. TimeStampReqGenerator produces these
 * objects through the ASN1TimeStampReq path, and DER bytes are parsed the same way. Optional
 * fields come back as null when absent, or as 0 for the extension count.
 */
package com.soltato.jcaos.tsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.tsp.ASN1TimeStampReq;

import java.io.IOException;
import java.math.BigInteger;

public class TimeStampReq {
	ASN1TimeStampReq request;
	/**
	 * Public mutable static shared by every instance. TimeStampReqGenerator and
	 * TSTInfo.getAccuracy read it, and the signing generate method can flip it.
	 */
	public static boolean nonceFlag = false;

	TimeStampReq(byte[] encoded) throws IOException {
		this(ASN1TimeStampReq.getInstance(new ASN1InputStream(encoded).readObject()));
	}

	TimeStampReq(ASN1TimeStampReq value) {
		request = value;
	}

	public static TimeStampReq getInstance(byte[] encoded) throws IOException {
		return new TimeStampReq(encoded);
	}

	/**
	 * An existing TimeStampReq is returned as is, not copied; any other type, including null,
	 * raises IllegalArgumentException.
	 */
	public static TimeStampReq getInstance(Object value) throws IOException {
		if (value instanceof byte[])
			return new TimeStampReq((byte[]) value);
		else if (value instanceof TimeStampReq)
			return (TimeStampReq) value;
		else if (value instanceof ASN1TimeStampReq)
			return new TimeStampReq((ASN1TimeStampReq) value);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() {
		return request.getDEREncoded();
	}

	public int getVersion() {
		return request.getVersion().getValue().intValue();
	}

	public String getHashAlgorithm() {
		return request.getMessageImprint().getAlgorithm().getString();
	}

	public byte[] getHashedMessage() {
		return request.getMessageImprint().getDigest().getOctets();
	}

	public String getReqPolicy() {
		if (request.getReqPolicy() == null)
			return null;
		else
			return request.getReqPolicy().getId();
	}

	public BigInteger getNonce() {
		if (request.getNonce() == null)
			return null;
		else
			return request.getNonce().getValue();
	}

	public boolean getCertReq() {
		return request.getCertReq().isTrue();
	}

	public int getExtnSize() {
		if (request.getExtensions() == null)
			return 0;
		else
			return request.getExtensions().size();
	}

	/**
	 * idx is a position in the encoded extension order; range checking is left to the Extensions
	 * collection.
	 */
	public String getExtnOid(int idx) {
		if (request.getExtensions() == null)
			return null;
		else
			return request.getExtensions().getExtension(idx).getOid().getId();
	}

	/**
	 * Looks up an extension by OID string and returns the raw octets of its value; null is
	 * returned when the request carries no extensions at all.
	 */
	public byte[] getExtnValue(String oid) {
		if (request.getExtensions() == null)
			return null;
		else
			return request.getExtensions().getExtension(new DERObjectIdentifier(oid)).getValue().getOctets();
	}
}
