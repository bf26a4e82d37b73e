/*
 * Holds the optional fields of a CRL issuing distribution point and converts them to and from an
 * ASN.1 sequence of implicitly tagged elements numbered 0 to 5. The sequence constructor reads the
 * elements in strict tag order, each at most once, and rejects any element left over. toASN1Object
 * writes the fields back in the same tag order. Boolean fields left null read as FALSE through
 * their getters, and a false boolean is dropped from the encoding. Setters fill fields after
 * construction, and getInstance accepts an existing instance or a sequence.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class IssuingDistributionPoint extends ASN1Encodable {
    /**
     * The name describing the distribution points
     */
    DistributionPointName distributionPoint;

    /**
     * Does this CRL contain user certificates, only?
     */
    DERBoolean onlyContainsUserCerts;

    /**
     * Does this CRL contain CA certificates, only?
     */
    DERBoolean onlyContainsCACerts;

    /**
     * What the reason for CRL revocation
     */
    DERBitString onlySomeReasons;

    /**
     * Is this an indirect CRL?
     */
    DERBoolean indirectCRL;

    /**
     * Does this CRL contain attribute certificates, only?
     */
    DERBoolean onlyContainsAttributeCerts;

    /**
     * Empty constructor
     */
    public IssuingDistributionPoint() {
    }

    /**
     * Constructor from given parameters
     *
     * @param distributionPoint the distribution point
     */
    public IssuingDistributionPoint(DistributionPointName distributionPoint) {
        this.distributionPoint = distributionPoint;
    }

    /**
     * Constructor from given parameters
     *
     * @param seq the ASN.1 sequence
     */
    public IssuingDistributionPoint(ASN1Sequence seq) {
        // Six elements are the most that can match the distinct tags 0 to 5, so a longer sequence
        // is rejected before any element is read.
        if (seq.size() > 6) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat(
                            "IssuingDistributionPoint"));
        }

        // i indexes the next unread element and left counts the elements not yet consumed. Each
        // matched tag advances i and decrements left, so the checks below run once each in fixed
        // order, and a tag that comes out of order or twice stays unmatched.
        int i = 0;
        int left = seq.size();

        // Each element is cast to DERTaggedObject before its tag is read, so an untagged element
        // raises ClassCastException rather than the format error. Passing false decodes the
        // content as implicitly tagged.
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 0) {
            this.distributionPoint =
                    DistributionPointName.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 1) {
            this.onlyContainsUserCerts =
                    DERBoolean.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 2) {
            this.onlyContainsCACerts =
                    DERBoolean.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        // Tag 3 holds a bit string; tags 1, 2, 4 and 5 each hold a boolean.
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 3) {
            this.onlySomeReasons =
                    DERBitString.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 4) {
            this.indirectCRL =
                    DERBoolean.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        if (left > 0 && ((DERTaggedObject) seq.getObjectAt(i)).getTagNo() == 5) {
            this.onlyContainsAttributeCerts =
                    DERBoolean.getInstance(
                            (DERTaggedObject) seq.getObjectAt(i++), false);
            left--;
        }
        // A leftover element means a tag was out of order, repeated or above 5. For example, with
        // tags 0, 2, 1: tag 0 matches, the tag-1 check sees 2, tag 2 matches, and tags 3 to 5 see
        // 1. That leaves left = 1, so this throws.
        if (left != 0) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat(
                            "IssuingDistributionPoint"));
        }
    }

    /**
     * Get a ASN.1 encodable object from the object
     *
     * @param o an object
     * @return the ASN.1 encodable object
     */
    public static IssuingDistributionPoint getInstance(Object o) {
        // Null fails both instanceof tests and is rejected with IllegalArgumentException.
        if (o instanceof IssuingDistributionPoint) {
            return (IssuingDistributionPoint) o;
        } else if (o instanceof ASN1Sequence) {
            return new IssuingDistributionPoint((ASN1Sequence) o);
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }

    /**
     * Get a ASN.1 encodable object from the object
     *
     * @param obj        an object
     * @param isExplicit is explicitly tagged
     * @return the ASN.1 encodable object
     */
    public static IssuingDistributionPoint getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        // The isExplicit flag tells ASN1Sequence how to unwrap the tagged object before the Object
        // overload parses the sequence.
        return getInstance(ASN1Sequence.getInstance(obj, isExplicit));
    }

    /**
     * {@inheritDoc}
     */
    public DERObject toASN1Object() {
        // Elements are added in tag order 0 to 5, which is the order the sequence constructor
        // requires, so this encoding can be parsed back.
        DEREncodableVector vec = new ASN1EncodableVector();
        if (distributionPoint != null) {
            vec.add(new DERTaggedObject(false, 0, distributionPoint));
        }
        // Booleans are written only when true, so a false value, whether set or parsed, is left
        // out and reads back as FALSE.
        if (onlyContainsUserCerts != null
                && onlyContainsUserCerts.isTrue()) {
            vec.add(new DERTaggedObject(false, 1, onlyContainsUserCerts));
        }
        if (onlyContainsCACerts != null
                && onlyContainsCACerts.isTrue()) {
            vec.add(new DERTaggedObject(false, 2, onlyContainsCACerts));
        }
        if (onlySomeReasons != null) {
            vec.add(new DERTaggedObject(false, 3, onlySomeReasons));
        }
        if (indirectCRL != null
                && indirectCRL.isTrue()) {
            vec.add(new DERTaggedObject(false, 4, indirectCRL));
        }
        if (onlyContainsAttributeCerts != null
                && onlyContainsAttributeCerts.isTrue()) {
            vec.add(new DERTaggedObject(false, 5, onlyContainsAttributeCerts));
        }
        return new DERSequence(vec);
    }

    public void setOnlyContainsUserCerts(boolean onlyContainsUserCerts) {
        this.onlyContainsUserCerts =
                DERBoolean.getInstance(onlyContainsUserCerts);
    }

    public void setOnlyContainsCACerts(boolean onlyContainsCACerts) {
        this.onlyContainsCACerts =
                DERBoolean.getInstance(onlyContainsCACerts);
    }

    /**
     * ReasonFlags goes into the DERBitString field, so it is encoded under tag 3 as is.
     */
    public void setOnlySomeReasons(ReasonFlags onlySomeReasons) {
        this.onlySomeReasons = onlySomeReasons;
    }

    public void setIndirectCRL(boolean indirectCRL) {
        this.indirectCRL = DERBoolean.getInstance(indirectCRL);
    }

    public void setOnlyContainsAttributeCerts(boolean onlyContainsAttributeCerts) {
        this.onlyContainsAttributeCerts =
                DERBoolean.getInstance(onlyContainsAttributeCerts);
    }

    public DistributionPointName getDistributionPoint() {
        return distributionPoint;
    }

    /**
     * An absent field yields DERBoolean.FALSE rather than null, so callers can call isTrue
     * directly. The other three boolean getters behave the same way.
     */
    public DERBoolean getOnlyContainsUserCerts() {
        if (this.onlyContainsUserCerts == null) {
            return DERBoolean.FALSE;
        } else {
            return this.onlyContainsUserCerts;
        }
    }

    public DERBoolean getOnlyContainsCACerts() {
        if (this.onlyContainsCACerts == null) {
            return DERBoolean.FALSE;
        } else {
            return this.onlyContainsCACerts;
        }
    }

    /**
     * Unlike the boolean getters, this getter and getDistributionPoint return null when the field
     * is absent.
     */
    public DERBitString getOnlySomeReasons() {
        return onlySomeReasons;
    }

    public DERBoolean getIndirectCRL() {
        if (this.indirectCRL == null) {
            return DERBoolean.FALSE;
        } else {
            return this.indirectCRL;
        }
    }

    public DERBoolean getOnlyContainsAttributeCerts() {
        if (this.onlyContainsAttributeCerts == null) {
            return DERBoolean.FALSE;
        } else {
            return this.onlyContainsAttributeCerts;
        }
    }
}
