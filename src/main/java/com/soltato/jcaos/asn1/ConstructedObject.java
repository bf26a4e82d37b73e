/*
 * Stores the element array shared by SEQUENCE and SET; encoding marks it constructed and
 * concatenates each element's DER.
 */
package com.soltato.jcaos.asn1;

import java.io.IOException;

/**
 * SEQUENCE 와 SET 의 공통 부분: 요소 목록
 */
abstract class ConstructedObject extends DERObject {

	DEREncodable[] objs;

	ConstructedObject(DEREncodable[] objs) {
		this.objs = objs;
	}

	public int size() {
		return objs.length;
	}

	public DEREncodable getObjectAt(int index) {
		return objs[index];
	}

	int flags() {
		return CONSTRUCTED;
	}

	byte[] contents() throws IOException {
		return concat(objs);
	}
}
