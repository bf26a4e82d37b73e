/*
 * Parses the DER value of an authority key identifier extension once, in the constructor, into
 * three fields that the getters return as they are. Each field stays null unless its tagged
 * element appears in the sequence.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.GeneralNames;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;

/**
 * 기관 키 식별자 확장
 * <pre>
 * AuthorityKeyIdentifier ::= SEQUENCE {
 *     keyIdentifier             [0] KeyIdentifier            OPTIONAL,
 *     authorityCertIssuer       [1] GeneralNames             OPTIONAL,
 *     authorityCertSerialNumber [2] CertificateSerialNumber  OPTIONAL }
 * </pre>
 */
public class X509AuthorityKeyIdentifier {

	byte[] keyIdentifier;
	ArrayList authorityCertIssuer;
	BigInteger authorityCertSerialNumber;

	/**
	 * @param encoded 확장 값 (AuthorityKeyIdentifier 의 DER)
	 */
	public X509AuthorityKeyIdentifier(byte[] encoded) throws IOException {
		ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(encoded).readObject());
		for (int i = 0; i < seq.size(); i++) {
			// Every element is cast to a tagged object, and a tag number other than 0, 1 or 2 is
			// skipped by the switch.
			DERTaggedObject tagged = (DERTaggedObject) seq.getObjectAt(i);
			switch (tagged.getTagNo()) {
			case 0:
				// The false argument reads the tag as implicit. If a tag repeats, the later
				// element overwrites the earlier one.
				keyIdentifier = ASN1OctetString.getInstance(tagged, false).getOctets();
				break;
			case 1:
				// Each GeneralName is wrapped in an X509GeneralName, in the order of the encoding.
				GeneralNames names = GeneralNames.getInstance(tagged, false);
				authorityCertIssuer = new ArrayList();
				for (int j = 0; j < names.size(); j++) {
					authorityCertIssuer.add(new X509GeneralName(names.get(j)));
				}
				break;
			case 2:
				authorityCertSerialNumber = DERInteger.getInstance(tagged, false).getValue();
				break;
			}
		}
	}

	/**
	 * @return 없으면 null
	 */
	public byte[] getKeyIdentifier() {
		return keyIdentifier;
	}

	/**
	 * @return X509GeneralName 의 목록, 없으면 null
	 */
	public ArrayList getAuthorityCertIssuer() {
		return authorityCertIssuer;
	}

	/**
	 * @return 없으면 null
	 */
	public BigInteger getAuthorityCertSerialNumber() {
		return authorityCertSerialNumber;
	}
}
