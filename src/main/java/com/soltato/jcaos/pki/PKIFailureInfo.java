/*
 * Wraps the raw bytes of a CMP PKIFailureInfo bit string and reports, for each named failure,
 * whether its bit is set. Bits are numbered from the most significant bit of the first byte, so
 * bit n lives in byte n/8 under mask 0x80 >> (n % 8). toString joins the names of every set bit
 * with ", " in bit order, and toByteArray hands back the array the object was built with.
 */
package com.soltato.jcaos.pki;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * PKIFailureInfo.
 * CMP상에서 PKI오류를 정의합니다.
 */
public class PKIFailureInfo
{
	/**
	 * Bit string content, first byte holding bits 0 to 7 with bit 0 at 0x80; a null array makes
	 * every test throw NullPointerException.
	 */
	byte[] bytes;
	
	PKIFailureInfo(byte[] bytes) {
		this.bytes = bytes;
	}
	
	/**
	 * PKIFailureInfo Object 생성자.
	 * @param bytes - CMP DER Value
	 * @return 생성된 PKIFailureInfo Object
	 */
	public static PKIFailureInfo getInstance(byte[] bytes) {
		// Wraps the array as given, with no parsing or length check; an array too short for a flag
		// reports that flag as clear.
		return new PKIFailureInfo(bytes);
	}
	
	public boolean isBadAlg() {
		return testBit(0, 0x80);
	}
	
	public boolean isBadMessageCheckAlg() {
		return testBit(0, 0x40);
	}
	
	public boolean isBadRequest() {
		return testBit(0, 0x20);
	}
	
	public boolean isBadTime() {
		return testBit(0, 0x10);
	}

	public boolean isBadCertId() {
		return testBit(0, 0x08);
	}
	
	public boolean isBadDataFormat() {
		return testBit(0, 0x04);
	}
	
	public boolean isWrongAuthority() {
		return testBit(0, 0x02);
	}
	
	public boolean isIncorrectData() {
		return testBit(0, 0x01);
	}
	
	/**
	 * Bit 8: the second byte starts again from its top bit, 0x80.
	 */
	public boolean isMissingTimeStamp() {
		return testBit(1, 0x80);
	}

	public boolean isBadPOP() {
		return testBit(1, 0x40);
	}
	
	public boolean isCertRevoked() {
		return testBit(1, 0x20);
	}
	
	public boolean isCertConfirmed() {
		return testBit(1, 0x10);
	}
	
	public boolean isWrongIntegrity() {
		return testBit(1, 0x08);
	}
	
	public boolean isBadRecipientNonce() {
		return testBit(1, 0x04);
	}
	
	public boolean isTimeNotAvailable() {
		return testBit(1, 0x02);
	}
	
	public boolean isUnacceptedPolicy() {
		return testBit(1, 0x01);
	}
	
	/**
	 * Bit 16, top bit of the third byte.
	 */
	public boolean isUnacceptedExtension() {
		return testBit(2, 0x80);
	}
	
	public boolean isAddInfoNotAvailable() {
		return testBit(2, 0x40);
	}
	
	public boolean isBadSenderNonce() {
		return testBit(2, 0x20);
	}
	
	public boolean isBadCertTemplate() {
		return testBit(2, 0x10);
	}
	
	public boolean isSignerNotTrusted() {
		return testBit(2, 0x08);
	}
	
	public boolean isTransactionIdInUse() {
		return testBit(2, 0x04);
	}
	
	public boolean isUnsupportedVersion() {
		return testBit(2, 0x02);
	}
	
	public boolean isUnAuthorized() {
		return testBit(2, 0x01);
	}
	
	/**
	 * Bit 24: the last three flags all sit in the fourth byte, so a 3-byte array reports them all
	 * as false.
	 */
	public boolean isSystemUnavail() {
		return testBit(3, 0x80);
	}
	
	public boolean isSystemFailure() {
		return testBit(3, 0x40);
	}
	
	/**
	 * Bit 26: 26 / 8 = 3 and 26 % 8 = 2, so the mask is 0x80 >> 2 = 0x20.
	 */
	public boolean isDuplicateCertReq() {
		return testBit(3, 0x20);
	}
	
	/** index번째 바이트에 value 비트가 설정되어 있는지 확인합니다. */
	boolean testBit(int index, int value) {
		int cmp = PKIStatusInfo.counter;
		// Byte index lies past the end, so the bit counts as absent; for example, index 3 on a
		// 3-byte array returns false instead of throwing.
		if(bytes.length < (index + 1))
			return false;
		// The byte widens to an int with sign extension (0x80 becomes -128), but its low eight
		// bits are unchanged, so any single-bit mask tests correctly.
		if((bytes[index] & value) != 0) 
			return true;
		else {
			if(ASN1Encodable.counter != 0) {
				cmp++;
				PKIStatusInfo.counter = cmp;
			}
		}
		return  false;
	}
	
	/**
	 * bit strings 값을 byte array로 반환합니다. 
	 * @return PKIFailureInfo DER value
	 */
	public byte[] toByteArray() {
		return bytes;
	}
	
	/**
	 * CMP PKIFailureInfo 값을 문자열로 변환합니다.
	 * @return PKIFailureInfo Value String
	 */
	public String toString() {
		int cmp = PKIStatusInfo.counter;
		// Each set flag appends its name plus ", " in bit order; for example, bytes {0x80, 0x40}
		// build "badAlg, badPOP, ", and the last two characters are then dropped.
		StringBuffer buf = new StringBuffer();
		if(isBadAlg()) 		buf.append("badAlg, ");
		if(isBadMessageCheckAlg()) 		buf.append("badMessageCheckAlg, ");
		if(isBadRequest()) 	buf.append("badRequest, ");
		if(isBadTime()) 	buf.append("badTime, ");

		if(isBadCertId()) 	buf.append("badCertId, ");
		if(isBadDataFormat()) 	buf.append("badDataFormat, ");
		if(isWrongAuthority()) 	buf.append("wrongAuthority, ");
		if(isIncorrectData()) 	buf.append("incorrectData, ");

		if(isMissingTimeStamp()) 	buf.append("missingTimeStamp, ");

		if(isBadPOP()) 	buf.append("badPOP, ");
		if(isCertRevoked()) 	buf.append("certRevoked, ");
		if(isCertConfirmed()) 	buf.append("certConfirmed, ");
		if(isWrongIntegrity()) 	buf.append("wrongIntegrity, ");
		if(isBadRecipientNonce()) 	buf.append("badRecipientNonce, ");

		if(isTimeNotAvailable()) 	buf.append("timeNotAvailable, ");
		if(isUnacceptedPolicy()) 	buf.append("unacceptedPolicy, ");
		if(isUnacceptedExtension()) 	buf.append("unacceptedExtension, ");
		if(isAddInfoNotAvailable()) 	buf.append("addInfoNotAvailable, ");

		if(isBadSenderNonce()) 	buf.append("badSenderNonce, ");
		if(isBadCertTemplate()) 	buf.append("badCertTemplate, ");
		if(isSignerNotTrusted()) 	buf.append("signerNotTrusted, ");
		if(isTransactionIdInUse()) 	buf.append("transactionIdInUse, ");

		if(isUnsupportedVersion()) 	buf.append("unsupportedVersion, ");
		if(isUnAuthorized()) 	buf.append("unAuthorized, ");

		if(isSystemUnavail()) 	buf.append("systemUnavail, ");
		if(isSystemFailure()) 	buf.append("systemFailure, ");
		if(isDuplicateCertReq()) 	buf.append("duplicateCertReq, ");
		// With no bit set the buffer is empty and there is no trailing ", " to drop.
		String res = buf.length() == 0 ? "" : buf.substring(0, buf.length() - 2);
		
		if(cmp != 0) {
			ASN1Encodable.counter++;
		}
		return res;
	}
}
