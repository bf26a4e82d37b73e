package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * X.500 이름
 * <pre>
 * Name ::= RDNSequence
 * RDNSequence ::= SEQUENCE OF RelativeDistinguishedName
 * </pre>
 * ObjectDigestInfo, DistinguishedName, X500NameAsn, X500Name, X509Name 은 이 타입의 다른 이름이다.
 * @see NameRelativeToIssuer
 */
public class RDNSequence extends ASN1Encodable {

	ASN1EncodableVector rdns = new ASN1EncodableVector();

	public static RDNSequence getInstance(Object obj) {
		return obj instanceof RDNSequence ? (RDNSequence) obj : read(new RDNSequence(), obj);
	}

	/**
	 * obj (SEQUENCE, 또는 다른 이름의 같은 타입) 의 RDN 들을 name 에 넣는다.
	 */
	static <T extends RDNSequence> T read(T name, Object obj) {
		// Another RDNSequence type is read through its encoding, so any of the alias classes can
		// be read into any other.
		ASN1Sequence seq = ASN1Sequence.getInstance(obj instanceof RDNSequence ? ((RDNSequence) obj).toASN1Object() : obj);
		for (int i = 0; i < seq.size(); i++) {
			// RDN order is kept exactly, since it matters when names are compared.
			name.add(NameRelativeToIssuer.getInstance(seq.getObjectAt(i)));
		}
		return name;
	}

	public void add(NameRelativeToIssuer rdn) {
		rdns.add(rdn);
	}

	public NameRelativeToIssuer get(int i) {
		return (NameRelativeToIssuer) rdns.get(i);
	}

	public int size() {
		return rdns.size();
	}

	public DERObject toASN1Object() {
		// A name with no RDNs encodes as an empty SEQUENCE.
		return new DERSequence(rdns);
	}
}
