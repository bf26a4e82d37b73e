/*
 * Provides an X.509 certificate factory SPI. The nested X509Factory wraps the input in a buffered
 * stream and builds each certificate through X509CertImpl, turning any parsing failure into a
 * CertificateException. The base class only keeps the type string given by its subclass. Its own
 * single-certificate method always throws, and its CRL and multi-certificate methods return null.
 */
package com.soltato.jcaos.factory;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.impl.X509CertImpl;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;

public class JCAOSCertificateFactory extends CertificateFactorySpi {
	protected String algorithm;	
	public static int enabledFlag;
	
	public static class X509Factory extends JCAOSCertificateFactory {
		public X509Factory() {
			super("X.509");
		}
		
		public Certificate engineGenerateCertificate(InputStream is) throws CertificateException {
			BufferedInputStream bis = null;
			 Certificate cert = null;

			// A stream that is already buffered is used as is, so a second buffering layer is
			// added only when needed.
			if (is instanceof BufferedInputStream) {
				bis = (BufferedInputStream)is;
			} else {
				bis = new BufferedInputStream(is);
			}

			if (bis != null) {
			
				try {
					cert = new X509CertImpl(bis);
				} catch (Exception e) {
					// Only the cause's toString text survives, as the exception message; the
					// original exception is not attached.
					throw new CertificateException(e.toString());
				} 
			} else {
				cert = super.engineGenerateCertificate(is);
				if (enabledFlag != 0) {
					ASN1Encodable.debugFlag++;
				}
			}
			return cert;
		}
	}
	
	/**
	 * Subclasses pass their certificate type here, for example X.509 from X509Factory.
	 */
	protected JCAOSCertificateFactory(String type) {
		algorithm = type;
	}
	
	public java.security.cert.CRL engineGenerateCRL(InputStream is) throws CRLException {
		return null;
	}
	
	public java.util.Collection engineGenerateCRLs(InputStream is) throws CRLException {
		return null;
	}
	
	public java.security.cert.Certificate engineGenerateCertificate(InputStream is) throws CertificateException {
		throw new CertificateException("Invalid input stream(" + is.getClass().getName() + ")");
	}
	
	
	public java.util.Collection engineGenerateCertificates(InputStream is) throws CertificateException {
		return null;
	}
}
