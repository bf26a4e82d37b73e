package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * CertificateList ::= SEQUENCE {
 *     tbsCertList          TBSCertList,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING }
 * </pre>
 */
public class CertificateList extends ASN1Encodable {

	ASN1Sequence seq;

	public CertificateList(ASN1Sequence seq) {
		if (seq.size() != 3) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateList"));
		}
		this.seq = seq;
	}

	public static CertificateList getInstance(Object obj) {
		if (obj instanceof CertificateList) {
			return (CertificateList) obj;
		}
		return new CertificateList(ASN1Sequence.getInstance(obj));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
