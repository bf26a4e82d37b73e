package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.cms.ContentInfo;

import java.io.IOException;

/**
 * 인증기관에 UCPID발급을 요청하는 정보(UCPIDRequest)를 생성하는 클래스
 */
public class UCPIDRequestGenerator {
    /**
     * Both fields stay null unless their setters run before generate(). What a null does to the
     * encoding depends on the ASN.1 UCPIDRequest constructor.
     */
    byte[] issuerKeyHash = null;
    String cpCode = "";
    ContentInfo2 ispReqInfo;


    /**
     * 인증기관의 서명 검증키 해시값을 설정한다.
     * @param issuerKeyHash 인증기관의 서명 검증키 해시값
     */
    public void setIssuerKeyHash(byte[] issuerKeyHash) {
        this.issuerKeyHash = issuerKeyHash;
    }


    /**
     * CP번호를 설정한다.
     * @param cpCode CP번호
     */
    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }


    /**
     * 본인확인을 위한 사용자 정보제공 요청 정보(ISPReqInfo)를 설정한다.
     * @param ispReqInfo 서명된 ISPReqInfo (during Encoding, using PKCS#7)
     * @throws IOException if - ispReqInfo is not signed data type
     */
    public void setISPReqInfo(ContentInfo ispReqInfo) throws IOException {
        // Re-encodes and reparses into the ASN.1 ContentInfo form; malformed input fails here, not
        // in generate().
        this.ispReqInfo = ContentInfo2.getInstance(
                new ASN1InputStream(ispReqInfo.getEncoded()).readObject());
    }


    /**
     * 인증기관에 UCPID발급을 요청하는(UCPIDRequest)클래스를 생성한다.
     * @return UCPIDRequest
     * @throws IOException if - internal ASN.1 encoding fault occur
     */
    public UCPIDRequest generate() throws IOException {
        // Each call builds a new encoding from the current field values, so setters may run again
        // between calls.
        return UCPIDRequest.getInstance(new com.soltato.jcaos.asn1.l.UCPIDRequest(issuerKeyHash, cpCode, ispReqInfo));
    }
}
