/*
 * Encodes NULL as tag 5, primitive, with empty contents.
 */
package com.soltato.jcaos.asn1;

/**
 * NULL
 */
public abstract class ASN1Null extends DERObject implements NullMarker {

	int flags() {
		return 0;
	}

	int tagNo() {
		return NULL;
	}

	byte[] contents() {
		return new byte[0];
	}
}
