package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.resources.Resource;

/***
 * Extensions ASN.1 구현
 * <pre>
 * Extensions ::= SEQUENCE SIZE (1..MAX) OF Extension
 *  
 * id-ce-authorityKeyIdentifier OBJECT IDENTIFIER ::=  { id-ce 35 }
 * id-ce-subjectKeyIdentifier   OBJECT IDENTIFIER ::=  { id-ce 14 }
 * id-ce-keyUsage               OBJECT IDENTIFIER ::=  { id-ce 15 }
 * id-ce-privateKeyUsagePeriod  OBJECT IDENTIFIER ::=  { id-ce 16 }
 * id-ce-certificatePolicies    OBJECT IDENTIFIER ::=  { id-ce 32 }
 * id-ce-policyMappings         OBJECT IDENTIFIER ::=  { id-ce 33 }
 * id-ce-subjectAltName         OBJECT IDENTIFIER ::=  { id-ce 17 }
 * id-ce-issuerAltName          OBJECT IDENTIFIER ::=  { id-ce 18 }
 * id-ce-subjectDirectoryAttributes OBJECT IDENTIFIER ::=  { id-ce 9 }
 * id-ce-basicConstraints       OBJECT IDENTIFIER ::=  { id-ce 19 }
 * id-ce-nameConstraints        OBJECT IDENTIFIER ::=  { id-ce 30 }
 * id-ce-policyConstraints      OBJECT IDENTIFIER ::=  { id-ce 36 }
 * id-ce-cRLDistributionPoints  OBJECT IDENTIFIER ::=  { id-ce 31 }
 * id-ce-extKeyUsage            OBJECT IDENTIFIER ::=  { id-ce 37 }
 * anyExtendedKeyUsage          OBJECT IDENTIFIER ::= { id-ce-extKeyUsage 0 }
 * id-kp-serverAuth             OBJECT IDENTIFIER ::= { id-kp 1 }
 * id-kp-clientAuth             OBJECT IDENTIFIER ::= { id-kp 2 }
 * id-kp-codeSigning            OBJECT IDENTIFIER ::= { id-kp 3 }
 * id-kp-emailProtection        OBJECT IDENTIFIER ::= { id-kp 4 }
 * id-kp-timeStamping           OBJECT IDENTIFIER ::= { id-kp 8 }
 * id-kp-OCSPSigning            OBJECT IDENTIFIER ::= { id-kp 9 }
 * id-ce-inhibitAnyPolicy       OBJECT IDENTIFIER ::=  { id-ce 54 }
 * id-ce-freshestCRL            OBJECT IDENTIFIER ::=  { id-ce 46 }
 * id-pkix-ocsp-nonce OBJECT IDENTIFIER ::= { id-pkix-ocsp 2 }
 * 
 * id-ce-cRLNumber              OBJECT IDENTIFIER ::=  { id-ce 20 }
 * id-ce-issuingDistributionPoint OBJECT IDENTIFIER ::=  { id-ce 28 }
 * id-ce-deltaCRLIndicator      OBJECT IDENTIFIER ::=  { id-ce 27 }
 * 
 * id-ce-cRLReasons             OBJECT IDENTIFIER ::=  { id-ce 21 }
 * id-ce-certificateIssuer      OBJECT IDENTIFIER ::=  { id-ce 29 }
 * id-ce-holdInstructionCode    OBJECT IDENTIFIER ::=  { id-ce 23 }
 * id-holdinstruction-none      OBJECT IDENTIFIER ::=
 *                     { joint-iso-ccitt(2) member-body(2) us(840) 
 *                       x9-57(10040) holdinstruction(2) none(1) }
 * id-holdinstruction-callissuer OBJECT IDENTIFIER ::=
 *                     { joint-iso-ccitt(2) member-body(2) us(840) 
 *                       x9-57(10040) holdinstruction(2) callissuer(2) }
 * id-holdinstruction-reject    OBJECT IDENTIFIER ::=
 *                     { joint-iso-ccitt(2) member-body(2) us(840) 
 *                       x9-57(10040) holdinstruction(2) reject(3) }
 * id-ce-invalidityDate         OBJECT IDENTIFIER ::=  { id-ce 24 }
 * 
 * id-pe-authorityInfoAccess OBJECT IDENTIFIER ::= { id-pe 1 }
 * id-pe-subjectInfoAccess OBJECT IDENTIFIER ::= { id-pe 11 }
 * </pre>
 */
public class Extensions extends ASN1Encodable {
    public static final DERObjectIdentifier authorityKeyIdentifierOid = X509ObjectIdentifiers.id_ce_authorityKeyIdentifier;
    public static final DERObjectIdentifier subjectKeyIdentifierOid = X509ObjectIdentifiers.id_ce_subjectKeyIdentifier;
    public static final DERObjectIdentifier keyUsageOid = X509ObjectIdentifiers.id_ce_keyUsage;
    public static final DERObjectIdentifier privateKeyUsagePeriodOid = X509ObjectIdentifiers.id_ce_privateKeyUsagePeriod;
    public static final DERObjectIdentifier certificatePoliciesOid = X509ObjectIdentifiers.id_ce_certificatePolicies;
    public static final DERObjectIdentifier policyMappingsOid = X509ObjectIdentifiers.id_ce_policyMappings;
    public static final DERObjectIdentifier subjectAltNameOid = X509ObjectIdentifiers.id_ce_subjectAltName;
    public static final DERObjectIdentifier issuerAltNameOid = X509ObjectIdentifiers.id_ce_issuerAltName;
    public static final DERObjectIdentifier subjectDirectoryAttributesOid = X509ObjectIdentifiers.id_ce_subjectDirectoryAttributes;
    public static final DERObjectIdentifier basicConstraintsOid = X509ObjectIdentifiers.id_ce_basicConstraints;
    public static final DERObjectIdentifier nameConstraintsOid = X509ObjectIdentifiers.id_ce_nameConstraints;
    public static final DERObjectIdentifier policyConstraintsOid = X509ObjectIdentifiers.id_ce_policyConstraints;
    public static final DERObjectIdentifier cRLDistributionPointsOid = X509ObjectIdentifiers.id_ce_cRLDistributionPoints;
    public static final DERObjectIdentifier extKeyUsageOid = X509ObjectIdentifiers.id_ce_extKeyUsage;
    public static final DERObjectIdentifier inhibitAnyPolicyOid = X509ObjectIdentifiers.id_ce_inhibitAnyPolicy;
    public static final DERObjectIdentifier freshestCrlOid = X509ObjectIdentifiers.id_ce_freshestCRL;
    
    public static final DERObjectIdentifier cRLNumberOid = X509ObjectIdentifiers.id_ce_cRLNumber;
    public static final DERObjectIdentifier issuingDistributionPointOid = X509ObjectIdentifiers.id_ce_issuingDistributionPoint;
    public static final DERObjectIdentifier deltaCrlIndicatorOid = X509ObjectIdentifiers.id_ce_deltaCRLIndicator;
    
    public static final DERObjectIdentifier cRLReasonsOid = X509ObjectIdentifiers.id_ce_cRLReasons;
    public static final DERObjectIdentifier certificateIssuerOid = X509ObjectIdentifiers.id_ce_certificateIssuer;
    public static final DERObjectIdentifier holdInstructionCodeOid = X509ObjectIdentifiers.id_ce_holdInstructionCode;
    public static final DERObjectIdentifier invalidityDateOid = X509ObjectIdentifiers.id_ce_invalidityDate;
    
    public static final DERObjectIdentifier authorityInfoAccessOid = X509ObjectIdentifiers.id_pe_authorityInfoAccess;
    public static final DERObjectIdentifier subjectInfoAccessOid = X509ObjectIdentifiers.id_pe_subjectInfoAccess;
    
    public static final DERObjectIdentifier ocspNonceOid = X509ObjectIdentifiers.id_pkix_ocsp_nonce;
    public static final DERObjectIdentifier ocspResponseOid = X509ObjectIdentifiers.id_pkix_ocsp_response;
    
    /**
     * Elements may be Extension objects or raw sequences. getExtension converts them on each
     * access.
     */
    ASN1EncodableVector extensions = null;

    /**
     * Keeps the caller's vector itself without copying it, so later additions to it by the caller
     * show up here.
     */
    public Extensions(ASN1EncodableVector v1) {
        extensions = v1;
    }

    /**
     * Copies the elements one by one without checking them. A malformed entry only fails when
     * getExtension reaches it.
     */
    public Extensions(ASN1Sequence sequences) {
        extensions = new ASN1EncodableVector();

        int i = 0;
        while (i < sequences.size()) {
            extensions.add(sequences.getObjectAt(i++));
        }
    }

    /**
     * Reads the tagged content as a SEQUENCE OF Extension. The flag chooses explicit or implicit
     * tagging.
     */
    public static Extensions getInstance(ASN1TaggedObject object, boolean isExplicit) {
        return getInstance(ASN1Sequence.getInstance(object, isExplicit));
    }

    public static Extensions getInstance(Object object) {
        if (object instanceof Extensions) {
            return (Extensions) object;
        }
        if (object instanceof ASN1Sequence) {
            return new Extensions((ASN1Sequence) object);
        }
        
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    @Override
    public DERObject toASN1Object() {
        // Encodes the elements in their stored order. An empty vector gives an empty SEQUENCE.
        return new DERSequence(extensions);
    }

    /**
     * Extensions의 개수를 리턴한다.
     */
    public int size() {
        return extensions.size();
    }

    /**
     * 지정한 인덱스의 Extension을 리턴한다.
     */
    public Extension getExtension(int index) {
        // Builds an Extension from the stored element on each call. The index must be within 0 to
        // size() - 1.
        return Extension.getInstance(extensions.get(index));
    }

    /**
     * 지정한 OID의 Extension을 리턴한다.
     */
    public Extension getExtension(DERObjectIdentifier oid) {
        // Linear search that returns the first match, so with duplicate OIDs only the earliest one
        // is found. Returns null when no extension has that OID.
        int i = 0;
        while (i < size()) {
            // Each element is parsed as it is scanned. A malformed entry before the match throws
            // instead of being skipped.
            Extension ext = getExtension(i);
            if (ext.getOid().equals(oid)) {
                return ext;
            }
            i++;
        }
        return null;
    }
}
