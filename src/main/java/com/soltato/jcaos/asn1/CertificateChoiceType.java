/*
 * Lets a certificate choice hand back its chosen certificate value.
 */
package com.soltato.jcaos.asn1;

/**
 * CertificateChoices 타입
 */
public interface CertificateChoiceType {
	DEREncodable getCertificate();
}
