/*
 * Keeps a GeneralizedTime as its text and converts it to a Date on demand. The Date constructor
 * writes whole seconds in UTC. Decoded text is stored unchecked until getDate parses it.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * GeneralizedTime (YYYYMMDDHHMMSS[.f...]Z)
 */
public class DERGeneralizedTime extends DERObject {

	String time;

	public DERGeneralizedTime(Date time) {
		this.time = format("yyyyMMddHHmmss'Z'").format(time);
	}

	DERGeneralizedTime(String time) {
		this.time = time;
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so the text round-trips exactly through contents.
	 */
	DERGeneralizedTime(byte[] contents) {
		this(new String(contents, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	/**
	 * Each call builds a new formatter, pinned to UTC and strict, so out-of-range fields such as
	 * month 13 fail instead of rolling over.
	 */
	static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(new SimpleTimeZone(0, "Z"));
		f.setLenient(false);
		return f;
	}

	public static DERGeneralizedTime getInstance(Object obj) {
		if (obj == null || obj instanceof DERGeneralizedTime) {
			return (DERGeneralizedTime) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public static DERGeneralizedTime getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(explicit ? obj.getObject() : obj.getObjectAs(GENERALIZED_TIME));
	}

	public String getTime() {
		return time;
	}

	/**
	 * 초 이하 소수 부분은 밀리초까지 읽는다.
	 */
	public Date getDate() throws ParseException {
		String t = time;
		int millis = 0;
		int dot = t.indexOf('.');
		// Fraction digits are padded or cut to three; for example ".5Z" gives "500", which is 500
		// ms, and ".12345Z" gives 123.
		if (dot > 0 && t.endsWith("Z")) {
			String frac = (t.substring(dot + 1, t.length() - 1) + "00").substring(0, 3);
			millis = Integer.parseInt(frac);
			t = t.substring(0, dot) + "Z";
		}
		// Once the fraction is removed, only the 14-digit form ending in Z is accepted; offsets
		// such as +0900 or missing seconds throw ParseException.
		if (!t.matches("\\d{14}Z")) {
			throw new ParseException(Resource.getErrMsg_InvalidDateFormat(time), 0);
		}
		return new Date(format("yyyyMMddHHmmss'Z'").parse(t).getTime() + millis);
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return GENERALIZED_TIME;
	}

	byte[] contents() {
		return time.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
