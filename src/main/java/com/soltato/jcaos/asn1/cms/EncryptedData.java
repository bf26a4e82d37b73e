/*
 * Models encrypted data as a version plus an EncryptedContentInfo. Construction takes a CMSVersion
 * directly, and parsing accepts two or three elements but reads only the first two. Encoding
 * writes a two-element sequence.
 */
package com.soltato.jcaos.asn1.cms;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.CMSVersion;
import com.soltato.jcaos.asn1.b.EncryptedContentInfo;
import com.soltato.jcaos.resources.Resource;

/*
EncryptedData ::= SEQUENCE {
  version CMSVersion,
  encryptedContentInfo EncryptedContentInfo,
  unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
*/
public class EncryptedData extends ASN1Encodable {
	DERInteger version;
	EncryptedContentInfo encryptedContentInfo;

	/**
	 * CMSVersion is assigned to the DERInteger field, and toASN1Object writes it unchanged.
	 */
	public EncryptedData(CMSVersion version, EncryptedContentInfo encryptedContentInfo) {
		this.version = version;
		this.encryptedContentInfo = encryptedContentInfo;
	}

	EncryptedData(ASN1Sequence seq) {
		// unprotectedAttrs, when present, are not read
		if (seq.size() < 2 || seq.size() > 3)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EncryptedData"));
		version = DERInteger.getInstance(seq.getObjectAt(0));
		// The second element goes through EncryptedContentInfo.fromObject, which parses a sequence
		// and raises IllegalArgumentException for anything else.
		encryptedContentInfo = EncryptedContentInfo.fromObject(seq.getObjectAt(1));
	}

	/**
	 * null matches neither check and raises IllegalArgumentException.
	 */
	public static EncryptedData getInstance(Object obj) {
		if (obj instanceof EncryptedData)
			return (EncryptedData) obj;
		if (obj instanceof ASN1Sequence)
			return new EncryptedData((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERInteger getVersion() {
		return version;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	/**
	 * Only version and encryptedContentInfo are written, so a three-element input encodes back to
	 * two elements.
	 */
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(encryptedContentInfo);
		return new DERSequence(v);
	}
}
