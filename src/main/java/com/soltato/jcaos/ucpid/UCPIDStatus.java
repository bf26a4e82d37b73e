package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.StringSequence;

import java.io.IOException;

/**
 * 인증기관의 본인확인 결과(UCPIDStatus)를 배열로 분석하는 클래스
 */
public class UCPIDStatus {
    /**
     * Holds the decoded ASN.1 UCPIDStatus; every getter reads from it.
     */
    com.soltato.jcaos.asn1.l.UCPIDStatus body;


    UCPIDStatus(com.soltato.jcaos.asn1.l.UCPIDStatus born) { body = born; }


    /**
     * UCPIDStatus의 인스턴스를 반환한다.
     * @param der der encoding data
     * @return UCPIDStatus hands in
     * @throws IOException if decoding fault occur
     */
    public static UCPIDStatus getInstance(byte[] der) throws IOException {
        return new UCPIDStatus(
                com.soltato.jcaos.asn1.l.UCPIDStatus.fromObject(new ASN1InputStream(der).readObject()));
    }


    /**
     * UCPIDStatus의 인스턴스를 반환한다.
     * @param object byte[] || UCPIDStatus || ASN.1 UCPIDStatus
     * @return UCPIDStatus hands in
     * @throws IOException if decoding fault occur
     */
    public static UCPIDStatus getInstance(Object object) throws IOException {
        // Wrappers and ASN.1 objects are checked before byte[]; any other type, including null,
        // ends in IllegalArgumentException.
        if(object instanceof UCPIDStatus) {
            return (UCPIDStatus)object;
        }
        if(object instanceof com.soltato.jcaos.asn1.l.UCPIDStatus) {
            return new UCPIDStatus((com.soltato.jcaos.asn1.l.UCPIDStatus)object);
        }
        if(object instanceof byte[]) {
            return new UCPIDStatus(
                    com.soltato.jcaos.asn1.l.UCPIDStatus.fromObject(new ASN1InputStream((byte[])object).readObject()));
        }
        throw new IllegalArgumentException("unknown object.");
    }


    /**
     * DER Encoding을 반환한다.
     * @return DER Encoding
     * @throws IOException if ASN.1 Encoding fault occur
     */
    public byte[] getEncoded() throws IOException { return body.getDEREncoded(); }


    /**
     * 상태 플래그(BIT STRING)를 반환한다.
     * @return 상태 플래그
     */
    public UCPIDStatusCode getStatus() { return UCPIDStatusCode.getInstance(body.getFlags().getBytes()); }


    /**
     * 상태정보문자열 리스트를 반환한다.
     * @return 상태정보문자열 배열
     */
    public String[] getStatusString() {
        StringSequence exe = body.getExtension();
        String[] ret;
        // With no extension, the result is null, not an empty array, so callers must check for
        // null.
        if(exe == null) {
            return null;
        }
        ret = new String[exe.getSize()];
        for(int i=0; i<exe.getSize(); i++) {
            ret[i] = exe.getItem(i).getString();
        }
        return ret;
    }
}
