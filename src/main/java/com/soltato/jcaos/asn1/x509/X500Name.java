package com.soltato.jcaos.asn1.x509;

/**
 * X.500 이름 (RDNSequence 의 다른 이름)
 */
public class X500Name extends ObjectDigestInfo {
}
