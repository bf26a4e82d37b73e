package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * UCPIDResponse ::= SEQUENCE {
 *    reqInfoPayload OCTET STRING,
 *    status         UCPIDStatus,
 *    reqInfoContentData     ContentInfo2  OPTIONAL }
 * </pre>
 */
public class UCPIDResponse  extends ASN1Encodable {
	ASN1OctetString data;
	UCPIDStatus status;
	ContentInfo2 info;
	
	/**
	 * UCPIDResponse 를 생성한다.
	 * @param reqInfoPayload  U.C.P.I.D. 정보
	 * @param status       U.C.P.I.D. 상태 정보
	 * @param reqInfoContentData  컨텐트 데이터
	 */
	public UCPIDResponse(byte[] reqInfoPayload, 
			UCPIDStatus status, 
			ContentInfo2 reqInfoContentData) {
		data = new DEROctetString(reqInfoPayload);
		this.status = status;
		info = reqInfoContentData;
	}
	
	public UCPIDResponse(ASN1Sequence seq) {
		// The payload and status are required and the content data is optional, which gives a size
		// of 2 or 3.
		if (seq.size() < 2 || seq.size() > 3)
			throw new IllegalArgumentException(Resource.getErrMsg("UCPIDResponse"));
		
		// remain is 1 exactly when the optional content data element is present.
		int remain = seq.size() - 2;
		int index = 0;
		
		data = ASN1OctetString.getInstance(seq.getObjectAt(index++));
		// The status is nested as a sequence, so it goes through UCPIDStatus.fromObject, which
		// throws on any other type.
		status = UCPIDStatus.fromObject(seq.getObjectAt(index++));
		
		if (remain > 0) {
			// The third element is taken as the content data with no tag check, because it is the
			// only optional field.
			info = ContentInfo2.getInstance(seq.getObjectAt(index++));
			remain--;
		}
		
		// The error message names PersonInfo, although this check is for UCPIDResponse.
		if (remain != 0)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PersonInfo"));
	}
	
	/**
	 * 객체로부터 UCPIDResponse 를 생성한다.
	 * @param obj 변환할 객체
	 * @return UCPIDResponse
	 */
	public static UCPIDResponse fromObject(Object obj) {
		// An instance is returned unchanged. Only an ASN1Sequence is parsed, and other types
		// throw.
		if (obj instanceof UCPIDResponse)
			return (UCPIDResponse)obj;
		
		if (obj instanceof ASN1Sequence)
			return new UCPIDResponse((ASN1Sequence)obj);
		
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
	 * status 값을 리턴한다.
	 * @return status 값
	 */
	public UCPIDStatus getStatus() {
		return status;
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
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(data);
		v.add(status);
		// The content data is omitted when null, which gives the two-element form the parser
		// accepts.
		if (info != null) {
			v.add(info);
		}
		
		return new DERSequence(v);
	}
}
