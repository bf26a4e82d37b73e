package com.soltato.jcaos.asn1;

/**
 * DER 로 인코딩될 수 있는 객체
 */
public interface DEREncodable {
	/**
	 * equals and hashCode compare the encoding of this object.
	 */
	DERObject getDERObject();
}
