package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.resources.Resource;

/**
 * 인터넷 서비스 제공자(ISP)의 요청 정보.
 * 
 * <pre>
 *  ISPReqInfo ::= SEQUENCE {
 *     versionNumber    INTEGER,
 *     ispIDPayload     OCTET STRING,
 *     ispName          NameString,
 *     ispCertificate   Certificate,
 *     contentData      ContentInfo2 }
 * </pre>
 * 
 *  참고) {@link ContentInfo2}
 */
public class ISPRequestInfo extends ASN1Encodable {
	DERInteger identifier = null;
	ASN1OctetString payload = null;
	DERNameString name = null;
	Certificate certificate = null;
	ContentInfo2 info = null;
	
	/**
	 * ISPRequestInfo 를 생성한다.
	 * @param versionNumber   버전 정보
	 * @param ispIDPayload    인터넷 서비스 제공자(ISP) 식별 페이로드
	 * @param ispName         인터넷 서비스 제공자(ISP)명
	 * @param ispCertificate  인터넷 서비스 제공자(ISP) 인증서
	 * @param contentData     컨텐트 데이터
	 */
	public ISPRequestInfo(int versionNumber, 
			byte[] ispIDPayload, 
			String ispName, 
			Certificate ispCertificate, 
			ContentInfo2 contentData) {
		// Each argument is wrapped in its DER type here, so toASN1Object can add the fields
		// without converting them.
		this.identifier = new DERInteger(versionNumber);
		this.payload = new DEROctetString(ispIDPayload);
		this.name = new DERNameString(ispName);
		this.certificate = ispCertificate;
		this.info = contentData;
	}
	
	/**
	 * ISPRequestInfo 를 생성한다.
	 * @param seq ISPRequestInfo 에 대한 ASN1 식별 정보
	 */
	public ISPRequestInfo(ASN1Sequence seq) {
		// All five fields are mandatory, so any other count is rejected before any field is read.
		if (seq.size() != 5)
			throw new IllegalArgumentException(Resource.getErrMsg("ISPReqInfo"));

		int index = 0;
		
		// Fields are read strictly by position, in the order declared in ISPReqInfo. Changing the
		// order breaks decoding of existing encodings.
		identifier = DERInteger.getInstance(seq.getObjectAt(index++));
		payload = ASN1OctetString.getInstance(seq.getObjectAt(index++));
		name = DERNameString.getInstance(seq.getObjectAt(index++));
		certificate = Certificate.getInstance(seq.getObjectAt(index++));
		info = ContentInfo2.getInstance(seq.getObjectAt(index++));
	}
	
	/**
	 * 객체로부터 ISPRequestInfo 를 생성한다.
	 * @param obj 변환할 객체
	 * @return ISPRequestInfo
	 */
	public static ISPRequestInfo fromObject(Object obj) {
		// An instance is returned as is. Only an ASN1Sequence is parsed, and every other type
		// throws.
		if (obj instanceof ISPRequestInfo)
			return (ISPRequestInfo)obj;
		
		if (obj instanceof ASN1Sequence)
			return new ISPRequestInfo((ASN1Sequence)obj);
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	/**
	 * 버전 정보를 리턴한다.
	 * @return 버전 정보
	 */
	public DERInteger getIdentifier() {
		return identifier;
	}
	
	/**
	 * 페이로드 값을 리턴한다.
	 * @return 페이로드 값
	 */
	public ASN1OctetString getPayload() {
		return payload;
	}
	
	/**
	 * 인터넷 서비스 제공자 명을 리턴한다.
	 * @return 인터넷 서비스 제공자 명
	 */
	public DERNameString getName() {
		return name;
	}
	
	/**
	 * 인터넷 서비스 제공자의 인증서 정보를 리턴한다.
	 * @return 인터넷 서비스 제공자의 인증서 정보
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * 컨텐트 데이터를 리턴한다.
	 * @return 컨텐트 데이터
	 */
	public ContentInfo2 getInfo() {
		return info;
	}
	
	/**
	 * DER-object 를 생성한다.
	 * @return DER-object
	 */
	public DERObject toASN1Object()	{
		
		DEREncodableVector v;
		// The add order must match the field order in the sequence constructor, or a round trip
		// would misread the fields.
		v = new ASN1EncodableVector();
		v.add(identifier);
		v.add(payload);
		v.add(name);
		v.add(certificate);
		v.add(info);
		
		return new DERSequence(v);
	}
}
