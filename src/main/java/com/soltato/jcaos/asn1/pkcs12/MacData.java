/*
 * Models a MAC record of a DigestInfo, the digest octets and an optional iteration count. A count
 * of 1 is treated as the default. The byte-array constructor stores no DERInteger for it,
 * toASN1Object then omits the third element, and getIterations reports 1 whenever the field is
 * null. A parsed sequence that explicitly carries 1 keeps it and is re-encoded with three
 * elements.
 */
package com.soltato.jcaos.asn1.pkcs12;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.c.DigestInfo;
import com.soltato.jcaos.resources.Resource;

public class MacData extends ASN1Encodable {
	DigestInfo digestAlgorithm;
	ASN1OctetString digest;
	DERInteger iterations;
	
	public MacData(DigestInfo digAlgId, byte[] digest, int iterations) {
		this.digestAlgorithm = digAlgId;
		this.digest = new DEROctetString(digest);
		
		// Example: iterations 1 leaves the field null and encodes two elements, while iterations
		// 2048 stores a DERInteger and encodes three.
		if(iterations != 1) {
			this.iterations = new DERInteger(iterations);
		}
	}
	
	public MacData(ASN1Sequence seq) {
		// Two or three elements are accepted, matching the optional count.
		if(seq.size() < 2 || seq.size() > 3) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("MacData")); 
		}
		
		digestAlgorithm = DigestInfo.getInstance(seq.getObjectAt(0));
		digest = ASN1OctetString.getInstance(seq.getObjectAt(1));
		
		// The third element is taken as the count without any check on its value.
		if(seq.size() == 3) {
			iterations = DERInteger.getInstance(seq.getObjectAt(2));
		}
	}
	
	public static MacData getInstance(Object obj) {
		if(obj instanceof MacData) {
			return (MacData)obj;
		}
		
		if(obj instanceof ASN1Sequence) {
			return new MacData((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static MacData getInstance(
			ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DigestInfo getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	public ASN1OctetString getDigest() {
		return digest;
	}
	
	/**
	 * When the count was absent this returns a new DERInteger(1) on each call, so callers never
	 * receive null.
	 */
	public DERInteger getIterations() {
		return iterations == null ? new DERInteger(1) : iterations;
	}
	
	public DERObject toASN1Object() {
		DEREncodableVector vec = new ASN1EncodableVector();
		vec.add(digestAlgorithm);
		vec.add(digest);
		if(iterations != null) vec.add(iterations);
		
		return new DERSequence(vec); 
	}
}
