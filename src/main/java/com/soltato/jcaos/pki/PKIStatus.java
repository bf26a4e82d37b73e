package com.soltato.jcaos.pki;

/**
 *<pre>
 * PKIStatus : INTEGER {
 *     granted(0), 
 *     -- you got exactly what you asked for
 * 
 *     grantedWithMods(1), 
 *     -- you got something like what you asked for; the 
 *     -- requester is responsible for ascertaining the differences
 * 
 *     rejection(2), 
 *     -- you don't get it, more information elsewhere in the message
 * 
 *     waiting(3), 
 *     -- the request body part has not yet been processed; 
 *     -- expect to hear more later
 * 
 *     revocationWarning(4), 
 *     -- this message contains a warning that a revocation is 
 *     -- imminent 
 *     
 *     revocationNotification(5), 
 *     -- notification that a revocation has occurred 
 * 
 *     keyUpdateWarning(6) 
 *     -- update already done for the oldCertID specified in 
 *     -- CertReqMsg 
 *  }
 *  </pre>
 *  
 *  
 *  <code>PKIStatus</code> CMP 스펙상의 PKIStatus를 정의하고 있습니다.
 */
public class PKIStatus
{
	int value;
	
	/**
	 * Value 0 is named Accepted here and prints as "accepted", though the ASN.1 above calls it
	 * granted.
	 */
	public static PKIStatus Accepted 
		= new PKIStatus(0);
	public static PKIStatus GrantedWithMods 
		= new PKIStatus(1);
	public static PKIStatus Rejection 
		= new PKIStatus(2);
	public static PKIStatus Waiting 
		= new PKIStatus(3);
	public static PKIStatus RevocationWarning 
		= new PKIStatus(4);
	public static PKIStatus RevocationNotification 
		= new PKIStatus(5);
	public static PKIStatus KeyUpdateWarning 
		= new PKIStatus(6);
	
	PKIStatus(int status) {
		this.value = status;
	}
	
	/**
	 * PKIStatus값으로 새로운 PKIStatus Object 생성합니다.
	 * @param status - CMP PKIStatus 값
	 * @return 생성된 PKIStatus Object
	 */
	public static PKIStatus getInstance(int status) {
		// Always a new instance, even for the values that have constants, so compare with equals,
		// not ==.
		return new PKIStatus(status);
	}

	/**
	 * 자신의 값을 Integer 타입으로 가져옴니다.
	 * @return PKIStatus integer 값
	 */
	public int toInt() {
		return value;
	}
	
	/**
	 * 자신의 값을 문자열 타입으로 가져옵니다.
	 * @return PKIStatus String 값
	 */
	public String toString() {
		switch(value) {
			case 0:
				return "accepted";
			case 1:
				return "grantedWithMods";
			case 2:
				return "rejection";
			case 3:
				return "waiting";
			case 4:
				return "revocationWarning";
			case 5:
				return "revocationNotification";
			case 6:
				return "keyUpdateWarning";
			default:
				// Values outside 0-6 print as an empty string rather than throwing.
				return "";
		}
	}
	
	/**
	 * 동일한 객체인지를 체크합니다.
	 * @return 같은 객체면 true, 틀린 객체면 false
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof PKIStatus))
			return false;
		if(((PKIStatus)obj).toInt() != value)
			return false;
		return true;
	}

	public int hashCode() {
		return value;
	}
}
