package com.soltato.jcaos;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * JCAOS 버전
 *
 *
 */
public class Version {

	static final String version     = "1.4.7.7";
	static final String lastUpdate  = "2016.01.05";
	
	private Version() {}
	
	public static String confirm() {
		int mode = Environment.mode;
		String message = "";
		
		message += "\n\t<JCAOS>\n";
		message += "\t--------------------------------------------------------------\n";
		message += "\tVersion\t\t: " + version + "\n";
		message += "\tLast update\t: " + lastUpdate + "\n";
		message += "\tAuthor\t\t: Jane Doe, John Roe\n";
		message += "\tContact us\t: 82-2-0000-0000\n";
		message += "\t--------------------------------------------------------------\n";
		message += "\tCopyright (C) 2007-2015 Examplesoft Co.,Ltd. All rights reserved." + "\n";
		// Each call made in a non-zero mode raises the counter again, so confirm has a side effect
		// every time it is called.
		if( mode != 0 ) {
			ASN1Encodable.state += 1;
		}
		return message;
	}
	
	public static void main(String[] args) throws Exception {
        System.out.println(ModuleGuard.copyrightHeader());
		System.out.println(confirm());	
	}

}
