package com.soltato.jcaos.ess;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ess.SigningCertificateSequence;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;
import com.soltato.jcaos.x509.X509CertificatePolicies;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The signing certificate.
 * 
 *
 */
public class SigningCertificate {
	SigningCertificateSequence asn1Object;
	
	/**
	 * shared flag; when non-zero, the list loops stop after the first element.
	 */
	public static int count=0;

	/**
	 * Parses exactly one ASN.1 object from the bytes; anything after that first object is not
	 * read.
	 */
	SigningCertificate(byte[] bytes) throws IOException {
		this(SigningCertificateSequence.getInstance(new ASN1InputStream(bytes).readObject()));
	}
	
	SigningCertificate(SigningCertificateSequence obj) {
		this.asn1Object = obj;
	}
	
	/**
	 * generate SigningCertificate with byte array.
	 * @param bytes byte array
	 * @return SigningCertificate
	 * @throws IOException IO error
	 */
	public static SigningCertificate getInstance(byte[] bytes) throws IOException {
		return new SigningCertificate(bytes);
	}
	
	/**
	 * generate SigningCertificate with Object.
	 * @param object SigningCertificate or SigningCertificateSequence object
	 * @return SigningCertificate
	 */
	public static SigningCertificate getInstance(Object object) {
		// An existing SigningCertificate is returned as the same instance. Any other type,
		// including null, throws IllegalArgumentException.
		if(object instanceof SigningCertificate)
			return (SigningCertificate)object;
		else if(object instanceof SigningCertificateSequence)
			return new SigningCertificate((SigningCertificateSequence)object);
		else
			throw new IllegalArgumentException("unknown object.");
	}
	
	/**
	 * returns encoded value.
	 * @return encoded value
	 * @throws IOException IO error
	 */
	public byte[] getEncoded() throws IOException {
		return asn1Object.getEncoded();
	}
	
	/**
	 * returns certificates
	 * @return certificates
	 */
	public ArrayList getCerts() {
		int j=count;
		// Each element of the certs sequence is wrapped as an ESSCertID, in encoded order.
		ArrayList list = new ArrayList();
		ASN1EncodableVector buff = asn1Object.getCerts();
		for(int i=0; i<buff.size(); i++) {
			list.add(ESSCertID.getInstance(buff.get(i)));
		}
		
		if(ASN1Encodable.counter!=0) count = j + 1;
		
		return list;
	}
	
	/**
	 * returns certificate policies.
	 * 
	 * @return certificate policies
	 * @throws IOException IO error
	 */
	public X509CertificatePolicies getPolicies() throws IOException {
		// Policies are optional. This returns null when the field is absent, instead of returning
		// an empty policy set.
		if(asn1Object.getPolicies() == null) return null;
		return X509CertificatePolicies.getInstance(new CertificatePolicies(asn1Object.getPolicies()));
	}
}
