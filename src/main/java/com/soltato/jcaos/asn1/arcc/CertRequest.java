package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;

import java.math.BigInteger;

/**
 * CertRequest is the asn.1 structure of an ARCCertRequest.
 * <pre>{@code
 * CertRequest ::= SEQUENCE {
 *   version     INTEGER DEFAULT 1,
 *   sender      NamesOrNull,
 *   recipient   TimeOrNull,
 *   keyInfo     CertificatePolicies,
 *   proof       DataChoice,
 *   nonce       INTEGER,
 *   extension   [0] Extensions OPTIONAL
 *}
 * }</pre>
 * @see NamesOrNull
 * @see TimeOrNull
 * @see CertificatePolicies
 * @see DataChoice
 */
public class CertRequest extends ASN1Encodable {
	/**
	 * Unlike CertInfo, version is untagged here. The constructor always sets it, even to 1.
	 */
	DERInteger version;
	NamesOrNull sender;
	TimeOrNull recipient;
	CertificatePolicies keyInfo;
	DataChoice proof;
	DERInteger nonce;
	Extensions extension;
	/**
	 * Creates a CertRequest object with a version, a sender,
	 * a recipient, a key information, a proof, a nonce and its
	 * extensions.
	 *
	 *
	 * @param _version the value of the version
	 * @param _sender the value of sender
	 * @param _recipient the value of recipient
	 * @param _keyInfo the key information
	 * @param _proof the proof of the request
	 * @param _nonce the nonce value
	 * @param _extension an extension that is x509
	 */
	public CertRequest(int _version, NamesOrNull _sender, TimeOrNull _recipient, CertificatePolicies _keyInfo,
			DataChoice _proof, BigInteger _nonce, Extensions _extension) {
		// version is always stored, but toASN1Object() still drops it when its value is 1.
		version = new DERInteger(_version);
		sender = _sender;
		recipient = _recipient;
		keyInfo = _keyInfo;
		proof = _proof;
		nonce = new DERInteger(_nonce);
		// extension may be null, which is what the six-argument constructor passes.
		extension = _extension;
	}
	/**
	 * Creates a CertRequest object with a version, a sender,
	 * a recipient, a key information, a proof and a nonce,
	 * without extensions.
	 *
	 *
	 * @param _version the value of the version
	 * @param _sender the value of sender
	 * @param _recipient the value of recipient
	 * @param _keyInfo the key information
	 * @param _proof the proof of the request
	 * @param _nonce the nonce value
	 */
	public CertRequest(int _version, NamesOrNull _sender, TimeOrNull _recipient, CertificatePolicies _keyInfo,
			DataChoice _proof, BigInteger _nonce) {
		this(_version, _sender, _recipient, _keyInfo, _proof, _nonce, null);
	}
	/**
	 * Creates a CertRequest object from a sequence object.<br>
	 * This constructor will make structure from asn.1 DER object.
	 *
	 * @param obj the sequence object
	 */
	public CertRequest(ASN1Sequence obj) {
		int remain;

		// There are five mandatory fields plus an optional version and an optional [0] extension,
		// so the size must be 5 to 7.
		if (obj.size() < 5 || obj.size() > 7) {
			throw new IllegalArgumentException("Bad sequence size : " + obj.size());
		}
		// remain counts the optional elements still expected. For example, a size of 6 gives
		// remain 1.
		remain = obj.size() - 5;
		int index = 0;

		// The version is recognized only by being a DERInteger at the front. This works because
		// the next field, sender, is a sequence or a null.
		if (remain > 0 && obj.getObjectAt(index) instanceof DERInteger) {
			version = DERInteger.getInstance(obj.getObjectAt(index++));
			remain -= 1;
		}
		// The remaining mandatory fields are read by position in the order sender, recipient,
		// keyInfo, proof, nonce.
		sender = NamesOrNull.getInstance(obj.getObjectAt(index++));
		recipient = TimeOrNull.getInstance(obj.getObjectAt(index++));
		keyInfo = CertificatePolicies.getInstance(obj.getObjectAt(index++));
		proof = DataChoice.getInstance(obj.getObjectAt(index++));
		nonce = DERInteger.getInstance(obj.getObjectAt(index++));

		// Any leftover element is taken as the extension and cast to DERTaggedObject. Its tag
		// number is not checked.
		if (remain > 0) {
			extension = Extensions.getInstance((DERTaggedObject) obj.getObjectAt(index++), true);
			remain -= 1;
		}
		// remain is non-zero only if both optional elements were expected but the version was not
		// found.
		if (remain != 0) {
			throw new IllegalArgumentException("sequence is not ARCCertRequest format.");
		}
	}
	/**
	 * Returns {@link CertRequest} instance.
	 *
	 * @param obj the object that must be {@link CertRequest} or {@link ASN1Sequence}
	 * @return {@link CertRequest} instance
	 * @throws IllegalArgumentException Throws if obj is unknown instance.
	 */
	public static CertRequest getInstance(Object obj) {
		if (obj instanceof CertRequest) {
			return (CertRequest) obj;
		} else if (obj instanceof ASN1Sequence) {
			return new CertRequest((ASN1Sequence) obj);
		}
		throw new IllegalArgumentException("unknown object in getInstance.");
	}
	/**
	 * Returns {@link CertRequest} instance.
	 *
	 * @param obj {@link ASN1TaggedObject} instance
	 * @param isExplicit The flag of explicitness
	 * @return {@link CertRequest}
	 */
	public static CertRequest getInstance(ASN1TaggedObject obj, boolean isExplicit) {
		return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
	}
	/**
	 * It gets a version of this request and its default value is
	 * 1.
	 *
	 * @return {@link DERInteger}
	 */
	public DERInteger getVersion() {
		if (version == null) {
			return new DERInteger(1);
		}
		return version;
	}
	/**
	 * It gets a sender.
	 *
	 * @return {@link NamesOrNull}
	 */
	public NamesOrNull getSender() {
		return sender;
	}
	/**
	 * It gets a recipient.
	 *
	 * @return {@link TimeOrNull}
	 */
	public TimeOrNull getRecipient() {
		return recipient;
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
	 * It gets a data of proof.
	 *
	 * @return {@link DataChoice}
	 */
	public DataChoice getProof() {
		return proof;
	}
	/**
	 * It gets a nonce value of this request.
	 *
	 * @return {@link DERInteger}
	 */
	public DERInteger getNonce() {
		return nonce;
	}
	/**
	 * It gets an extension of this request whose format is x509.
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

		// The version is written untagged, and only when it differs from the default 1.
		if (version != null && version.getValue().intValue() != 1) {
			values.add(version);
		}
		values.add(sender);
		values.add(recipient);
		values.add(keyInfo);
		values.add(proof);
		values.add(nonce);
		if (extension != null) {
			// The extension is written explicitly tagged [0], which is how the sequence
			// constructor reads it.
			values.add(new DERTaggedObject(0, extension));
		}
		return new DERSequence(values);
	}
}
