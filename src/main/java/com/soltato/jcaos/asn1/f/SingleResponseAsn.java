/*
 * Holds one SingleResponse as separate fields: the three required parts come first in fixed
 * positions, and the two optional ones follow as context tags. Building from values turns each
 * Date into a GeneralizedTime. toASN1Object assembles a new sequence in schema order, adding each
 * optional tag only when its field is set.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.Extensions;

import java.util.Date;

/**
 * <pre>
 * SingleResponse ::= SEQUENCE {
 *     certID                       CertID,
 *     certStatus                   CertStatus,
 *     thisUpdate                   GeneralizedTime,
 *     nextUpdate         [0]       EXPLICIT GeneralizedTime OPTIONAL,
 *     singleExtensions   [1]       EXPLICIT Extensions OPTIONAL }
 * </pre>
 */
public class SingleResponseAsn extends ASN1Encodable {

	CertIdStructure certId;
	CertStatusAsn certStatus;
	DERGeneralizedTime thisUpdate;
	DERGeneralizedTime nextUpdate;
	Extensions singleExtensions;

	public SingleResponseAsn(CertIdStructure certId, CertStatusAsn certStatus, Date thisUpdate, Date nextUpdate, Extensions singleExtensions) {
		this.certId = certId;
		this.certStatus = certStatus;
		this.thisUpdate = new DERGeneralizedTime(thisUpdate);
		// nextUpdate is optional, so a null Date stays null and the [0] field is omitted on
		// encoding.
		this.nextUpdate = nextUpdate == null ? null : new DERGeneralizedTime(nextUpdate);
		this.singleExtensions = singleExtensions;
	}

	SingleResponseAsn(ASN1Sequence seq) {
		certId = CertIdStructure.getInstance(seq.getObjectAt(0));
		certStatus = CertStatusAsn.getInstance(seq.getObjectAt(1));
		thisUpdate = DERGeneralizedTime.getInstance(seq.getObjectAt(2));
		// Every element after index 2 must be tagged. Tag 0 is taken as nextUpdate and any other
		// tag number as singleExtensions, so a sequence of size 4 ending in [1] sets the
		// extensions and leaves nextUpdate null.
		for (int i = 3; i < seq.size(); i++) {
			ASN1TaggedObject t = (ASN1TaggedObject) seq.getObjectAt(i);
			if (t.getTagNo() == 0) {
				nextUpdate = DERGeneralizedTime.getInstance(t, true);
			} else {
				singleExtensions = Extensions.getInstance(t, true);
			}
		}
	}

	public static SingleResponseAsn getInstance(Object obj) {
		if (obj instanceof SingleResponseAsn) {
			return (SingleResponseAsn) obj;
		}
		return new SingleResponseAsn(ASN1Sequence.getInstance(obj));
	}

	public CertIdStructure getCertId() {
		return certId;
	}

	public CertStatusAsn getCertStatus() {
		return certStatus;
	}

	public DERGeneralizedTime getThisUpdate() {
		return thisUpdate;
	}

	public DERGeneralizedTime getNextUpdate() {
		return nextUpdate;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(certId);
		v.add(certStatus);
		v.add(thisUpdate);
		// The [0] field is added before [1] so the optional fields keep the schema order.
		if (nextUpdate != null) {
			v.add(new DERTaggedObject(0, nextUpdate));
		}
		if (singleExtensions != null) {
			v.add(new DERTaggedObject(1, singleExtensions));
		}
		return new DERSequence(v);
	}
}
