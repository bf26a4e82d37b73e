package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * UCPIDRequest ::= SEQUENCE {
 *    reqInfoPayload    OCTET STRING,
 *    sider             NameString,
 *    reqInfoContentData     ContentInfo2 }
 * </pre>
 */
public class UCPIDRequest extends ASN1Encodable  {
	
	/**
	 * The fields are package-private and set only by the constructors. They hold the three
	 * elements in their encoding order.
	 */
	ASN1OctetString data;
	DERNameString name;
	ContentInfo2 info;
	
	/**
	 * UCPIDRequest 를 생성한다.
	 * @param reqInfoPayload  U.C.P.I.D. 정보
	 * @param sider        요청인 식별 정보
	 * @param contentData  컨텐트 데이터
	 */
	public UCPIDRequest(byte[] reqInfoPayload, 
			String sider, 
			ContentInfo2 contentData) {
		// The payload bytes and the requester name are wrapped as DER types. The content data is
		// stored as given.
		data = new DEROctetString(reqInfoPayload);
		name = new DERNameString(sider);
		info = contentData;
	}
	
	/**
	 * UCPIDRequest 를 생성한다.
	 * @param seq UCPIDRequest 에 대한 ASN1 식별정보
	 */
	public UCPIDRequest(ASN1Sequence seq) {
		// The request has exactly three mandatory elements, so any other size is rejected.
		if (seq.size() != 3)
			throw new IllegalArgumentException(Resource.getErrMsg("UCPIDRequest"));
		
		int index = 0;
		
		// The elements are decoded by position: payload, then name, then content data. This must
		// mirror the add order in toASN1Object.
		data = ASN1OctetString.getInstance(seq.getObjectAt(index++));
		name = DERNameString.getInstance(seq.getObjectAt(index++));
		info = ContentInfo2.getInstance(seq.getObjectAt(index++));
	}

	/**
	 * 객체로부터 UCPIDRequest를 생성한다.
	 * @param obj 변환할 객체
	 * @return UCPIDRequest 
	 */
	public static UCPIDRequest fromObject(Object obj) {
		// An existing instance passes through unchanged. Only an ASN1Sequence is parsed, and
		// anything else throws.
		if (obj instanceof UCPIDRequest)
			return (UCPIDRequest)obj;
		
		if (obj instanceof ASN1Sequence)
			return new UCPIDRequest((ASN1Sequence)obj);
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	/**
	 * reqInfoPayload 값을 리턴한다.
	 * @return reqInfoPayload 값
	 */
	public ASN1OctetString getData() {
		return data;
	}
	
	/**
	 * sider 값을 리턴한다.
	 * @return sider 값
	 */
	public DERNameString getName() {
		return name;
	}

	/**
	 * reqInfoContentData 값을 리턴한다.
	 * @return reqInfoContentData 값
	 */
	public ContentInfo2 getInfo() {
		return info;
	}
	
	/**
	 * DER-object 를 생성한다.
	 * @return DER-object
	 */
	public DERObject toASN1Object()	{
		// The element order here defines the encoding and must stay in step with the sequence
		// constructor.
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(data);
		v.add(name);
		v.add(info);

		return new DERSequence(v);
	}
}
