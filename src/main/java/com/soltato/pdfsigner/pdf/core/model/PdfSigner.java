package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.TSAClient;
import com.soltato.pdfsigner.signing.SignatureClient;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;

/**
 * Makes a detached PKCS#7 signature over a document hash through OpenPDF's PdfPKCS7, with the
 * signature value computed outside (getSignedAttributes, then setSignature).
 */
public class PdfSigner {
	private final PdfPKCS7 pkcs7;
	private final String hashAlgorithm;
	/**
	 * null selects the default providers for the time-stamp digest.
	 */
	private final String provider;

	/**
	 * @param chain   the certificates, the signer's first
	 * @param version the signer version, 1: the only one PdfPKCS7 writes
	 */
	public PdfSigner(PrivateKey key, Certificate[] chain, CRL[] crls, String hashAlgorithm, String provider,
			boolean hasRSAdata, int version) throws GeneralSecurityException {
		pkcs7 = new PdfPKCS7(key, chain, crls, hashAlgorithm, provider, hasRSAdata);
		this.hashAlgorithm = hashAlgorithm;
		this.provider = provider;
	}

	/** @return the DER of the signed attributes over the document hash, to be signed */
	public byte[] getSignedAttributes(byte[] hash, Calendar signingTime, byte[] ocsp) {
		// getSignedData must get the same hash, signingTime and ocsp. It builds these attributes
		// again, and the value passed to setSignature must match them.
		return pkcs7.getAuthenticatedAttributeBytes(hash, signingTime, ocsp);
	}

	/** Sets the signature value made outside and the key algorithm ("RSA"). */
	public void setSignature(byte[] signature, byte[] rsaData, String keyAlgorithm) {
		// Call after signing the bytes from getSignedAttributes and before getSignedData.
		pkcs7.setExternalDigest(signature, rsaData, keyAlgorithm);
	}

	/**
	 * @param client when not null, asked for a time-stamp token over the hash of the signature
	 *               value, which is added as an unsigned attribute
	 * @return the DER of the PKCS#7 SignedData
	 */
	public byte[] getSignedData(byte[] hash, Calendar signingTime, final SignatureClient client, byte[] ocsp) {
		// Without a client there is no time-stamp: getEncodedPKCS7 receives null.
		TSAClient tsa = client == null ? null : new TSAClient() {
			public int getTokenSizeEstimate() {
				return 0; // getEncodedPKCS7 does not ask for it
			}

			public MessageDigest getMessageDigest() throws GeneralSecurityException {
				// Same algorithm and provider as the document hash, for the digest sent as
				// imprint.
				return provider == null ? MessageDigest.getInstance(hashAlgorithm)
						: MessageDigest.getInstance(hashAlgorithm, provider);
			}

			public byte[] getTimeStampToken(PdfPKCS7 caller, byte[] imprint) throws Exception {
				// Each token request runs on the client in this order: set the imprint, sign, then
				// read the token.
				client.setHashedMessage(imprint);
				client.sign();
				return client.getSignature();
			}
		};
		return pkcs7.getEncodedPKCS7(hash, signingTime, tsa, ocsp);
	}
}
