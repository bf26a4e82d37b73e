package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.RequestAsn;

import java.io.IOException;

/**
 * OCSP 요청 데이터 객체
 *
 */
public class Request {
	/**
	 * Every getter reads from this parsed structure.
	 */
	RequestAsn asn1Request;

	/**
	 * Request 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱하고, 파싱된 객체를 이용하여 객체 및 멤버 변수를 초기화 한다.
	 * @param request	OCSP 요청정보 (byte[]) 형태
	 * @throws IOException
	 */
	Request(byte[] request) throws IOException{
		// Only the first ASN.1 object in the buffer is parsed.
		this(RequestAsn.getInstance(new ASN1InputStream(request).readObject()));
	}

	/**
	 * Request 생성자<br>
	 * ASN.1의 객체를 이용하여 멤버 변수를 초기화 한다.
	 * @param asn1Request
	 */
	Request(RequestAsn asn1Request){
		this.asn1Request = asn1Request;
	}

	/**
	 * byte[]형태의 OCSP 요청정보를 이용하여 Request 객체를 반환한다.
	 * @param request	byte[] 형태의 OCSP 요청정보
	 * @throws IOException
	 */
	public static Request getInstance(byte[] request) throws IOException{
		return new Request(request);
	}

	/**
	 * Object 형태의 OCSP 요청정보를 Request 객체로 반환한다.
	 * @param request	Object 형태의 OCSP 요청정보
	 * @throws IOException
	 */
	public static Request getInstance(Object request) throws IOException{
		// Unlike OCSPRequest, an existing Request is not accepted. A null argument raises
		// IllegalArgumentException.
		if(request instanceof byte[])
			return new Request((byte[])request);
		else if(request instanceof RequestAsn)
			return new Request((RequestAsn)request);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * (외부 Public API) 증명서 정보를 CertID 형태로 반환한다.
	 * @return CertID 증명서 정보
	 */
	public CertID getReqCert(){
		// Each call wraps the CertID in a new object.
		return new CertID(asn1Request.getCertId());
	}
}
