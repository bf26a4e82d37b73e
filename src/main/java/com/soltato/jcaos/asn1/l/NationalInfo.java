package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * NationalInfo ::= ENUMERATED {
 *    native (0),
 *    overseas (1),
 *    unknown (2) } 
 * </pre>
 */
public class NationalInfo extends DEREnumerated {
	/**
	 * NationalInfo 를 생성한다.
	 * @param info 내외국인 
	 */
	public NationalInfo(int info) {
		super(info);
		// Only 0 (native), 1 (overseas) and 2 (unknown) are accepted. Anything else throws after
		// the base class has been built.
		if (info < 0 || info > 2) {
			throw new IllegalArgumentException(Resource.getErrMsg("The nationalInfo is invalid"));
		}
	}
}
