package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.PublicKeyInfo;

import java.io.IOException;

/**
 * 해시값과 해시알고리즘에 의해 지정된 대상 데이터를 처리하기 위한 클래스
 */
public class HashedDataInfo implements Target, TargetToCertify {
	PublicKeyInfo hashedData;

	HashedDataInfo(byte[] data) throws IOException {
		this(PublicKeyInfo.getInstance(new ASN1InputStream(data).readObject()));
	}

	HashedDataInfo(PublicKeyInfo hashedData) {
		this.hashedData = hashedData;
	}

	/**
	 * Accepts DER bytes or a PublicKeyInfo; any other type throws IllegalArgumentException.
	 */
	public static HashedDataInfo getInstance(Object o) throws IOException {
		if(o instanceof byte[]) {
			return new HashedDataInfo((byte[])o);
		} else if(o instanceof PublicKeyInfo) {
			return new HashedDataInfo((PublicKeyInfo)o);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	public byte[] getEncoded() throws IOException {
		return hashedData.getDEREncoded();
	}

	/**
	 * 대상 데이터의 해시알고리즘을 반환한다.
	 * @return java.lang.String
	 */
	public String getHashAlg() {
		return hashedData.getAlgorithm().getString();
	}

	/**
	 * 대상 데이터의 해시값을 byte[]형식으로 반환한다.
	 * @return byte[]
	 */
	public byte[] getHashedData() {
		// The digest is stored as a bit string; this returns its bytes.
		return hashedData.getBits().getBytes();
	}
}
