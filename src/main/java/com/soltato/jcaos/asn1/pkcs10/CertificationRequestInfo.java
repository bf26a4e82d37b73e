/*
 * Holds the signed body of a PKCS #10 request as version, subject, public key info and attributes.
 * Values built by the public constructor leave seq null and are encoded from the fields, while
 * decoded values also keep seq. getInstance passes through an instance, decodes an ASN1Sequence,
 * and throws IllegalArgumentException otherwise.
 */
package com.soltato.jcaos.asn1.pkcs10;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.EncodableSet;
import com.soltato.jcaos.asn1.pkcs.Attributes;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.asn1.x509.SubjectPublicKeyInfo;
import com.soltato.jcaos.resources.Resource;

/**
 * PKCS #10 CertificationRequestInfo.
 * <pre>
 * CertificationRequestInfo ::= SEQUENCE {
 *   version       INTEGER { v1(0) },
 *   subject       Name,
 *   subjectPKInfo SubjectPublicKeyInfo,
 *   attributes    [0] IMPLICIT Attributes
 * }
 * </pre>
 * A decoded value is encoded as read, so the signed bytes do not change.
 */
public class CertificationRequestInfo extends ASN1Encodable {
	/**
	 * Set only by the decoding constructor; when it is non-null, toASN1Object returns it and the
	 * fields serve only the getters.
	 */
	ASN1Sequence seq;
	/**
	 * Defaults to 0 for built values; the decoding constructor overwrites it with whatever integer
	 * element 0 holds.
	 */
	DERInteger version = new DERInteger(0);
	ObjectDigestInfoHolder subject;
	SubjectPublicKeyInfo subjectPKInfo;
	Attributes attributes;

	public CertificationRequestInfo(ObjectDigestInfoHolder subject, SubjectPublicKeyInfo subjectPKInfo, Attributes attributes) {
		this.subject = subject;
		this.subjectPKInfo = subjectPKInfo;
		this.attributes = attributes;
	}

	CertificationRequestInfo(ASN1Sequence seq) {
		// The attributes field is not optional here, so exactly four elements are required, and
		// element 3 must be the implicit [0] set.
		if (seq.size() != 4)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificationRequestInfo"));
		this.seq = seq;
		version = DERInteger.getInstance(seq.getObjectAt(0));
		subject = ObjectDigestInfoHolder.getInstance(seq.getObjectAt(1));
		subjectPKInfo = SubjectPublicKeyInfo.getInstance(seq.getObjectAt(2));
		attributes = new Attributes(EncodableSet.getInstance((ASN1TaggedObject) seq.getObjectAt(3), false));
	}

	public static CertificationRequestInfo getInstance(Object obj) {
		if (obj instanceof CertificationRequestInfo)
			return (CertificationRequestInfo) obj;
		if (obj instanceof ASN1Sequence)
			return new CertificationRequestInfo((ASN1Sequence) obj);
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERInteger getVersion() {
		return version;
	}

	public ObjectDigestInfoHolder getSubject() {
		return subject;
	}

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
		return subjectPKInfo;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	public DERObject toASN1Object() {
		if (seq != null)
			return seq;
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(subject);
		v.add(subjectPKInfo);
		// Attributes are written under an implicit [0] tag, the same form the decoding constructor
		// reads with explicit set to false.
		v.add(new DERTaggedObject(false, 0, attributes));
		return new DERSequence(v);
	}
}
