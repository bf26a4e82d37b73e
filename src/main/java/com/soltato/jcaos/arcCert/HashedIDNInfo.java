/*
 * Holds a DigestInfo that pairs a hash algorithm with a hashed identity number, and checks a
 * claimed identity against it. checkHashedIDN recomputes the hash from the identity number and
 * optional perturbation bytes and throws IdentifyException on a mismatch. The hash is applied
 * twice, the same way HashedIDNInfoGenerator builds it, so values from that generator pass this
 * check.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.arcc.DigestInfo;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * HashedIDN(Hash(idN)||PerturbationData)에 의해 요청자 또는 대상 사용자의 신원정보를 처리하기 위한 클래스
 */
public class HashedIDNInfo {
	DigestInfo idnInfo;

	HashedIDNInfo(DigestInfo hashedIDN) {
		this.idnInfo = hashedIDN;
	}

	HashedIDNInfo(DERSequence hashedIDN) {
		this(DigestInfo.getInstance(hashedIDN));
	}

	public static HashedIDNInfo getInstance(Object o) throws IOException {
		if(o instanceof DigestInfo) {
			return new HashedIDNInfo((DigestInfo)o);
		} else if(o instanceof DERSequence) {
			return new HashedIDNInfo((DERSequence)o);
		} else if(o instanceof byte[]) {
			DERObject d = new ASN1InputStream((byte[])o).readObject();
			// The decoded object must be a SEQUENCE; anything else fails here with
			// ClassCastException.
			return new HashedIDNInfo((DERSequence)d);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	public byte[] getEncoded() throws IOException {
		return idnInfo.getDEREncoded();
	}

	/**
	 * ASN1Object형식의 HashedIDNInfo를 반환한다.
	 * @return com.soltato.jcaos.asn1.arcc.DigestInfo
	 */
	public DigestInfo toASN1Object() {
		return idnInfo;
	}

	/**
	 * 해시알고리즘를 반환한다.
	 * @return java.lang.String
	 */
	public String getHashAlg() {
		return idnInfo.getAlgorithm().getString();
	}

	/**
	 * 해시된 식별정보값(hashedIDN)을 반환한다.
	 * @return byte[]
	 */
	public byte[] getHashedIDN() {
		return idnInfo.getDigest().getOctets();
	}

	/**
	 * idN과 PerturbationData가 유효한가를 확인한다.
	 * @param idN 사용자 식별정보
	 * @param perturbation 요청자식별정보 원본에 첨가되는 난수값
	 * @throws com.soltato.jcaos.exception.IdentifyException
	 */
	public void checkHashedIDN(String idN, byte[] perturbation) throws NoSuchAlgorithmException, NoSuchProviderException, IdentifyException {
		byte[] originData = null;
		if(perturbation != null) {
			// The identity bytes come first, then the perturbation. getBytes uses the platform
			// default charset, so both sides must encode idN the same way.
			originData = ByteUtil.concat(idN.getBytes(), perturbation);
		} else {
			originData = idN.getBytes();
		}
		// The algorithm name is taken from the stored DigestInfo, so the check always uses the
		// algorithm that made the hash.
		MessageDigest md = MessageDigest.getInstance(this.getHashAlg(), "JCAOS");

		// digest() resets md, so the outer call hashes only the first digest; for SHA1 that gives
		// H(H(data)) over 20 bytes.
		byte[] result = md.digest(md.digest(originData));
		if(!ByteUtil.equals(this.getHashedIDN(), result)) {
			throw new IdentifyException("Identify user is failed.");
		}
	}

	/**
	 * idN이 유효한가를 확인한다.
	 * @param idN 사용자 식별정보
	 * @throws com.soltato.jcaos.exception.IdentifyException
	 */
	public void checkHashedIDN(String idN) throws NoSuchAlgorithmException, NoSuchProviderException, IdentifyException {
		// With a null perturbation, only the identity bytes are hashed.
		checkHashedIDN(idN, null);
	}
}
