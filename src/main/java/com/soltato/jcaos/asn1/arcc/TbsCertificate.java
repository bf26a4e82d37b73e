/*
 * Models a SEQUENCE of six required fields followed by up to three optional fields with explicit
 * tags [0], [1] and [2]. The building constructor wraps the serial number and dates in their ASN.1
 * types, and encoding leaves out any optional argument that was null. Parsing reads the required
 * fields by position, then takes each optional field only in tag order. It counts the elements
 * left over, so a repeated or out-of-order tag, or an unknown tag number, leads to rejection.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;

import java.math.BigInteger;
import java.util.Date;

/**
**    TBSCertificate 규격 (SEQUENCE)
 */
public class TbsCertificate
	extends ASN1Encodable{
	DERInteger serialNumber;
	IssuerName issuer;
	DERGeneralizedTime startDate;
	DERGeneralizedTime endDate;
	DEREnumerated signatureAlgorithm;
	NamedValue subject;
	NamedValue issuerUniqueId;		//	[0] 선택 항목
	NamesWithNote subjectUniqueId;	//	[1] 선택 항목
	DERBitString extensions;		//	[2] 선택 항목

	public  TbsCertificate(BigInteger serialNumber,
							IssuerName issuer,
							Date startDate,
							Date endDate,
							EnumeratedValue signatureAlgorithm,
							NamedValue subject,
							NamedValue issuerUniqueId,
							NamesWithNote subjectUniqueId,
							BitFlagsThree extensions){
		this.serialNumber = new DERInteger(serialNumber);
		this.issuer = issuer;
		this.startDate = new DERGeneralizedTime(startDate);
		this.endDate = new DERGeneralizedTime(endDate);
		this.signatureAlgorithm = signatureAlgorithm;
		this.subject = subject;
		this.issuerUniqueId = issuerUniqueId;
		this.subjectUniqueId = subjectUniqueId;
		this.extensions = extensions;
	}

	public TbsCertificate(ASN1Sequence sequence){
		// Six required fields plus at most three optional ones give the accepted range of 6 to 9
		// elements.
		if(!((sequence.size() >= 6) && (sequence.size() <= 9)))
			throw new IllegalArgumentException("Bad sequence size : "+sequence.size());

		int index = 0;
		// Counts the optional elements still unread; each consumed tag lowers it by one, and it
		// must reach 0 at the end.
		int remain = sequence.size()-6;

		this.serialNumber = DERInteger.getInstance(sequence.getObjectAt(index++));
		this.issuer = IssuerName.fromObject(sequence.getObjectAt(index++));
		this.startDate = DERGeneralizedTime.getInstance(sequence.getObjectAt(index++));
		this.endDate = DERGeneralizedTime.getInstance(sequence.getObjectAt(index++));
		this.signatureAlgorithm = EnumeratedValue.getInstance(sequence.getObjectAt(index++));
		this.subject = NamedValue.fromObject(sequence.getObjectAt(index++));

		// Each optional check looks at the element at the current index, so tags must appear as 0,
		// 1, 2. For example, elements tagged [0] and [2] start remain at 2; tag 0 consumes one,
		// tag 1 is skipped, and tag 2 consumes the last, leaving 0.
		if((remain > 0) &&
			(((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 0)){
			this.issuerUniqueId = NamedValue.fromTagged(
				(DERTaggedObject)sequence.getObjectAt(index++), true);
			remain--;
		}

		if((remain > 0) &&
			(((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 1)){
			this.subjectUniqueId = NamesWithNote.fromTagged(
				(DERTaggedObject)sequence.getObjectAt(index++), true);
			remain--;
		}

		if((remain > 0) &&
			(((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 2)){
			this.extensions = BitFlagsThree.getInstance(
				(DERTaggedObject)sequence.getObjectAt(index++), true);
			remain--;
		}

		// Reached with leftovers when tags repeat or come out of order. For example, [2] followed
		// by [1] starts remain at 2; the third check consumes [2], the [1] is never read, and
		// remain ends at 1.
		if(remain != 0)
			throw new IllegalArgumentException("sequence is not TBSCertificate format.");
	}

	public static TbsCertificate fromObject(Object obj){
		if(obj instanceof TbsCertificate)
			return (TbsCertificate)obj;

		if(obj instanceof ASN1Sequence)
			return new TbsCertificate((ASN1Sequence)obj);

		throw new IllegalArgumentException("unknown object in getInstance.");
	}

	public static TbsCertificate fromTagged(ASN1TaggedObject tagged, boolean explicit){
		return fromObject(ASN1Sequence.getInstance(tagged, explicit));
	}

	public DERInteger getSerialNumber(){ return serialNumber; }
	public IssuerName getIssuer(){ return issuer; }
	public DERGeneralizedTime getStartDate(){ return startDate; }
	public DERGeneralizedTime getEndDate(){ return endDate; }
	public DEREnumerated getSignatureAlgorithm(){ return signatureAlgorithm; }
	public NamedValue getSubject(){ return subject; }
	public NamedValue getIssuerUniqueId(){ return issuerUniqueId; }
	public NamesWithNote getSubjectUniqueId(){ return subjectUniqueId; }
	public DERBitString getExtensions(){ return extensions; }

	public DERObject toASN1Object(){
		ASN1EncodableVector vec = new ASN1EncodableVector();
		vec.add(serialNumber);
		vec.add(issuer);
		vec.add(startDate);
		vec.add(endDate);
		vec.add(signatureAlgorithm);
		vec.add(subject);

		// Optional fields are wrapped again in explicit tags, with the numbers and in the order
		// the parser expects.
		if(issuerUniqueId != null)
			vec.add(new DERTaggedObject(0, issuerUniqueId));
		if(subjectUniqueId != null)
			vec.add(new DERTaggedObject(1, subjectUniqueId));
		if(extensions != null)
			vec.add(new DERTaggedObject(2, extensions));

		return new DERSequence(vec);
	}
}
