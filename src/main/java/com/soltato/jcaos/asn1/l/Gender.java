package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * Gender ::= ENUMERATED {
 *    man (0),
 *    woman (1),
 *    unknown (2) } 
 * </pre>
 */
public class Gender extends DEREnumerated {
	/**
	 * Gender 를 생성한다.
	 * @param gender 성별
	 */
	public Gender(int gender) {
		super(gender);
		// Only 0 (man), 1 (woman) and 2 (unknown) are accepted. The check runs after super(), so
		// the base class gets the value first.
		if (gender < 0 || gender > 2) {
			throw new IllegalArgumentException(Resource.getErrMsg("The gender is invalid"));
		}
	}
}
