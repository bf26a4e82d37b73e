/*
 * Parses and builds a signer record: version, signer identifier, digest algorithm, optional [0]
 * signed attributes, signature algorithm, signature octets and optional [1] unsigned attributes.
 * The shorter constructors set the absent optional parts to null. The sequence constructor walks
 * the elements with a running index and a count of optional elements left. toASN1Object writes the
 * fields back in the same order and skips null optionals.
 */
package com.soltato.jcaos.asn1.b;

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
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

/*
SignerInfo ::= SEQUENCE 
{
 version CMSVersion, 
 sid SignerIdentifier, 
 digestAlgorithm DigestAlgorithmIdentifier, 
 signedAttrs [0] IMPLICIT SignedAttributes OPTIONAL, 
 signatureAlgorithm SignatureAlgorithmIdentifier, 
 signature SignatureValue, 
 unsignedAttrs [1] IMPLICIT UnsignedAttributes OPTIONAL
}
*/
public class SignerInfo2 extends ASN1Encodable {

    DERInteger version;
    SignerIdentifier signerIdentifier;
    AlgorithmIdentifier digestAlgorithm;
    SignedAttributeSet signedAttributes;
    AlgorithmIdentifier signatureAlgorithm;
    ASN1OctetString signature;
    AttributeSet unsignedAttributes;

    public SignerInfo2(
            int version,
            SignerIdentifier signerIdentifier,
            AlgorithmIdentifier digestAlgorithm,
            SignedAttributeSet signedAttributes,
            AlgorithmIdentifier signatureAlgorithm,
            byte[] signature,
            AttributeSet unsignedAttributes) {
        // Stored as a plain DERInteger, so any int is accepted here.
        this.version = new DERInteger(version);
        this.signerIdentifier = signerIdentifier;
        this.digestAlgorithm = digestAlgorithm;
        this.signedAttributes = signedAttributes;
        this.signatureAlgorithm = signatureAlgorithm;
        // The raw signature bytes become the OCTET STRING that toASN1Object writes.
        this.signature = new DEROctetString(signature);
        this.unsignedAttributes = unsignedAttributes;
    }

    public SignerInfo2(
            int version,
            SignerIdentifier signerIdentifier,
            AlgorithmIdentifier digestAlgorithm,
            SignedAttributeSet signedAttributes,
            AlgorithmIdentifier signatureAlgorithm,
            byte[] signature) {
        // Delegates with no unsigned attributes, so toASN1Object omits the [1] element.
        this(version, signerIdentifier, digestAlgorithm, signedAttributes, signatureAlgorithm, signature, null);
    }

    public SignerInfo2(
            int version,
            SignerIdentifier signerIdentifier,
            AlgorithmIdentifier digestAlgorithm,
            AlgorithmIdentifier signatureAlgorithm,
            byte[] signature) {
        // Neither optional part is set, which gives the minimal five-element encoding.
        this(version, signerIdentifier, digestAlgorithm, null, signatureAlgorithm, signature, null);
    }

    public SignerInfo2(ASN1Sequence seq) {

        // Five mandatory elements plus up to two optional ones give the 5 to 7 bound.
        if (seq.size() < 5 || seq.size() > 7) {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("SignerInfo"));
        }

        // number of optional elements still expected
        int remain = seq.size() - 5;

        // index moves past each element as it is consumed, so the optional checks below look at
        // the right position.
        int index = 0;

        this.version = DERInteger.getInstance(seq.getObjectAt(index++));
        this.signerIdentifier = SignerIdentifier.fromObject(seq.getObjectAt(index++));
        this.digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));

        // Signed attributes are taken only while optional elements remain and the element at index
        // is tagged [0]; otherwise that element is read as the signature algorithm. Example: size
        // 6 with [0] at index 3 gives remain 1, which is used up here, and then indexes 4 and 5
        // are read.
        if (remain > 0 && seq.getObjectAt(index) instanceof ASN1TaggedObject
                && ((ASN1TaggedObject) seq.getObjectAt(index)).getTagNo() == 0) {
            // The false flag reads the tagged content implicitly, matching IMPLICIT [0] in the
            // schema and the encoding in toASN1Object.
            this.signedAttributes = SignedAttributeSet.fromTagged((ASN1TaggedObject) seq.getObjectAt(index++), false);
            --remain;
        }

        this.signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(index++));
        this.signature = ASN1OctetString.getInstance(seq.getObjectAt(index++));
        // With an optional element left, the element at index is cast to ASN1TaggedObject, so it
        // must be tagged. Example: size 6 with only [1] reaches this point with index 5 and remain
        // 1.
        if (remain > 0 && ((ASN1TaggedObject) seq.getObjectAt(index)).getTagNo() == 1) {
            // Read with isExplicit false, mirroring the implicit [1] tagging used on output.
            this.unsignedAttributes = AttributeSet.getInstance((ASN1TaggedObject) seq.getObjectAt(index++), false);
            --remain;
        }

        // A leftover count means extra elements matched neither [0] nor [1]; for example, a size
        // of 7 with no [0] element leaves remain at 1.
        if (remain != 0)  // something wrong
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("SignerInfo"));
        }
    }

    /**
     * Null or any type other than SignerInfo2 or ASN1Sequence raises IllegalArgumentException.
     */
    public static SignerInfo2 getInstance(
            Object obj) {
        if (obj instanceof SignerInfo2) {
            return (SignerInfo2) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new SignerInfo2((ASN1Sequence) obj);
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }

    public static SignerInfo2 getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    public DERInteger getVersion() {
        return version;
    }

    public SignerIdentifier getSignerIdentifier() {
        return signerIdentifier;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public SignedAttributeSet getSignedAttributes() {
        return signedAttributes;
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public ASN1OctetString getSignature() {
        return signature;
    }

    public AttributeSet getUnsignedAttributes() {
        return unsignedAttributes;
    }

    public void setUnsignedAttributes(
            AttributeSet unsignedAttributes) {
        this.unsignedAttributes = unsignedAttributes;
    }

    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();

        v.add(version);
        v.add(signerIdentifier);
        v.add(digestAlgorithm);
        if (signedAttributes != null) {
            // Implicit tag [0], the counterpart of the false flag used in parsing. Order matters
            // because the parser tells signed attributes from the signature algorithm only by
            // position and tag.
            v.add(new DERTaggedObject(false, 0, signedAttributes));
        }
        v.add(signatureAlgorithm);
        v.add(signature);
        if (unsignedAttributes != null) {
            // Implicit tag [1], written last after the signature, where the parser looks for it.
            v.add(new DERTaggedObject(false, 1, unsignedAttributes));
        }

        return new DERSequence(v);
    }
}
