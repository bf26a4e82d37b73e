package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.f.OcspResponseAsn;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * OCSP 응답 메시지 정보를 관리하는 클래스
 *
 */
public class OCSPResponse {
	/**
	 * Set from the logger configuration. When true, the getters log the values they return.
	 */
	boolean debuged = false;
	OcspResponseAsn asn1Response;

	/**
	 * OCSPResponse 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱하고, 파싱된 객체를 이용하여 객체 및 멤버 변수를 초기화 한다.
	 * @param response	OCSP 응답메시지 (byte[]) 형태
	 * @throws IOException
	 */
	OCSPResponse(byte[] response) throws IOException{
		// Only the first ASN.1 object in the buffer is parsed.
		this(OcspResponseAsn.getInstance(new ASN1InputStream(response).readObject()));
		debuged = JcaosLogger.loadConfig();
	}

	/**
	 * OCSPResponse 생성자<br>
	 * ASN.1의 객체를 이용하여 멤버 변수를 초기화 한다.
	 * @param asn1Response	OCSPResponseAsn 객체
	 */
	OCSPResponse(OcspResponseAsn asn1Response){
		this.asn1Response = asn1Response;
		debuged = JcaosLogger.loadConfig();
	}

	/**
	 * byte[]형태의 OCSP 응답 메시지를 이용하여 OCSPResponse 객체를 반환한다.
	 * @param response	byte[] 형태의 OCSP 응답 메시지
	 * @throws IOException
	 */
	public static OCSPResponse getInstance(byte[] response) throws IOException{
		return new OCSPResponse(response);
	}

	/**
	 * Object 형태의 OCSP 응답 메시지를 OCSPResponse 객체로 반환한다.
	 * @param response	Object 형태의 OCSP 응답 메시지
	 */
	public static OCSPResponse getInstance(Object response){
		// A byte[] typed as Object is not handled here and raises IllegalArgumentException. Only
		// the byte[] overload parses bytes.
		if(response instanceof OcspResponseAsn)
			return new OCSPResponse((OcspResponseAsn)response);
		else if(response instanceof OCSPResponse)
			return (OCSPResponse)response;
		else
			throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * OCSP 응답 메시지를 DER로 부호화된 byte[]형태로 반환한다.
	 * @return	byte[] DER로 부호화된 byte[]
	 */
	public byte[] getEncoded(){
		return asn1Response.getDEREncoded();
	}

	/**
	 * (외부 Public API) OcspResponseAsn 객체를 반환한다.
	 * @return OcspResponseAsn 객체
	 */
	public OcspResponseAsn toASN1Object(){
		// Returns the held structure itself, so changes made through it affect this object.
		return this.asn1Response;
	}

	/**
	 * (외부 Public API) OCSP 응답 상태 값을 반환한다.
	 * @return OCSP 응답 상태 값
	 */
	public int getResponseStatus(){
		if(debuged){
			String methodName = "getResponseStatus";
			JcaosLogger.formatSource(this.getClass(), methodName);
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(OUT) ResponseStatus", Integer.toString(asn1Response.getStatus().getValue().intValue()));
			JcaosLogger.logFinish(this.getClass(), methodName);
		}
		return asn1Response.getStatus().getValue().intValue();
	}

	/**
	 * (외부 Public API) OCSP 응답 메시지를 반환한다. OCSP 응답 메시지가 없을 경우 NULL을 반환한다.
	 * @return Response OCSP 응답 메시지
	 * @exception ParsingException
	 * @exception IOException
	 */
	public Response getResponse() throws ParsingException, IOException{
		// Returns null when responseBytes is absent, whatever the status value.
		if(asn1Response.getResponseBytes() == null)
			return null;

		byte[] response = asn1Response.getResponseBytes().getResponse().getOctets();

		if(debuged){
			String methodName = "getResponse";
			JcaosLogger.formatSource(this.getClass(), methodName);
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "(OUT) Response", response);
			JcaosLogger.logFinish(this.getClass(), methodName);
		}

		// Only the basic response type is decoded. Any other type raises ParsingException.
		if(asn1Response.getResponseBytes().getResponseType().equals(X509ObjectIdentifiers.id_pkix_ocsp_basic))
			return new BasicOCSPResponse(response);
		else
			throw new ParsingException("Unknown respponseType.");
	}

	/**
	 * (외부 Public API) 응답 메시지의 서명 값을 검증한다.
	 * @exception ParsingException
	 * @exception IOException
	 * @exception VerifyException
	 * @exception SignatureException
	 * @exception InvalidKeyException
	 * @exception InvalidKeySpecException
	 * @exception NoSuchProviderException
	 * @exception NoSuchAlgorithmException
	 * @exception NotExistSignerCertException
	 */
	public void verify() throws ParsingException, IOException, VerifyException, SignatureException, InvalidKeyException, InvalidKeySpecException, NoSuchProviderException, NoSuchAlgorithmException, NotExistSignerCertException{
		// With no responseBytes the response is null, the instanceof test fails, and verify
		// returns without checking anything.
		Response response = this.getResponse();
		if(response instanceof BasicOCSPResponse)
			((BasicOCSPResponse)response).verifyResponse();
	}
}
