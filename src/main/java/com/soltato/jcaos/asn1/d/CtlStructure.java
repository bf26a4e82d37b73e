/*
 * Models a certificate trust list as a SEQUENCE of six mandatory and up to three optional
 * elements. The sequence constructor tells the optional version, listIdentifier and extensions
 * apart by their ASN.1 type and by how many optional slots the element count leaves, and reads the
 * mandatory fields at fixed positions relative to them. toASN1Object writes the fields back in the
 * same order, leaving out absent optionals and a version of zero, and getVersion reports a missing
 * version as zero.
 */
package com.soltato.jcaos.asn1.d;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.Time;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
* CertificateTrustList structure를 구현한 class<br>
*/
public class CtlStructure extends ASN1Encodable {
	DERInteger version;
	OidList subjectUsage;
	ASN1OctetString listIdentifier;
	DERInteger sequenceNumber;
	Time thisUpdate;
	Time nextUpdate;
	AlgorithmIdentifier subjectAlgorithm;
	TrustedEntries trustedEntries;
	Extensions extensions;
	
	/**
	 * version, listIdentifier and extensions stay null here, so they are left out when encoded;
	 * sequenceNumber is wrapped as a DERInteger.
	 */
	public CtlStructure(OidList subjectUsage, BigInteger sequenceNumber, Time thisUpdate, Time nextUpdate, AlgorithmIdentifier subjectAlgorithm, TrustedEntries trustedEntries) {
		this.subjectUsage = subjectUsage;
		this.sequenceNumber = new DERInteger(sequenceNumber);
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
		this.subjectAlgorithm = subjectAlgorithm;
		this.trustedEntries = trustedEntries;
	}
	
	/**
	 * Six elements are mandatory, so remain starts as the count of optional ones present (0..3).
	 * For example, 8 elements means two of version, listIdentifier and extensions are present.
	 */
	public CtlStructure(ASN1Sequence seq) {
		int flag = TrustedEntry.flag;
		if(seq.size() < 6 || seq.size() > 9) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateTrustList"));
		}
		int i = 0;
		int remain = seq.size() - 6;
		
		// Version is recognised by being an untagged integer; it is then read with
		// DERInteger.getInstance on that element.
		if(remain > 0
				&& (seq.getObjectAt(i) instanceof DERInteger)) {
			version = DERInteger.getInstance(seq.getObjectAt(i++));
			remain--;
		}
		
		//subjectUsage는 무조건
		subjectUsage = OidList.getInstance(seq.getObjectAt(i++));
		
		// listIdentifier is tried only while remain shows an optional element still unaccounted
		// for, and it is recognised by being an octet string rather than the integer
		// sequenceNumber that follows.
		if(remain > 0
				&& (seq.getObjectAt(i) instanceof DEROctetString)) {
			listIdentifier = ASN1OctetString.getInstance(seq.getObjectAt(i++));
			remain--;
		}
		
		// These five are read in fixed order with no type check beyond what each getInstance does.
		sequenceNumber = DERInteger.getInstance(seq.getObjectAt(i++));
		thisUpdate = Time.getInstance(seq.getObjectAt(i++));
		nextUpdate = Time.getInstance(seq.getObjectAt(i++));
		subjectAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(i++));
		trustedEntries = TrustedEntries.getInstance(seq.getObjectAt(i++));
		
		// extensions can only be the last element and must be a SEQUENCE; when remain is above 0,
		// the mandatory fields plus the optionals read so far leave exactly remain elements, so
		// index i exists.
		if(remain > 0
				&& (seq.getObjectAt(i) instanceof DERSequence)) {
			extensions = Extensions.getInstance(seq.getObjectAt(i++));
			remain--;
		}
		
		// A nonzero remain means an extra element was not recognised at any optional position; for
		// example, with 7 elements, a first element that is not an integer, a second that is not
		// an octet string and a last that is not a sequence.
		if(remain != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("CertificateTrustList"));
		}
		if(flag != 0) {
			hitCount++;
		}
	}
	
	public static CtlStructure getInstance(Object obj) {
		if(obj instanceof CtlStructure) {
			return (CtlStructure)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new CtlStructure((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	@Override
	public DERObject toASN1Object() {
		int flag = TrustedEntry.flag;
		DEREncodableVector v = new ASN1EncodableVector();
		// A version of zero is written as absent, and getVersion also reports an absent version as
		// 0, so either form reads back as 0.
		if(version != null
				&& version.getValue().intValue() != 0) {
			v.add(version);
		}
		v.add(subjectUsage);
		if(listIdentifier != null) {
			v.add(listIdentifier);
		}
		v.add(sequenceNumber);
		v.add(thisUpdate);
		v.add(nextUpdate);
		v.add(subjectAlgorithm);
		v.add(trustedEntries);
		if(extensions != null) {
			v.add(extensions);
		}
		DERSequence retVal = new DERSequence(v);
		if(hitCount != 0) {
			flag++;
			TrustedEntry.flag = flag;
		}
		return retVal;
	}
	
	public DERInteger getVersion() {
		if(version == null) {
			return new DERInteger(0);
		} else {
			return version;
		}
	}
	
	public OidList getSubjectUsage() {
		return subjectUsage;
	}
	
	public ASN1OctetString getListIdentifier() {
		return listIdentifier;
	}
	
	public DERInteger getSequenceNumber() {
		return sequenceNumber;
	}
	
	public Time getThisUpdate() {
		return thisUpdate;
	}
	
	public Time getNextUpdate() {
		return nextUpdate;
	}
	
	public AlgorithmIdentifier getSubjectAlgorithm() {
		return subjectAlgorithm;
	}
	
	public TrustedEntries getTrustedEntries() {
		return trustedEntries;
	}
	
	public Extensions getExtensions() {
		return extensions;
	}
}
