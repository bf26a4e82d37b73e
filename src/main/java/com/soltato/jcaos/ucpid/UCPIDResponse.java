package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.cms.ContentInfo;
import com.soltato.jcaos.cms.EnvelopedData;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 인증기관에서 생성한 발급응답정보(UCPIDResponse)를 파싱&복호화하는 클래스
 */
public class UCPIDResponse {
    /**
     * Holds the decoded ASN.1 UCPIDResponse; every getter reads from it.
     */
    com.soltato.jcaos.asn1.l.UCPIDResponse body;


    /**
     * 생성자
     * @param der UCPIDResponse DER Encoding
     * @exception IOException 입력값이 DER 포맷이 아닌 경우 발생
     */
    UCPIDResponse(byte[] der) throws IOException {
        // Reads only the first ASN.1 object from der.
        this(com.soltato.jcaos.asn1.l.UCPIDResponse.fromObject(new ASN1InputStream(der).readObject()));
    }


    /**
     * 생성자
     * @param born UCPIDResponse object
     */
    UCPIDResponse(com.soltato.jcaos.asn1.l.UCPIDResponse born) {
        body = born;
    }


    /**
     * UCPIDResponse의 인스턴스를 반환한다.
     * @param der UCPIDResponse DER Encoded data
     * @return UCPIDResponse hands in
     * @throws IOException if decoding fault occur
     */
    public static UCPIDResponse getInstance(byte[] der) throws IOException {
        return new UCPIDResponse(der);
    }


    /**
     * UCPIDResponse의 인스턴스를 반환한다.
     * @param object byte[] || UCPIDResponse || ASN.1 UCPIDResponse
     * @return UCPIDResponse hands in
     * @throws IOException if decoding fault occur
     */
    public static UCPIDResponse getInstance(Object object) throws IOException {
        // Any other type, including null, ends in IllegalArgumentException.
        if(object instanceof byte[]) {
            return new UCPIDResponse((byte[])object);
        }
        if(object instanceof UCPIDResponse) {
            return (UCPIDResponse)object;
        }
        if(object instanceof com.soltato.jcaos.asn1.l.UCPIDResponse) {
            return new UCPIDResponse((com.soltato.jcaos.asn1.l.UCPIDResponse)object);
        }
        throw new IllegalArgumentException("unknown object.");
    }


    /**
     * DER Encoding을 반환한다.
     * @return DER encoding data
     */
    public byte[] getEncoded() { return body.getDEREncoded(); }


    /**
     * 발급기관 식별자(서명검증키 해시값)를 반환한다.
     * @return 발급기관 식별자(서명검증키 해시값)
     */
    public byte[] getIssuerKeyHash() { return body.getData().getOctets(); }


    /**
     * UCPID상태코드를 반환한다.
     * @return UCPID상태코드
     * @throws IOException if internal fault occur
     */
    public UCPIDStatus getUcpidStatus() throws IOException {
        return UCPIDStatus.getInstance(body.getStatus());
    }


    /**
     * 서명되고 암호화된 사용자정보(ContentInfo)를 반환한다. 없으면 null을 반환한다.
     * @return 서명되고 암호화된 사용자정보
     * @throws IOException if decoding fault occur
     */
    public ContentInfo getContentPersonInfo() throws IOException {
        // The info field is optional. A response carrying only a status has none, and this method
        // returns null for it.
        if(body.getInfo() == null) {
            return null;
        }
        return ContentInfo.getInstance(body.getInfo());
    }


    /**
     * 사용자정보(PersonInfo)와 사용자정보KM서버(KMServer)의 서명된 제공인증서 데이터를 파싱&복호화한다.
     * @param recipientCert 수신자 교환용 인증서
     * @param keyEncKey 수신자 교환용 개인키
     * @return 사용자정보와 사용자정보KM서버의 서명된 제공인증서 데이터
     * @throws IOException if decoding fault occur
     * @throws InvalidKeyException if key fault occur
     * @throws NoSuchAlgorithmException if java.security does not support algorithm
     * @throws NoSuchPaddingException if java.security does not support algorithm
     * @throws NoSuchProviderException if JCA/JCE Provider fault occur
     * @throws IllegalBlockSizeException if javax.crypto does not support algorithm
     * @throws BadPaddingException if internal fault occur
     * @throws InvalidAlgorithmParameterException if decryption fault occur
     * @throws ParsingException if parsing fault occur
     * @throws NoSuchModeException if internal fault occur
     * @throws NotForUserException if decryption fault occur
     * @throws InvalidKeySpecException if key fault occur
     * @throws SignatureException if verification fault occur
     * @throws NotExistSignerCertException  if verification fault occur
     * @throws VerifyException if verification fault occur
     */
    public SignedData getPersonInfo(
            X509Certificate recipientCert,
            PKCS8PrivateKeyInfo keyEncKey
            ) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, ParsingException, NoSuchModeException, NotForUserException, InvalidKeySpecException, SignatureException, NotExistSignerCertException, VerifyException {
        // Unlike getContentPersonInfo, this method does not check the field for null first.
        // Callers should confirm that getContentPersonInfo() is not null before calling it.
        ContentInfo ci = ContentInfo.getInstance(body.getInfo());
        // Only enveloped content can be decrypted. Any other content type fails early with a clear
        // message, instead of failing inside EnvelopedData parsing.
        if(!ci.getContentType().equals(CMSObjectIdentifiers.id_envelopedData.getId())) {
            throw new IllegalArgumentException("The input data is not contentPersonInfo (envelopedData).");
        }
        // Decrypts with the recipient's key-exchange certificate and key. The plaintext must be a
        // DER-encoded SignedData, and its signature is not verified here.
        return SignedData.getInstance(EnvelopedData.getInstance(ci.getEncoded()).decrypt(recipientCert, keyEncKey));
    }
}
