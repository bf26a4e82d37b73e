package com.soltato.jcaos.ess;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ess.ESSCertIDSequence;

import java.io.IOException;

/**
 * ESSCertID ASN.1 class
 *
 */
public class ESSCertID {
	ESSCertIDSequence asn1Object;
	
	/**
	 * Parses exactly one ASN.1 object from the bytes; anything after that first object is not
	 * read.
	 */
	ESSCertID(byte[] bytes) throws IOException {
		this(ESSCertIDSequence.getInstance(new ASN1InputStream(bytes).readObject()));
	}
	
	ESSCertID(ESSCertIDSequence object) {
		this.asn1Object = object;
	}
	
	/**
	 * generates ESSCertID with byte array
	 * @param bytes byte array
	 * @return ESSCertID
	 * @throws IOException IO error
	 */
	public static ESSCertID getInstance(byte[] bytes) throws IOException {
		return new ESSCertID(bytes);
	}
	
	/**
	 * generates ESSCertID with Object.
	 * @param object ESSCertID or ESSCertIDSequence object
	 * @return ESSCertID
	 */
	public static ESSCertID getInstance(Object object) {
		// An existing ESSCertID is returned as the same instance rather than copied. Any other
		// type, including null, throws IllegalArgumentException.
		if(object instanceof ESSCertID)
			return (ESSCertID)object;
		else if(object instanceof ESSCertIDSequence)
			return new ESSCertID((ESSCertIDSequence)object);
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
	 * returns ASN1Object
	 * @return ASN1Object
	 */
	public ESSCertIDSequence toASN1Object() {
		return asn1Object;
	}
	
	/**
	 * returns hash value of certificate.
	 * @return hash value of certificate.
	 */
	public byte[] getCertHash() {
		// Returns the octets of the certHash field, the digest of the referenced certificate.
		return asn1Object.getCertHash().getOctets();
	}
	
	/**
	 * returns issuer serial
	 * @return issuer serial
	 */
	public IssuerSerial getIssuerSerial() {
		// The issuer serial is optional in the sequence. This returns null when it is absent, so
		// callers must check for null.
		if(asn1Object.getIssuerSerial() != null)
			return IssuerSerial.getInstance(asn1Object.getIssuerSerial());
		return null;
	}
}
