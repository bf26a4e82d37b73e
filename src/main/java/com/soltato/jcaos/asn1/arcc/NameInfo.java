package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.DERUTF8String;

/**
 * NameInfo is a name entry that can be carried in a
 * {@link DataChoice}.
 * <pre>{@code
 * NameInfo ::= SEQUENCE {
 *   name   UTF8STRING,
 *   title  [0] UTF8STRING OPTIONAL,
 *   extra  [1] StringSequence OPTIONAL,
 *   critical BOOLEAN
 *}
 * }</pre>
 * @see StringSequence
 */
public class NameInfo extends ASN1Encodable {
	/**
	 * name and critical are always present. title and extra stay null when absent.
	 */
	DERUTF8String name;
	DERUTF8String title;
	StringSequence extra;
	DERBoolean critical;
	/**
	 * Creates a NameInfo object.
	 *
	 * @param _name the name information
	 * @param _title the title
	 * @param _extra the extra sequence if required
	 * @param _critical the criticality
	 */
	public NameInfo(String _name, String _title, StringSequence _extra, boolean _critical) {
		name = new DERUTF8String(_name);
		// A null title is left out of the encoding rather than written as an empty string.
		if (_title != null) {
			title = new DERUTF8String(_title);
		}
		if (_extra != null) {
			extra = _extra;
		}
		critical = new DERBoolean(_critical);
	}
	/**
	 * Creates a NameInfo object from a sequence object(NameInfo).
	 *
	 * @param obj the sequence object
	 */
	public NameInfo(ASN1Sequence obj) {
		int remain;

		// There are two mandatory fields (name, critical) and two optional ones, so the size must
		// be 2 to 4.
		if (obj.size() < 2 || obj.size() > 4) {
			throw new IllegalArgumentException("Bad sequence size : " + obj.size());
		}
		// remain counts the optional elements still expected between name and critical. For
		// example, a size of 4 gives remain 2.
		remain = obj.size() - 2;
		int index = 0;
		name = DERUTF8String.getInstance(obj.getObjectAt(index++));

		// title is recognized only by tag [0], and it must come before extra. When remain > 0, the
		// element at index is cast to DERTaggedObject.
		if (remain > 0 && ((DERTaggedObject)obj.getObjectAt(index)).getTagNo() == 0) {
			title = DERUTF8String.getInstance((DERTaggedObject) obj.getObjectAt(index++), true);
			remain -= 1;
		}
		// extra is tried after title, so the encoding order [0] then [1] matters.
		if (remain > 0 && ((DERTaggedObject)obj.getObjectAt(index)).getTagNo() == 1) {
			extra = StringSequence.getInstance((DERTaggedObject) obj.getObjectAt(index++), true);
			remain -= 1;
		}
		// critical is always the element right after the optional ones. Its position depends on
		// how many optional elements were consumed.
		critical = DERBoolean.getInstance(obj.getObjectAt(index));
	}
	/**
	 * Returns {@link NameInfo} instance.
	 *
	 * @param obj the object that must be {@link NameInfo} or {@link ASN1Sequence}
	 * @return {@link NameInfo} instance
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static NameInfo getInstance(Object obj) {
		if (obj instanceof NameInfo) {
			return (NameInfo)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new NameInfo((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link NameInfo} instance.
	 * @param obj the {@link ASN1TaggedObject} that object type must be {@link ASN1Sequence}.
	 * @param isExplicit The flag of explicitness
	 * @return {@link NameInfo} instance
	 */
	public static NameInfo getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	/**
	 * It gets the name.
	 *
	 * @return {@link DERUTF8String}
	 */
	public DERUTF8String getName() {
		return name;
	}
	/**
	 * It gets the title of the name, or null if absent.
	 *
	 * @return {@link DERUTF8String}
	 */
	public DERUTF8String getTitle() {
		return title;
	}
	/**
	 * It gets the extra StringSequence, or null if absent.
	 *
	 * @return {@link StringSequence}
	 */
	public StringSequence getExtra() {
		return extra;
	}
	/**
	 * it gets a criticality of the name information.
	 *
	 * @return {@link DERBoolean}
	 */
	public DERBoolean getCritical() {
		return critical;
	}
	/**
	 * It returns {@link DERObject} that is a model for building
 	 * DER.
	 *
	 * @return {@link DERObject} instance
	 */
	public DERObject toASN1Object() {
		ASN1EncodableVector values = new ASN1EncodableVector();

		// The field order name, [0], [1], critical must match the order the sequence constructor
		// reads.
		values.add(name);
		if (title != null) {
			values.add(new DERTaggedObject(0, title));
		}
		if (extra != null) {
			values.add(new DERTaggedObject(1, extra));
		}
		values.add(critical);

		return new DERSequence(values);
	}
}
