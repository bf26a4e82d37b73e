package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;

/**
 * [인증기관 - 사용자단말] 간 전송될 사용자 정보(PersonInfo) 클래스
 */
public class PersonInfo {
    /**
     * Holds the decoded ASN.1 PersonInfo; every getter reads from it.
     */
    com.soltato.jcaos.asn1.l.PersonInfo body;


    /**
     * 생성자
     * @param der 사용자 정보
     * @exception IOException 사용자 정보가 DER 포맷이 아닌 경우 발생
     */
    PersonInfo(byte[] der) throws IOException {
        this(com.soltato.jcaos.asn1.l.PersonInfo.fromObject(new ASN1InputStream(der).readObject()));
    }


    /**
     * 생성자
     * @param born PersonInfo
     */
    PersonInfo(com.soltato.jcaos.asn1.l.PersonInfo born) {
        body = born;
    }


    /**
     * PersonInfo의 인스턴스를 반환한다.
     * @param der 사용자 정보
     * @return PersonInfo hands in
     * @throws IOException if decoding fault occur
     */
    public static PersonInfo getInstance(byte[] der) throws IOException {
        return new PersonInfo(der);
    }


    /**
     * PersonInfo의 인스턴스를 반환한다.
     * @param object byte[] || PersonInfo || ASN.1 PersonInfo
     * @return PersonInfo hands in
     */
    public static PersonInfo getInstance(Object object) {
        if(object instanceof byte[]) {
            try {
                return new PersonInfo((byte[])object);
            } catch(IOException e) {
                // The decoding failure becomes an unchecked exception, because this overload
                // declares no IOException, unlike the byte[] overload.
                throw new IllegalArgumentException("unknown object.");
            }
        }
        if(object instanceof PersonInfo) {
            return (PersonInfo)object;
        }
        if(object instanceof com.soltato.jcaos.asn1.l.PersonInfo) {
            return new PersonInfo((com.soltato.jcaos.asn1.l.PersonInfo)object);
        }
        throw new IllegalArgumentException("unknown object.");
    }


    /**
     * DER Encoding된 사용자정보를 반환한다.
     * @return DER encoding data
     */
    public byte[] getEncoded() { return body.getDEREncoded(); }


    /**
     * 버전을 반환한다.
     * @return version
     */
    public int getVersion() { return body.getSerial().getValue().intValue(); }


    /**
     * UCPID Request Nonce 값을 반환한다.
     * @return UCPID Request Nonce
     */
    public byte[] getUcpidNonce() { return body.getId().getOctets(); }


    /**
     * 인증기관이 UCPID발급을 요청한 ISP요청번호를 반환한다.
     * @return ISP요청번호
     */
    public String getCpRequestNumber() { return body.getName().getString(); }


    /**
     * 인증서 DN을 반환한다.
     * @return 인증서 DN
     * @throws IOException if decoding fault occur
     * @throws ParsingException if parsing fault occur
     */
    public X500Principal getCertDn() throws IOException, ParsingException {
        // Re-encodes the certificate field and builds the principal from those bytes, so every
        // call returns a new object.
        return new X500Principal(body.getCertificate().getDERObject().getDEREncoded());
    }


    /**
     * 부가정보의 CP번호(CP Code)를 추출한다.
     * @return CP번호(CP Code)
     */
    public String getCpCode() {
        return body.getCountry().getString();
    }


    /**
     * 부가정보인 연계정보(CI)를 추출한다.
     * @return 연계정보(CI)
     */
    public String getCi() {
        return body.getCity().getString();
    }


    /**
     * 부가정보인 추가연계정보(DI)를 추출한다.
     * @return 추가연계정보(DI)
     */
    public String getDi() {
        return body.getAddress().getString();
    }


    /**
     * 부가정보인 사용자 이름을 추출한다.
     * @return 부가정보인 사용자 이름
     */
    public String getRealName() {
        // The name, gender, national info and birth date fields are optional. A missing string
        // comes back as null, and a missing integer as -1.
        if(body.getNickname() == null) {
            return null;
        }
        return body.getNickname().getString();
    }


    /**
     * 부가정보인 사용자 성별을 추출한다.
     * @return 부가정보인 사용자 성별
     */
    public int getGender() {
        if(body.getGender() == null) {
            return -1;
        }
        // Narrows the ASN.1 INTEGER to int.
        return body.getGender().getValue().intValue();
    }


    /**
     * 부가정보인 [내/외] 국인 정보를 추출한다.
     * @return 부가정보인 [내/외] 국인 정보
     */
    public int getNationalInfo() {
        if(body.getNationalInfo() == null) {
            return -1;
        }
        return body.getNationalInfo().getValue().intValue();
    }


    /**
     * 부가정보인 사용자의 생년월일을 추출한다.
     * @return 부가정보인 사용자의 생년월일
     */
    public String getBirthDate() {
        if(body.getExtra() == null) {
            return null;
        }
        return body.getExtra().getString();
    }
}
