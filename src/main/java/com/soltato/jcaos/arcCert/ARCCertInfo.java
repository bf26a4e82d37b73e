package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERTextString;
import com.soltato.jcaos.asn1.arcc.BitFlagsFour;
import com.soltato.jcaos.asn1.arcc.CertInfo;
import com.soltato.jcaos.asn1.arcc.ItemList;
import com.soltato.jcaos.asn1.arcc.SubjectName;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509CertificatePolicies;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Read-only view of a decoded CertInfo; each getter decodes its field on demand, so a malformed
 * field fails only when it is read.
 */
public class ARCCertInfo {
    CertInfo info;
    
    
    
    ARCCertInfo(byte[] data) throws IOException {
        // Only the first ASN.1 object in data is read; any trailing bytes are ignored.
        this(CertInfo.getInstance(new ASN1InputStream(data).readObject()));
    }
    
    ARCCertInfo(CertInfo obj) {
        info = obj;
    }
    
    /**
     * 지정된 객체로부터 <code>ARCCertInfo</code> 객체를 생성한다.
     * @param	obj			객체
     * @return	<code>ARCCertInfo</code> 객체
     * @throws	IOException	객체 문법이 잘못된 경우
     */
    public static ARCCertInfo getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new ARCCertInfo((byte[]) obj);
        } else if (obj instanceof CertInfo) {
            return new ARCCertInfo((CertInfo) obj);
        } else {
            // Only byte[] and CertInfo are accepted; any other type, including null, throws
            // IllegalArgumentException rather than IOException.
            throw new IllegalArgumentException("unknown object.");
        }
    }
    
    /**
     * 인증서정보를 DER로 인코딩한 값을 반환한다.
     * @return	인증서정보 인코딩 값
     */
    public byte[] getEncoded() {
        return info.getDEREncoded();
    }
    
    /**
     * 버전을 반환한다.
     * @return	버전 값
     */
    public int getVersion() {
        return info.getVersion().getValue().intValue();
    }
    
    /**
     * 일련번호를 반환한다.
     * @return	일련번호
     */
    public BigInteger getSerialNumber() {
        return info.getSerial().getValue();
    }
    
    /**
     * 발급자대체이름 정보를 반환한다.
     * @return	발급자대체이름 정보
     */
    public ArrayList getIssuer() throws IOException {
        ArrayList al = new ArrayList();
        // Every name is converted, so one malformed GeneralName makes the whole call fail with
        // IOException.
        GeneralNames names = info.getNames();
        
        for (int i=0; i < names.size(); i++) {
            al.add(X509GeneralName.getInstance(names.get(i)));
        }
        
        return al;
    }
    
    /**
     * 발급일자를 반환한다.
     * @return	발급일자
     */
    public Date getDateOfIssue() throws ParseException {
        return info.getDate().getDate();
    }
    
    /**
     * 만료일자를 반환한다. 만료일자가 없으면 <code>null</code>이 반환된다.
     * @return	만료일자
     */
    public Date getDateOfExpiration() throws ParseException {
        // The expiration date comes from the time inside the policy field, and null there means no
        // expiration.
        DERGeneralizedTime d = info.getPolicy().getTime();
        if (d == null) {
            return null;
        } else {
            return d.getDate();
        }
    }
    
    /**
     * 정책정보를 반환한다.
     * @return	정책정보
     * @throws	IOException	정책 확장값 문법이 잘못된 경우
     */
    public X509CertificatePolicies getPolicy() throws IOException {
        return X509CertificatePolicies.getInstance(info.getKeyInfo());
    }
    
    /**
     * 증명요청 정보를 반환한다.
     * @return	증명요청 정보, 증명요청 정보 미설정시 <code>null</code>
     * @throws	IOException	문법이 일치하지 않는 경우
     */
    public ARCCertRequest getRequestInfo() throws IOException {
        SubjectName name = info.getSubject();
        
        // Without choice names there is no embedded request, so null is returned instead of an
        // empty object.
        if (name.getChoiceNames() == null) {
            return null;
        } else {
            return ARCCertRequest.getInstance(name.getChoiceNames());
        }
    }
    
    /**
     * 증명대상객체 정보를 반환한다. {@link OperationRecord}, {@link OriginalAndIssuedDocumentInfo}, {@link HashedDataInfo} 중 하나가 반환된다.
     * @return	증명대상객체 정보
     */
    public TargetToCertify getTarget() throws IOException {
        // The holder is checked in a fixed order: operation record first, then document info, and
        // hashed data only when neither is present.
        if (info.getHolder().getTag0() != null) {
            return OperationRecord.getInstance(info.getHolder().getTag0());
        } else if (info.getHolder().getTag1() != null) {
            return OriginalAndIssuedDocumentInfo.getInstance(info.getHolder().getTag1());
        } else {
            return HashedDataInfo.getInstance(info.getHolder().getTag2());
        }
    }
    
    /**
     * 자격정보(qualifications) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 자격정보 확장 값, 미포함된 경우 <code>null</code>
     * @throws	IOException	자격정보 확장값 문법이 잘못인 경우
     */
    public ArrayList getQualications() throws IOException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_qualifications);
        
        if (ext == null) {
            return null;
        } else {
            ArrayList al = new ArrayList();
            // The extension octets are themselves DER, so they are parsed again before the items
            // are read.
            ItemList quals = ItemList.fromObject(new ASN1InputStream(ext.getValue().getOctets()).readObject());
            
            for (int i=0; i < quals.count(); i++) {
                al.add(new Qualification(quals.getItem(i)));
            }
            
            return al;
        }
    }
    
    /**
     * 용도(usageType) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 용도 확장값, 미포함된 경우 <code>null</code>
     * @throws	IOException	용도 확장값 문법이 잘못인 경우
     */
    public UsageType getUsageType() throws IOException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_usageType);
        
        if (ext == null) {
            return null;
        } else {
            // The four flag bits are passed to UsageType as an int.
            BitFlagsFour flags = new BitFlagsFour(BitFlagsFour.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()));
            return UsageType.getInstance(flags.intValue());
        }
    }
    
    /**
     * 증명시점(certifiedTime) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 증명시점 확장값, 미포함된 경우 <code>null</code>
     * @throws	IOException		증명시점 확장값 문법이 잘못인 경우
     * @throws	ParseException	증명시점 확장값 문법이 잘못인 경우
     */
    public Date getCertifiedTime() throws IOException, ParseException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_certifiedTime);
        
        if (ext == null) {
            return null;
        } else {
            return DERGeneralizedTime.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()).getDate();
        }
    }
    
    /**
     * 사용처(certUsage) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 사용처 확장값, 미포함된 경우 <code>null</code>
     * @throws	IOException	사용처 확장값 문법이 잘못인 경우
     */
    public String getCertUsage() throws IOException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_certUsage);
        
        if (ext == null) {
            return null;
        } else {
            return DERTextString.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()).getString();
        }
    }
    
    /**
     * 확장값에 대한 기호 반환.
     * @return	기호값(OID)
     */
    public String[] getExtensionIDs() {
        Extensions extensions = info.getExtension();
        // Extensions are optional, so a certificate without any yields an empty array.
        if (extensions == null) {
            return new String[0];
        }
        String[] ret = new String[extensions.size()];
        
        for (int i=0; i < ret.length; i++) {
            ret[i] = extensions.getExtension(i).getOid().getId();
        }
        
        return ret;
    }
    
    /**
     * 해당 확장값에 대한 <code>critical</code> 여부를 반환한다.
     * @param	oid	확장값 기호(OID), <code>String</code>이나 {@link DERObjectIdentifier} 형이어야 한다.
     * @return	해당 값이 없는 경우 <code>false</code>, <code>true/false</code>는 해당 확장값의 <code>critical</code> 설정 여부
     */
    public boolean isCritical(Object oid) {
        DERObjectIdentifier find = null;
        Extension ext = null;
        
        if (oid instanceof String) {
            // A String is parsed into an OID first; any other non-null type is cast, so a wrong
            // type throws ClassCastException.
            find = new DERObjectIdentifier((String) oid);
            ext = findExtension(find);
        } else {
            ext = findExtension((DERObjectIdentifier) oid);
        }
        
        if (ext == null) {
            return false;
        }
        
        // An extension that is present reports its own critical flag; a missing one counts as not
        // critical.
        return ext.getCritical().isTrue();
    }
    
    /**
     * 해당 확장값에 대한 값(정보)를 반환한다.
     * @param	oid	확장값 기호(OID), <code>String</code>이나 {@link DERObjectIdentifier} 형이어야 한다.
     * @return	해당 값이 없는 경우 <code>null</code>, 값이 있는 경우 해당 확장값에 대한 값
     */
    public byte[] getExtensionValue(Object oid) {
        DERObjectIdentifier find = null;
        Extension ext = null;
        
        if (oid instanceof String) {
            find = new DERObjectIdentifier((String) oid);
            ext = findExtension(find);
        } else {
            ext = findExtension((DERObjectIdentifier) oid);
        }
        
        if (ext == null) {
            return null;
        }
        
        // Returns the raw DER octets of the extension value without decoding them.
        return ext.getValue().getOctets();
    }
    
    /**
     * 지정된 기호(OID)의 확장필드를 조회하여 반환한다.
     * @return	해당 확장필드
     */
    Extension findExtension(DERObjectIdentifier oid) {
        Extensions extensions = info.getExtension();
        
        // Extensions are optional, so a certificate without any simply matches no OID.
        if (extensions == null) {
            return null;
        }
        
        return extensions.getExtension(oid);
    }
}
