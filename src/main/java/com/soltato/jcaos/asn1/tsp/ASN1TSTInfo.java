/*
 * Wraps a decoded TSTInfo sequence. The five required fields are read from fixed positions 0 to 4
 * each time their getter is called, while the optional fields after them are parsed once in the
 * constructor. toASN1Object returns the held sequence, so encoding reproduces the input. Optional
 * parts are recognised by type rather than position, and the nested Accuracy class does the same
 * for its own optional fields.
 */
package com.soltato.jcaos.asn1.tsp;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.c.DigestInfo;
import com.soltato.jcaos.asn1.x509.GeneralName;

/**
 * <pre>
 * TSTInfo ::= SEQUENCE {
 *     version          INTEGER { v1(1) },
 *     policy           TSAPolicyId,
 *     messageImprint   MessageImprint,
 *     serialNumber     INTEGER,
 *     genTime          GeneralizedTime,
 *     accuracy         Accuracy                 OPTIONAL,
 *     ordering         BOOLEAN                  DEFAULT FALSE,
 *     nonce            INTEGER                  OPTIONAL,
 *     tsa              [0] GeneralName          OPTIONAL,
 *     extensions       [1] IMPLICIT Extensions  OPTIONAL }
 * Accuracy ::= SEQUENCE {
 *     seconds          INTEGER                  OPTIONAL,
 *     millis           [0] INTEGER (1..999)     OPTIONAL,
 *     micros           [1] INTEGER (1..999)     OPTIONAL }
 * </pre>
 */
public class ASN1TSTInfo extends ASN1Encodable {

	ASN1Sequence seq;
	Accuracy accuracy;
	/**
	 * Starts as FALSE because ordering has a DEFAULT and is left out of the encoding when false.
	 */
	DERBoolean ordering = DERBoolean.FALSE;
	DERInteger nonce;
	GeneralName tsa;

	ASN1TSTInfo(ASN1Sequence seq) {
		this.seq = seq;
		// Each optional element from index 5 is classified by type: a SEQUENCE is accuracy, a
		// BOOLEAN is ordering, an INTEGER is the nonce, and tag [0] is the tsa, read explicitly. A
		// tagged element with any other number, such as [1] extensions, is skipped, and an
		// untagged element of another type fails at the cast.
		for (int i = 5; i < seq.size(); i++) {
			DEREncodable o = seq.getObjectAt(i);
			if (o instanceof ASN1Sequence) {
				accuracy = new Accuracy((ASN1Sequence) o);
			} else if (o instanceof DERBoolean) {
				ordering = (DERBoolean) o;
			} else if (o instanceof DERInteger) {
				nonce = (DERInteger) o;
			} else if (((ASN1TaggedObject) o).getTagNo() == 0) {
				tsa = GeneralName.getInstance((ASN1TaggedObject) o, true);
			}
		}
	}

	public static ASN1TSTInfo getInstance(Object obj) {
		if (obj instanceof ASN1TSTInfo) {
			return (ASN1TSTInfo) obj;
		}
		return new ASN1TSTInfo(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getVersion() {
		return DERInteger.getInstance(seq.getObjectAt(0));
	}

	public DERObjectIdentifier getPolicy() {
		return DERObjectIdentifier.getInstance(seq.getObjectAt(1));
	}

	public DigestInfo getMessageImprint() {
		return DigestInfo.getInstance(seq.getObjectAt(2));
	}

	public DERInteger getSerialNumber() {
		return DERInteger.getInstance(seq.getObjectAt(3));
	}

	public DERGeneralizedTime getGenTime() {
		return DERGeneralizedTime.getInstance(seq.getObjectAt(4));
	}

	/**
	 * @return accuracy, 없으면 null
	 */
	public Accuracy getAccuracy() {
		return accuracy;
	}

	/**
	 * @return ordering, 없으면 FALSE
	 */
	public DERBoolean getOrdering() {
		return ordering;
	}

	/**
	 * @return nonce, 없으면 null
	 */
	public DERInteger getNonce() {
		return nonce;
	}

	/**
	 * @return tsa, 없으면 null
	 */
	public GeneralName getTsa() {
		return tsa;
	}

	public DERObject toASN1Object() {
		return seq;
	}

	/**
	 * Accuracy: 없는 부분은 null
	 */
	public static class Accuracy {

		DERInteger seconds;
		DERInteger millis;
		DERInteger micros;

		Accuracy(ASN1Sequence seq) {
			// Fields are matched by form, not order: an untagged INTEGER is seconds, [0] is millis
			// and any other tag is micros, both read implicitly. For SEQUENCE { 1, [0] 500 } this
			// gives seconds 1, millis 500 and micros null.
			for (int i = 0; i < seq.size(); i++) {
				DEREncodable o = seq.getObjectAt(i);
				if (o instanceof DERInteger) {
					seconds = (DERInteger) o;
				} else if (((ASN1TaggedObject) o).getTagNo() == 0) {
					millis = DERInteger.getInstance((ASN1TaggedObject) o, false);
				} else {
					micros = DERInteger.getInstance((ASN1TaggedObject) o, false);
				}
			}
		}

		public DERInteger getSeconds() {
			return seconds;
		}

		public DERInteger getMillis() {
			return millis;
		}

		public DERInteger getMicros() {
			return micros;
		}
	}
}
