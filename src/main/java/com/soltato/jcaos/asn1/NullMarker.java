package com.soltato.jcaos.asn1;

/**
 * NULL 값 표시
 */
public interface NullMarker extends DEREncodable {
}
