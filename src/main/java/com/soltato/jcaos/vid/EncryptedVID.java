package com.soltato.jcaos.vid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;
import java.math.BigInteger;

/**
 * 본 클래스는 가상ID 또는 실명인증정보가 암호화되어 있는 EncryptedVID 객체의 형식을 
 * 나타낸다.<br>
 * EncryptedVID 객체는 가상ID 또는 실명인증정보를 인증서의 공개키로 암호화한 값과
 * 해당 인증서의 발급자 및 일련번호 정보를 포함한다.<p>
 * <pre class="summary">
 * EncryptedVID ::= SEQUENCE {
 *     version      INTEGER,
 *     hashAlg      AlogrithmIdentifier,
 *     encAlg       AlogrithmIdentifier,
 *     certID       IssuerAndSerialNumber,
 *     encryptedVID ENCRYPTED OCTET STRING
 * }
 * </pre>
 */
public class EncryptedVID {
    /**
     * Every getter reads from this ASN.1 structure on each call; nothing is cached.
     */
    com.soltato.jcaos.asn1.cms.EncryptedVID vidStructure;
    
    /**
     * <code>EncryptedVID</code>객체를 생성한다.
     * @param bytes <code>EncryptedVID</code>객체의 바이트스트림
     * @throws IOException 바이트스트림 디코딩 에러가 발생한 경우
     */
    EncryptedVID(byte[] bytes) throws IOException{
        // Only the first object read from the stream is used.
        this(com.soltato.jcaos.asn1.cms.EncryptedVID.fromObject(new ASN1InputStream(bytes).readObject()));
    }
    
    /**
     * <code>EncryptedVID</code>객체를 생성한다.
     * @param vidStructure <code>EncryptedVID</code>객체의 속성을 포함하는 ASN.1 객체
     */
    EncryptedVID(com.soltato.jcaos.asn1.cms.EncryptedVID vidStructure) {
        this.vidStructure = vidStructure;
    }
    
    /**
     * <code>EncryptedVID</code>객체의 인스턴스를 생성한다.
     * @param bytes <code>EncryptedVID</code>객체의 바이트스트림
     * @return <code>EncryptedVID</code>객체의 인스턴스
     * @throws IOException 잘못된 바이트스트림일 경우
     */
    public static EncryptedVID getInstance(byte[] bytes) throws IOException {
        return new EncryptedVID(bytes);
    }
    
    /**
     * <code>EncryptedVID</code>객체의 인스턴스를 생성한다.
     * @param object <code>EncryptedVID</code>객체의 바이트스트림 또는 ASN.1 객체
     * @return <code>EncryptedVID</code>객체의 인스턴스
     * @throws IOException 바이트스트림의 디코딩에러가 발생한 경우
     */
    public static EncryptedVID getInstance(Object object) throws IOException {
        if(object instanceof byte[]) {
            return new EncryptedVID((byte[])object);
        }
        else if(object instanceof EncryptedVID) {
            // The same instance is returned, not a copy.
            return (EncryptedVID)object;
        }
        else if(object instanceof com.soltato.jcaos.asn1.cms.EncryptedVID) {
            return new EncryptedVID((com.soltato.jcaos.asn1.cms.EncryptedVID)object);
        }

        // null and every other type end up here, because instanceof is false for null.
        throw new IllegalArgumentException("unknown object.");
    }
    
    /**
     * 본 객체를 DER 방식으로 인코딩한 바이트스트림을 리턴한다.
     * @return 본 객체의 DER 바이트스트림
     */
    public byte[] getEncoded() {
        return vidStructure.getDEREncoded();
    }

    /**
     * 본 객체의 버전을 리턴한다.
     * @return 스트림 ASN.1 구조의 버전
     */
    public int getVersion() {
        // intValue keeps only the low 32 bits of a larger version value.
        return vidStructure.getVersion().getValue().intValue();
    }
    
    /**
     * 가상ID 해쉬에 사용된 해쉬알고리즘 정보를 리턴한다.
     * @return 가상ID 해쉬에 사용된 해쉬알고리즘 OID
     */
    public String getVidHashAlg() {
        return vidStructure.getHashAlg().getString();
    }
    
    /**
     * 가상ID 암호화에 사용된 암호알고리즘 정보를 리턴한다.
     * @return 가상ID 암호화에 사용된 암호알고리즘 OID
     */
    public String getVidEncAlg() {
        return vidStructure.getVidEncAlg().getString();
    }
    
    /**
     * 인증서의 발급자정보를 리턴한다.
     * @return 인증서의 발급자DN
     * @throws IOException 발급자DN 처리 중 에러 발생시
     * @throws ParsingException 발급자DN 파싱에러시 
     */
    public X500Principal getIssuer() throws IOException, ParsingException {
        // The issuer is re-encoded and parsed on every call, so each call returns a new
        // X500Principal.
        return new X500Principal(vidStructure.getCertID().getIssuer().getDEREncoded());
    }
    
    /**
     * 인증서의 시리얼번호를 리턴한다.
     * @return 인증서의 시리얼번호
     */
    public BigInteger getSerialNum() {
        return vidStructure.getCertID().getSerialNumber().getValue();
    }
    
    /**
     * 암호화된 가상ID 또는 실명인증정보를 리턴한다.
     * @return 암호화된 가상ID 또는 실명인증정보
     */
    public byte[] getEncryptedVID() {
        return vidStructure.getEncryptedVID().getOctets();
    }
}
