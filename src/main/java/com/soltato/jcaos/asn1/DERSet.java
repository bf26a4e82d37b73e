package com.soltato.jcaos.asn1;

import java.util.Arrays;

/**
 * SET (OF). DER 규칙에 따라 요소는 인코딩의 오름차순으로 정렬된다.
 */
public class DERSet extends ASN1Set {

	public DERSet() {
		super(new DEREncodable[0]);
	}

	public DERSet(DEREncodable obj) {
		super(new DEREncodable[] { obj });
	}

	public DERSet(DEREncodableVector v) {
		this(v, true);
	}

	/**
	 * @param sort false 이면 주어진 순서대로 둔다 (이미 정렬된 요소, 또는 디코딩한 값)
	 */
	public DERSet(DEREncodableVector v, boolean sort) {
		super(v.toArray());
		if (sort) {
			// DER order: the full encodings are compared as unsigned octets.
			Arrays.sort(objs, (a, b) -> compare(a.getDERObject().getDEREncoded(), b.getDERObject().getDEREncoded()));
		}
	}

	/**
	 * The first differing octet decides the order. If one encoding is a prefix of the other, the
	 * shorter comes first.
	 */
	private static int compare(byte[] a, byte[] b) {
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++) {
			if (a[i] != b[i]) {
				return (a[i] & 0xff) - (b[i] & 0xff);
			}
		}
		return a.length - b.length;
	}
}
