/*
 * Holds one time value as either a UTCTime or a GeneralizedTime. The Date constructor picks the
 * form by year, and getInstance wraps an already decoded value as is.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.UTCTime;
import com.soltato.jcaos.resources.Resource;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <pre>
 * Time ::= CHOICE {
 *     utcTime        UTCTime,
 *     generalTime    GeneralizedTime }
 * </pre>
 * 2050 년 이전은 UTCTime, 이후는 GeneralizedTime 으로 만든다 (RFC 5280).
 */
public class Time extends ASN1Encodable implements ASN1Choice {

	DERObject time;

	public Time(Date date) {
		// The year is taken in UTC, so the cut-off does not shift with the default time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		int year = c.get(Calendar.YEAR);
		// Years 1950 through 2049 become UTCTime, and all other years become GeneralizedTime. For
		// example, 2049 gives UTCTime, while 2050 and 1949 give GeneralizedTime.
		time = (year >= 1950 && year < 2050) ? (DERObject) new UTCTime(date) : new DERGeneralizedTime(date);
	}

	Time(DERObject time) {
		this.time = time;
	}

	public static Time getInstance(Object obj) {
		if (obj instanceof Time) {
			return (Time) obj;
		}
		// Only the two CHOICE forms are accepted; anything else is rejected as an unknown object.
		if (obj instanceof UTCTime || obj instanceof DERGeneralizedTime) {
			return new Time((DERObject) obj);
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/**
	 * @return UTCTime 또는 DERGeneralizedTime
	 */
	public DERObject getTime() {
		return time;
	}

	public DERObject toASN1Object() {
		return time;
	}
}
