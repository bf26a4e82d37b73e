package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.x509.GeneralSubtree;

/**
 * NameConstraints 확장의 GeneralSubtree 를 다룬다.
 */
public class X509GeneralSubtree {

	GeneralSubtree subtree;

	X509GeneralSubtree(GeneralSubtree subtree) {
		this.subtree = subtree;
	}

	/**
	 * 하위 트리의 기준 이름
	 */
	public X509GeneralName getBase() {
		// A new wrapper is made on each call.
		return new X509GeneralName(subtree.getBase());
	}
}
