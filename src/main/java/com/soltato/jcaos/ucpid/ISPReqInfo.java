package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.l.ISPRequestInfo;
import com.soltato.jcaos.cms.ContentInfo;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;

/**
 * 본인확인을 위한 사용자 정보제공을 요청하는 ISP의 요청정보 클래스
 */
public class ISPReqInfo {
    /**
     * Holds the decoded ASN.1 structure; every getter reads from it, so the wrapper keeps no other
     * state.
     */
    ISPRequestInfo body;

    /**
     * 생성자
     * @param der bytes of ISPRequestInfo
     * @exception IOException if decoding fault occur
     */
    ISPReqInfo(byte[] der) throws IOException {
        // Reads only the first ASN.1 object from der, so any bytes after it are not examined.
        this(ISPRequestInfo.fromObject(new ASN1InputStream(der).readObject()));
    }

    /**
     * 생성자
     * @param born ISPRequestInfo object
     */
    ISPReqInfo(ISPRequestInfo born) {
        body = born;
    }


    /**
     * ISPReqInfo의 인스턴스를 반환한다.
     * @param der bytes of ASN.1_data
     * @return ISPReqInfo hands in
     * @throws IOException if decoding fault occur
     */
    public static ISPReqInfo getInstance(byte[] der) throws IOException {
        return new ISPReqInfo(der);
    }


    /**
     * ISPReqInfo의 인스턴스를 반환한다.
     * @param object byte[] || ISPReqInfo || ISPRequestInfo || ContentInfo || SignedData
     * @return ISPReqInfo hands in
     * @throws IOException if decoding fault occur
     */
    public static ISPReqInfo getInstance(Object object) throws IOException {
        // The order of checks matters only for clarity: each accepted type is tested once, and any
        // other type, including null, ends in IllegalArgumentException.
        if(object instanceof byte[]) {
            return new ISPReqInfo((byte[])object);
        }
        // An existing wrapper is returned as is, not copied, so the caller and the result share
        // one instance.
        if(object instanceof ISPReqInfo) {
            return (ISPReqInfo)object;
        }
        if(object instanceof ISPRequestInfo) {
            return new ISPReqInfo((ISPRequestInfo)object);
        }
        if(object instanceof ContentInfo) {
            // The wrapped content of a ContentInfo or SignedData goes to the byte[] constructor,
            // so that content must itself be a DER-encoded ISPRequestInfo.
            ContentInfo ci = ContentInfo.getInstance((ContentInfo)object);
            return new ISPReqInfo((ci.getContent()));

        }
        if(object instanceof SignedData) {
            SignedData sd = SignedData.getInstance((SignedData)object);
            return new ISPReqInfo(sd.getContent());
        }
        throw new IllegalArgumentException("unknown object.");
    }


    /**
     * DER Encoding을 반환한다.
     * @return DER encoding data
     */
    public byte[] getEncoded() { return body.getDEREncoded(); }


    /**
     * 버전을 반환한다.
     * @return version
     */
    public int getVersion() { return body.getIdentifier().getValue().intValue(); }


    /**
     * UCPID Request Nonce 값을 반환한다.
     * @return UCPID Request Nonce
     */
    public byte[] getUcpidNonce() { return body.getPayload().getOctets(); }


    /**
     * 인증기관이 UCPID발급을 요청한 ISP요청번호를 반환한다.
     * @return ISP요청번호
     */
    public String cpRequestNumber() { return body.getName().getString(); }


    /**
     * ISP의 [ISP-KMServer] 인증서를 반환한다.
     * @return [ISP-KMServer] 인증서
     * @throws IOException if internal fault occur
     */
    public X509Certificate getIspKmCert() throws IOException {
        // Parses the stored certificate on every call, so each call returns a new X509Certificate.
        return X509Certificate.getInstance(body.getCertificate());
    }


    /**
     * 서명된 사용자 정보제공요청을 반환한다.
     * @return 서명된 사용자 정보제공요청
     * @throws IOException if internal fault occur
     */
    public SignedData getSignedPersonInfoReq() throws IOException {
        // Parses the embedded signed request on each call; this does not verify the signature.
        return SignedData.getInstance(body.getInfo());
    }
}
