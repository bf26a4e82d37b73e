/*
 * Models signed data whose third element is either an EncapsulatedContentInfo or a ContentInfo2,
 * followed by optional tagged certificates and crls and then signer infos, and converts it to and
 * from a DER SEQUENCE. The sequence constructor fills the fields in order with one index and a
 * count of optional elements. The no-argument constructor plus the setters builds the structure
 * field by field before toASN1Object writes it. Parsing sets only one of the two content fields,
 * and encoding uses encapContent when it is non-null.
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

public class SignedData2 extends ASN1Encodable {

    DERInteger version;
    AlgorithmIdentifierSet digestAlgorithms;
    EncapsulatedContentInfo encapContent;
    ContentInfo2 encapContentInfo;
    CertificateChoiceSet certificates;
    CertificateSet crls;
    SignerInfoSet signerInfos;

    /**
     * Leaves every field null; version, digest algorithms and signer infos are added to the
     * encoding without null checks, so they must be set before toASN1Object.
     */
    public SignedData2() { }

    public SignedData2(ASN1Sequence obj) {
        if (obj.size() < 4 || obj.size() > 6)
            throw new IllegalArgumentException(Resource.getErrMsg("SignedData"));

        int index = 0;
        // c counts optional elements not yet consumed; for a size 4 sequence c is 0 and the signer
        // infos are read from index 3.
        int c = obj.size() - 4;
        this.version = DERInteger.getInstance(obj.getObjectAt(index++));
        this.digestAlgorithms =
                AlgorithmIdentifierSet.getInstance(obj.getObjectAt(index++));
        // index advances only if EncapsulatedContentInfo parsing succeeds, so after any exception
        // the same element is read again as ContentInfo2.
        try {
            this.encapContent =
                    EncapsulatedContentInfo.fromObject(obj.getObjectAt(index));
            index++;
        } catch (Exception ce) {
            this.encapContentInfo =
                    ContentInfo2.getInstance(obj.getObjectAt(index++));
        }
        if (c > 0) {
            // When c is above 0, the element at this index must be a tagged object or the cast
            // fails.
            if(((ASN1TaggedObject)obj.getObjectAt(index)).getTagNo() == 0) {
                this.certificates =
                        CertificateChoiceSet.getInstance(
                                (ASN1TaggedObject)obj.getObjectAt(index++), false);
                c--;
            }
        }
        if (c > 0) {
            // Checked after tag 0, so a lone [1] element is read as crls.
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
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat("SignedData"));
        }
    }


    public static SignedData2 fromObject(Object obj)
    {
        if(obj instanceof SignedData2) {
            return (SignedData2)obj;
        }
        if(obj instanceof ASN1Sequence) {
            return new SignedData2((ASN1Sequence) obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public static SignedData2 fromTagged(ASN1TaggedObject obj,
            boolean explicit) {
        return fromObject(ASN1Sequence.getInstance(obj, explicit));
    }

    public void setVersion(int cmsVersion) {
        // CMSVersion is assigned to a DERInteger field, so it is a DERInteger subtype.
        this.version = new CMSVersion(cmsVersion);
    }

    public void setDigestAlgorithms(AlgorithmIdentifierSet aidSet) {
        this.digestAlgorithms = aidSet;
    }

    public void setEncapContent(EncapsulatedContentInfo encapContent) {
        this.encapContent = encapContent;
    }

    /**
     * Used by toASN1Object only while encapContent is null.
     */
    public void setEncapContentInfo(ContentInfo2 encapContentInfo) {
        this.encapContentInfo = encapContentInfo;
    }

    public void setCertificates(CertificateChoiceSet cSet) {
        this.certificates = cSet;
    }

    public void setCrls(CertificateSet crlSet) {
        this.crls = crlSet;
    }

    public void setSignerInfos(SignerInfoSet signerInfos) {
        this.signerInfos = signerInfos;
    }

    public DERInteger getVersion() {
        return version;
    }

    public AlgorithmIdentifierSet getDigestAlgorithms() {
        return digestAlgorithms;
    }

    public EncapsulatedContentInfo getEncapContent() {
        return encapContent;
    }

    public ContentInfo2 getEncapContentInfo() {
        return encapContentInfo;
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
        v.add(digestAlgorithms);
        // encapContent takes precedence when both content fields are set; when both are null, the
        // null encapContentInfo is added.
        if (encapContent != null) {
            v.add(encapContent);
        } else {
            v.add(encapContentInfo);
        }

        if(certificates != null) {
            // Implicit tagging matches the explicit=false used when reading tags 0 and 1.
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if(crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        v.add(signerInfos);

        return new DERSequence(v);
    }

}
