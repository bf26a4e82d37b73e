package com.soltato.jcaos.arcCert;

/**
 * 전자문서의 정보를 설정하기 위한 클래스
 */
public class DocContentInfoFlag {
	int flags;

	/**
	 * 제목을 나타낸다.
	 */
	public static int Title = 128;
	/**
	 * 키워드를 나타낸다.
	 */
	public static int Keyword = 64;
	/**
	 * 전자문서 내용 설명을 나타낸다.
	 */
	public static int Description = 32;

	DocContentInfoFlag(int flags) {
		this.flags = flags;
	}

	public static DocContentInfoFlag getInstance(int flags) {
		return new DocContentInfoFlag(flags);
	}

	/**
	 * 전자문서의 제목을 나타내는가에 대한 여부를 반환한다.
	 */
	public boolean isTitle() {
		if((flags & DocContentInfoFlag.Title) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 전자문서의 키워드에 대한 여부를 반환한다.
	 */
	public boolean isKeyword() {
		if((flags & DocContentInfoFlag.Keyword) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 전자문서의 내용설명에 대한 여부를 반환한다.
	 */
	public boolean isDescription() {
		if((flags & DocContentInfoFlag.Description) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 데이터 정보플래그를 integer형식으로 반환한다.
	 * @return int
	 */
	public int toInt() {
		return flags;
	}

	/**
	 * 전자문서 내용정보를 문자열로 반환한다.
	 * @return java.lang.String
	 */
	public String toString() {
		// Example: flags 192 (128|64) gives "title, keyword"; no known bits gives an empty string.
		StringBuffer result = new StringBuffer();
		if(isTitle()) {
			result.append("title, ");
		}

		if(isKeyword()) {
			result.append("keyword, ");
		}

		if(isDescription()) {
			result.append("description, ");
		}

		if(result.length() == 0) {
			return "";
		}

		// Drops the trailing ", " left by the last appended name.
		return result.substring(0, result.length()-2);
	}
}
