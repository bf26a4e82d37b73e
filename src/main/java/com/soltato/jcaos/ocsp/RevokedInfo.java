package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.RevokedInfoAsn;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * revocatedInfo 필드 정보를 관리하는 클래스
 *
 */
public class RevokedInfo {
	RevokedInfoAsn asn1RevokedInfo;

	/**
	 * RevokedInfo 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱하고, 파싱된 객체를 이용하여 객체 및 멤버 변수를 초기화 한다.
	 * @param revokedInfo	revocatedInfo 필드 정보 (byte[]) 형태
	 * @throws IOException
	 */
	RevokedInfo(byte[] revokedInfo) throws IOException{
		// Only the first ASN.1 object in the buffer is parsed.
		this(RevokedInfoAsn.getInstance(new ASN1InputStream(revokedInfo).readObject()));
	}

	/**
	 * RevokedInfo 생성자<br>
	 * ASN.1의 객체를 이용하여 멤버 변수를 초기화 한다.
	 * @param asn1RevokedInfo
	 */
	RevokedInfo(RevokedInfoAsn asn1RevokedInfo){
		this.asn1RevokedInfo = asn1RevokedInfo;
	}

	/**
	 * byte[]형태의 revocatedInfo 필드 정보를 이용하여 RevokedInfo 객체를 반환한다.
	 * @param revokedInfo	byte[] 형태의 revocatedInfo 필드 정보
	 * @throws IOException
	 */
	public static RevokedInfo getInstance(byte[] revokedInfo) throws IOException{
		return new RevokedInfo(revokedInfo);
	}

	/**
	 * Object 형태의 revocatedInfo 필드 정보를 RevokedInfo 객체로 반환한다.
	 * @param revokedInfo	Object 형태의 revocatedInfo 필드 정보
	 */
	public static RevokedInfo getInstance(Object revokedInfo){
		// A byte[] typed as Object is not handled here and raises IllegalArgumentException.
		if(revokedInfo instanceof RevokedInfoAsn)
			return new RevokedInfo((RevokedInfoAsn)revokedInfo);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * (외부 Public API) RevokedInfo 객체를 DER형태로 부호화한 byte[]를 반환한다.
	 * @return byte[] DER형태로 부호화 된 RevokedInfo 객체
	 */
	public byte[] getEncoded(){
		return this.asn1RevokedInfo.getDEREncoded();
	}

	/**
	 * (외부 Public API) 폐지 일자를 반환한다.
	 * @return	폐지 일자
	 * @throws ParseException
	 */
	public Date getRevocationTime() throws ParseException{
		// Throws ParseException when the stored time cannot be converted to a Date.
		return asn1RevokedInfo.getRevocationTime().getDate();
	}

	/**
	 * (외부 Public API) 폐지 사유를 int 형태로 반환한다. 폐지 사유가 없을 경우 -1을 반환한다.
	 * @return	폐지사유
	 */
	public int getRevocationReason(){
		// -1 marks an absent reason. Real reason codes are never negative, so it cannot collide
		// with one.
		if(asn1RevokedInfo.getRevocationReason() == null)
			return -1;
		else
			return asn1RevokedInfo.getRevocationReason().getValue().intValue();
	}
}
