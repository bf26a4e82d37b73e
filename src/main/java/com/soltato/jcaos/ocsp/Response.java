package com.soltato.jcaos.ocsp;

/**
 * OCSP 응답 메시지 인터페이스
 *
 */
public interface Response {
}
