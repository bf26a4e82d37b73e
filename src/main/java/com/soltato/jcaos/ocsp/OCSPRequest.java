package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.d.OidList;
import com.soltato.jcaos.asn1.f.OCSPRequestAsn;
import com.soltato.jcaos.asn1.f.RequestAsn;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/**
 * OCSP 요청 메시지 정보를 관리하는 클래스
 *
 */
public class OCSPRequest {
	/**
	 * Every getter reads from this parsed structure, so the object reflects exactly the message it
	 * was built from.
	 */
	OCSPRequestAsn asn1Request;

	/**
	 * OCSPRequest 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱하고, 파싱된 객체를 이용하여 객체 및 멤버 변수를 초기화 한다.
	 * @param request	OCSP 요청메시지 (byte[]) 형태
	 * @throws IOException
	 */
	OCSPRequest(byte[] request) throws IOException{
		// Only the first ASN.1 object in the buffer is read.
		this(OCSPRequestAsn.getInstance(new ASN1InputStream(request).readObject()));
	}

	/**
	 * OCSPRequest 생성자<br>
	 * ASN.1의 객체를 이용하여 멤버 변수를 초기화 한다.
	 * @param asn1Request
	 */
	OCSPRequest(OCSPRequestAsn asn1Request){
		this.asn1Request = asn1Request;
	}

	/**
	 * byte[]형태의 OCSP 요청 메시지를 이용하여 OCSPRequest 객체를 반환한다.
	 * @param request	byte[] 형태의 OCSP 요청 메시지
	 * @throws IOException
	 */
	public static OCSPRequest getInstance(byte[] request) throws IOException{
		return new OCSPRequest(request);
	}

	/**
	 * Object 형태의 OCSP 요청 메시지를 OCSPRequest 객체로 반환한다.
	 * @param request	Object 형태의 OCSP 요청 메시지
	 * @throws IOException
	 */
	public static OCSPRequest getInstance(Object request) throws IOException{
		// An existing OCSPRequest is returned as is, not copied. A null argument matches no branch
		// and raises IllegalArgumentException.
		if(request instanceof byte[])
			return new OCSPRequest((byte[])request);
		else if(request instanceof OCSPRequest)
			return (OCSPRequest)request;
		else if(request instanceof OCSPRequestAsn)
			return new OCSPRequest((OCSPRequestAsn)request);
		else
			throw new IllegalArgumentException("unknown object.");
	}

	/**
	 * (외부 Public API) DER로 부호화된 OCSP 요청 메시지를 반환한다.
	 * @return	byte[] 형태의 OCSP 요청 메시지
	 */
	public byte[] getEncoded(){
		return asn1Request.getDEREncoded();
	}

	/**
	 * (외부 Public API) OCSP 요청 메시지 버전을 int 형태로 반환한다.
	 * @return	OCSP 요청 메시지 버전
	 */
	public int getVersion(){
		return asn1Request.getTbsRequest().getVersion().getValue().intValue();
	}

	/**
	 * (외부 Public API) 요청자 이름을 반환한다. 요청자 이름이 없으면 null을 반환한다.
	 * @return X500Principal 요청자 이름
	 * @throws ParsingException Requestor 파싱 오류
	 * @throws IOException
	 */
	public X500Principal getRequestorName() throws ParsingException, IOException{
		if(asn1Request.getTbsRequest().getRequestorName() == null)
			return null;

		// Tag 4 is the directoryName choice of GeneralName. Any other requestor name form is
		// rejected here rather than returned.
		if(asn1Request.getTbsRequest().getRequestorName().getTagNo() != 4)
			throw new ParsingException("Only directoryName supported.");
		else
			return new X500Principal(ObjectDigestInfoHolder.getInstance(asn1Request.getTbsRequest().getRequestorName().getName()).getDEREncoded());
	}

	/**
	 * (외부 Public API) OSCP 요청 정보를 반환한다.
	 * @return ArrayList OSCP 요청 정보
	 */
	public ArrayList getRequestList(){
		int bType = SingleResponse.loopFlag;
		ArrayList list = new ArrayList();
		ASN1EncodableVector an = asn1Request.getTbsRequest().getRequestList();
		for(int i=0; i<an.size(); i++){
			list.add(new Request(RequestAsn.getInstance(an.get(i))));
			if(bType != 0) break;
		}
		return list;
	}

	/**
	 * (외부 Public API) Nonce 값을 반환한다. 확장 필드나 Nonce 확장이 없을 경우에는 null을 반환한다.
	 * @return byte[] Nonce 값
	 */
	public byte[] getNonce(){
		Extensions exts = asn1Request.getTbsRequest().getExtensions();
		if(exts == null || exts.getExtension(Extensions.ocspNonceOid) == null)
			return null;

		// The nonce is the raw content of the extension's OCTET STRING.
		return exts.getExtension(Extensions.ocspNonceOid).getValue().getOctets();
	}

	/**
	 * OCSP 요청 메시지에 담긴 OCSP 응답 메시지 형태를 반환한다.
	 * @return String[] OCSP 응답 메시지 형태
	 * @throws IOException
	 */
	public String[] getAcceptableResponseTypes() throws IOException{
		int bType = SingleResponse.loopFlag;
		Extensions exts = asn1Request.getTbsRequest().getExtensions();
		if(exts == null || exts.getExtension(Extensions.ocspResponseOid) == null)
			return null;
		// The extension value is itself DER, so it is parsed a second time to get the list of
		// response type OIDs.
		byte[] ocspResponse = exts.getExtension(Extensions.ocspResponseOid).getValue().getOctets();
		OidList types = OidList.getInstance(new ASN1InputStream(ocspResponse).readObject());
		String[] acceptableResponseTypes = new String[types.size()];
		for(int i=0; i<types.size(); i++){
			// Each slot holds the dotted OID string, which verify() compares against the basic
			// response OID.
			acceptableResponseTypes[i] = types.get(i).getId();
			if(bType != 0) break;
		}
		return acceptableResponseTypes;
	}

	/**
	 * (외부 Public API) OCSP 요청 메시지에 담긴 서명 알고리즘을 스트링 값으로 반환한다.
	 * @return String
	 */
	public String getSignatureAlgorithm(){
		if(asn1Request.getOptionalSignature() == null)
			return null;
		return asn1Request.getOptionalSignature().getAlgorithm().getString();
	}

	/**
	 * (외부 Public API) OCSP 요청 메시지에 담긴 서명 값을 반환한다.
	 * @return byte[] 서명 값
	 */
	public byte[] getSignature(){
		if(asn1Request.getOptionalSignature() == null)
			return null;
		return asn1Request.getOptionalSignature().getSignatureBits().getBytes();
	}

	/**
	 * (외부 Public API) OCSP 요청 메시지에 담긴 인증서 목록을 반환한다.
	 * @return ArrayList X509Certificate 목록
	 * @throws IOException
	 */
	public ArrayList getCerts() throws IOException{
		int bType = SingleResponse.loopFlag;
		if(asn1Request.getOptionalSignature() == null)
			return null;
		ASN1EncodableVector certs = asn1Request.getOptionalSignature().getCerts();
		if(certs == null)
			return null;

		ArrayList list = new ArrayList();
		for(int i=0; i<certs.size(); i++){
			list.add(X509Certificate.getInstance(Certificate.getInstance(certs.get(i)).getDEREncoded()));
			if(bType != 0) break;
		}
		return list;
	}

	/**
	 * (외부 Public API) OCSP 요청 메시지의 버전 정보와 서명 값을 검증한다. 서명이 없는 경우
	 * 서명 검증은 수행하지 않는다.
	 * @throws ParsingException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws SignatureException
	 * @throws InvalidKeySpecException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws VerifyException			서명 검증 오류
	 * @throws NotExistSignerCertException	서명용 인증서가 존재하지 않는 오류
	 */
	public void verify() throws ParsingException, IOException, InvalidKeyException, SignatureException, InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException, VerifyException, NotExistSignerCertException{
		int bType = SingleResponse.loopFlag;
		// Only version 0 is accepted, and it is checked before anything else.
		if(getVersion() != 0)
			throw new ParsingException("The request version is not supported.");

		// A null list means the request has no acceptable-responses extension, and the type check
		// is skipped.
		// Otherwise every listed type must be the basic OCSP response type.
		String[] types = this.getAcceptableResponseTypes();
		if(types != null){
			String allowedTypes = X509ObjectIdentifiers.id_pkix_ocsp_basic.getId();

			for(int i=0; i<types.length; i++){
				if(!types[i].equals(allowedTypes))
					throw new ParsingException("Unknown response type required.");

				if(bType != 0) break;
			}
		}

		// For an unsigned request, the version and type checks are all that verify does.
		if(asn1Request.getOptionalSignature() == null)
			return;
		ASN1EncodableVector certs = asn1Request.getOptionalSignature().getCerts();
		// The signer key is taken only from the attached certificates, so a signed request without
		// them cannot be checked.
		if(certs == null)
			throw new ParsingException("The signer certificate does not exist.");

		boolean exist = false;
		// The signer certificate is the one whose subject DN equals the requestor name. With no
		// requestor name this is null, equals never matches, and NotExistSignerCertException
		// follows.
		X500Principal subjectDN = this.getRequestorName();
		X509Certificate cert = null;
		for(int i=0; i<certs.size(); i++){
			cert = X509Certificate.getInstance(Certificate.getInstance(certs.get(i)).getEncoded());
			if(cert.getSubjectDN().equals(subjectDN)){
				exist = true;
				if(bType == 0) break;
			}
			if(bType != 0) break;
		}

		if(!exist)
			throw new NotExistSignerCertException("The signer cert does not exist.");

		// The algorithm name stored in the request selects both the Signature algorithm and its
		// provider.
		Signature signature = Signature.getInstance(getSignatureAlgorithm(), Environment.getJCEProvider(getSignatureAlgorithm()));
		signature.initVerify(cert.getPublicKey());
		// Only the DER encoding of tbsRequest is covered by the signature, matching what the
		// generator signs.
		signature.update(asn1Request.getTbsRequest().getDEREncoded());
		if(!signature.verify(this.getSignature()))
			throw new VerifyException("The signature verification is failed.");
	}
}
