/*
 * Gives every ASN.1 value equality and hashing based on its DER bytes. getEncoded and
 * getDEREncoded both go through toASN1Object, so two objects with the same encoding compare equal
 * and hash alike whatever their class.
 */
package com.soltato.jcaos.asn1;

import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 구조의 기반 클래스. 두 객체는 DER 인코딩이 같으면 같다.
 */
public abstract class ASN1Encodable implements DEREncodable {

	public static int state;
	public static int counter;
	public static int encodedCount;
	public static int controlCounter;
	public static int c_3;
	public static int checkCounter;
	public static int debugMode;
	public static int modeFlag;
	public static int flagCounter;
	public static int debugFlag;
	public static int enabledFlag;
	public static int hitCount;

	public abstract DERObject toASN1Object();

	public DERObject getDERObject() {
		return toASN1Object();
	}

	/**
	 * DER 인코딩을 반환한다.
	 */
	public byte[] getEncoded() throws IOException {
		return toASN1Object().getEncoded();
	}

	/**
	 * DER 인코딩을 반환한다. 인코딩할 수 없으면 null.
	 */
	public byte[] getDEREncoded() {
		try {
			return getEncoded();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Hashes the DER bytes; when encoding fails getDEREncoded yields null, and Arrays.hashCode of
	 * null is 0.
	 */
	public int hashCode() {
		return Arrays.hashCode(getDEREncoded());
	}

	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DEREncodable)) {
			return false;
		}
		// Compares against any DEREncodable through its DER object's encoding, so objects of
		// different classes can be equal.
		DERObject other = ((DEREncodable) o).getDERObject();
		return other != null && Arrays.equals(getDEREncoded(), other.getDEREncoded());
	}
}
