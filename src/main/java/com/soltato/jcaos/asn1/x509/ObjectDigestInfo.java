package com.soltato.jcaos.asn1.x509;

/**
 * X.500 이름 (RDNSequence). 속성 인증서의 ObjectDigestInfo 가 아니라 ObjectDigestInfoHolder 가
 * 감싸는 Name 이다.
 */
public class ObjectDigestInfo extends RDNSequence {

	public static ObjectDigestInfo getInstance(Object obj) {
		// read fills a new ObjectDigestInfo, so the result is always this class, even when given
		// another name type.
		return obj instanceof ObjectDigestInfo ? (ObjectDigestInfo) obj : read(new ObjectDigestInfo(), obj);
	}
}
