/*
 * Represents a top-level container made of a version number, a ContentInfo2 holding the
 * authenticated safe and optional MacData, read from or written as a two- or three-element
 * SEQUENCE. The parsing constructor hands the nested parts to ContentInfo2.getInstance and
 * MacData.getInstance, so MacData's own size check also applies to the third element. The MAC part
 * is optional throughout: the two-argument constructor passes null, getMacData may return null,
 * and toASN1Object leaves it out when it is absent.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.resources.Resource;

public class PFX extends ASN1Encodable {
	DERInteger version;
	ContentInfo2 authSafe;
	MacData macData;

	public PFX(int version, ContentInfo2 authSafe) {
		this(version, authSafe, null);
	}

	public PFX(int version, ContentInfo2 authSafe, MacData macData) {
		this.version = new DERInteger(version);
		this.authSafe = authSafe;
		this.macData = macData;
	}

	public PFX(ASN1Sequence seq) {
		if (seq.size() < 2 || seq.size() > 3) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("PFX"));
		}

		// The version is stored as read, and no particular value is required.
		version = DERInteger.getInstance(seq.getObjectAt(0));
		authSafe = ContentInfo2.getInstance(seq.getObjectAt(1));

		if (seq.size() == 3) {
			macData = MacData.getInstance(seq.getObjectAt(2));
		}
	}
	
	public static PFX getInstance(Object obj) {
		if (obj instanceof PFX) {
			return (PFX) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new PFX((ASN1Sequence) obj);
		} else {
			throw new IllegalArgumentException(
					Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	public static PFX getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public DERInteger getVersion() {
		return version;
	}

	public ContentInfo2 getAuthSafe() {
		return authSafe;
	}

	public MacData getMacData() {
		return macData;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		
		vec.add(version);
		vec.add(authSafe);
		
		// Omitting a null MAC keeps the encoding at two elements, the shape the parsing
		// constructor accepts without MacData.
		if(macData != null)
			vec.add(macData);

		return new DERSequence(vec);
	}
}
