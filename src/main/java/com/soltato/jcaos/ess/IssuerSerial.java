package com.soltato.jcaos.ess;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ess.IssuerSerialSequence;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * IssuerSerial ASN.1 class
 *
 */
public class IssuerSerial {
	IssuerSerialSequence asn1Object;
	
	/**
	 * Parses exactly one ASN.1 object from the bytes; anything after that first object is not
	 * read.
	 */
	IssuerSerial(byte[] bytes) throws IOException {
		this(IssuerSerialSequence.getInstance(new ASN1InputStream(bytes).readObject()));
	}
	
	IssuerSerial(IssuerSerialSequence object) {
		this.asn1Object = object;
	}
	
	/**
	 * generates IssuerSerial with byte array
	 * @param bytes byte array
	 * @return IssuerSerial
	 * @throws IOException IO error
	 */
	public static IssuerSerial getInstance(byte[] bytes) throws IOException {
		return new IssuerSerial(bytes);
	}

	
	/**
	 * generates IssuerSerial with Object.
	 * @param object IssuerSerial or IssuerSerialSequence object
	 * @return IssuerSerial
	 */
	public static IssuerSerial getInstance(Object object) {
		// An existing IssuerSerial is returned as the same instance. Any other type, including
		// null, throws IllegalArgumentException.
		if(object instanceof IssuerSerial)
			return (IssuerSerial)object;
		else if(object instanceof IssuerSerialSequence)
			return new IssuerSerial((IssuerSerialSequence)object);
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
	 * returns the Issuer.
	 * 
	 * @return the Issuer
	 * @throws IOException IO error
	 */
	public ArrayList getIssuer() throws IOException {
		// Each GeneralName is wrapped as an X509GeneralName in the sequence's order. An empty name
		// set yields an empty list.
		ArrayList list = new ArrayList();
		GeneralNames names = asn1Object.getIssuer();
		for(int i=0; i<names.size(); i++) {
			list.add(X509GeneralName.getInstance(names.get(i)));
		}
		return list;
	}
	
	/**
	 * returns serial number.
	 * @return serial number
	 */
	public BigInteger getSerialNumber() {
		// Returns the serial as a BigInteger, so values longer than 64 bits keep all their digits.
		return asn1Object.getSerial().getValue();
	}
}
