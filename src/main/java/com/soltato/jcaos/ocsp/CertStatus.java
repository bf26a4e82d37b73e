package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.f.CertStatusAsn;

/**
 * OCSP 응답 중 certStatus 필드 정보를 관리하는 클래스
 *
 */
public class CertStatus {
	CertStatusAsn asn1CertStatus;

	CertStatus(CertStatusAsn asn1CertStatus) {
		this.asn1CertStatus = asn1CertStatus;
	}

	/**
	 * CertStatusAsn 객체를 CertStatus 객체로 반환한다.
	 * @param certStatus	CertStatusAsn 객체
	 */
	public static CertStatus getInstance(CertStatusAsn certStatus) {
		return new CertStatus(certStatus);
	}

	/**
	 * (외부 Public API) 상태 값을 반환한다. 0 : 유효, 1 : 폐지, 2 : 알수없음
	 * @return 상태 값 (certStatus CHOICE 의 태그 번호)
	 */
	public int getStatus() {
		// The tag of the certStatus CHOICE: [0] good, [1] revoked, [2] unknown.
		return asn1CertStatus.getTagNo();
	}

	/**
	 * (외부 Public API) 폐지 정보를 반환한다. 폐지 상태가 아니면 null을 반환한다.
	 * @return RevokedInfo
	 */
	public RevokedInfo getRevokedInfo() {
		if (asn1CertStatus.getRevokedInfo() == null)
			return null;
		// Wraps anew on each call; the returned RevokedInfo is not cached.
		return new RevokedInfo(asn1CertStatus.getRevokedInfo());
	}
}
