package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.l.ISPRequestInfo;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.exception.AlreadyExistSignerException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 본인확인을 위한 사용자 정보제공을 요청하는 ISP의 요청정보를 생성하는 클래스
 */
public class ISPReqInfoGenerator {
    /**
     * Filled with a fresh random value by generate(), so a value set earlier never reaches the
     * output.
     */
    byte[] nonce = null;
    /**
     * Defaults to an empty string, so generate() still encodes a number if the setter was never
     * called.
     */
    String cpRequestNumber = "";
    Certificate ispKmCert;
    ContentInfo2 signedPersonInfoReq;


    /**
     * ISP번호를 설정한다.
     * @param cpRequestNumber ISP번호
     */
    public void setCpRequestNumber(String cpRequestNumber) {
        this.cpRequestNumber = cpRequestNumber;
    }


    /**
     * 인증서비스를 요청하는 ISP의 암호화키생성서버(KM서버, ISP-KMServer)의 인증서를 설정한다.
     * @param ispKmCert ISP-KM인증서
     * @throws IOException if - ispKmCert is not correct certificate
     */
    public void setISPKmCert(X509Certificate ispKmCert) throws IOException {
        // Re-encodes the certificate and reparses it into the ASN.1 form that ISPRequestInfo
        // takes; a malformed encoding fails here, not in generate().
        this.ispKmCert = Certificate.getInstance(
                new ASN1InputStream(ispKmCert.getEncoded()).readObject());
    }


    /**
     * [ISP-AppServer]가 생성한 인증요청서를 설정한다.
     * @param signedPersonInfoReq [ISP-AppServer]가 생성한 인증요청서
     * @throws IOException if - signedPersonInfoReq is not SignedData format
     */
    public void setSignedPersonInfoReq(SignedData signedPersonInfoReq) throws IOException {
        // Converts the signed request to the ASN.1 ContentInfo form for the same reason; a
        // malformed input fails at this setter.
        this.signedPersonInfoReq = ContentInfo2.getInstance(
                new ASN1InputStream(signedPersonInfoReq.getEncoded()).readObject());
    }


    /**
     * 본인확인을 위한 사용자 정보제공을 요청하는 ISP의 요청정보(ISPReqInfo) 클래스를 생성한다.
     * @return ISPReqInfo 클래스
     * @throws IOException if - internal fault occur
     * @throws NoSuchAlgorithmException if - java.security does not support SHA1PRNG algorithm
     * @throws NoSuchProviderException if - JCA/JCE Provider fault occur
     */
    public ISPReqInfo generate()
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException {
        final boolean flag = UCPIDStatusCode.flag;
        final int VERSION = 1;
        // Each call draws a new 20-byte nonce, so two calls with the same settings give different
        // requests.
        nonce = new byte[20];
        SecureRandom random =
                SecureRandom.getInstance("SHA1PRNG",
                        Environment.getJCEProvider("SHA1PRNG"));
        random.nextBytes(nonce);
        // The version is fixed at 1. ispKmCert and signedPersonInfoReq stay null unless their
        // setters ran before this call.
        ISPReqInfo reqInfo = ISPReqInfo.getInstance(new ISPRequestInfo(
                VERSION,
                nonce,
                cpRequestNumber,
                ispKmCert,
                signedPersonInfoReq));
        if(ASN1Encodable.counter != 0) {
            UCPIDStatusCode.flag = !flag;
        }
        return reqInfo;
    }


    /**
     * 본인확인을 위한 사용자 정보제공을 요청하는 ISP의 Signed ISPReqInfo(ContentInfo)를 생성한다.
     * @param signerCert 인증서명인증서(ISP 미들웨어)
     * @param signerKey 인증서명인개인키(ISP 미들웨어)
     * @param providerName JCA/JCE Provider Name
     * @return Signed ISPReqInfo(ContentInfo) 클래스(During MIME/Base64/DER Encoding, it used PKCS#7)
     * @throws NoSuchProviderException 프로바이더 문제발생
     * @throws NoSuchPaddingException 프로바이더 문제발생
     * @throws IllegalBlockSizeException 프로바이더 문제발생
     * @throws BadPaddingException 프로바이더 문제발생
     * @throws SignatureException 서명 문제발생
     * @throws UseOrderException CMS 문제발생
     * @throws AlreadyExistSignerException CMS 문제발생
     * @throws IOException I/O 문제발생
     * @throws InvalidKeyException 인증서명키 문제발생
     * @throws InvalidKeySpecException 인증서명키 문제발생
     * @throws NoSuchAlgorithmException 알고리즘 문제발생
     * @throws ParsingException 인증서 또는 개인키 문제발생
     */
    public SignedData generate(
            X509Certificate signerCert,
            PKCS8PrivateKeyInfo signerKey,
            String providerName)
            throws IOException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            NoSuchPaddingException,
            IllegalBlockSizeException,
            BadPaddingException,
            InvalidKeySpecException,
            SignatureException,
            UseOrderException,
            AlreadyExistSignerException,
            ParsingException {
        // Builds a PKCS#7 SignedData over the DER encoding of a freshly generated ISPReqInfo. Each
        // call therefore signs a new nonce.
        SignedDataGenerator sdg = new SignedDataGenerator("PKCS7");
        sdg.setContent(generate().getEncoded());
        sdg.setSignedAttribute(2);
        return sdg.generate(signerCert, signerKey, providerName);
    }
}
