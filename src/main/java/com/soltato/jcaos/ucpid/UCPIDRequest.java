package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.cms.ContentInfo;

import java.io.IOException;

/**
 * 인증기관에 UCPID발급을 요청하는 정보(UCPIDRequest) 클래스
 */
public class UCPIDRequest {
    com.soltato.jcaos.asn1.l.UCPIDRequest body;


    /**
     * 생성자
     * @param der bytes of UCPIDRequest
     * @exception IOException 입력값이 DER 포맷이 아닌 경우 발생
     */
    UCPIDRequest(byte[] der) throws IOException {
        // Reads only the first ASN.1 object from der.
        this(com.soltato.jcaos.asn1.l.UCPIDRequest.fromObject(new ASN1InputStream(der).readObject()));
    }

    /**
     * 생성자
     * @param born UCPIDRequest object
     */
    UCPIDRequest(com.soltato.jcaos.asn1.l.UCPIDRequest born) {
        body = born;
    }


    /**
     * UCPIDRequest Instance 를 반환한다.
     * @param der bytes of UCPIDRequest
     * @return UCPIDRequest Instance
     * @exception IOException 입력값이 DER 포맷이 아닌 경우 발생
     */
    public static UCPIDRequest getInstance(byte[] der) throws IOException {
        return new UCPIDRequest(der);
    }


    /**
     * UCPIDRequest Instance 를 반환한다.
     * @param object byte[] || UCPIDRequest || ASN.1 UCPIDRequest
     * @return UCPIDRequest Instance
     * @exception IOException 입력값이 DER 포맷이 아닌 경우 발생
     */
    public static UCPIDRequest getInstance(Object object) throws IOException {
        // Any other type, including null, ends in IllegalArgumentException, not IOException.
        if(object instanceof byte[]) {
            return new UCPIDRequest((byte[])object);
        }
        if(object instanceof UCPIDRequest) {
            return (UCPIDRequest)object;
        }
        if(object instanceof com.soltato.jcaos.asn1.l.UCPIDRequest) {
            return new UCPIDRequest((com.soltato.jcaos.asn1.l.UCPIDRequest)object);
        }
        throw new IllegalArgumentException("unknown object.");
    }


    /**
     * DER 인코딩된 UCPIDRequest 값을 반환한다.
     * @return UCPIDRequest DER 인코딩 값
     */
    public byte[] getEncoded() { return body.getDEREncoded(); }


    /**
     * 발급기관 식별자를 반환한다.
     * @return 발급기관 식별자
     */
    public byte[] getIssuerKeyHash() { return body.getData().getOctets(); }


    /**
     * CP번호를 반환한다.
     * @return CP번호
     */
    public String getCpCode() { return body.getName().getString(); }


    /**
     * 본인확인을 위한 사용자 정보제공 요청 정보(ISPReqInfo)를 반환한다.
     * @return 본인확인을 위한 사용자 정보제공 요청 정보(ISPReqInfo) Instance
     * @throws IOException 입력값이 DER 포맷이 아닌 경우 발생
     */
    public ContentInfo getISPReqInfo() throws IOException {
        // Returns the still-signed ContentInfo; nothing here verifies or unwraps it.
        return ContentInfo.getInstance(body.getInfo());
    }
}
