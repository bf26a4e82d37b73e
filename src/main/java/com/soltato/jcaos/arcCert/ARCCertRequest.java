package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERTextString;
import com.soltato.jcaos.asn1.arcc.BitFlagsFour;
import com.soltato.jcaos.asn1.arcc.CertRequest;
import com.soltato.jcaos.asn1.arcc.ItemList;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;
import com.soltato.jcaos.cms.ContentInfo;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 증명요청 정보에 대한 처리 객체.
 */
public class ARCCertRequest {
    /**
     * Read-only view of a decoded CertRequest; fields are decoded only when their getter is
     * called.
     */
    CertRequest request;
    
    ARCCertRequest(byte[] data) throws IOException {
        this(CertRequest.getInstance(new ASN1InputStream(data).readObject()));
    }
    
    ARCCertRequest(CertRequest obj) {
        request = obj;
    }
    
    /**
     * 지정된 객체로부터 <code>ARCCertRequest</code> 객체를 생성한다.
     * @param	obj			객체
     * @return	<code>ARCCertRequest</code> 객체
     * @throws	IOException	객체 문법이 잘못된 경우
     */
    public static ARCCertRequest getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new ARCCertRequest((byte[]) obj);
        } else if (obj instanceof CertRequest) {
            return new ARCCertRequest((CertRequest) obj);
        } else if (obj instanceof ContentInfo) {
            // A ContentInfo is accepted only when its content type is the arcCertRequest OID; its
            // content is then passed to the byte[] or CertRequest path.
            ContentInfo info = ContentInfo.getInstance((ContentInfo) obj);
            
            if (!info.getContentType().matches(ArcCertObjectIdentifiers.id_kiec_arcCertRequest.getId())) {
                // A wrong content type is an argument error, not a parse error, so it throws
                // IllegalArgumentException.
                throw new IllegalArgumentException("The input is not arcCertRequset.");
            }
            
            return new ARCCertRequest(info.getContent());
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }
    
    /**
     * 증명요청 정보를 DER로 인코딩한 값을 반환한다.
     * @return	증명요청 정보 인코딩 값
     */
    public byte[] getEncoded() throws IOException {
        return request.getDEREncoded();
    }
    
    /**
     * 버전을 반환한다.
     * @return	버전 값
     */
    public int getVersion() {
        return request.getVersion().getValue().intValue();
    }
    
    /**
     * 요청자대체이름 정보를 반환한다.
     * @return	요청자대체이름 정보
     * @throws	IOException	요청자대체이름 값이 문법이 잘못된 경우
     */
    public ArrayList getRequester() throws IOException {
        ArrayList al = new ArrayList();
        GeneralNames names = request.getSender().getNames();
        
        // An absent name choice gives null, while present names give a list that may be empty.
        if (names == null) {
            return null;
        } else {
            for (int i=0; i < names.size(); i++) {
                al.add(X509GeneralName.getInstance(names.get(i)));
            }
            
            return al;
        }
    }
    
    /**
     * 증명요청시각을 반환한다.
     * @return	증명요청시각
     * @throws	ParseException	값이 문법이 잘못된 경우
     */
    public Date getRequestTime() throws ParseException {
        // The request time is read from the recipient field, and null there means no time was set.
        DERGeneralizedTime d = request.getRecipient().getTime();
        if (d == null) {
            return null;
        } else {
            return d.getDate();
        }
    }
    
    /**
     * 정책정보를 반환한다.
     * @return	정책정보
     */
    public String[] getPolicy() {
        CertificatePolicies ps = request.getKeyInfo();
        // Only policy OIDs are returned; any qualifiers on the policies are dropped.
        String[] ret = new String[ps.size()];
        
        for (int i=0; i < ret.length; i++) {
            ret[i] = ps.getPolicyInfo(i).getPolicyId().getId();
        }
        
        return ret;
    }
    
    /**
     * 증명요청 대상정보를 반환한다. {@link TargetRecord}, {@link HashedDataInfo}, {@link TargetDocInfo} 중 하나가 반환된다.
     * @return	증명요청 대상정보
     */
    public Target getTarget() {
        // Precedence is target record, then hashed data; target doc info is used only when both
        // are null.
        if (request.getProof().getSequence() != null) {
            return new TargetRecord(request.getProof().getSequence());
        } else if (request.getProof().getTag0Value() != null) {
            return new HashedDataInfo(request.getProof().getTag0Value());
        } else {
            return new TargetDocInfo(request.getProof().getTag1Value());
        }
    }
    
    /**
     * 랜덤값을 반환한다.
     * @return	랜덤값
     */
    public BigInteger getNonce() {
        return request.getNonce().getValue();
    }
    
    /**
     * 자격정보(qualifications) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 자격정보 확장 값, 미포함된 경우 <code>null</code>
     * @throws	IOException	자격정보 확장값 문법이 잘못인 경우
     */
    public ArrayList getQualifications() throws IOException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_qualifications);
        
        if (ext == null) {
            return null;
        } else {
            ArrayList al = new ArrayList();
            // The qualifications extension holds a DER ItemList inside its octet string, so it is
            // parsed a second time.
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
            BitFlagsFour flags = new BitFlagsFour(BitFlagsFour.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()));
            return UsageType.getInstance(flags.intValue());
        }
    }
    
    /**
     * 만료기한(dateOfExpiration) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 만료기한 확장값, 미포함된 경우 <code>null</code>
     * @throws	IOException		만료기한 확장값 문법이 잘못인 경우
     * @throws	ParseException	만료기한 확장값 문법이 잘못인 경우
     */
    public Date getDateOfExpiration() throws IOException, ParseException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_dateOfExpiration);
        
        if (ext == null) {
            return null;
        } else {
            // The expiration date comes from an extension here, unlike ARCCertInfo, which reads it
            // from the policy field.
            return DERGeneralizedTime.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()).getDate();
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
     * 참조정보(docContentInfoFlag) 확장값을 반환한다.
     * @return	해당 확장값이 포함된 경우 참조정보 확장값, 미포함된 경우 <code>null</code>
     * @throws	IOException	참조정보 확장값 문법이 잘못인 경우
     */
    public DocContentInfoFlag getDocContentInfoFlag() throws IOException {
        Extension ext = findExtension(ArcCertObjectIdentifiers.id_kiec_docContentInfoFlag);
        
        if (ext == null) {
            return null;
        } else {
            // The flag bits are read the same way as the usage type but mean DocContentInfoFlag.
            BitFlagsFour flags = new BitFlagsFour(BitFlagsFour.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject()));
            return DocContentInfoFlag.getInstance(flags.intValue());
        }
    }
    
    /**
     * 해당 확장값에 대한 <code>critical</code> 여부를 반환한다.
     * @param	oid	확장값 기호(OID), <code>String</code>이나 {@link DERObjectIdentifier} 형이어야 한다.
     * @return	해당 값이 없는 경우 <code>false</code>, <code>true/false</code>는 해당 확장값의 <code>critical</code> 설정 여부
     */
    public boolean isCritical(Object oid) {
        DERObjectIdentifier find = null;
        Extension ext = null;
        
        // A String OID is parsed, and other objects are cast to DERObjectIdentifier, so a wrong
        // type throws ClassCastException.
        if (oid instanceof String) {
            find = new DERObjectIdentifier((String) oid);
            ext = findExtension(find);
        } else {
            ext = findExtension((DERObjectIdentifier) oid);
        }
        
        if (ext == null) {
            return false;
        }
        
        return ext.getCritical().isTrue();
    }
    
    /**
     * 지정된 기호(OID)의 확장필드를 조회하여 반환한다.
     * @return	해당 확장필드
     */
    Extension findExtension(DERObjectIdentifier oid) {
        // With no extensions at all, every lookup returns null, so optional-extension getters
        // return null.
        if (request.getExtension() == null) {
            return null;
        }
        
        return request.getExtension().getExtension(oid);
    }
}
