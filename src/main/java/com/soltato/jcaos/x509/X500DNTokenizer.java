/*
 * Splits a trimmed distinguished-name string such as 'cn=Y, o=X' into alternating type and value
 * tokens. Callers must call nextTokenType and then nextTokenValue, in turn, while hasMoreTokens is
 * true; both share one position, and -1 marks that the last value was returned.
 */
package com.soltato.jcaos.x509;

public class X500DNTokenizer {

	private String dn;

	private int position;

	public X500DNTokenizer(String dn) {
		// Length is tested before trimming, so a blank string passes and leaves dn empty.
		if (dn.length() == 0) {
			throw new IllegalArgumentException("dn is empty.");
		}

		this.dn = dn.trim();
		this.position = 0;
	}

	public boolean hasMoreTokens() {
		boolean tf = true;
		if (position == -1) {
			tf = false;
		}

		return tf;
	}

	public String nextTokenType() {
		if (position == -1)
			return null;

		String token = "";
		int end = dn.indexOf('=', position);
		if (end == -1)
			return null;

		token = dn.substring(position, end);
		position = end + 1;

		return token.trim();
	}

	public String nextTokenValue() {
		if (position == -1)
			return null;

		String token = "";
		int start = dn.indexOf(',', position);
		// In 'cn=a,b, o=x', start is 4, and the loop moves it to the comma at 6 before the '=' at
		// 9, returning 'a,b'.
		int nextStart = dn.indexOf(',', start + 1);
		int nextEqual = dn.indexOf('=', start + 1);

		// commas inside a value are skipped until the comma right before the next '='
		while (nextStart < nextEqual && nextStart != -1 && nextEqual != -1) {
			start = nextStart;
			nextStart = dn.indexOf(',', start + 1);
		}
		if (start == -1 || nextEqual == -1) {
			// the last value is returned as it is
			token = dn.substring(position);
			position = -1;
			return token;
		} else {
			token = dn.substring(position, start);
			position = start + 1;
		}

		return normalizeSpaces(token.trim());
	}

	/**
	 * Turns each run of spaces or tabs into one space and leaves the ends alone; the caller trims
	 * first.
	 */
	String normalizeSpaces(String token) {
		boolean flag = false;
		StringBuffer ret = new StringBuffer();

		for (int i = 0; i < token.length(); i++) {
			char ch = token.charAt(i);
			if (ch == ' ' || ch == '\t') {
				if (!flag) {
					flag = true;

					ret.append(' ');
				}
			} else {
				flag = false;
				ret.append(ch);
			}
		}

		return new String(ret);
	}
}
