package com.soltato.jcaos.asn1;

/**
 * ASN1Encodable 요소의 목록
 */
public class ASN1EncodableVector extends DEREncodableVector {
}
