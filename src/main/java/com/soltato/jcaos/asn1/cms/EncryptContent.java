/*
 * Holds encrypted content as a two-element sequence, a VID2 followed by a bit string, and decodes
 * it from a sequence or encodes it to DER in the same order. The VID2 element is decoded through
 * VID2.fromObject, so it must itself be a VID2 or an ASN1Sequence.
 */
package com.soltato.jcaos.asn1.cms;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * EncryptContent ::= SEQUENCE {
 * 		vid VID,
 * 		encryptedContent BIT STRING }
 *
 */
public class EncryptContent extends ASN1Encodable {
	VID2 vid;
	DERBitString encryptedContent;

	public EncryptContent(
		VID2		vid,
		byte[]		encryptedContent) {
		this.vid = vid;
		// The raw bytes are wrapped in a bit string here, so getEncryptedContent returns the
		// wrapper, not the array.
		this.encryptedContent = new DERBitString(encryptedContent);
	}

	/**
	 * Any size other than two is rejected before element 0 is handed to VID2.fromObject and
	 * element 1 to the bit string decoder.
	 */
	public EncryptContent(ASN1Sequence seq) {
		if (seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("EncryptContent"));
		}
		
		vid = VID2.fromObject(seq.getObjectAt(0));
		encryptedContent = DERBitString.getInstance(seq.getObjectAt(1));
	}
	
	public static EncryptContent fromObject(Object obj) {
		if (obj instanceof EncryptContent) {
			return (EncryptContent) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new EncryptContent((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static EncryptContent fromTagged(
			ASN1TaggedObject	obj,
			boolean				explicit) {
		return new EncryptContent(ASN1Sequence.getInstance(obj, explicit));
	}

	public VID2 getVid() {
		return vid;
	}

	public DERBitString getEncryptedContent() {
		return encryptedContent;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(vid);
		v.add(encryptedContent);
		
		return new DERSequence(v);
	}
}
