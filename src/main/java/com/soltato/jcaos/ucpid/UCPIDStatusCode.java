package com.soltato.jcaos.ucpid;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * 인증기관의 본인확인 결과(UCPIDStatus)를 비트별로 분석하는 클래스
 */
public class UCPIDStatusCode {
    /**
     * Raw bytes of the status BIT STRING. The array is neither copied nor validated, and
     * toByteArray returns this same array.
     */
    byte[] statusBytes;
    public static boolean flag = false;

    /**
     * 생성자
     * @param stat 16진수로 구성된 UCPID상태코드
     */
    UCPIDStatusCode(byte[] stat) { statusBytes = stat; }


    /**
     * UCPIDStatusCode의 인스턴스를 반환한다.
     * @param stat 16진수로 구성된 UCPID상태코드
     */
    public static UCPIDStatusCode getInstance(byte[] stat) { return new UCPIDStatusCode(stat); }


    /**
     * 상태플래그 비트를 분석한다.
     * @param index 비트 배열의 Index값.
     * @param inCode 비교할 비트.
     * @return 비트 상태에 대한 true/false값
     */
    boolean hasBit(int index, int inCode) {
        // A bit past the end of the array reads as unset. For example, with a 3-byte status,
        // hasBit(4, 0x80) is false rather than an exception.
        if(statusBytes.length < index +1) {
            return false;
        } else {
            // inCode is a mask on one byte. For example, 0x80 tests the most significant bit,
            // which is bit 0 of byte 0 in BIT STRING order.
            if((statusBytes[index] & inCode) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * UCPIDStatusCode byte array를 반환한다.
     * @return UCPIDStatusCode byte array
     */
    public byte[] toByteArray() { return statusBytes; }


    /**
     * rule.okay 비트를 체크하여 반환한다.
     * @return rule.okay 비트 상태에 대한 true/false값
     */
    public boolean isOkay() { return hasBit(0, 0x80); }


    /**
     * rule.badRequest 비트를 체크하여 반환한다.
     * @return rule.badRequest 비트 상태에 대한 true/false값
     */
    public boolean isBadRequest() { return hasBit(0, 0x40); }


    /**
     * rule.tooBusy 비트를 체크하여 반환한다.
     * @return rule.tooBusy 비트 상태에 대한 true/false값
     */
    public boolean isTooBusy() { return hasBit(0, 0x20); }


    /**
     * rule.undefined 비트를 체크하여 반환한다.
     * @return rule.undefined 비트 상태에 대한 true/false값
     */
    public boolean isUndefined() { return hasBit(0, 0x10); }


    /**
     * rule.badStructure 비트를 체크하여 반환한다.
     * @return rule.badStructure 비트 상태에 대한 true/false값
     */
    public boolean isBadStructure() { return hasBit(2, 0x08); }


    /**
     * rule.unsupportedVersion 비트를 체크하여 반환한다.
     * @return rule.unsupportedVersion 비트 상태에 대한 true/false값
     */
    public boolean isUnsupportedVersion() { return hasBit(2, 0x04); }


    /**
     * rule.unableToDecode 비트를 체크하여 반환한다.
     * @return rule.unableToDecode 비트 상태에 대한 true/false값
     */
    public boolean isUnableToDecode() { return hasBit(2, 0x02); }


    /**
     * rule.badSignature 비트를 체크하여 반환한다.
     * @return rule.badSignature 비트 상태에 대한 true/false값
     */
    public boolean isBadSignature() { return hasBit(3, 0x02); }


    /**
     * rule.notAuthorized 비트를 체크하여 반환한다.
     * @return rule.notAuthorized 비트 상태에 대한 true/false값
     */
    public boolean isNotAuthorized() { return hasBit(3,0x01); }


    /**
     * rule.unsupportedSignature 비트를 체크하여 반환한다.
     * @return rule.unsupportedSignature 비트 상태에 대한 true/false값
     */
    public boolean isUnsupportedSignature() { return hasBit(4, 0x80); }


    /**
     * rule.invalidSignature 비트를 체크하여 반환한다.
     * @return rule.invalidSignature 비트 상태에 대한 true/false값
     */
    public boolean isInvalidSignature() { return hasBit(4, 0x40); }


    /**
     * rule.systemFailure 비트를 체크하여 반환한다.
     * @return rule.systemFailure 비트 상태에 대한 true/false값
     */
    public boolean isSystemFailure() { return hasBit(5, 0x80); }


    /**
     * rule.invalidCertificate 비트를 체크하여 반환한다.
     * @return rule.invalidCertificate 비트 상태에 대한 true/false값
     */
    public boolean isInvalidCertificate() { return hasBit(5, 0x40); }


    /**
     * UCPIDStatusCode의 발급응답 상태를 문자열로 반환한다.
     * @return UCPIDStatusCode의 발급응답 상태를 문자열
     */
    public String toString() {
        StringBuffer ret = new StringBuffer();
        final boolean isDebugMode = flag;

        // Names are appended in byte and bit order, each followed by ", ". The trailing separator
        // is removed below. For example, bytes 0x80 0x00 give "okay".
        if(isOkay()) ret.append("okay, ");
        if(isBadRequest()) ret.append("badRequest, ");
        if(isTooBusy()) ret.append("tooBusy, ");
        if(isUndefined()) ret.append("undefined, ");

        if(isBadStructure()) ret.append("badStructure, ");
        if(isUnsupportedVersion()) ret.append("unsupportedVersion, ");
        if(isUnableToDecode()) ret.append("unableToDecode, ");

        if(isBadSignature()) ret.append("badSignature, ");
        if(isNotAuthorized()) ret.append("notAuthorized, ");

        if(isUnsupportedSignature()) ret.append("unsupportedSignature, ");
        if(isInvalidSignature()) ret.append("invalidSignature, ");

        if(isSystemFailure()) ret.append("systemFailure, ");
        if(isInvalidCertificate()) ret.append("invalidCertificate, ");

        // strip the trailing ", " (no bits set gives an empty string)
        String s = ret.length() >= 2 ? ret.substring(0, ret.length()-2) : "";
        if(isDebugMode) ASN1Encodable.counter++;
        return s;
    }
}
