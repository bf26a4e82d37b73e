/*
 * Wraps a centre reply decoded as a DistributionPointName, which holds either issued certificate
 * info or an error notice. getInstance accepts raw bytes or the already decoded object and rejects
 * anything else. Each accessor returns null when its choice is absent.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.DistributionPointName;

import java.io.IOException;

/**
 * 인증서관리센터로부터 수신한 응답메시지를 처리하기 위한 클래스
 */
public class ARCCertResponse {
	DistributionPointName response;

	ARCCertResponse(byte[] data) throws IOException {
		// Only the first ASN.1 object in the bytes is read.
		this(DistributionPointName.getInstance(new ASN1InputStream(data).readObject()));
	}

	ARCCertResponse(DistributionPointName reply) {
		this.response = reply;
	}

	public static ARCCertResponse getInstance(Object o) throws IOException {
		if(o instanceof byte[]) {
			return new ARCCertResponse((byte[])o);
		} else if(o instanceof DistributionPointName) {
			return new ARCCertResponse((DistributionPointName)o);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	/**
	 * ARCCertResponse를 반환한다.
	 * @return byte[]
	 */
	public byte[] getEncoded() throws IOException {
		return response.getDEREncoded();
	}

	/**
	 * 인증서관리센터로부터 발급된 인증서정보를 반환한다.
	 * @return com.soltato.jcaos.arcCert.ARCCertInfo
	 */
	public ARCCertInfo getArcCertInfo() {
		// Check both accessors, because exactly one of them is expected to return a result.
		if(response.getFirstChoice() != null) {
			return new ARCCertInfo(response.getFirstChoice());
		} else {
			return null;
		}
	}

	/**
	 * 인증서관리센터로부터 전달받은 오류정보를 반환한다.
	 * @return com.soltato.jcaos.arcCert.ARCErrorNotice
	 */
	public ARCErrorNotice getArcErrorNotice() {
		if(response.getSecondChoice() != null) {
			return new ARCErrorNotice(response.getSecondChoice());
		} else {
			return null;
		}
	}
}
