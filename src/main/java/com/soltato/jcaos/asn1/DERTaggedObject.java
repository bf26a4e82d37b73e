/*
 * Wraps an encodable value in a context tag. The public constructors build tags for encoding. The
 * package constructor rebuilds a tag from parsed input and keeps the raw contents octets in
 * parsed.
 */
package com.soltato.jcaos.asn1;

/**
 * 문맥 태그 객체. CHOICE 타입(ASN1Choice)은 항상 명시적으로 태깅된다.
 */
public class DERTaggedObject extends ASN1TaggedObject {

	/**
	 * [tagNo] EXPLICIT
	 */
	public DERTaggedObject(int tagNo, DEREncodable obj) {
		this(true, tagNo, obj);
	}

	public DERTaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
		// An ASN1Choice value is made explicit even when false is passed. For example, (false, 1,
		// choice) still yields an explicit tag.
		this.explicit = explicit || obj instanceof ASN1Choice;
		this.tagNo = tagNo;
		this.obj = obj;
	}

	DERTaggedObject(int tagClass, int tagNo, boolean constructed, byte[] contents, DEREncodable obj, boolean explicit) {
		this.tagClass = tagClass;
		this.tagNo = tagNo;
		this.constructed = constructed;
		this.parsed = contents;
		this.obj = obj;
		this.explicit = explicit;
	}
}
