package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.SingleResponseAsn;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * OCSP 응답 메시지 중 singleResponse 필드 값을 관리하는 객체
 *
 */
public class SingleResponse {
	SingleResponseAsn asn1SingleResponse;
	// 0이 아니면 패키지 내 반복문이 첫 회 후 종료된다
	public static int loopFlag = 0;
	
	/**
	 * SingleResponse 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱하고, 파싱된 객체를 이용하여 객체 및 멤버 변수를 초기화 한다.
	 * @param singleResponse	SingleResponse 필드 (byte[]) 형태
	 * @throws IOException
	 */
	SingleResponse(byte[] singleResponse) throws IOException{
		// Only the first ASN.1 object in the buffer is parsed.
		this(SingleResponseAsn.getInstance(new ASN1InputStream(singleResponse).readObject()));
	}

	/**
	 * SingleResponse 생성자<br>
	 * ASN.1의 객체를 이용하여 멤버 변수를 초기화 한다.
	 * @param asn1SingleResponse	SingleResponseAsn 객체
	 */
	SingleResponse(SingleResponseAsn asn1SingleResponse){
		this.asn1SingleResponse = asn1SingleResponse;
	}

	/**
	 * byte[]형태의 SignleResponse 필드 값을 이용하여 SingleResponse 객체를 반환한다.
	 * @param singleResponse	byte[] 형태의 SingleResponse 필드 값
	 * @throws IOException
	 */
	public static SingleResponse getInstance(byte[] singleResponse) throws IOException{
		return new SingleResponse(singleResponse);
	}

	/**
	 * Object 형태의 SignleResponse 필드 값을 SingleResponse 객체로 반환한다.
	 * @param singleResponse	Object 형태의 SignleResponse 필드 값
	 * @throws IOException
	 */
	public static SingleResponse getInstance(Object singleResponse) throws IOException{
		// An existing SingleResponse is returned as is, not copied.
		if(singleResponse instanceof byte[])
			return new SingleResponse((byte[])singleResponse);
		else if(singleResponse instanceof SingleResponse)
			return (SingleResponse)singleResponse;
		else if(singleResponse instanceof SingleResponseAsn)
			return new SingleResponse((SingleResponseAsn)singleResponse);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * (외부 Public API) SingleResponseAsn 객체를 반환한다.
	 * @return SingleResponseAsn 객체
	 */
	public SingleResponseAsn toASN1Object(){
		return this.asn1SingleResponse;
	}

	/**
	 * (외부 Public API) ASN.1 DER 형태로 부호화된 SingleResponse 필드의 값을 반환한다.
	 * @return byte[] ASN.1 DER 형태로 부호화된 SingleResponse 필드의 값
	 */
	public byte[] getEncoded(){
		return asn1SingleResponse.getDEREncoded();
	}

	/**
	 * (외부 Public API) CertID 정보를 반환한다.
	 * @return CertID
	 */
	public CertID getCertID(){
		return new CertID(this.asn1SingleResponse.getCertId());
	}

	/**
	 * (외부 Public API) CertStat 정보를 CertStatus 형태로 반환한다.
	 * @return CertStat
	 */
	public CertStatus getCertStat(){
		return CertStatus.getInstance(this.asn1SingleResponse.getCertStatus());
	}

	/**
	 * (외부 Public API) CertStat의 status 정보를 int 형태로 반환한다.
	 * @return CertStat의 status
	 */
	public int getCertStatus(){
		// Builds a new CertStatus on each call.
		return CertStatus.getInstance(this.asn1SingleResponse.getCertStatus()).getStatus();
	}

	/**
	 * (외부 Public API) RevokedInfo 정보 중 폐지 시점만을 반환한다.
	 * @return 폐지 시점 정보
	 * @throws ParseException	시간 정보를 해석할 수 없을 때
	 * @throws ParsingException CertStat.tagNo != 1 일 때
	 */
	public Date getRevocationTime() throws ParseException, ParsingException{
		// Tag 1 is the revoked choice of certStatus. Good and unknown statuses throw here instead
		// of returning null.
		if(this.asn1SingleResponse.getCertStatus().getTagNo() != 1)
			throw new ParsingException("The certificate is not revoked.");

		return CertStatus.getInstance(this.asn1SingleResponse.getCertStatus()).getRevokedInfo().getRevocationTime();
	}

	/**
	 * (외부 Public API) RevokedInfo 정보 중 폐지 사유만을 반환한다.
	 * @return 폐지 사유
	 * @throws ParsingException CertStat.tagNo != 1 일 때
	 */
	public int getRevocationReason() throws ParsingException{
		// Same revoked-tag check as getRevocationTime.
		if(asn1SingleResponse.getCertStatus().getTagNo() != 1)
			throw new ParsingException("The certificate is not revoked.");

		return CertStatus.getInstance(asn1SingleResponse.getCertStatus()).getRevokedInfo().getRevocationReason();
	}

	/**
	 * (외부 Public API) thisUpdate 시점을 반환한다.
	 * @return thisUpdate 시점
	 * @throws ParseException
	 */
	public Date getThisUpdate() throws ParseException{
		return this.asn1SingleResponse.getThisUpdate().getDate();
	}

	/**
	 * (외부 Public API) 차기 업데이트 예정시점을 반환한다. 없을 경우 null을 반환한다.
	 * @return 차기 업데이트 예정시점
	 * @throws ParseException
	 */
	public Date getNextUpdate() throws ParseException{
		// nextUpdate is optional and yields null when absent.
		if(this.asn1SingleResponse.getNextUpdate() == null)
			return null;
		else
			return asn1SingleResponse.getNextUpdate().getDate();
	}
}
