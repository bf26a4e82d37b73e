package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;

import java.math.BigInteger;
import java.util.Date;

/**
 * CertInfo holds the ARCCertInfo certificate information.
 * <pre>{@code
 * CertInfo ::= SEQUENCE {
 *  version    [0] INTEGER DEFAULT 1,
 *  serial     INTEGER,
 *  names      GeneralNames,
 *  date       GeneralizedTime,
 *  policy     ValidityTime,
 *  keyInfo    CertificatePolicies,
 *  subject    SubjectName,
 *  holder     ExtChoice,
 *  extension  [1] Extensions OPTIONAL
 *}
 * }</pre>
 * @see SubjectName
 * @see ExtChoice
 */
public class CertInfo extends ASN1Encodable {
	/**
	 * version stays null when it equals the DEFAULT of 1, and getVersion() then reports 1.
	 */
	DERInteger version;
	DERInteger serial;
	GeneralNames names;
	DERGeneralizedTime date;
	ValidityTime policy;
	CertificatePolicies keyInfo;
	SubjectName subject;
	ExtChoice holder;
	Extensions extension;

	/**
	 * Creates a CertInfo object with a version, a serial, a set
	 * of names, a date, a validity of policy, a key
	 * information, a subject of name, a holder and its
	 * extensions if required.
	 *
	 * @param _version the version
	 * @param _serial the serial
	 * @param _names the general names
	 * @param _date the date in generalized format
	 * @param _policy the policy of the validity
	 * @param _keyInfo the key information
	 * @param _subject the subject of name
	 * @param _holder the property of holder
	 * @param _extension the extensions of x509
	 */
	public CertInfo(int _version, BigInteger _serial, GeneralNames _names, Date _date, ValidityTime _policy,
			CertificatePolicies _keyInfo, SubjectName _subject, ExtChoice _holder, Extensions _extension) {
		// A version of 1 is not stored, so it is also not encoded, following the DEFAULT 1 rule.
		if (_version != 1) {
			version = new DERInteger(_version);
		}
		serial = new DERInteger(_serial);
		names = _names;
		date = new DERGeneralizedTime(_date);
		policy = _policy;
		keyInfo = _keyInfo;
		subject = _subject;
		holder = _holder;
		// A null extension stays null and is left out of the encoding.
		if (_extension != null) {
			extension = _extension;
		}
	}
	/**
	 * Creates a CertInfo object from a sequence object(CertInfo).
	 *
	 * @param obj the sequence object
	 */
	public CertInfo(ASN1Sequence obj) {
		int remain;
		// The flag is sampled before parsing starts, so the counter below depends on its value at
		// entry, not at exit.
		boolean temp = StringSequence.singleItemOnly;

		// There are seven mandatory fields plus the optional [0] version and [1] extension, so the
		// size must be 7 to 9.
		if (obj.size() < 7 || obj.size() > 9) {
			throw new IllegalArgumentException("Bad sequence size : " + obj.size());
		}
		// remain counts the optional elements still expected. For example, a size of 8 gives
		// remain 1, which may be either the version or the extension.
		remain = obj.size() - 7;
		int index = 0;

		// The first element is treated as version only if it is tagged [0]. Otherwise the same
		// element is read as serial.
		if (remain > 0 && obj.getObjectAt(index) instanceof DERTaggedObject) {
			if (((DERTaggedObject)obj.getObjectAt(index)).getTagNo() == 0) {
				version = DERInteger.getInstance((DERTaggedObject) obj.getObjectAt(index++), true);
				remain -= 1;
			}
		}
		// The mandatory fields are read strictly by position, so their order must match
		// toASN1Object().
		serial = DERInteger.getInstance(obj.getObjectAt(index++));
		names = GeneralNames.getInstance(obj.getObjectAt(index++));
		date = DERGeneralizedTime.getInstance(obj.getObjectAt(index++));
		policy = ValidityTime.getInstance(obj.getObjectAt(index++));
		keyInfo = CertificatePolicies.getInstance(obj.getObjectAt(index++));
		subject = SubjectName.fromObject(obj.getObjectAt(index++));
		holder = ExtChoice.getInstance(obj.getObjectAt(index++));

		// When remain > 0, the element at index is cast to DERTaggedObject. The extension must use
		// tag [1].
		if (remain > 0 && ((DERTaggedObject)obj.getObjectAt(index)).getTagNo() == 1) {
			extension = Extensions.getInstance((DERTaggedObject) obj.getObjectAt(index++), true);
			remain -= 1;
		}
		// If an optional element was counted but not consumed, for example a tagged element with
		// an unexpected tag, the sequence is rejected.
		if (remain != 0) {
			throw new IllegalArgumentException("sequence is not ARCCertInfo format.");
		}
		if (temp) {
			// This counter is bumped only after a successful parse.
			ASN1Encodable.c_3++;
		}
	}
	/**
	 * Returns {@link CertInfo} instance.
	 *
	 * @param obj the object that must be {@link CertInfo} or {@link ASN1Sequence}
	 * @return {@link CertInfo} instance
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static CertInfo getInstance(Object obj) {
		if (obj instanceof CertInfo) {
			return (CertInfo) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new CertInfo((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link CertInfo} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link CertInfo}
	 */
	public static CertInfo getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	/**
	 * It gets a version of the certificate information.
	 *
	 * @return {@link DERInteger}
	 */
	public DERInteger getVersion() {
		if (version == null) {
			// A missing version yields a new DERInteger(1) on each call, not a shared instance.
			return new DERInteger(1);
		}
		return version;
	}
	/**
	 * It gets a serial of the certificate information.
	 *
	 * @return {@link DERInteger}
	 */
	public DERInteger getSerial() {
		return serial;
	}
	/**
	 * It gets the set of general names.
	 *
	 * @return {@link GeneralNames}
	 */
	public GeneralNames getNames() {
		return names;
	}
	/**
	 * It gets the generalized time of this certificate
	 * information.
	 *
	 * @return {@link DERGeneralizedTime}
	 */
	public DERGeneralizedTime getDate() {
		return date;
	}
	/**
	 * It gets a validity of the policy.
	 *
	 * @return {@link ValidityTime}
	 */
	public ValidityTime getPolicy() {
		return policy;
	}
	/**
	 * It gets a key information.
	 *
	 * @return {@link CertificatePolicies}
	 */
	public CertificatePolicies getKeyInfo() {
		return keyInfo;
	}
	/**
	 * It gets a subject of the certificate.
	 *
	 * @return {@link SubjectName}
	 */
	public SubjectName getSubject() {
		return subject;
	}
	/**
	 * It gets the holder choice of the certificate.
	 *
	 * @return {@link ExtChoice}
	 */
	public ExtChoice getHolder() {
		return holder;
	}
	/**
	 * It gets an extension of the certificate whose format
	 * is x509.
	 *
	 * @return {@link Extensions}
	 */
	public Extensions getExtension() {
		return extension;
	}
	/**
	 * It returns {@link DERObject} that is a model for building
	 * DER.
	 * {@inheritDoc}
	 *
	 * @return {@link DERObject} instance
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector values = new ASN1EncodableVector();

		// A version equal to 1 is omitted even if it was decoded explicitly, so re-encoding may
		// differ from the input.
		if (version != null && version.getValue().intValue() != 1) {
			values.add(new DERTaggedObject(0, version));
		}
		values.add(serial);
		values.add(names);
		values.add(date);
		values.add(policy);
		values.add(keyInfo);
		values.add(subject);
		values.add(holder);
		if (extension != null) {
			values.add(new DERTaggedObject(1, extension));
		}
		return new DERSequence(values);
	}
}
