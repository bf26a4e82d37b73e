package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.f.CertStatusAsn;
import com.soltato.jcaos.asn1.f.RevokedInfoAsn;
import com.soltato.jcaos.asn1.f.SingleResponseAsn;
import com.soltato.jcaos.asn1.x509.CrlReason;

import java.io.IOException;
import java.util.Date;

/**
 * OCSP 응답의 SingleResponse 값을 생성하기 위한 클래스
 *
 */
public class SingleResponseGenerator {
	/**
	 * These values match the certStatus choice tags that SingleResponse checks, with revoked being
	 * tag 1.
	 */
	public static final int statusGood = 0;
	public static final int statusRevoked = 1;
	public static final int statusUnknown = 2;

	public static final int reasonUnspecified = 0;
	public static final int reasonKeyCompromise = 1;
	public static final int reasonCaCompromise = 2;
	public static final int reasonAffiliationChanged = 3;
	public static final int reasonSuperseded = 4;
	public static final int reasonCessationOfOperation = 5;
	public static final int reasonCertificateHold = 6;
	/**
	 * Value 7 is not a reason code, so there is no constant between 6 and 8.
	 */
	public static final int reasonRemoveFromCrl = 8;
	public static final int reasonPrivilegeWithdrawn = 9;
	public static final int reasonAaCompromise = 10;

	CertID certId;
	/**
	 * -1 marks a status that has not been set yet.
	 */
	int certStatus = -1;
	Date revocationTime;
	/**
	 * -1 marks a reason that has not been set yet.
	 */
	int revocationReason = -1;
	Date thisUpdate;
	Date nextUpdate;

	/**
	 * SingleResponseGenerator생성자
	 */
	public SingleResponseGenerator(){
	}

	/**
	 * 조회 요청한 인증서에 대한 정보를 CertID 형태로 입력 받는다.
	 * @param certId	CertID
	 */
	public void setCertID(CertID certId){
		this.certId = certId;
	}

	/**
	 * 상태 정보를 입력 받는다. 상태 값은 다음과 같다.
	 * <p>
	 * 0 : 유효
	 * <p>
	 * 1 : 폐지
	 * <p>
	 * 2 : 알수없음
	 * @param certStatus	상태값
	 */
	public void setCertStatus(int certStatus){
		this.certStatus = certStatus;
	}

	/**
	 * certStatus 값이 1(폐지)일 경우 폐지 시점과 폐지 사유를 입력 받는다.
	 * 폐지 사유 값은 다음과 같다.
	 * <p>
	 * 0 : unspecified
	 * <p>
	 * 1 : keyCompromise
	 * <p>
	 * 2 : cACompromiise
	 * <p>
	 * 3 : affliationChanged
	 * <p>
	 * 4 : superseded
	 * <p>
	 * 5 : cessationOfoperation
	 * <p>
	 * 6 : certificateHold
	 * <p>
	 * 8 : removeFromCRL
	 * <p>
	 * 9 : privilegeWithdrawn
	 * <p>
	 * 10 : aACompromise
	 * @param revocationTime	폐지 시점
	 * @param reason			폐지 사유
	 */
	public void setRevokedInto(Date revocationTime, int reason){
		this.revocationTime = revocationTime;
		this.revocationReason = reason;
	}

	/**
	 * thisUpdate 정보를 입력 받는다.
	 * @param thisUpdate	thisUpdate 정보
	 */
	public void setThisUpdate(Date thisUpdate){
		this.thisUpdate = thisUpdate;
	}

	/**
	 * nextUpdate 정보를 입력 받는다. null 값으로 입력해도 무방하다.
	 * @param nextUpdate
	 */
	public void setNextUpdate(Date nextUpdate){
		this.nextUpdate = nextUpdate;
	}

	/**
	 * 각 멤버 변수 정보를 바탕으로 SignleResponse 객체를 생성 및 반환한다.
	 * @return SingleResponse
	 * @throws IOException
	 */
	public SingleResponse generate() throws IOException{
		CertStatusAsn certStat = null;
		// Any status other than good or unknown, including the unset -1, is encoded as revoked. It
		// uses whatever revocation time and reason were set.
		if(certStatus == statusGood || certStatus == statusUnknown)
			certStat = new CertStatusAsn(certStatus);
		else
			certStat = new CertStatusAsn(new RevokedInfoAsn(revocationTime, new CrlReason(revocationReason)));

		// certId must be set before generate. nextUpdate may be null.
		return SingleResponse.getInstance(new SingleResponseAsn(certId.toASN1Object(), certStat, thisUpdate, nextUpdate, null));
	}
}
