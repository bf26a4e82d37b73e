package com.soltato.jcaos.asn1;

/**
 * CHOICE 타입 표시 (ASN1Choice 와 같이 명시적으로 태깅된다).
 */
public interface Choice extends ASN1Choice {
}
