package com.soltato.jcaos.asn1;

/**
 * CHOICE 타입 표시. CHOICE 는 묵시적(IMPLICIT) 태그를 가질 수 없으므로
 * DERTaggedObject 는 이 타입을 항상 명시적(EXPLICIT)으로 태깅한다.
 */
public interface ASN1Choice {
}
