/*
 * Holds a timestamp request as typed fields, filled either from Java values by the public
 * constructor or from a decoded SEQUENCE through getInstance. toASN1Object always builds a fresh
 * DERSequence from those fields in schema order, rather than returning any sequence it was read
 * from. Absent optional members stay null and are left out on encoding. certReq starts as FALSE
 * and is written only when true.
 */
package com.soltato.jcaos.asn1.tsp;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.c.DigestInfo;
import com.soltato.jcaos.asn1.x509.Extensions;

/**
 * <pre>
 * TimeStampReq ::= SEQUENCE {
 *     version          INTEGER { v1(1) },
 *     messageImprint   MessageImprint,
 *     reqPolicy        TSAPolicyId              OPTIONAL,
 *     nonce            INTEGER                  OPTIONAL,
 *     certReq          BOOLEAN                  DEFAULT FALSE,
 *     extensions       [0] IMPLICIT Extensions  OPTIONAL }
 * MessageImprint ::= SEQUENCE {
 *     hashAlgorithm    AlgorithmIdentifier,
 *     hashedMessage    OCTET STRING }
 * </pre>
 */
public class ASN1TimeStampReq extends ASN1Encodable {

	DERInteger version;
	DigestInfo messageImprint;
	DERObjectIdentifier reqPolicy;
	DERInteger nonce;
	/**
	 * Starts as FALSE so a decoded request that omits certReq still reads as false.
	 */
	DERBoolean certReq = DERBoolean.FALSE;
	Extensions extensions;

	/**
	 * @param nonce 2의 보수 빅엔디언 값
	 */
	public ASN1TimeStampReq(int version, DigestInfo messageImprint, String reqPolicy, byte[] nonce, boolean certReq, Extensions extensions) {
		this.version = new DERInteger(version);
		this.messageImprint = messageImprint;
		// A null policy stays null, which is how toASN1Object knows to skip it.
		this.reqPolicy = reqPolicy == null ? null : new DERObjectIdentifier(reqPolicy);
		// The bytes are taken as a two's complement big-endian integer; null means no nonce is
		// encoded.
		this.nonce = nonce == null ? null : new DERInteger(nonce);
		this.certReq = DERBoolean.getInstance(certReq);
		this.extensions = extensions;
	}

	/**
	 * Elements 0 and 1 are fixed, and the optional tail is sorted by runtime type rather than by
	 * position, since each optional member has a distinct type. Any element that is not an OID,
	 * INTEGER or BOOLEAN is cast to a tagged object and read as the extensions.
	 */
	ASN1TimeStampReq(ASN1Sequence seq) {
		version = DERInteger.getInstance(seq.getObjectAt(0));
		messageImprint = DigestInfo.getInstance(seq.getObjectAt(1));
		for (int i = 2; i < seq.size(); i++) {
			DEREncodable o = seq.getObjectAt(i);
			if (o instanceof DERObjectIdentifier) {
				reqPolicy = (DERObjectIdentifier) o;
			} else if (o instanceof DERInteger) {
				nonce = (DERInteger) o;
			} else if (o instanceof DERBoolean) {
				certReq = (DERBoolean) o;
			} else {
				// false selects implicit tagging, matching [0] IMPLICIT and the encoding in
				// toASN1Object.
				extensions = Extensions.getInstance((ASN1TaggedObject) o, false);
			}
		}
	}

	/**
	 * An existing instance is returned as is; anything else goes through ASN1Sequence.getInstance
	 * first.
	 */
	public static ASN1TimeStampReq getInstance(Object obj) {
		if (obj instanceof ASN1TimeStampReq) {
			return (ASN1TimeStampReq) obj;
		}
		return new ASN1TimeStampReq(ASN1Sequence.getInstance(obj));
	}

	public DERInteger getVersion() {
		return version;
	}

	public DigestInfo getMessageImprint() {
		return messageImprint;
	}

	/**
	 * @return reqPolicy, 없으면 null
	 */
	public DERObjectIdentifier getReqPolicy() {
		return reqPolicy;
	}

	/**
	 * @return nonce, 없으면 null
	 */
	public DERInteger getNonce() {
		return nonce;
	}

	/**
	 * @return certReq, 없으면 FALSE
	 */
	public DERBoolean getCertReq() {
		return certReq;
	}

	/**
	 * @return extensions, 없으면 null
	 */
	public Extensions getExtensions() {
		return extensions;
	}

	public DERObject toASN1Object() {
		// DER needs the members in declaration order, so the adds follow the schema order.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(messageImprint);
		if (reqPolicy != null) {
			v.add(reqPolicy);
		}
		if (nonce != null) {
			v.add(nonce);
		}
		// DER 에서 기본값 FALSE 는 쓰지 않는다.
		if (certReq.isTrue()) {
			v.add(certReq);
		}
		if (extensions != null) {
			// false gives an implicit [0] tag, the same form the decoding constructor reads.
			v.add(new DERTaggedObject(false, 0, extensions));
		}
		return new DERSequence(v);
	}
}
