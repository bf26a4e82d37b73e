package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.f.CertIdStructure;

import java.math.BigInteger;

/**
 * OCSP 요청/응답에서 인증서를 가리키는 CertID 정보를 관리하는 클래스
 *
 */
public class CertID {
	CertIdStructure asn1CertId;

	CertID(CertIdStructure asn1CertId) {
		this.asn1CertId = asn1CertId;
	}

	/**
	 * (외부 Public API) CertIdStructure 객체를 반환한다.
	 * @return CertIdStructure 객체
	 */
	public CertIdStructure toASN1Object() {
		return asn1CertId;
	}

	/**
	 * (외부 Public API) 인증서 일련번호를 반환한다.
	 * @return 일련번호
	 */
	public BigInteger getSerialNumber() {
		return asn1CertId.getSerialNumber().getValue();
	}

	/**
	 * 해쉬 알고리즘, 발급자 이름/키 해쉬, 일련번호가 모두 같으면(DER 인코딩이 같으면) 같다.
	 */
	public boolean equals(Object obj) {
		return obj instanceof CertID && asn1CertId.equals(((CertID) obj).asn1CertId);
	}

	public int hashCode() {
		// Delegates like equals, so equal CertIDs land on the same hash key.
		return asn1CertId.hashCode();
	}
}
