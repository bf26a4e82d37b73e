package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.io.IOException;

/**
 * 태그된 객체 ([n] EXPLICIT 또는 [n] IMPLICIT)
 */
public abstract class ASN1TaggedObject extends DERObject {

	int tagClass = TAGGED;
	int tagNo;
	boolean explicit = true;
	DEREncodable obj;
	/** 디코딩한 객체의 내용 옥텟과 구성 여부 (코드에서 만든 객체는 null) */
	byte[] parsed;
	boolean constructed;

	public static ASN1TaggedObject getInstance(Object obj) {
		if (obj == null || obj instanceof ASN1TaggedObject) {
			return (ASN1TaggedObject) obj;
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public int getTagNo() {
		return tagNo;
	}

	/**
	 * 태그 안의 객체를 반환한다. 디코딩한 객체에서는 태그 안의 요소가 하나이면 그 요소,
	 * 여럿이면 그 요소들의 SEQUENCE, 원시 인코딩이면 내용 옥텟의 OCTET STRING 이다.
	 */
	public DERObject getObject() {
		return obj == null ? null : obj.getDERObject();
	}

	/**
	 * 묵시적 태그로 감춰진 universal 타입으로 태그 안의 객체를 읽는다.
	 */
	DERObject getObjectAs(int universal) {
		// An object built in code is returned as held. A decoded one parses its saved contents as
		// the given universal type.
		if (parsed == null) {
			return getObject();
		}
		try {
			// The constructed bit is masked off because build switches on the tag number alone.
			return ASN1InputStream.build(universal & ~CONSTRUCTED, constructed, parsed);
		} catch (IOException e) {
			// Rethrown unchecked so the failure matches other getInstance errors.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * A decoded object keeps its original constructed bit. A built explicit tag is always
	 * constructed. A built implicit tag takes the bit of the inner object.
	 */
	int flags() {
		if (parsed != null) {
			return tagClass | (constructed ? CONSTRUCTED : 0);
		}
		return tagClass | (explicit ? CONSTRUCTED : (getObject().flags() & CONSTRUCTED));
	}

	int tagNo() {
		return tagNo;
	}

	/**
	 * An explicit tag wraps the full inner encoding. An implicit tag replaces the inner tag and
	 * keeps only its contents.
	 */
	byte[] contents() throws IOException {
		if (parsed != null) {
			return parsed;
		}
		return explicit ? getObject().getEncoded() : getObject().contents();
	}
}
