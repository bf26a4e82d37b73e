/*
 * Concrete NULL value; all of its encoding comes from ASN1Null.
 */
package com.soltato.jcaos.asn1;

/**
 * NULL
 */
public class DERNull extends ASN1Null {

	public DERNull() {
	}
}
