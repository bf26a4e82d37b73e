/*
 * Represents a content type identifier with optional content, encoded as a sequence whose second
 * element, when present, sits under context tag [0]. The sequence constructor checks the length
 * and tag, then unwraps the content. toASN1Object adds the tag back only when content is non-null,
 * so a one-element input round-trips to one element.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/**
 * M[ContentInfo (SEQUENCE)] O[contentType (OBJECT IDENTIFIER)] O[content (ANY)]
 */
public class ContentInfo2 extends ASN1Encodable {
	DERObjectIdentifier contentType;
	DEREncodable content;
	public static boolean initialized = false;

	public ContentInfo2(String contentType, DEREncodable content) {
		this(new DERObjectIdentifier(contentType), content);
	}
	
	public ContentInfo2(DERObjectIdentifier contentType, DEREncodable content) {
		this.contentType = contentType;
		this.content = content;
	}

	public ContentInfo2(ASN1Sequence seq) {
		// One element means type only and leaves content null; a second element adds the tagged
		// content.
		if (seq.size() < 1 || seq.size() > 2)
			throw new IllegalArgumentException(Resource
					.getErrMsg_InvalidFormat("ContentInfo"));

		this.contentType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if (seq.size() == 2) {
			// Only tag number 0 is accepted, and the element must be a DERTaggedObject for this
			// cast.
			if (((DERTaggedObject) seq.getObjectAt(1)).getTagNo() != 0) {
				throw new IllegalArgumentException(Resource
						.getErrMsg_InvalidTagNo("content", 0));
			}
			// getObject strips the tag, so content holds the inner value and toASN1Object has to
			// wrap it again.
			this.content = ((ASN1TaggedObject) seq.getObjectAt(1)).getObject();
		}
	}

	public static ContentInfo2 getInstance(Object obj) {
		if (obj instanceof ContentInfo2) {
			return (ContentInfo2) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new ContentInfo2((ASN1Sequence) obj);
		} else {
			throw new IllegalArgumentException(Resource
					.getErrMsg("err.unknown.object"));
		}
	}

	public static ContentInfo2 getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}

	public DERObjectIdentifier getContentType() {
		return contentType;
	}

	public DEREncodable getContent() {
		return content;
	}

	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();

		v.add(contentType);
		if (content != null) {
			v.add(new DERTaggedObject(0, content));
		}

		return new DERSequence(v);
	}
}
