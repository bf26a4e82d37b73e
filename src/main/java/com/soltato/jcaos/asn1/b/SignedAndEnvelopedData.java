/*
 * Models a signed-and-enveloped structure as seven fields and converts it to and from a DER
 * SEQUENCE. The four leading fields and the trailing signer infos are required. Certificates under
 * implicit tag 0 and crls under implicit tag 1 are optional and sit between them. The sequence
 * constructor walks the elements with one index and counts down the optional slots, and
 * toASN1Object writes the same order, leaving out any null optional field.
 */
package com.soltato.jcaos.asn1.b;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class SignedAndEnvelopedData extends ASN1Encodable {

	DERInteger version;                // CMSVersion
	RecipientInfoSet recipientInfos;
	AlgorithmIdentifierSet digestAlgorithms;    // DigestAlgorithmIdentifiers
	EncryptedContentInfo encryptedContentInfo;
	CertificateChoiceSet certificates;  // [0] IMPLICIT SET
	CertificateSet crls;                // [1] IMPLICIT SET OPTIONAL
	SignerInfoSet signerInfos;          // SignerInfos

	/**
	 * Nothing here checks for null; toASN1Object adds the five required fields unconditionally, so
	 * only certificates and crls may be null.
	 */
	public SignedAndEnvelopedData(int cmsVersion,
			RecipientInfoSet recipientInfos,
			AlgorithmIdentifierSet digestAlgorithms,
			EncryptedContentInfo encryptedContentInfo,
			CertificateChoiceSet certificates,
			CertificateSet crls,
			SignerInfoSet signerInfos) {
		this.version = new DERInteger(cmsVersion);
		this.recipientInfos = recipientInfos;
		this.digestAlgorithms = digestAlgorithms;
		this.encryptedContentInfo = encryptedContentInfo;
		this.certificates = certificates;
		this.crls = crls;
		this.signerInfos = signerInfos;		
	}

	public SignedAndEnvelopedData(int cmsVersion,
			RecipientInfoSet recipientInfos,
			AlgorithmIdentifierSet digestAlgorithms,
			EncryptedContentInfo encryptedContentInfo,
			CertificateChoiceSet certificates,
			SignerInfoSet signerInfos) {
		// crls is left null, so toASN1Object omits the tag 1 element.
		this(cmsVersion, recipientInfos, digestAlgorithms,
		encryptedContentInfo, certificates, null, signerInfos);
	}
	
	public SignedAndEnvelopedData(ASN1Sequence obj) {
		// Five required elements plus at most two optional ones gives the allowed range of 5 to 7.
		if(obj.size() < 5 || obj.size() > 7) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("SignedAndEnvelopedData"));
		}
		
		int index = 0;
		// c counts optional elements not yet consumed; for a size 6 sequence c is 1, and if
		// element 4 has tag 0 it becomes certificates, c drops to 0, the crls check is skipped and
		// the signer infos come from index 5.
		int c = obj.size() - 5; 
		this.version = DERInteger.getInstance(obj.getObjectAt(index++));
		this.recipientInfos = 
				RecipientInfoSet.fromObject(obj.getObjectAt(index++));
		this.digestAlgorithms = 
				AlgorithmIdentifierSet.getInstance(obj.getObjectAt(index++));
		this.encryptedContentInfo = 
				EncryptedContentInfo.fromObject(obj.getObjectAt(index++));
		if(c > 0) {
			// When c is above 0, the element at this index must be a tagged object or the cast
			// fails.
			if(((ASN1TaggedObject)obj.getObjectAt(index)).getTagNo() == 0) {
				this.certificates = 
						CertificateChoiceSet.getInstance(
								(ASN1TaggedObject)obj.getObjectAt(index++), false);
				c--;
			}
		}
		if(c > 0) {
			// Checked after tag 0, so a lone [1] element at index 4 skips the certificates step
			// and is read as crls.
			if(((ASN1TaggedObject)obj.getObjectAt(index)).getTagNo() == 1) {
				this.crls = 
						CertificateSet.getInstance(
								(ASN1TaggedObject)obj.getObjectAt(index++), false);
				c--;
			}
		}
		this.signerInfos = 
				SignerInfoSet.getInstance(obj.getObjectAt(index++));
		
		// A nonzero c means an extra element was not taken as [0] or [1], so the sequence is
		// rejected.
		if(c != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("SignedAndEnvelopedData"));
		}
	}

    public static SignedAndEnvelopedData fromObject(Object obj)
    {
    	if(obj instanceof SignedAndEnvelopedData) {
    		return (SignedAndEnvelopedData)obj;
    	}
    	if(obj instanceof ASN1Sequence) {
    		return new SignedAndEnvelopedData((ASN1Sequence) obj);
    	}
    	
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
	
    
    public static SignedAndEnvelopedData fromTagged(ASN1TaggedObject obj,
    		boolean explicit) {
        return fromObject(ASN1Sequence.getInstance(obj, explicit));
    }
    
    
	public DERInteger getVersion() {
		return version;
	}

	public RecipientInfoSet getRecipientInfos() {
		return recipientInfos;
	}

	public AlgorithmIdentifierSet getDigestAlgorithms() {
		return digestAlgorithms;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public CertificateChoiceSet getCertificates() {
		return certificates;
	}

	public CertificateSet getCrls() {
		return crls;
	}

	public SignerInfoSet getSignerInfos() {
		return signerInfos;
	}

	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(recipientInfos);
		v.add(digestAlgorithms);
		v.add(encryptedContentInfo);
		
		if(certificates != null) {
			// Implicit tagging here matches the explicit=false used when the sequence constructor
			// reads tag 0; the same holds for crls under tag 1.
			v.add(new DERTaggedObject(false, 0, certificates));
		}
		if(crls != null) {
			v.add(new DERTaggedObject(false, 1, crls));
		}
		v.add(signerInfos);
		return new DERSequence(v);
	}
}
