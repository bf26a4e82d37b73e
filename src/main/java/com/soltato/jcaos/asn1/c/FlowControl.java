package com.soltato.jcaos.asn1.c;

/**
 * Holds the flag that RSAPrivateKey and OtherPrimeInfos read and set while they parse and encode;
 * it stays 0 unless a caller sets it.
 */
public class FlowControl {
	/**
	 * Static: one value shared by every instance and thread in the class loader.
	 */
	public static int counter;
}
