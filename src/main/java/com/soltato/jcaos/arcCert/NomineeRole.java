package com.soltato.jcaos.arcCert;

/**
 * 적격자의 역할/권한을 설정하기 위한 클래스
 */
public class NomineeRole {
	int roles;

	/**
	 * 단순 인증용 용도 및 목적으로 제한한다.
	 */
	public static int OnlyForNominee = 128;
	/**
	 * 문서를 읽을 수 있는 열람용 권한을 의미한다.
	 */
	public static int ReadDocument = 64;
	/**
	 * 문서를 다운로드 할 수 있는 권한을 의미한다.
	 */
	public static int DownloadDocument = 32;

	NomineeRole(int roles) {
		this.roles = roles;
	}

	/**
	 * 적격자의 역할/권한정보값으로부터 적격자정보를 생성
	 * @param roles 적격자의 역할/권한정보값
	 * @return com.soltato.jcaos.arcCert.NomineeRole
	 */
	public static NomineeRole getInstance(int roles) {
		return new NomineeRole(roles);
	}

	/**
	 * 단순인증용 용도 및 목적으로 제한되는가에 대한 여부를 반환한다.
	 * @return boolean
	 */
	public boolean isOnlyForNominee() {
		if((roles & NomineeRole.OnlyForNominee) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 적격자에 열람 권한 여부를 반환한다.
	 * @return boolean
	 */
	public boolean isReadDocument() {
		if((roles & NomineeRole.ReadDocument) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 적격자에 다운로드 권한 여부를 반환한다.
	 * @return boolean
	 */

	public boolean isDownloadDocument() {
		if((roles & NomineeRole.DownloadDocument) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 적격자의 역할/권한정보를 Integer형식으로 반환한다.
	 * @return int
	 */
	public int toInt() {
		return roles;
	}

	/**
	 * 적격자의 역할/권한정보를 문자열 형태로 반환한다.
	 * @return java.lang.String
	 */
	public String toString() {
		// Example: roles 192 (128|64) give "onlyForNominee, readDocument"; no known bits give an
		// empty string.
		StringBuffer result = new StringBuffer();
		if(isOnlyForNominee()) {
			result.append("onlyForNominee, ");
		}

		if(isReadDocument()) {
			result.append("readDocument, ");
		}

		if(isDownloadDocument()) {
			result.append("downloadDocument, ");
		}

		if(result.length() == 0) {
			return "";
		}

		// Drops the trailing ", " left by the last appended name.
		return result.substring(0, result.length()-2);
	}
}
