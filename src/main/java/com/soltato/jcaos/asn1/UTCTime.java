/*
 * Keeps a UTCTime as its literal text. It formats a Date into two-digit-year form, and getDate
 * parses the text back by widening the year to four digits.
 */
package com.soltato.jcaos.asn1;

import com.soltato.jcaos.resources.Resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UTCTime (YYMMDDHHMMSSZ). 두 자리 연도 50 이상은 19YY, 미만은 20YY 이다.
 */
public class UTCTime extends DERObject {

	/**
	 * The text is stored exactly as read, so contents() emits the same bytes it was built from.
	 */
	String time;

	public UTCTime(Date time) {
		this.time = DERGeneralizedTime.format("yyMMddHHmmss'Z'").format(time);
	}

	UTCTime(byte[] contents) {
		time = new String(contents, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	public static UTCTime getInstance(Object obj) {
		if (obj == null || obj instanceof UTCTime) {
			return (UTCTime) obj;
		}
		if (obj instanceof ASN1TaggedObject) {
			return getInstance(((ASN1TaggedObject) obj).getObject());
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public String getTime() {
		return time;
	}

	public Date getDate() throws ParseException {
		// Only twelve digits followed by Z are accepted. Forms with offsets or without seconds
		// throw ParseException.
		if (!time.matches("\\d{12}Z")) {
			throw new ParseException(Resource.getErrMsg_InvalidDateFormat(time), 0);
		}
		int yy = Integer.parseInt(time.substring(0, 2));
		SimpleDateFormat f = DERGeneralizedTime.format("yyyyMMddHHmmss'Z'");
		// For example, "491231235959Z" parses as "20491231235959Z", and "500101000000Z" parses as
		// "19500101000000Z".
		return f.parse((yy < 50 ? "20" : "19") + time);
	}

	int flags() {
		return 0;
	}

	int tagNo() {
		return UTC_TIME;
	}

	byte[] contents() {
		return time.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
