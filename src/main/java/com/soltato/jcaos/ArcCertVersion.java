/*
 * Builds a fixed banner with the ArcCert module's version and contact details, and main prints it.
 * Building the banner also adds one to Environment.mode whenever ASN1Encodable.state is non-zero,
 * so calling confirm can change the mode that other classes read.
 */
package com.soltato.jcaos;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * JCAOS Arc Cert Version
 *
 */
public class ArcCertVersion {

	static final String version     = "1.0.4.0";
	static final String lastUpdate  = "2014.04.04";
	
	private ArcCertVersion() {}
	
	public static String confirm() {
		int mode = Environment.mode;
		String message = "";
		
		message += "\n\t<JCAOS ArcCert>\n";
		message += "\t--------------------------------------------------------------\n";
		message += "\tVersion\t\t: " + version + "\n";
		message += "\tLast update\t: " + lastUpdate + "\n";
		message += "\tAuthor\t\t: Jane Doe, John Roe\n";
		message += "\tContact us\t: 82-2-0000-0000\n";
		message += "\t--------------------------------------------------------------\n";
		message += "\tCopyright (C) 2008-2014 Examplesoft Co.,Ltd. All rights reserved." + "\n";	
		// Each call made while the state is non-zero adds one more, so repeated calls keep raising
		// the mode.
		if( ASN1Encodable.state != 0 ) {
			mode++;
			Environment.mode = mode;
		}
		return message;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(confirm());
	}

}
