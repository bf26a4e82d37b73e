/*
 * Wraps one certificate as a choice element and encodes it as that certificate's own structure.
 * getInstance accepts an existing wrapper, a Certificate, or an ASN1Sequence, which it parses as a
 * certificate. Anything else, null included, raises IllegalArgumentException.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.CertificateChoiceType;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.resources.Resource;

public class CertificateChoice extends ASN1Encodable implements CertificateChoiceType {
	DEREncodable certificate;
	
	public CertificateChoice(Certificate cert) {
		this.certificate = cert;
	}
	
	public static CertificateChoice getInstance(Object obj) {
        if (obj instanceof CertificateChoice) {
            return (CertificateChoice) obj;
        } else if (obj instanceof Certificate) {
            return new CertificateChoice((Certificate) obj);
        } else if (obj instanceof ASN1Sequence) {
            return new CertificateChoice(Certificate.getInstance((ASN1Sequence)obj));
        } else {
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
        }
	}
	
    public static CertificateChoice getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        // Takes the inner object of the tagged value, which must be an ASN1Sequence for the cast
        // to pass, and parses it as a certificate.
        return getInstance((ASN1Sequence)obj.getObject());
    }

	@Override
	public DERObject toASN1Object() {
		// The sole constructor stores a Certificate, which keeps this cast valid.
		return ((Certificate)this.certificate).toASN1Object();
	}

	@Override
	public DEREncodable getCertificate() {
		return this.certificate;
	}

}
