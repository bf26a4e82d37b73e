package com.soltato.jcaos.asn1.pbe;

/**
 * Holds the control flag read by PBKDF2Parameters and RC5CBCParameters.
 */
public class PBES1Parameters {
	/**
	 * Static, so one value is shared by every reader in the class loader.
	 */
	public static int controlFlag;
}
