/*
 * Holds an OCSP certificate identifier as a finished sequence. The build constructor assembles the
 * hash algorithm, the two octet-string hashes and the serial number in that order. The parsed form
 * keeps the input sequence unchanged.
 */
package com.soltato.jcaos.asn1.f;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;

import java.math.BigInteger;

/**
 * <pre>
 * CertID ::= SEQUENCE {
 *     hashAlgorithm       AlgorithmIdentifier,
 *     issuerNameHash      OCTET STRING,
 *     issuerKeyHash       OCTET STRING,
 *     serialNumber        CertificateSerialNumber }
 * </pre>
 */
public class CertIdStructure extends ASN1Encodable {

	ASN1Sequence seq;

	public CertIdStructure(AlgorithmIdentifier hashAlg, byte[] issuerNameHash, byte[] issuerKeyHash, BigInteger serialNumber) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(hashAlg);
		v.add(new DEROctetString(issuerNameHash));
		v.add(new DEROctetString(issuerKeyHash));
		v.add(new DERInteger(serialNumber));
		seq = new DERSequence(v);
	}

	/**
	 * The sequence is stored without reading its elements, so problems in them surface only when
	 * getSerialNumber reads position 3.
	 */
	CertIdStructure(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static CertIdStructure getInstance(Object obj) {
		if (obj instanceof CertIdStructure) {
			return (CertIdStructure) obj;
		}
		// Anything that is not already a CertIdStructure goes through ASN1Sequence.getInstance.
		return new CertIdStructure(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getSerialNumber() {
		// Position 3 follows the build order: algorithm, name hash, key hash, serial.
		return DERInteger.getInstance(seq.getObjectAt(3));
	}

	public DERObject toASN1Object() {
		return seq;
	}
}
