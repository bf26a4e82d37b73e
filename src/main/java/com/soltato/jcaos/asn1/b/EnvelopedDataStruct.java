/*
 * Models the enveloped-data body. It holds a version, the recipient set and the encrypted content
 * info, plus originator info and unprotected attributes kept as raw sequences. The sequence
 * constructor walks the elements with a running index and uses whether an element is tagged to
 * decide which optional parts are present. toASN1Object writes the parts back in the same order,
 * with implicit [0] and [1] tags on the optional ones.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/*
EnvelopedData ::= SEQUENCE {
  version CMSVersion,
  originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
  recipientInfos RecipientInfos,
  encryptedContentInfo EncryptedContentInfo,
  unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
*/
public class EnvelopedDataStruct extends ASN1Encodable {
	DERInteger version;
	AnySequence originatorInfo;
	RecipientInfoSet recipientInfos;
	EncryptedContentInfo encryptedContentInfo;
	AnySequence unprotectedAttrs;

	public EnvelopedDataStruct(int version, RecipientInfoSet recipientInfos,
			EncryptedContentInfo encryptedContentInfo) {
		this(version, null, recipientInfos, encryptedContentInfo, null);
	}

	/**
	 * @param originatorInfo   kept as read, may be null
	 * @param unprotectedAttrs the attributes, may be null
	 */
	public EnvelopedDataStruct(int version, AnySequence originatorInfo, RecipientInfoSet recipientInfos,
			EncryptedContentInfo encryptedContentInfo, AnySequence unprotectedAttrs) {
		// The int is wrapped as CMSVersion and stored in the DERInteger field, so getVersion
		// returns that wrapper.
		this.version = new CMSVersion(version);
		this.originatorInfo = originatorInfo;
		this.recipientInfos = recipientInfos;
		this.encryptedContentInfo = encryptedContentInfo;
		this.unprotectedAttrs = unprotectedAttrs;
	}

	public EnvelopedDataStruct(ASN1Sequence seq) {
		if (seq.size() < 3 || seq.size() > 5)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EnvelopedData"));
		// i points at the next unread element. Each read advances it, so an optional part that is
		// present shifts every later position by one.
		int i = 0;
		version = DERInteger.getInstance(seq.getObjectAt(i++));
		// Only whether the element is tagged is tested, not its tag number, so any tagged second
		// element is taken as originatorInfo.
		if (seq.getObjectAt(i) instanceof ASN1TaggedObject)
			originatorInfo = AnySequence.getInstance((ASN1TaggedObject) seq.getObjectAt(i++), false);
		recipientInfos = RecipientInfoSet.fromObject(seq.getObjectAt(i++));
		encryptedContentInfo = EncryptedContentInfo.fromObject(seq.getObjectAt(i++));
		// Anything left after encryptedContentInfo is read as unprotectedAttrs. For example, four
		// elements without originatorInfo reach this point with i equal to 3. Four elements with
		// originatorInfo end with i equal to 4 and skip this read.
		if (i < seq.size())
			unprotectedAttrs = AnySequence.getInstance((ASN1TaggedObject) seq.getObjectAt(i++), false);
		// Rejects leftover elements. For example, five elements whose element 1 is untagged leave
		// i at 4 after unprotectedAttrs, so the check throws.
		if (i != seq.size())
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("EnvelopedData"));
	}

	public static EnvelopedDataStruct getInstance(Object obj) {
		if (obj instanceof EnvelopedDataStruct)
			return (EnvelopedDataStruct) obj;
		if (obj instanceof ASN1Sequence)
			return new EnvelopedDataStruct((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERInteger getVersion() {
		return version;
	}

	public AnySequence getOriginatorInfo() {
		return originatorInfo;
	}

	public RecipientInfoSet getRecipientInfos() {
		return recipientInfos;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public AnySequence getUnprotectedAttrs() {
		return unprotectedAttrs;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		if (originatorInfo != null)
			v.add(new DERTaggedObject(false, 0, originatorInfo));
		v.add(recipientInfos);
		v.add(encryptedContentInfo);
		if (unprotectedAttrs != null)
			v.add(new DERTaggedObject(false, 1, unprotectedAttrs));
		return new DERSequence(v);
	}
}
