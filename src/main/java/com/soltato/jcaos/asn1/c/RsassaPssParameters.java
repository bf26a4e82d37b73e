/*
 * Holds the four optional RSASSA-PSS fields and converts them to and from an ASN.1 SEQUENCE of
 * context-tagged elements. Parsing walks the sequence with an index that advances only when the
 * next element carries the expected tag, so elements must come in tag order 0 to 3 and absent ones
 * are skipped. Encoding adds a tagged element for each non-null field in that same order, so an
 * object with every field null encodes as an empty SEQUENCE.
 */
package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
* RSASSA-PSS-params를 구현한 class<br>
* RSASSA-PSS-params ::= SEQUENCE {<br>
* hashAlgorithm [0] OPTIONAL,<br>
* maskGenAlgorithm [1] OPTIONAL,<br>
* saltLength [2] INTEGER OPTIONAL,<br>
* trailerField [3] INTEGER OPTIONAL }<br>
*/
public class RsassaPssParameters extends ASN1Encodable {
	public static int counter = 0;

	AlgorithmIdentifier hashAlgorithm = null;
	AlgorithmIdentifier maskGenAlgorithm = null;
	DERInteger saltLength = null;
	DERInteger trailerField = null;

	public RsassaPssParameters() {
	}

	/**
	 * A null BigInteger leaves the matching field null so it is left out of the encoding; a
	 * non-null one is wrapped in a DERInteger.
	 */
	public RsassaPssParameters(AlgorithmIdentifier hashAlgorithm, AlgorithmIdentifier maskGenAlgorithm, BigInteger saltLength, BigInteger trailerField) {
		this.hashAlgorithm = hashAlgorithm;
		this.maskGenAlgorithm = maskGenAlgorithm;
		if(saltLength != null) {
			this.saltLength = new DERInteger(saltLength);
		}
		if(trailerField != null) {
			this.trailerField = new DERInteger(trailerField);
		}
	}
	
	public RsassaPssParameters(ASN1Sequence _seq) {
		// Four optional fields cannot fill more than four elements, so a longer sequence is
		// rejected before any element is read.
		if(_seq.size() > 4) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSASSA_PSS_params"));
		}
		
		int i = 0;
		int seqSize = _seq.size();
		
		// seqSize counts the elements not yet consumed, and i points at the next one; an element
		// that is not a DERTaggedObject makes this cast throw ClassCastException.
		if(seqSize > 0
				&& ((DERTaggedObject)_seq.getObjectAt(i)).getTagNo() == 0) {
			hashAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)_seq.getObjectAt(i++), true);
			seqSize--;
		}
		if(seqSize > 0
				&& ((DERTaggedObject)_seq.getObjectAt(i)).getTagNo() == 1) {
			maskGenAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)_seq.getObjectAt(i++), true);
			seqSize--;
		}
		if(seqSize > 0
				&& ((DERTaggedObject)_seq.getObjectAt(i)).getTagNo() == 2) {
			saltLength = DERInteger.getInstance(_seq.getObjectAt(i++));
			seqSize--;
		}
		if(seqSize > 0
				&& ((DERTaggedObject)_seq.getObjectAt(i)).getTagNo() == 3) {
			trailerField = DERInteger.getInstance(_seq.getObjectAt(i++));
			seqSize--;
		}
		// Any element left over was out of tag order or had a tag above 3; for example tags [1, 0]
		// consume tag 1, then find tag 0 where 2 or 3 is expected, leaving seqSize at 1.
		if(seqSize != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSASSA_PSS_params"));
		}
	}
	
	public static RsassaPssParameters getInstance(Object obj) {
		if(obj instanceof RsassaPssParameters) {
			return (RsassaPssParameters)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new RsassaPssParameters((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	public static RsassaPssParameters getInstance(ASN1TaggedObject obj, boolean explicit) {
		return new RsassaPssParameters(ASN1Sequence.getInstance(obj, explicit));
	}

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	public AlgorithmIdentifier getMaskGenAlgorithm() {
		return maskGenAlgorithm;
	}

	public DERInteger getSaltLength() {
		return saltLength;
	}

	public DERInteger getTrailerField() {
		return trailerField;
	}

	@Override
	public DERObject toASN1Object() {
		// Tags are added in ascending order 0 to 3, the same order the sequence constructor
		// requires.
		DEREncodableVector v = new ASN1EncodableVector();
		if(hashAlgorithm != null) {
			v.add(new DERTaggedObject(0, hashAlgorithm));
		}
		if(maskGenAlgorithm != null) {
			v.add(new DERTaggedObject(1, maskGenAlgorithm));
		}
		if(saltLength != null) {
			v.add(new DERTaggedObject(2, saltLength));
		}
		if(trailerField != null) {
			v.add(new DERTaggedObject(3, trailerField));
		}
		return new DERSequence(v);
	}
}
