/*
 * Holds an X.500 name both as an RDNSequence and as a string, deriving whichever form it is not
 * given. DER bytes or an RDNSequence are turned into text by buildName, which writes the RDNs
 * last-first. A string is split by parseName into one single-attribute RDN per type=value pair and
 * stored reversed. equals(X500Principal) and include decode both DER encodings and match RDNs by
 * type and value in any order. equals(String) matches the string's tokens against this object's
 * RDNs, and stringOnly switches object comparison to that string path.
 */
package com.soltato.jcaos.x509;

import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.businessCategory;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.commonName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.countryName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.dnQualifier;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.domainComponent;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.emailAddress;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.generationQualifier;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.givenName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.initials;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.localityName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.organizationName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.organizationlUnitName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.pseudonym;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.rfc822MailBox;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.serialNumber;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.stateOrProvinceName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.streetAddress;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.surName;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.title;
import static com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers.uniqueIdentifier;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBMPString;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERFreeTextString;
import com.soltato.jcaos.asn1.DERIA5String;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERPrintableString;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.asn1.x509.NameRelativeToIssuer;
import com.soltato.jcaos.asn1.x509.RDNSequence;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;

public class X500Principal {

	/**
	 * DER form read by getEncoded, toASN1Object and every comparison; parseName sets it only after
	 * every pair has parsed.
	 */
	RDNSequence asn1Name;

	/**
	 * Set only by the two-argument constructor; when true on either side, equals(X500Principal)
	 * compares this DER form against src's string.
	 */
	boolean stringOnly;

	/**
	 * The caller's string as given for string-built principals, or buildName's comma-joined text
	 * otherwise, so equal RDNs can carry differently formatted names.
	 */
	String name;

	/**
	 * Reads one ASN.1 object from the bytes as an RDNSequence; buildName then throws
	 * ParsingException on an unlisted OID or value class.
	 */
	public X500Principal(byte[] name) throws IOException, ParsingException {
		this.asn1Name = RDNSequence.getInstance((new ASN1InputStream(name))
				.readObject());

		buildName();
	}

	public X500Principal(String name) throws ParsingException {
		parseName(name);
	}

	public X500Principal(String name, boolean stringOnly)
			throws ParsingException {
		this.stringOnly = stringOnly;

		parseName(name);
	}

	X500Principal(RDNSequence asn1Name) throws ParsingException, IOException {
		this.asn1Name = asn1Name;

		buildName();
	}

	public static X500Principal getInstance(byte[] data)
			throws ParsingException, IOException {
		return new X500Principal(data);
	}

	public static X500Principal getInstance(String name)
			throws ParsingException, IOException {
		return new X500Principal(name);
	}

	/**
	 * An existing principal is returned itself; null and any other type fall through to the
	 * IllegalArgumentException, since instanceof is false for null.
	 */
	public static X500Principal getInstance(Object src)
			throws ParsingException, IOException {
		if (src instanceof X500Principal) {
			return (X500Principal) src;
		} else if (src instanceof String) {
			return new X500Principal((String) src);
		} else if (src instanceof byte[]) {
			return new X500Principal((byte[]) src);
		} else if (src instanceof RDNSequence) {
			return new X500Principal((RDNSequence) src);
		}

		throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() {
		return asn1Name.getDEREncoded();
	}

	public RDNSequence toASN1Object() {
		return asn1Name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Each RDN becomes 'type=value' pieces joined by '+', and each finished RDN is inserted at the
	 * front of the buffer. The text therefore runs from the last RDN to the first: [c=JP, o=X,
	 * cn=Y] gives 'cn=Y,o=X,c=JP', with no space after the commas.
	 */
	private void buildName() throws IOException, ParsingException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < asn1Name.size(); i++) {
			StringBuffer t = new StringBuffer();
			NameRelativeToIssuer set = asn1Name.get(i);
			for (int j = 0; j < set.size(); j++) {
				AttributeTypeAndValue type = set.get(j);

				DERObjectIdentifier oid = type.getType();
				DEREncodable value = type.getValue();

				if (j > 0) {
					t.append("+");
				}
				// oid check
				if (oid.equals(commonName)) {
					t.append("cn=");
				} else if (oid.equals(surName)) {
					t.append("sn=");
				} else if (oid.equals(serialNumber)) {
					t.append("serialNumber=");

				} else if (oid.equals(countryName)) {
					t.append("c=");
				} else if (oid.equals(localityName)) {
					t.append("l=");
				} else if (oid.equals(stateOrProvinceName)) {
					t.append("s=");
				} else if (oid.equals(streetAddress)) {
					t.append("st=");

				} else if (oid.equals(organizationName)) {
					t.append("o=");
				} else if (oid.equals(organizationlUnitName)) {
					t.append("ou=");
				} else if (oid.equals(title)) {
					t.append("t=");
				} else if (oid.equals(businessCategory)) {
					t.append("businessCategory=");
				} else if (oid.equals(givenName)) {
					t.append("g=");
				} else if (oid.equals(initials)) {
					t.append("i=");
				} else if (oid.equals(generationQualifier)) {
					t.append("generationQualifier=");
				} else if (oid.equals(uniqueIdentifier)) {
					t.append("uniqueIdentifier=");
				} else if (oid.equals(dnQualifier)) {
					t.append("dnQualifier=");
				} else if (oid.equals(pseudonym)) {
					t.append("pseudonym=");

				} else if (oid.equals(domainComponent)) {
					t.append("dc=");
				} else if (oid.equals(emailAddress)) {
					t.append("e=");
				} else if (oid.equals(rfc822MailBox)) {
					t.append("rFC822MailBox=");
				} else {
					throw new ParsingException("unknown attrType(" + oid + ")");
				}

				// value check
				if (value instanceof ASN1Sequence) {
					t.append(DERFreeTextString.getInstance(value).getString());
				} else if(value instanceof DERNameString) {
					t.append(DERNameString.getInstance(value).getString());
				} else if(value instanceof DERBitString) {
					t.append(DERBitString.getInstance(value).getString());
				} else if(value instanceof DERIA5String) {
					t.append(DERIA5String.getInstance(value).getString());
				} else if(value instanceof DERUTF8String) {
					t.append(DERUTF8String.getInstance(value).getString());
				} else {
					throw new ParsingException("unknown encoding type("
							+ value.getClass().getName() + ")");
				}

			}

			if (i != 0) {
				sb.insert(0, ',');
			}

			sb.insert(0, t);
		}

		this.name = sb.toString();
	}

	/**
	 * Needs at least one pair, because the do-while reads before testing hasMoreTokens. The final
	 * value comes back untrimmed, so 'cn= Y' as the last pair stores ' Y'.
	 */
	private void parseName(String name) throws ParsingException {
		RDNSequence ret = new RDNSequence();
		X500DNTokenizer st = new X500DNTokenizer(name);
		this.name = name;

		do {
			DERObjectIdentifier attrType = null;
			ASN1Encodable attrValue = null;

			// Type names match case-insensitively, and some also take a long alias; the branch
			// chosen also fixes the value's ASN.1 class.
			String type = st.nextTokenType().toLowerCase();
			String value = st.nextTokenValue();

			if (type.equals("cn")) {
				attrType = commonName;
			} else if (type.equals("sn")) {
				attrType = surName;
			} else if (type.equals("serialnumber")) {
				// serialnumber, c and dnqualifier become DERNameString, which valuesEqual compares
				// ignoring case and extra blanks.
				attrType = serialNumber;
				attrValue = new DERNameString(value);
			} else if (type.equals("c")) {
				attrType = countryName;
				attrValue = new DERNameString(value);
			} else if (type.equals("l")) {
				attrType = localityName;
			} else if (type.equals("s")) {
				attrType = stateOrProvinceName;
			} else if (type.equals("st") || type.equals("street")) {
				attrType = streetAddress;
			} else if (type.equals("o")) {
				attrType = organizationName;
			} else if (type.equals("ou")) {
				attrType = organizationlUnitName;
			} else if (type.equals("t") || type.equals("title")) {
				attrType = title;
			} else if (type.equals("businesscategory")) {
				attrType = businessCategory;
			} else if (type.equals("g") || type.equals("givenname")) {
				attrType = givenName;
			} else if (type.equals("i") || type.equals("initials")) {
				attrType = initials;
			} else if (type.equals("generationqualifier")) {
				attrType = generationQualifier;
			} else if (type.equals("uniqueidentifier")) {
				attrType = uniqueIdentifier;
				// String.getBytes() uses the platform default charset, so non-ASCII content can
				// encode differently between platforms.
				attrValue = new DERBitString(value.getBytes());
			} else if (type.equals("dnqualifier")) {
				attrType = dnQualifier;
				attrValue = new DERNameString(value);
			} else if (type.equals("pseudonym")) {
				attrType = pseudonym;
			} else if (type.equals("dc")) {
				attrType = domainComponent;
				attrValue = new DERIA5String(value);
			} else if (type.equals("e")) {
				attrType = emailAddress;
				attrValue = new DERIA5String(value);
			} else if (type.equals("rfc822mailbox")) {
				attrType = rfc822MailBox;
				attrValue = new DERIA5String(value);
			} else {
				throw new ParsingException("unknown type(" + type + ") used.");
			}

			// Types without a specific encoding above fall back to DERFreeTextString.
			if (attrValue == null) {
				attrValue = new DERFreeTextString(value);
			}
			// Each pair gets its own RDN, so a parsed string never produces a multi-valued RDN.
			NameRelativeToIssuer rdn = new NameRelativeToIssuer();
			rdn.add(new AttributeTypeAndValue(attrType, attrValue));

			ret.add(rdn);
		} while (st.hasMoreTokens());

		// 'cn=Y,o=X,c=JP' fills ret as [cn, o, c] and asn1Name as [c, o, cn], which buildName
		// renders back as 'cn=Y,o=X,c=JP'.
		asn1Name = new RDNSequence();
		for (int i = ret.size() - 1; i >= 0; i--) {
			asn1Name.add(ret.get(i));
		}
	}

	/**
	 * Overloads rather than overrides Object.equals, so equals(Object) callers never reach it.
	 * Both names need the same RDN count, and each RDN here must find one in src with the same OID
	 * and an equal value. Matches are not used up, so [ou=A, ou=A] equals [ou=A, ou=B], though not
	 * the reverse.
	 */
	public boolean equals(X500Principal src) throws IOException,
			ParsingException {
		// Parses src's stored string against this DER form, so that string needs one pair per RDN
		// of this name.
		if (stringOnly || src.stringOnly) {
			return equals(src.getName());
		}

		byte[] this_der = getEncoded();
		byte[] that_der = src.getEncoded();

		RDNSequence this_name = RDNSequence
				.getInstance((new ASN1InputStream(this_der)).readObject());
		RDNSequence that_name = RDNSequence
				.getInstance((new ASN1InputStream(that_der)).readObject());

		int this_len = this_name.size();
		int that_len = that_name.size();

		if (this_len != that_len) {
			return false;
		}

		for (int i = 0; i < this_len; i++) {
			DERObjectIdentifier oid1, oid2;

			// An RDN without exactly one attribute throws instead of giving false; the inner loop
			// checks src's RDNs the same way.
			if (this_name.get(i).size() != 1) {
				throw new ParsingException("MultiRDN is not works.");
			}

			oid1 = this_name.get(i).get(0).getType();
			DEREncodable value1 = this_name.get(i).get(0).getValue();

			boolean equals = false;
			for (int j = 0; j < that_len; j++) {
				if (that_name.get(j).size() != 1) {
					throw new ParsingException("MultiRDN is not works.");
				}

				oid2 = that_name.get(j).get(0).getType();
				DEREncodable value2 = that_name.get(j).get(0).getValue();

				if (oid1.equals(oid2)) {
					if (valuesEqual(value1, value2)) {
						equals = true;
						break;
					}
				}
			}

			if (!equals) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each pair in the string must match some RDN here by OID and valueMatches, and the pair count
	 * must equal the RDN count. An empty string throws IllegalArgumentException from the
	 * tokenizer, and an unknown type throws ParsingException.
	 */
	public boolean equals(String name) throws IOException, ParsingException {
		byte[] this_der = getEncoded();

		X500DNTokenizer st = new X500DNTokenizer(name);
		RDNSequence this_name = RDNSequence
				.getInstance((new ASN1InputStream(this_der)).readObject());

		int this_len = this_name.size();
		int loop = 0;

		do {
			loop++;
			DERObjectIdentifier type = null;
			String type_str = st.nextTokenType().toLowerCase();
			String value = st.nextTokenValue();

			// Same type table as parseName, kept separately, so a new type must be added to both.
			if (type_str.equals("cn")) {
				type = commonName;
			} else if (type_str.equals("sn")) {
				type = surName;
			} else if (type_str.equals("serialnumber")) {
				type = serialNumber;
			} else if (type_str.equals("c")) {
				type = countryName;
			} else if (type_str.equals("l")) {
				type = localityName;
			} else if (type_str.equals("s")) {
				type = stateOrProvinceName;
			} else if (type_str.equals("st") || type_str.equals("street")) {
				type = streetAddress;
			} else if (type_str.equals("o")) {
				type = organizationName;
			} else if (type_str.equals("ou")) {
				type = organizationlUnitName;
			} else if (type_str.equals("t") || type_str.equals("title")) {
				type = title;
			} else if (type_str.equals("businesscategory")) {
				type = businessCategory;
			} else if (type_str.equals("g") || type_str.equals("givenname")) {
				type = givenName;
			} else if (type_str.equals("i") || type_str.equals("initials")) {
				type = initials;
			} else if (type_str.equals("generationqualifier")) {
				type = generationQualifier;
			} else if (type_str.equals("uniqueidentifier")) {
				type = uniqueIdentifier;

			} else if (type_str.equals("dnqualifier")) {
				type = dnQualifier;
			} else if (type_str.equals("pseudonym")) {
				type = pseudonym;
			} else if (type_str.equals("dc")) {
				type = domainComponent;
			} else if (type_str.equals("e")) {
				type = emailAddress;
			} else if (type_str.equals("rfc822mailbox")) {
				type = rfc822MailBox;
			} else {
				throw new ParsingException("unknown type(" + type_str
						+ ") used.");
			}

			boolean equals = false;
			for (int i = 0; i < this_len; i++) {
				// Only the first attribute of each RDN is read, and there is no single-attribute
				// check here.
				DERObjectIdentifier oid = this_name.get(i).get(0).getType();
				DEREncodable dv = this_name.get(i).get(0).getValue();

				if (oid.equals(type)) {
					if (valueMatches(dv, value)) {
						equals = true;
						break;
					}
				}
			}

			if (!equals) {
				return false;
			}
		} while (st.hasMoreTokens());

		// Matched RDNs stay available, so 'ou=A,ou=A' against [ou=A, ou=B] passes both lookups and
		// this count check.
		if (loop != this_len) {
			return false;
		}

		return true;
	}

	/**
	 * True when every RDN of src has one here with the same OID and an equal value, so this name
	 * must be at least as long. 'cn=Y,o=X,c=JP' includes 'o=X,c=JP', and an src with no RDNs is
	 * included by any name. Multi-valued RDNs throw once they are reached.
	 */
	public boolean include(X500Principal src) throws IOException,
			ParsingException {
		byte[] x0 = getEncoded();
		byte[] x1 = src.getEncoded();

		RDNSequence x0Name = RDNSequence
				.getInstance((new ASN1InputStream(x0)).readObject());
		RDNSequence x1Name = RDNSequence
				.getInstance((new ASN1InputStream(x1)).readObject());

		int x0Len = x0Name.size();
		int x1Len = x1Name.size();

		if (x0Len < x1Len) {
			return false;
		}

		for (int i = 0; i < x1Len; i++) {
			DERObjectIdentifier oid1, oid2;

			if (x1Name.get(i).size() != 1) {
				throw new ParsingException("MultiRDN is not works.");
			}
			oid2 = x1Name.get(i).get(0).getType();
			DEREncodable value2 = x1Name.get(i).get(0).getValue();

			boolean equals = false;
			for (int j = 0; j < x0Len; j++) {
				if (x0Name.get(j).size() != 1) {
					throw new ParsingException("MultiRDN is not works.");
				}
				oid1 = x0Name.get(j).get(0).getType();
				DEREncodable value1 = x0Name.get(j).get(0).getValue();

				if (oid1.equals(oid2)) {
					if (valuesEqual(value1, value2)) {
						equals = true;
						break;
					}
				}
			}

			if (!equals) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Two DERNameString values match ignoring case and after whitespace normalization, so 'Tokyo
	 * Office' matches 'tokyo office'. Every other pairing compares the full DER encodings, where
	 * case and spacing count.
	 */
	private boolean valuesEqual(DEREncodable value1, DEREncodable value2)
			throws IOException {
		if (value1 instanceof DERNameString && value2 instanceof DERNameString) {
			String v1 = DERNameString.getInstance(value1).getString()
					.toLowerCase();
			String v2 = DERNameString.getInstance(value2).getString()
					.toLowerCase();

			if (v1.equals(v2)) {
				return true;
			}

			if (normalizeWhitespace(v1).equals(normalizeWhitespace(v2))) {
				return true;
			}

			return false;
		} else {
			return ByteUtil.equals(value1.getDERObject().getEncoded(), value2
					.getDERObject().getEncoded());
		}
	}

	/**
	 * Reads the stored value as text for five string classes and compares it with the token
	 * ignoring case, then after normalizeWhitespace. Any other value class gives false.
	 * Normalizing lets the tokenizer's untrimmed last value ' Y' match a stored 'y'.
	 */
	private boolean valueMatches(DEREncodable dv, String name) {
		String value = null;
		name = name.toLowerCase();

		if (dv instanceof DERBMPString) {
			value = DERBMPString.getInstance(dv).getString().toLowerCase();
		} else if (dv instanceof DERNameString) {
			value = DERNameString.getInstance(dv).getString().toLowerCase();
		} else if (dv instanceof DERUTF8String) {
			value = DERUTF8String.getInstance(dv).getString().toLowerCase();
		} else if (dv instanceof DERPrintableString) {
			value = DERPrintableString.getInstance(dv).getString().toLowerCase();
		} else if (dv instanceof DERIA5String) {
			value = DERIA5String.getInstance(dv).getString().toLowerCase();
		} else {
			return false;
		}

		if (value.equals(name)) {
			return true;
		}

		if (normalizeWhitespace(value).equals(normalizeWhitespace(name))) {
			return true;
		}

		return false;
	}

	// collapses runs of blanks and drops a leading or trailing space
	private static String normalizeWhitespace(String value) {
		boolean flag = false;
		StringBuffer ret = new StringBuffer();

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == ' ' || ch == '\t') {
				if (!flag) {
					flag = true;
					ret.append(ch);
				}
			} else {
				flag = false;
				ret.append(ch);
			}
		}

		// The first pass keeps the first character of each run, so a run that starts with a tab
		// stays a tab. The second drops ' ' only at the first and last index: '  A\t\tB ' becomes
		// ' A\tB ' and then 'A\tB'.
		value = ret.toString();
		ret = new StringBuffer();

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch != ' ' || (i != 0 && i != value.length() - 1)) {
				ret.append(ch);
			}
		}

		return ret.toString();
	}
}
