package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.PolicyQualifierInfo;
import com.soltato.jcaos.asn1.x509.UserNotice;

import java.io.IOException;

/**
 * 
 * This class separates and manages the policy Qualifier
 * that is applied per CP OID managed by the Certificate Policies.
 *
 */
public class X509PolicyQualifiers {
    /**
     * Sequence of PolicyQualifierInfo entries. Every getter uses only the first matching
     * qualifier.
     */
    ASN1Sequence qualifiers;

    /**
     * 
     * Constructor
     * @param encoded
     * Qualifiers Extension's Value's DER Encoded.<br>
     * Qualifiers is in the form of a policyQualifierInfo collection.
     * 
     * @exception IOException
     * If an error occurs in parsing, it is called.
     */
    X509PolicyQualifiers(byte[] encoded) throws IOException {
        // Only the first ASN.1 object in the buffer is read.
        this(DERSequence.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    /**
     * 
     * Constructor
     *  
     * @param qualifiers
     * The collection of policyQualifierInfo objects for processing.
     * 
     */
    X509PolicyQualifiers(ASN1Sequence qualifiers) {
        this.qualifiers = qualifiers;
    }

    /**
     * 
     * Get a X509PolicyQualifiers instance.
     * 
     * @param encoded
     * Qualifiers Extension Value's DER Encoded.
     * 
     * @return
     * X509PolicyQualifiers.
     * @exception IOException
     * If an error occurs in parsing, it is called.
     */
    public static X509PolicyQualifiers getInstance(byte[] encoded) throws IOException {
        return new X509PolicyQualifiers(encoded);
    }

    /**
     * Get a X509PolicyQualifiers instance.
     * 
     * @param obj
     * To use either a byte[] Type, a X509PolicyQualifiers Type, or a DERSequence Type.
     * 
     * @return
     * X509PolicyQualifiers.
     *  
     * @exception IOException
     * If an error occurs in parsing, it is called.
     * 
     * @exception IllegalArgumentException
     * If the obj is not one of the three types, it is called.
     */
    public static X509PolicyQualifiers getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new X509PolicyQualifiers((byte[]) obj);
        } else if (obj instanceof X509PolicyQualifiers) {
            return (X509PolicyQualifiers) obj;
        } else if (obj instanceof DERSequence) {
            // Only DERSequence objects are accepted here, even though the constructor takes any
            // ASN1Sequence.
            return new X509PolicyQualifiers((DERSequence) obj);
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    /**
     * Invoke the DER value.
     * 
     * @return byte[]. 
     * The DER value of qualifiers.
     */
    public byte[] getEncoded() {
        return qualifiers.getDEREncoded();
    }

    /**
     * Get the collection of qualifiers as an ASN.1 object.
     * The collection holds PolicyQualifierInfo objects.
     * 
     * @return
     * Collection of qualifiers.
     */
    public ASN1Sequence toASN1Object() {
        return qualifiers;
    }

    /**
     * Get the Certificate Practice Statement URI claimed in CP OID.
     * 
     * @return Value of Certificate Practice Statement URI.
     */
    public String getCPSuri() {
        for (int i = 0; i < qualifiers.size(); i++) {
            PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));

            if (info.getPolicyQualifierId().equals(X509ObjectIdentifiers.id_qt_cps)) {
                // The CPS qualifier is read as a text string, which is an IA5String URI in
                // practice.
                return com.soltato.jcaos.asn1.DERTextString.getInstance(info.getQualifier()).getString();
            }
        }

        return null;
    }

    /**
     * Get the value of the Organization of NoticeRef claimed from CP OID.
     * 
     * @return the value of the organization of NoticeRef.
     */
    public String getUserNotice_NoticeRef_Organization() {
        for (int i = 0; i < qualifiers.size(); i++) {
            PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));

            // Only the first userNotice is examined; if it has no noticeRef, the result is null
            // even when a later userNotice has one.
            if (info.getPolicyQualifierId().equals(X509ObjectIdentifiers.id_qt_unotice)) {
                UserNotice unotice = UserNotice.getInstance(info.getQualifier());

                if (unotice.getNoticeRef() != null) {
                    return unotice.getNoticeRef().getOrganization().getString();
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Get the collection of NoticeNumber values claimed from the CP OID.
     * 
     * @return Collection of NoticeNumber values.
     * 
     * @exception IllegalArgumentException
     * If the value cannot be parsed.
     * 
     */
    public int[] getUserNotice_NoticeRef_NoticeNums() throws IllegalArgumentException {
        for (int i = 0; i < qualifiers.size(); i++) {
            PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));

            if (info.getPolicyQualifierId().equals(X509ObjectIdentifiers.id_qt_unotice)) {
                UserNotice unotice = UserNotice.getInstance(info.getQualifier());

                if (unotice.getNoticeRef() != null) {
                    int[] noticeNums = new int[unotice.getNoticeRef().getNoticeNumberCount()];

                    for (int j = 0; j < noticeNums.length; j++) {
                        // intValue keeps only the low 32 bits, so notice numbers larger than an
                        // int are silently truncated.
                        noticeNums[j] = unotice.getNoticeRef().getNoticeNumber(j).intValue();
                    }

                    return noticeNums;
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * To get the value of the Explicit Text claimed in the CP OID.
     * 
     * @return the value of Explicit Text.
     * 
     * @exception IllegalArgumentException
     * If the manageable value is not a DisplayText type.
     * 
     */
    public String getUserNotice_ExplicitText() throws IllegalArgumentException {
        for (int i = 0; i < qualifiers.size(); i++) {
            PolicyQualifierInfo info = PolicyQualifierInfo.getInstance(qualifiers.getObjectAt(i));

            if (info.getPolicyQualifierId().equals(X509ObjectIdentifiers.id_qt_unotice)) {
                UserNotice unotice = UserNotice.getInstance(info.getQualifier());

                if (unotice.getExplicitText() != null) {
                    return unotice.getExplicitText().getString();
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Print a representative value of qualifiers.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        String cpsURI = getCPSuri();
        // Tracks whether the "unotice" header has already been printed, so that it appears at most
        // once.
        boolean unotice = false;

        if (cpsURI != null) {
            result.append("cps = " + cpsURI + "\n");
        }

        String noticeRef = getUserNotice_NoticeRef_Organization();
        if (noticeRef != null) {
            result.append("unotice\n");
            result.append(" noticeRef\n");
            result.append("  organization = " + noticeRef + "\n");
            unotice = true;
        }

        int[] noticeNums = getUserNotice_NoticeRef_NoticeNums();
        if (noticeNums != null) {
            if (!unotice) {
                result.append("unotice\n");
                unotice = true;
            }

            // The noticeRef header is printed again even when the organization block above already
            // printed it.
            result.append(" noticeRef\n");
            result.append("  noticeNumbers = ");

            // The notice number list is not ended with a newline, so an explicitText line that
            // follows stays on the same output line.
            for (int i = 0; i < noticeNums.length; i++) {
                if (i != 0) {
                    result.append(", ");
                }

                result.append(noticeNums[i]);
            }
        }

        String explicitText = getUserNotice_ExplicitText();
        if (explicitText != null) {
            if (!unotice) {
                result.append("unotice\n");
            }

            result.append(" explicitText = " + explicitText + "\n");
        }

        return result.toString();
    }
}
