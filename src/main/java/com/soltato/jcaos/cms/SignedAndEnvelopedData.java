/*
 * Wraps a parsed CMS signed-and-enveloped structure, exposes its fields, and decrypts and verifies
 * it for one recipient. Input can be DER bytes, the bare ASN.1 structure, or a ContentInfo2
 * envelope, and the wrapped flag records which so that getEncoded writes back the same outer form.
 * decryptAndVerify finds the caller's key-transport recipient entry and unwraps the content key
 * with RSA. It then decrypts the content, and decrypts and checks every signer's signature against
 * certificates embedded in the structure. The content key and IV it derives are stored in fields,
 * so getKey and getParameter return null until a decryptAndVerify call has set them.
 */
package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.b.KeyTransInfo;
import com.soltato.jcaos.asn1.b.RecipientInfoSet;
import com.soltato.jcaos.asn1.b.SignerInfo2;
import com.soltato.jcaos.asn1.c.RsaesOaepParams;
import com.soltato.jcaos.asn1.c.RsassaPssParameters;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.DistinguishedName;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.SubjectKeyIdentifier;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.NotForUserException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignedAndEnvelopedData {
	/**
	 * The parsed inner structure; every accessor and decryptAndVerify read from it.
	 */
	com.soltato.jcaos.asn1.b.SignedAndEnvelopedData	contentInfo		= null;
	/**
	 * Set by decryptAndVerify from the RSA-unwrapped key bytes; read back through getKey.
	 */
	Key	contentKey		= null;
	AlgorithmParameterSpec	contentIv	= null;
	/**
	 * True when the input came inside a ContentInfo2 envelope; getEncoded uses it to add that
	 * envelope again.
	 */
	boolean	wrapped			= false;

	/**
	 * Read from the logger configuration at construction; gates all logging in decryptAndVerify.
	 */
	boolean	debugEnabled		= false;

	SignedAndEnvelopedData(byte[] encoded) throws IOException {
		DERObject asnObj		= new ASN1InputStream(encoded).readObject();
		if (!(asnObj instanceof ASN1Sequence))	throw new IllegalArgumentException("The input data is not signedData.");

		// A two-element sequence is read as contentType plus content, that is, a ContentInfo
		// envelope; any other size is parsed directly as the bare structure.
		if (((ASN1Sequence)asnObj).size() == 2) {
			wrapped			= true;

			ContentInfo2	cInfo	= ContentInfo2.getInstance(asnObj);
			if (!cInfo.getContentType().equals(CMSObjectIdentifiers.id_signedAndEnvelopedData))	throw new IllegalArgumentException("The input data is not signedDataAndEnvelopedData.");
			contentInfo	= com.soltato.jcaos.asn1.b.SignedAndEnvelopedData.fromObject(cInfo.getContent());
		} else {
			wrapped			= false;

			contentInfo		= com.soltato.jcaos.asn1.b.SignedAndEnvelopedData.fromObject(asnObj);
		}

		debugEnabled		= JcaosLogger.loadConfig();
	}

	/**
	 * Takes an already parsed structure with no envelope, so getEncoded later emits it bare.
	 */
	SignedAndEnvelopedData(com.soltato.jcaos.asn1.b.SignedAndEnvelopedData sed) {
		wrapped				= false;
		contentInfo			= sed;
		debugEnabled			= JcaosLogger.loadConfig();
	}

	SignedAndEnvelopedData(ContentInfo2 cInfo) {
		// Rejects any other content type before the inner content is parsed.
		if (!cInfo.getContentType().equals(CMSObjectIdentifiers.id_signedAndEnvelopedData))	throw new IllegalArgumentException("The input data is not signedDataAndEnvelopedData.");
		wrapped			= true;

		contentInfo		= com.soltato.jcaos.asn1.b.SignedAndEnvelopedData.fromObject(cInfo.getContent());

		debugEnabled		= JcaosLogger.loadConfig();
	}

	public static SignedAndEnvelopedData getInstance(byte[] encoded) throws IOException {
		return new SignedAndEnvelopedData(encoded);
	}

	/**
	 * Byte arrays are parsed, and an existing instance is returned as the same object. ASN.1 forms
	 * are wrapped; anything else, null included, fails every instanceof test and throws
	 * IllegalArgumentException.
	 */
	public static SignedAndEnvelopedData getInstance(Object obj) throws IOException {
		if (obj instanceof byte[]) {
			return new SignedAndEnvelopedData((byte[]) obj);
		} else if (obj instanceof SignedAndEnvelopedData) {
			return (SignedAndEnvelopedData)obj;
		} else if (obj instanceof com.soltato.jcaos.asn1.b.SignedAndEnvelopedData) {
			return new SignedAndEnvelopedData((com.soltato.jcaos.asn1.b.SignedAndEnvelopedData)obj);
		} else if (obj instanceof ContentInfo2) {
			return new SignedAndEnvelopedData((ContentInfo2)obj);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	public byte[] getEncoded() throws IOException {
		// Rebuilds the envelope with the signed-and-enveloped content type only when the input had
		// one.
		if (wrapped) {
			return new ContentInfo2(CMSObjectIdentifiers.id_signedAndEnvelopedData, contentInfo).getEncoded();
		} else {
			return contentInfo.getEncoded();
		}
	}

	public void getEncoded(OutputStream out) throws IOException {
		out.write(getEncoded());
	}

	public int getVersion() {
		return contentInfo.getVersion().getValue().intValue();
	}

	/**
	 * Each recipient entry's value is cast to KeyTransInfo and wrapped in the public
	 * KeyTransRecipientInfo type.
	 */
	public ArrayList getRecipientInfos() throws IOException {
		ArrayList	recipientInfos	= new ArrayList();
		for (int i = 0; i < contentInfo.getRecipientInfos().size(); i++) {
			KeyTransRecipientInfo recipientInfo = new KeyTransRecipientInfo((KeyTransInfo)contentInfo.getRecipientInfos().getRecipientInfo(i).getValue());
			recipientInfos.add(recipientInfo);
		}
		return recipientInfos;
	}

	public String[] getDigestAlgorihtms() {
		String[] digestAlgs	= new String[contentInfo.getDigestAlgorithms().size()];
		for (int i = 0; i < contentInfo.getDigestAlgorithms().size(); i++) {
			digestAlgs[i]		= contentInfo.getDigestAlgorithms().getAlgorithmIdentifier(i).getString();
		}
		return digestAlgs;
	}

	public String getContentType() {
		return contentInfo.getEncryptedContentInfo().getContentType().getId();
	}

	public String getContentEncryptionAlgorithm() {
		return contentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
	}

	public byte[] getEncryptedContent() {
		return contentInfo.getEncryptedContentInfo().getEncryptedContent().getOctets();
	}

	public void getEncryptedContent(OutputStream out) throws IOException {
		out.write(getEncryptedContent());
	}

	/**
	 * Returns an empty list when the structure carries no certificate set; each certificate is
	 * re-encoded to DER and parsed into an X509Certificate.
	 */
	public ArrayList getCertificates() throws IOException {
		ArrayList	certs	= new ArrayList();
		if (contentInfo.getCertificates() == null)	return certs;
		for (int i = 0; i < contentInfo.getCertificates().size(); i++) {
			DERObject certObject = contentInfo.getCertificates().getElement(i).getCertificate().getDERObject();
			X509Certificate cert = X509Certificate.getInstance(certObject.getEncoded());
			certs.add(cert);
		}
		return certs;
	}

	public ArrayList getSignerInfos() throws IOException {
		ArrayList	signerInfos	= new ArrayList();
		for (int i = 0; i < contentInfo.getSignerInfos().size(); i++) {
			SignerInfo si = new SignerInfo(contentInfo.getSignerInfos().getSignerInfo(i).getDEREncoded());
			signerInfos.add(si);
		}
		return signerInfos;
	}

	/**
	 * Re-parses the public SignerIdentifier's encoding into its ASN.1 form for findSignerCert,
	 * which throws NotExistSignerCertException when no embedded certificate matches.
	 */
	public X509Certificate getSignerCert(SignerIdentifier signerId) throws NotExistSignerCertException, ParsingException, IOException {
		return findSignerCert(com.soltato.jcaos.asn1.b.SignerIdentifier.fromObject(new ASN1InputStream(signerId.getEncoded()).readObject()));
	}

	public byte[] decryptAndVerify(X509Certificate myCert, PKCS8PrivateKeyInfo myPriKey)
			throws IOException, SignatureException, ParsingException, VerifyException, InvalidKeyException,
					InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, NoSuchModeException,
					NotForUserException, NoSuchProviderException, IllegalBlockSizeException, BadPaddingException,
					NotExistSignerCertException, InvalidAlgorithmParameterException
	{
		String		methodName	= "decryptAndVerify";
		if (debugEnabled) {
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) MyCert", myCert.getEncoded());
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(IN) SignedAndEnvelopedData", contentInfo.getEncoded());
		}

		// Locates the recipient entry for the caller's own certificate; NotForUserException or
		// ParsingException ends the call here when none matches.
		KeyTransInfo	keyTrans	= findRecipientInfo(Certificate.getInstance(new ASN1InputStream(myCert.getEncoded()).readObject()));
		String		pad		= "PKCSV1_5Padding";
		String		modeName	= "ECB";
		// For OAEP the mode becomes NONE and the hash comes from the parameters, defaulting to
		// SHA1, giving "RSA/NONE/OAEPWithSHA1AndMGF1Padding" when no hash is present.
		if (keyTrans.getKeyEncryptionAlgorithm().getString().equals("RSAES_OAEP")) {
			modeName		= "NONE";
			RsaesOaepParams	params	= RsaesOaepParams.getInstance(keyTrans.getKeyEncryptionAlgorithm().getParameters());
			String hash	= (params.getHashAlgorithm() != null) ? params.getHashAlgorithm().getString() : "SHA1";
			pad			= "OAEPWith"+hash+"AndMGF1Padding";
		}

		Cipher encPri = null;
		// When the private key's string form contains one of the listed markers, a fixed
		// RSA/ECB/PKCS1Padding cipher is used regardless of the key-encryption algorithm, and the
		// last marker also names its own provider.
		if (myPriKey.getPrivateKey().toString().toLowerCase().indexOf("pkcs11") != -1 || myPriKey.getPrivateKey().toString().toLowerCase().indexOf("lunakey") != -1) {
			encPri	= Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} else if (myPriKey.getPrivateKey().toString().toLowerCase().indexOf("magictoken") != -1) {
			encPri	= Cipher.getInstance("RSA/ECB/PKCS1Padding", "MagicToken");
		} else {
			// Otherwise the transformation built above is used with the provider that Environment
			// selects for it.
			encPri	= Cipher.getInstance("RSA/"+modeName+"/"+pad, Environment.getJCEProvider("RSA/"+modeName+"/"+pad));
		}
		encPri.init(Cipher.DECRYPT_MODE, myPriKey.getPrivateKey());
		byte[] conKey	= encPri.doFinal(keyTrans.getEncryptedKey().getOctets());

		String contentEncAlg	= contentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();

		// The content algorithm's parameters must be an OCTET STRING holding the IV; the same IV
		// later decrypts each signature too.
		byte[] conIv		= DEROctetString.getInstance(contentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters()).getOctets();
		// The key algorithm is the part of the cipher name before the first '/'
		int pos		= contentEncAlg.length() - 1;
		// For example, "AES/CBC" stops at index 3, so the key is built as an "AES" key.
		for (int i = 0; i < contentEncAlg.length(); i++) {
			if (contentEncAlg.charAt(i) == '/')
			{
				pos	= i;
				break;
			}
		}
		contentKey	= new SecretKeySpec(conKey, contentEncAlg.substring(0, pos));
		contentIv	= new IvParameterSpec(conIv);

		// The stored algorithm name gets PKCS5Padding appended, for example
		// "AES/CBC/PKCS5Padding".
		Cipher encCon = Cipher.getInstance(contentEncAlg+"/PKCS5Padding", Environment.getJCEProvider(contentEncAlg+"/PKCS5Padding"));
		encCon.init(Cipher.DECRYPT_MODE, contentKey, contentIv);

		byte[]	tbsContent	= encCon.doFinal(contentInfo.getEncryptedContentInfo().getEncryptedContent().getOctets());
		if (debugEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Algorithm", contentEncAlg+"/PKCS5Padding");
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "IV", conIv);
			JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Count", Integer.toString(contentInfo.getSignerInfos().size()));
		}

		// Every signer must verify; the first failure throws VerifyException and no content is
		// returned.
		for (int i = 0; i < contentInfo.getSignerInfos().size(); i++) {
			SignerInfo2		signerInfo	= contentInfo.getSignerInfos().getSignerInfo(i);
			X509Certificate		signerCert	= findSignerCert(signerInfo.getSignerIdentifier());
			String	signAlgName			= signerInfo.getSignatureAlgorithm().getString();
			// PSS names are rebuilt from the parameter hash, for example "SHA256withRSAandMGF1"
			// when the hash reads "SHA256", or SHA1 when the parameters give no hash.
			if (signAlgName.equals("RSASSA_PSS"))
			{
				RsassaPssParameters param = RsassaPssParameters.getInstance(signerInfo.getSignatureAlgorithm().getParameters());
				AlgorithmIdentifier hash = param.getHashAlgorithm();
				signAlgName	= ((hash != null) ? hash.getString() : "SHA1")+"withRSAandMGF1";
			}
			else if (signAlgName.indexOf("with") == -1)
			{
				// A bare algorithm name without "with" is joined to the signer's digest, for
				// example "SHA256" and "RSA" give "SHA256withRSA".
				StringBuffer sigName		= new StringBuffer();
				sigName.append(signerInfo.getDigestAlgorithm().getString());
				sigName.append("with");
				sigName.append(signAlgName);
				signAlgName	= sigName.toString();
			}
			byte[] signValue	= signerInfo.getSignature().getOctets();

			// The signature value is encrypted with the content key as well
			Cipher cipher = Cipher.getInstance(contentEncAlg+"/PKCS5Padding", Environment.getJCEProvider(contentEncAlg+"/PKCS5Padding"));
			cipher.init(Cipher.DECRYPT_MODE, contentKey, contentIv);
			byte[] sig		= cipher.doFinal(signValue);

			if (debugEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, getClass(), methodName, "Sign Algorithm", signAlgName);
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "Signer Cert", signerCert.getEncoded());
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "tbsData", tbsContent);
				JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "SignatureValue", signerInfo.getSignature().getOctets());
			}

			// Checks the decrypted content against the decrypted signature value, using the signer
			// certificate's public key.
			Signature sign	= Signature.getInstance(signAlgName, Environment.getJCEProvider(signAlgName));
			sign.initVerify(signerCert.getPublicKey());
			sign.update(tbsContent);
			if (!sign.verify(sig))	throw new VerifyException("The signature which is generated by "+signerCert.getSubjectDN().getName()+" verification failed.");
		}

		if (debugEnabled) {
			JcaosLogger.logBytes(JcaosLogger.INFO, getClass(), methodName, "(OUT) Content", tbsContent);
			JcaosLogger.logFinish(getClass(), methodName);
		}

		return tbsContent;
	}

	/**
	 * Writes the whole plaintext at once, and only after every signature has been checked.
	 */
	public void decryptAndVerify(X509Certificate myCert, PKCS8PrivateKeyInfo myPriKey, OutputStream out)
			throws IOException, ParsingException, InvalidKeyException, NoSuchAlgorithmException,
					NoSuchPaddingException, NoSuchModeException, NotForUserException,
					NoSuchProviderException, IllegalBlockSizeException, BadPaddingException,
					VerifyException, SignatureException, NotExistSignerCertException,
					InvalidKeySpecException, InvalidAlgorithmParameterException
	{
		out.write(decryptAndVerify(myCert, myPriKey));
	}

	/**
	 * Null until decryptAndVerify has set up the content decryption.
	 */
	public AlgorithmParameterSpec getParameter() {
		return contentIv;
	}

	public Key getKey() {
		return contentKey;
	}

	// Matches by issuer and serial number, or else by subject key identifier
	private X509Certificate findSignerCert(com.soltato.jcaos.asn1.b.SignerIdentifier sid) throws IOException, ParsingException, NotExistSignerCertException {
		// The identifier supplies either issuerName with serial or oct, never both; a null
		// issuerName selects the subject-key-identifier search below.
		X500Principal	issuerName	= null;
		DERInteger	serial		= null;
		ASN1OctetString	oct		= null;
		if (sid.getContent() instanceof IssuerAndSerial)
		{
			IssuerAndSerial ias	= IssuerAndSerial.fromObject(sid.getContent());
			// Issuer names are compared as X500Principal objects built from the DER re-encoding of
			// each DistinguishedName.
			issuerName		= new X500Principal(DistinguishedName.getInstance(ias.getIssuer().getEncodable()).getDEREncoded());
			serial			= ias.getSerialNumber();
		}
		else
		{
			oct			= SubjectKeyIdentifier.getInstance(sid.getContent());
		}

		// Without an embedded certificate set there is nothing to match against.
		if (contentInfo.getCertificates() == null) throw new NotExistSignerCertException("The signer cert does not exist.");
		for (int i = 0; i < contentInfo.getCertificates().size(); i++) {
			Certificate	cert	= Certificate.getInstance(contentInfo.getCertificates().getElement(i).getCertificate());
			if (issuerName != null)
			{
				if (	new X500Principal(DistinguishedName.getInstance(cert.getTbsCertificate().getIssuer().getEncodable()).getDEREncoded()).equals(issuerName) &&
					serial.equals(cert.getTbsCertificate().getSerialNumber()))
				{
					// The first certificate whose issuer and serial both match is returned.
					return X509Certificate.getInstance(cert.getDEREncoded());
				}
			}
			else
			{
				Extensions	exts		= cert.getTbsCertificate().getExtensions();
				Extension	extension	= null;
				// Certificates without a subject key identifier extension cannot match in this
				// branch and are skipped.
				if (exts != null) extension = exts.getExtension(Extensions.subjectKeyIdentifierOid);
				if (extension != null)
				{
					// The extension value is an OCTET STRING wrapping the encoded identifier, so
					// it is parsed again before the comparison.
					if(SubjectKeyIdentifier.getInstance(new ASN1InputStream(extension.getValue().getOctets()).readObject()).equals(oct))
					{
						return X509Certificate.getInstance(cert.getDEREncoded());
					}
				}
			}
		}

		throw new NotExistSignerCertException("The signer cert does not exist.");
	}

	/**
	 * Returns the first key-transport entry that names the given certificate by issuer and serial,
	 * or by subject key identifier when the certificate carries that extension.
	 */
	private KeyTransInfo findRecipientInfo(Certificate cert) throws ParsingException, NotForUserException, IOException {
		RecipientInfoSet		recipientInfos		= contentInfo.getRecipientInfos();
		X500Principal			myIssuerName		= new X500Principal(DistinguishedName.getInstance(cert.getTbsCertificate().getIssuer().getEncodable()).getDEREncoded());
		DERInteger			mySerial		= cert.getTbsCertificate().getSerialNumber();
		Extensions			exts			= cert.getTbsCertificate().getExtensions();
		Extension			extension		= null;
		if (exts != null)	extension		= exts.getExtension(Extensions.subjectKeyIdentifierOid);
		ASN1OctetString			oct			= null;
		// Stays null when the certificate has no subject key identifier, so entries identified
		// that way can then never match.
		if (extension != null)	oct			= SubjectKeyIdentifier.getInstance(new ASN1InputStream(extension.getValue().getOctets()).readObject());

		// Records that an entry of a non-key-transport kind was skipped, which selects the
		// exception thrown when nothing matches.
		boolean	notWorkRecipient	= false;
		for (int i = 0; i < recipientInfos.size(); i++) {
			DEREncodable	recipient	= recipientInfos.getRecipientInfo(i).getValue();
			if (!(recipient instanceof KeyTransInfo))
			{
				notWorkRecipient	= true;
				continue;
			}

			DEREncodable	keyIdent	= ((KeyTransInfo)recipient).getRid().getContent();
			if (keyIdent instanceof IssuerAndSerial)
			{
				X500Principal	issuerName	= new X500Principal(DistinguishedName.getInstance(((IssuerAndSerial)keyIdent).getIssuer().getEncodable()).getDEREncoded());
				DERInteger	serial		= ((IssuerAndSerial)keyIdent).getSerialNumber();

				// An issuer-and-serial entry that does not match is skipped and never falls
				// through to the identifier check.
				if (myIssuerName.equals(issuerName) && mySerial.equals(serial))	return KeyTransInfo.getInstance(recipient);
				continue;
			}

			// An entry whose identifier is neither form is returned at once; a
			// subject-key-identifier entry is returned only when it equals this certificate's
			// identifier.
			if (!(keyIdent instanceof SubjectKeyIdentifier) || (oct != null && oct.equals(SubjectKeyIdentifier.getInstance(keyIdent))))
			{
				return KeyTransInfo.getInstance(recipient);
			}
		}

		// With no match, ParsingException is thrown if any entry was of another kind, and
		// NotForUserException otherwise.
		if (notWorkRecipient)	throw new ParsingException("There is a recipientInfo that is not work.");
		throw new NotForUserException("There is not recipientInfo for the certificate.");
	}
}
