package com.soltato.jcaos.asn1;

/**
 * 다른 ASN.1 객체 하나를 감싸는 타입 표시
 */
public interface ASN1Holder {
}
