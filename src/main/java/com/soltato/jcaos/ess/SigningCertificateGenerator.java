/*
 * Builds a SigningCertificate one certificate at a time. Each addSigningCert call hashes the
 * certificate's encoding with SHA-1, optionally adds its issuer name and serial number, and
 * appends the resulting ESSCertIDSequence to certIds. generate then wraps the accumulated certIds
 * in a SigningCertificateSequence with no policies, so the certificate IDs keep the order in which
 * they were added.
 */
package com.soltato.jcaos.ess;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ess.ESSCertIDSequence;
import com.soltato.jcaos.asn1.ess.IssuerSerialSequence;
import com.soltato.jcaos.asn1.ess.SigningCertificateSequence;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Signing certificate generator.
 *
 */
public class SigningCertificateGenerator {
	/**
	 * Created on the first addSigningCert call; until then it is null, and generate passes that
	 * null on as is.
	 */
	ASN1EncodableVector certIds;
	int flags;
	
	/**
	 * include issuer serial
	 */
	public static final int INCLUDE_ISSUER_SERIAL = 1;
	
	/**
	 * create new instance.
	 */
	public SigningCertificateGenerator() {
		flags = 0;
	}
	
	/**
	 * create new instance.
	 * @param flags option
	 */
	public SigningCertificateGenerator(int flags) {
		this.flags = flags;
	}
	
	/**
	 * add signing certificate.
	 * @param cert certificate
	 * @throws NoSuchAlgorithmException no such algorithm
	 * @throws NoSuchProviderException no such provider
	 */
	public void addSigningCert(X509Certificate cert) 
			throws NoSuchAlgorithmException, NoSuchProviderException {
		int i = SigningCertificate.count;

		byte[] certHash = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1")).digest(cert.getEncoded());
		
		IssuerSerialSequence issuerSerial = null;
		
		// A bit test on flags, so other bits are ignored here: flags 3 includes the issuer serial,
		// while flags 2 does not.
		if((flags & INCLUDE_ISSUER_SERIAL)!=0) {
			// The issuer name is taken from the certificate's TBS part and becomes the single
			// entry of the GeneralNames below.
			GeneralName name = new GeneralName(cert.toASN1Object().getTbsCertificate().getIssuer());
			GeneralNames names = new GeneralNames(name);
			issuerSerial = new IssuerSerialSequence(names, cert.getSerialNumber());
		}
		ESSCertIDSequence sCertId = new ESSCertIDSequence(certHash, issuerSerial);
		
		if(certIds == null) certIds = new ASN1EncodableVector();
		certIds.add(sCertId);
		
		if(i!=0) ASN1Encodable.counter = ++ASN1Encodable.counter;
	}
	
	/**
	 * generate signing certificate.
	 * @return SigningCertificate
	 * @throws IOException IO error
	 */
	public SigningCertificate generate() throws IOException {
		return SigningCertificate.getInstance(new SigningCertificateSequence(certIds, null));
	}
}
