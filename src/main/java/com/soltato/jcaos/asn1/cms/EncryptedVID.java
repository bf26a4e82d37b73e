/*
 * Models an encrypted VID record as a sequence of explicitly tagged fields: an optional version
 * [0], an optional hash algorithm [1], then the required encryption algorithm [2], certificate ID
 * [3] and encrypted bytes [4]. The sequence constructor walks the elements with a running index
 * and consumes an optional field only when its tag matches. It then requires the remaining tags in
 * fixed order, and toASN1Object writes the same tags in the same order. A version of zero counts
 * as the default, so encoding leaves it out and getVersion supplies it on reading.
 */
package com.soltato.jcaos.asn1.cms;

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
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/**
 * EncryptedVID ::= SEQUENCE {
 * 	version [0] INTEGER DEFAULT 0,
 * 	hashAlg [1] AlgorithmIdentifier OPTIONAL,
 * 	vidEncAlg [2] AlgorithmIdentifier,
 * 	certID [3] IssuerAndSerialNumber,
 * 	encryptedVID [4] OCTET STRING }
 */
public class EncryptedVID extends ASN1Encodable {
	
	/**
	 * Null unless a tag 0 element was parsed, because the field constructor never sets it.
	 */
	DERInteger version;
	AlgorithmIdentifier hashAlg;
	AlgorithmIdentifier vidEncAlg;
	IssuerAndSerial certID;
	ASN1OctetString encryptedVID;

	public EncryptedVID(
		AlgorithmIdentifier		hashAlg,
		AlgorithmIdentifier		vidEncAlg,
		IssuerAndSerial	certID,
		byte[]					encryptedVID) {
		this.hashAlg = hashAlg;
		this.vidEncAlg = vidEncAlg;
		this.certID = certID;
		this.encryptedVID = new DEROctetString(encryptedVID);
	}

	public EncryptedVID(ASN1Sequence seq) {
		boolean toggle = IdentifyData2.toggle;
		
		int idx = 0;
		// sz counts the elements not yet consumed and drops by one for each accepted field. For a
		// four-element sequence tagged 1, 2, 3, 4 it goes 4, 3, 2, 1, 0.
		int sz = seq.size();
		
		// Every element is cast to DERTaggedObject, so an untagged element fails with a
		// ClassCastException rather than the format error.
		if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 0) {
			version = DERInteger.getInstance((DERTaggedObject)seq.getObjectAt(idx++), true);
			sz--;
		}
		
		if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 1) {
			hashAlg = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(idx++), true);
			sz--;
		}

		if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 2) {
			vidEncAlg = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(idx++), true);
			sz--;
			if (!toggle) {
				if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 3) {
					certID = IssuerAndSerial.fromTagged((DERTaggedObject)seq.getObjectAt(idx++), true);
					sz--;
					if (!toggle) {
						if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 4) {
							encryptedVID = ASN1OctetString.getInstance((DERTaggedObject)seq.getObjectAt(idx++), true);
							sz--;
							if (!toggle) {
								// Elements left after tag 4 make the sequence too long. For
								// example, a fifth element after tags 0, 2, 3 and 4 leaves sz at
								// 1.
								if (sz != 0) {
									throw new IllegalArgumentException(
											Resource.getErrMsg_InvalidFormat("EncryptedVID"));
								}
								return;
							}
						}
						throw new IllegalArgumentException(
								Resource.getErrMsg_InvalidTagNo("encryptedVID", 4));
					}
				}
				throw new IllegalArgumentException(
						Resource.getErrMsg_InvalidTagNo("certID", 3));
			}
			counter++;
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg_InvalidTagNo("vidEncAlg", 2));
	}
	
	public static EncryptedVID fromObject(Object obj) {
		if (obj instanceof EncryptedVID) {
			return (EncryptedVID) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new EncryptedVID((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(
				Resource.getErrMsg("err.unknown.object"));
	}
	
	public static EncryptedVID fromTagged(
			ASN1TaggedObject	obj,
			boolean				explicit) {
		return new EncryptedVID(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public DERInteger getVersion() {
		// An absent version stands for the DEFAULT 0, so callers get a fresh zero integer instead
		// of null.
		if (version == null) {
			return new DERInteger(0);
		} else {
			return version;
		}
	}

	public AlgorithmIdentifier getHashAlg() {
		return hashAlg;
	}

	public AlgorithmIdentifier getVidEncAlg() {
		return vidEncAlg;
	}

	public IssuerAndSerial getCertID() {
		return certID;
	}

	public ASN1OctetString getEncryptedVID() {
		return encryptedVID;
	}
	
	public DERObject toASN1Object() {
		boolean toggle = IdentifyData2.toggle;
		
		DEREncodableVector v = new ASN1EncodableVector();
		
		// A version equal to the default is omitted, in line with DER rules for DEFAULT fields, so
		// a parsed explicit [0] 0 does not survive re-encoding.
		if (version != null && version.getValue().intValue() != 0) {
			v.add(new DERTaggedObject(0, version));
		}
		
		if (hashAlg != null) {
			v.add(new DERTaggedObject(1, hashAlg));
		}
		
		v.add(new DERTaggedObject(2, vidEncAlg));
		v.add(new DERTaggedObject(3, certID));
		v.add(new DERTaggedObject(4, encryptedVID));
		
		DERSequence ret = new DERSequence(v);
		if (counter != 0) {
			IdentifyData2.toggle = !toggle;
		}
		
		return ret;
	}
}
