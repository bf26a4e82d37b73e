/*
 * Gives indexed access to an authority-information-access value that is kept as its decoded
 * SEQUENCE. size counts the entries, and getAccessDescription wraps one entry in a nested view
 * that decodes its method and location only when asked. Nothing is checked at construction, so a
 * malformed entry fails only when it is read.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;

/**
 * <pre>
 * AuthorityInfoAccessSyntax ::= SEQUENCE SIZE (1..MAX) OF AccessDescription
 *
 * AccessDescription ::= SEQUENCE {
 *     accessMethod     OBJECT IDENTIFIER,
 *     accessLocation   GeneralName }
 * </pre>
 */
public class AuthorityInformationAccess extends ASN1Encodable {

	ASN1Sequence seq;

	AuthorityInformationAccess(ASN1Sequence seq) {
		this.seq = seq;
	}

	public static AuthorityInformationAccess getInstance(Object obj) {
		if (obj instanceof AuthorityInformationAccess) {
			return (AuthorityInformationAccess) obj;
		}
		return new AuthorityInformationAccess(ASN1Sequence.getInstance(obj));
	}

	public int size() {
		return seq.size();
	}

	public AccessDescription getAccessDescription(int index) {
		// Builds a new wrapper on each call; an out-of-range index fails inside getObjectAt.
		return new AccessDescription(ASN1Sequence.getInstance(seq.getObjectAt(index)));
	}

	public DERObject toASN1Object() {
		return seq;
	}

	/**
	 * AccessDescription
	 */
	public static class AccessDescription {

		ASN1Sequence seq;

		AccessDescription(ASN1Sequence seq) {
			this.seq = seq;
		}

		/**
		 * The access method is element 0 and is decoded on each call.
		 */
		public DERObjectIdentifier getAccessMethod() {
			return DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		}

		/**
		 * The location is element 1, decoded as a GeneralName on each call.
		 */
		public GeneralName getAccessLocation() {
			return GeneralName.getInstance(seq.getObjectAt(1));
		}
	}
}
