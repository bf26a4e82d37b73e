/*
 * Models the holder for signed content: a content type OID plus optional content in an explicit
 * [0] OCTET STRING. Objects come from the two build constructors or from fromObject, which parses
 * a sequence. toASN1Object writes the same layout back. A null content field marks the detached
 * form and is left out of the encoding.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/*
EncapsulatedContentInfo ::= SEQUENCE {
  eContentType ContentType,
  eContent [0] EXPLICIT OCTET STRING OPTIONAL }
*/
public class EncapsulatedContentInfo extends ASN1Encodable {
	DERObjectIdentifier contentType;
	ASN1OctetString content;

	public EncapsulatedContentInfo(String contentType, byte[] content) {
		this.contentType = new DERObjectIdentifier(contentType);
		this.content = new DEROctetString(content);
	}

	/**
	 * Detached form: the content is carried outside the structure.
	 */
	public EncapsulatedContentInfo(String contentType) {
		this.contentType = new DERObjectIdentifier(contentType);
	}

	/**
	 * A [0] content that is not an OCTET STRING (PKCS#7 ContentInfo form) is refused, so that
	 * SignedData2 reads it as ContentInfo2.
	 */
	public EncapsulatedContentInfo(ASN1Sequence seq) {
		// One element means the detached form and two elements add the content. Any other count is
		// refused.
		if (seq.size() < 1 || seq.size() > 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncapsulatedContentInfo"));
		contentType = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if (seq.size() == 2) {
			// The second element must be a tagged object; anything else fails this cast with
			// ClassCastException before the checks below run.
			ASN1TaggedObject tagged = (ASN1TaggedObject) seq.getObjectAt(1);
			if (tagged.getTagNo() != 0 || !(tagged.getObject() instanceof ASN1OctetString))
				throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncapsulatedContentInfo"));
			content = (ASN1OctetString) tagged.getObject();
		}
	}

	/**
	 * null matches neither check and raises IllegalArgumentException.
	 */
	public static EncapsulatedContentInfo fromObject(Object obj) {
		if (obj instanceof EncapsulatedContentInfo)
			return (EncapsulatedContentInfo) obj;
		if (obj instanceof ASN1Sequence)
			return new EncapsulatedContentInfo((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERObjectIdentifier getContentType() {
		return contentType;
	}

	/**
	 * @return the content, or null when detached
	 */
	public ASN1OctetString getContent() {
		// Returns the stored octet string itself, which is null for both a parsed one-element
		// sequence and the single-argument constructor.
		return content;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(contentType);
		if (content != null)
			v.add(new DERTaggedObject(0, content));
		return new DERSequence(v);
	}
}
