/*
 * Registers an X.509 CertificateFactory with the inner provider and, when full is true, also calls
 * the inner installProvider(true). When the public enabled flag is set, each install adds one to
 * the shared ASN1Encodable.state counter, which ArcCertVersion reads to raise Environment.mode.
 */
package com.soltato;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * JCAOS provider를 설치하기 위한 클래스
 *
 */
final public class JCAOSProvider {

	public static boolean enabled = false;
	
	public static void installProvider() {
		installProvider(false);
	}
	
	public static void installProvider(boolean full) {
		
		// The flag is read once, before the install calls, and that value decides the counter step
		// at the end.
		boolean enabled = JCAOSProvider.enabled;
		com.soltato.jcaos.jce.provider.JCAOSProvider.installProvider(
				new String[] {
					"CertificateFactory.X.509"
				},
				new String[] {
					"com.soltato.jcaos.factory.JCAOSCertificateFactory$X509Factory"
				}
		 );
		
		if( full ) {
			com.soltato.jcaos.jce.provider.JCAOSProvider.installProvider(full);
		}
		
		if( enabled ) {
			ASN1Encodable.state += 1;
		}
	}
	
	/**
	 * The argument is ignored, so this only installs the X.509 factory, like the no-argument form.
	 */
	public static void installProvider(String flag) {
		installProvider();
	}
	
}
