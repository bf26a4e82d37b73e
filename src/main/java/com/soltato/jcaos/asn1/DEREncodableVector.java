package com.soltato.jcaos.asn1;

import java.util.ArrayList;
import java.util.List;

/**
 * SEQUENCE 와 SET 을 만들 때 요소를 모으는 목록
 */
public class DEREncodableVector {

	/**
	 * Keeps insertion order and allows duplicates.
	 */
	List<DEREncodable> v = new ArrayList<DEREncodable>();

	public void add(DEREncodable obj) {
		v.add(obj);
	}

	public DEREncodable get(int i) {
		return v.get(i);
	}

	public int size() {
		return v.size();
	}

	DEREncodable[] toArray() {
		// Returns a new array. Later adds do not change it.
		return v.toArray(new DEREncodable[v.size()]);
	}
}
