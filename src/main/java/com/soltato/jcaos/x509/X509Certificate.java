/*
 * Wraps a parsed ASN.1 X.509 certificate and exposes its fields and extensions as plain Java
 * values, built either from DER bytes or from an existing Certificate object. Each extension
 * getter goes through findExtension, re-reads the extension's octets with a fresh ASN1InputStream,
 * and returns null (or -1 for basic constraints) when the extension is absent. When debugEnabled
 * is set, getters log through JcaosLogger, opening with formatSource and closing with logFinish.
 * The VID methods search the subject alternative names for an otherName carrying identify data and
 * check or hash against it. verify and checkValidity use the signature and validity fields.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.UTCTime;
import com.soltato.jcaos.asn1.cms.HashContent;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.BasicConstraints;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.KeyPurposeIds;
import com.soltato.jcaos.asn1.x509.KeyUsage;
import com.soltato.jcaos.asn1.x509.NameConstraints;
import com.soltato.jcaos.asn1.x509.PolicyConstraints;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.vid.VID;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * X.509 Certificate.<br>
 */
public class X509Certificate {

	/**
	 * Parsed certificate that every getter reads; toASN1Object returns this same instance, so
	 * callers share it with this wrapper.
	 */
	Certificate certificate;
	/**
	 * Set only by the byte-array constructor, so instances wrapped from a Certificate never log.
	 */
	boolean debugEnabled = false;

	/**
	 * Static, so setting it changes the behaviour of every instance at once; the bit checks and
	 * loops below consult it.
	 */
	public static int skipFlag = 0;

	/**
	 * Chains to the Certificate constructor after reading the whole input as one ASN.1 object, so
	 * a parse failure raises IOException before the logger config is loaded.
	 */
	X509Certificate(byte[] encoded) throws IOException {
		this(Certificate.getInstance((new ASN1InputStream(encoded)).readObject()));
		debugEnabled = JcaosLogger.loadConfig();
	}

	X509Certificate(Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Dispatches on runtime type: bytes are parsed, an X509Certificate is returned as the same
	 * object, and a Certificate is wrapped without logging. Anything else, null included since
	 * instanceof is false for null, throws IllegalArgumentException.
	 */
	public static X509Certificate getInstance(
			Object obj)
	throws IOException {

		if (obj instanceof byte[]) {
			return new X509Certificate((byte [])obj);
		} else if (obj instanceof X509Certificate) {
			return (X509Certificate)obj;
		} else if (obj instanceof Certificate) {
			return new X509Certificate((Certificate)obj);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	/**
	 * Java picks this overload over the Object one whenever the argument's static type is byte[];
	 * the result is the same as the byte[] branch above.
	 */
	public static X509Certificate getInstance(
			byte [] encoded)
	throws IOException {

		return new X509Certificate(encoded);
	}

	public byte[] getEncoded() {
		return certificate.getDEREncoded();
	}

	public Certificate toASN1Object() {
		return certificate;
	}

	/**
	 * The encoded version field counts from zero, so adding one turns an encoded 2 into the usual
	 * version number 3.
	 */
	public int getVersion() {
		if(debugEnabled) {
			String fName = "getVersion";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) Version",
					Integer.toString(
							certificate.getTbsCertificate().getVersion().getValue().intValue()+1
					)
			);

			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return certificate.getTbsCertificate().getVersion().getValue().intValue()+1;
	}

	/**
	 * Logged in hexadecimal but returned as the full BigInteger, so long serials keep every digit.
	 */
	public BigInteger getSerialNumber() {
		if(debugEnabled) {
			String fName = "getSerialNumber";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) SerialNumber",
					certificate.getTbsCertificate().getSerialNumber().getValue().toString(16));

			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return certificate.getTbsCertificate().getSerialNumber().getValue();
	}

	/**
	 * Builds a new X500Principal from the encoded issuer name on each call; the debug branch
	 * builds a second one only to log its name.
	 */
	public X500Principal getIssuerDN()
	throws IOException, ParsingException {
		if(debugEnabled) {
			String fName = "getIssuerDN";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) IssuerDN",
					new X500Principal(certificate.getTbsCertificate().getIssuer().getEncoded()).getName());

			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return new X500Principal(certificate.getTbsCertificate().getIssuer().getEncoded());
	}

	public X500Principal getSubjectDN()
	throws IOException, ParsingException {
		if(debugEnabled) {
			String fName = "getSubjectDN";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) SubjectDN",
					new X500Principal(certificate.getTbsCertificate().getSubject().getEncoded()).getName());

			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return new X500Principal(certificate.getTbsCertificate().getSubject().getEncoded());
	}

	/**
	 * The validity time may be encoded as UTCTime or GeneralizedTime; any value that is not a
	 * UTCTime is decoded as GeneralizedTime, and date conversion errors surface as ParseException.
	 */
	public Date getNotBefore()
	throws ParseException {
		String fName = "getNotBefore";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		DEREncodable time = certificate.getTbsCertificate().getValidity().getNotBefore().getTime();
		if (time instanceof UTCTime) {
			if(debugEnabled) {
				JcaosLogger.logMessage(
						JcaosLogger.INFO, this.getClass(), fName, "(OUT) NotBefore",
						UTCTime.getInstance(time).getDate().toString());
				JcaosLogger.logFinish(this.getClass(), fName);
			}
			return UTCTime.getInstance(time).getDate();
		} else {
			if(debugEnabled) {
				JcaosLogger.logMessage(
						JcaosLogger.INFO, this.getClass(), fName, "(OUT) NotBefore",
						DERGeneralizedTime.getInstance(time).getDate().toString());
				JcaosLogger.logFinish(this.getClass(), fName);
			}
			return DERGeneralizedTime.getInstance(time).getDate();
		}
	}

	/**
	 * Same decoding as getNotBefore, applied to the end of the validity period; checkValidity
	 * relies on both.
	 */
	public Date getNotAfter()
	throws ParseException {
		String fName = "getNotAfter";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		DEREncodable time = certificate.getTbsCertificate().getValidity().getNotAfter().getTime();
		if (time instanceof UTCTime) {
			if(debugEnabled) {
				JcaosLogger.logMessage(
						JcaosLogger.INFO, this.getClass(), fName, "(OUT) NotBefore",
						UTCTime.getInstance(time).getDate().toString());
				JcaosLogger.logFinish(this.getClass(), fName);
			}
			return UTCTime.getInstance(time).getDate();
		} else {
			if(debugEnabled) {
				JcaosLogger.logMessage(
						JcaosLogger.INFO, this.getClass(), fName, "(OUT) NotBefore",
						DERGeneralizedTime.getInstance(time).getDate().toString());
				JcaosLogger.logFinish(this.getClass(), fName);
			}
			return DERGeneralizedTime.getInstance(time).getDate();
		}
	}

	/**
	 * DER of the to-be-signed part, the same bytes verify feeds to Signature.update.
	 */
	public byte[] getTBSCertificate() {
		return certificate.getTbsCertificate().getDEREncoded();
	}

	public byte[] getSignature() {
		if(debugEnabled) {
			String fName = "getSignature";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logBytes(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) Signature",
					certificate.getSignatureValue().getBytes());

			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return certificate.getSignatureValue().getBytes();
	}

	/**
	 * Returns the string that verify also passes to Signature.getInstance and to
	 * Environment.getJCEProvider.
	 */
	public String getSigAlgName() {
		if(debugEnabled) {
			String fName = "getSigAlgName";
			JcaosLogger.formatSource(this.getClass(), fName);

			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) SigAlgName",
					certificate.getSignatureAlgorithm().getString());

			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return certificate.getSignatureAlgorithm().getString();
	}

	/**
	 * Returns null when the extension is absent; otherwise a nine-element array indexed in the
	 * order keyUsageString names them, from digitalSignature at 0 to decipherOnly at 8.
	 */
	public boolean[] getKeyUsage() throws IOException {
		String fName = "getKeyUsage";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.keyUsageOid);

		if (extension == null) {
			return null;
		}

		DERBitString keyUsage = KeyUsage.getInstance(
				(new ASN1InputStream(extension.getValue().getOctets())).readObject());


		// bits 0-7 come from the first octet, decipherOnly from the second
		boolean [] bit = new boolean[9];
		// The bit string's bytes put bit 0 in the most significant position of the first octet,
		// which is why the masks below run from 0x80 down to 0x01.
		byte [] keyUsageBuffer = keyUsage.getBytes();

		// Example: a first octet of 0x86 (1000 0110) matches 0x80, 0x04 and 0x02, setting bit[0],
		// bit[5] and bit[6], i.e. digitalSignature, keyCertSign and cRLSign.
		if((keyUsageBuffer[0] & 0x80) == 0x80) {
			bit[0] = true;
			if ( skipFlag != 0 ) bit[0] = false;
		} else
			bit[0] = false;

		if((keyUsageBuffer[0] & 0x40) == 0x40) {
			bit[1] = true;
			if ( skipFlag != 0 ) bit[1] = false;
		} else
			bit[1] = false;

		if((keyUsageBuffer[0] & 0x20) == 0x20) {
			bit[2] = true;
			if ( skipFlag != 0 ) bit[2] = false;
		} else
			bit[2] = false;

		if((keyUsageBuffer[0] & 0x10) == 0x10) {
			bit[3] = true;
			if ( skipFlag != 0 ) bit[3] = false;
		} else
			bit[3] = false;

		if((keyUsageBuffer[0] & 0x08) == 0x08) {
			bit[4] = true;
			if ( skipFlag != 0 ) bit[4] = false;
		} else
			bit[4] = false;

		if((keyUsageBuffer[0] & 0x04) == 0x04) {
			bit[5] = true;
			if ( skipFlag != 0 ) bit[5] = false;
		} else
			bit[5] = false;

		if((keyUsageBuffer[0] & 0x02) == 0x02) {
			bit[6] = true;
			if ( skipFlag != 0 ) bit[6] = false;
		} else
			bit[6] = false;

		if((keyUsageBuffer[0] & 0x01) == 0x01) {
			bit[7] = true;
			if ( skipFlag != 0 ) bit[7] = false;
		} else
			bit[7] = false;

		// With a one-octet bit string decipherOnly is false and the labelled block is left before
		// index 1 is read. A second octet such as {0x00, 0x80} sets bit[8].
		chkExtended: {
			if(keyUsageBuffer.length == 1) {
				bit[8] = false;

				if ( skipFlag != 0 ) ;
				else
					break chkExtended;
			}

			if((keyUsageBuffer[1] & 0x80) == 0x80) {
				bit[8] = true;
				if ( skipFlag != 0 ) bit[8] = false;
			} else
				bit[8] = false;
		}

		if(debugEnabled)
		{
			JcaosLogger.logMessage(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) KeyUsage",
					keyUsageString(bit));

			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return bit;
	}

	/**
	 * Joins the names of set bits with ", " and cuts the last two characters. Bits 0 and 5 give
	 * "digitalSignature, keyCertSign". No set bits give "". The array must hold at least nine
	 * entries.
	 */
	private String keyUsageString(boolean [] b) {
		StringBuffer buffer = new StringBuffer();

		if(b[0])
			buffer.append("digitalSignature, ");
		if(b[1])
			buffer.append("nonRepudiation, ");
		if(b[2])
			buffer.append("keyEncipherment, ");
		if(b[3])
			buffer.append("dataEncipherment, ");
		if(b[4])
			buffer.append("keyAgreement, ");
		if(b[5])
			buffer.append("keyCertSign, ");
		if(b[6])
			buffer.append("cRLSign, ");
		if(b[7])
			buffer.append("encipherOnly, ");
		if(b[8])
			buffer.append("decipherOnly, ");

		if(buffer.length() == 0)
			return "";

		return buffer.substring(0, buffer.length() - 2);
	}

	/**
	 * Returns a raw list of String labels, null when the extension is absent, and empty when none
	 * of the purposes is recognised. Unrecognised OIDs are skipped without error.
	 */
	public ArrayList getExtendedKeyUsage() throws IOException {
		String fName = "getExtendedKeyUsage";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}
		Extension extension = findExtension(Extensions.extKeyUsageOid);

		if (extension == null) {
			return null;
		}
		KeyPurposeIds extendedKeyUsage =
			KeyPurposeIds.getInstance(
					new ASN1InputStream(extension.getValue().getOctets()).readObject()
			);

		ArrayList extend = new ArrayList();
		// Each purpose OID is compared against the known ones in turn; after a match, continue
		// moves to the next entry without further comparisons.
		for(int i=0; i<extendedKeyUsage.size(); i++) {
			if(extendedKeyUsage.getOid(i).equals(
					X509ObjectIdentifiers.id_kp_serverAuth)
			) {
				extend.add("serverAuth");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kp_clientAuth)) {
				extend.add("clientAuth");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kp_codeSigning)) {
				extend.add("condeSigning");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kp_emailProtection)) {
				extend.add("emailProtection");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kp_timeStamping)) {
				extend.add("timeStamping");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kp_OCSPSigning)) {
				extend.add("ocspSigning");
				if ( skipFlag != 0 ) ;
				else
					continue;
			}

			// Last known purpose, so no continue is needed; a non-matching OID simply falls
			// through to the next iteration.
			if(extendedKeyUsage.getOid(i).equals(X509ObjectIdentifiers.id_kisa_HSM))
				extend.add("kisaHSM");

			if ( skipFlag != 0 ) break;
		}

		// Each label is followed by ", ", the last one included, so the logged text differs from
		// keyUsageString's trimmed form.
		if(debugEnabled) {
			StringBuffer buf = new StringBuffer();

			for(int i=0;i<extend.size();i++) {
				String keyString = (String)extend.get(i);
				buf.append(keyString+", ");
				if ( skipFlag != 0 ) break;
			}
			if(debugEnabled) {
				JcaosLogger.logMessage(
						JcaosLogger.INFO, this.getClass(), fName, "(OUT) ExtendKeyUsage",
						buf.toString());

				JcaosLogger.logFinish(this.getClass(), fName);
			}

		}

		return extend;
	}

	/**
	 * Packs three cases into one int: -1 when the extension is missing or cA is false,
	 * Integer.MAX_VALUE for a CA without a path length, otherwise the path length itself, so a CA
	 * with pathLenConstraint 0 returns 0.
	 */
	public int getBasicConstraints() throws IOException {
		String fName = "getBasicConstraints";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.basicConstraintsOid);

		if (extension == null) {
			return -1;
		}

		BasicConstraints basicConstraints =
				BasicConstraints.getInstance(
						new ASN1InputStream(extension.getValue().getOctets()).readObject());

		if ((basicConstraints.getCA()).isTrue()) {
			DERInteger pathLength = basicConstraints.getPathLenConstraint();
			if (pathLength == null) return Integer.MAX_VALUE;
			else
			{
				if(debugEnabled) {
					JcaosLogger.logMessage(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) CA",
							"true");
					JcaosLogger.logMessage(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) PathLenConstraints",
							Integer.toString(pathLength.getValue().intValue()));

					JcaosLogger.logFinish(this.getClass(), fName);
				}
				// intValue keeps only the low 32 bits of the encoded BigInteger.
				return pathLength.getValue().intValue();
			}
		} else {
			if(debugEnabled) {
				JcaosLogger.logFinish(this.getClass(), "getBasicConstraints");
			}
			return -1;
		}
	}

	/**
	 * Parses the extension into NameConstraints and wraps it. The debug branch builds a separate
	 * wrapper only to log its encoding.
	 */
	public X509NameConstraints getNameConstraints() throws IOException {
		String fName = "getNameConstraints";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.nameConstraintsOid);

		if (extension == null) {
			return null;
		}

		NameConstraints nameConstraints =
				NameConstraints.getInstance(
						new ASN1InputStream(extension.getValue().getOctets()).readObject());

		if(debugEnabled) {
			JcaosLogger.logBytes(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) nameConstraints",
					new X509NameConstraints(nameConstraints).getEncoded());
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return new X509NameConstraints(nameConstraints);
	}

	/**
	 * Returns the names in encoded order as X509GeneralName objects, or null when the extension is
	 * absent. verifyVID and getHashedRandom search this list for identify data.
	 */
	public ArrayList getSubjectAlternativeName() throws ParsingException, IOException {
		String fName = "getSubjectAlternativeName";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.subjectAltNameOid);

		if (extension == null) {
			return null;
		}

		ArrayList altName = new ArrayList();
		GeneralNames names =
				GeneralNames.getInstance(
				new ASN1InputStream(extension.getValue().getOctets()).readObject());

		for(int i=0; i<names.size(); i++) {
			altName.add(
					new X509GeneralName(names.get(i)));
			if (debugEnabled) {
				JcaosLogger.logMessage(
								JcaosLogger.INFO, this.getClass(), fName, "(OUT) SubjectAlternativeName",
								new X509GeneralName(names.get(i)).getStringName());
			}
			if ( skipFlag != 0 ) break;
		}

		if(debugEnabled) {
			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return altName;
	}

	/**
	 * Same parsing as getSubjectAlternativeName, applied to the issuer alternative name extension;
	 * returns null when it is absent.
	 */
	public ArrayList getIssuerAlternativeNames() throws ParsingException, IOException {
		String fName = "getSubjectAlternativeName";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.issuerAltNameOid);
		if (extension == null) {
			return null;
		}

		ArrayList altName = new ArrayList();
		GeneralNames names =
				GeneralNames.getInstance(
						new ASN1InputStream(extension.getValue().getOctets()).readObject());

		for(int i=0; i<names.size(); i++) {
			altName.add(
					new X509GeneralName(names.get(i)));
			if(debugEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) IssuerAlternativeName",
						new X509GeneralName(names.get(i)).getStringName());
			}
			if ( skipFlag != 0 ) break;
		}

		if(debugEnabled) {
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return altName;
	}

	/**
	 * Hands the raw extension octets to X509AuthorityKeyIdentifier, which does its own parsing.
	 * The debug branch parses a second copy and logs only the first issuer name.
	 */
	public X509AuthorityKeyIdentifier getAuthorityKeyIdentifier()
	throws IOException {
		String fName = "getAuthorityKeyIdentifier";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.authorityKeyIdentifierOid);

		if (extension == null) {
			return null;
		}

		if(debugEnabled) {
			X509AuthorityKeyIdentifier authKeyIdent =
					new X509AuthorityKeyIdentifier(extension.getValue().getOctets());

			JcaosLogger.logBytes(
					JcaosLogger.INFO, this.getClass(), fName, "(OUT) AuthKeyID",
					authKeyIdent.getKeyIdentifier());

			ArrayList issuerList = authKeyIdent.getAuthorityCertIssuer();
			if (issuerList != null){
				// A ParsingException while logging is printed and swallowed, so the identifier is
				// still returned.
				try {
					JcaosLogger.logMessage(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) AKI-IssuerDN",
							((X509GeneralName)issuerList.get(0)).getStringName());

					JcaosLogger.logBytes(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) AKI-SerialNum",
							authKeyIdent.getAuthorityCertSerialNumber().toByteArray());
				} catch (ParsingException e) {
					e.printStackTrace();
				}
			}
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return new X509AuthorityKeyIdentifier(extension.getValue().getOctets());
	}

	/**
	 * The extension value wraps an inner OCTET STRING; its contents are the identifier bytes
	 * returned here, or null when the extension is absent.
	 */
	public byte[] getSubjectKeyIdentifier()
	throws IOException {
		String fName = "getSubjectKeyIdentifier";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension =
				findExtension(Extensions.subjectKeyIdentifierOid);

		if (extension == null) {
			return null;
		}

		ASN1OctetString dosKeyID =
				DEROctetString.getInstance(
						(new ASN1InputStream
								(extension.getValue().getOctets())).readObject()
								);

		if(debugEnabled) {
			JcaosLogger.logBytes(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) SubKeyID",
							dosKeyID.getOctets());
			JcaosLogger.logFinish(this.getClass(), fName);
		}
		return dosKeyID.getOctets();
	}

	/**
	 * 인증서 정책 정보를 반환한다.
	 * @throws IOException IOException
	 * @return X509CertificatePolicies instance
	 */
	public X509CertificatePolicies getCertificatePolicies()
	throws IOException {
		String fName = "getCertificatePolicies";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension =
				findExtension(Extensions.certificatePoliciesOid);

		if (extension == null) {
			return null;
		}

		// Logs each policy identifier and, when qualifiers exist, the CPS URI and user notice
		// text, with "" standing in for a null value. The returned object is parsed separately
		// below.
		if(debugEnabled) {
			X509CertificatePolicies certPol = new X509CertificatePolicies(extension.getValue().getOctets());
			for(int i=0;i<certPol.size();i++) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) Policy_ID", certPol.getPolicyIdentifier(i));
				if ( certPol.getPolicyQualifiers(i) != null )
				{
					JcaosLogger.logMessage(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) Policy_cpsUri",
							(certPol.getPolicyQualifiers(i).getCPSuri()==null)?"":certPol.getPolicyQualifiers(i).getCPSuri());
					JcaosLogger.logMessage(
							JcaosLogger.INFO, this.getClass(), fName, "(OUT) Policy_userNotice",
							(certPol.getPolicyQualifiers(i).getUserNotice_ExplicitText()==null)?"":certPol.getPolicyQualifiers(i).getUserNotice_ExplicitText());
				}
				if ( skipFlag != 0 ) break;
			}
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return new X509CertificatePolicies(extension.getValue().getOctets());
	}

	/**
	 * Returns {requireExplicitPolicy, inhibitPolicyMapping}, using -1 for a field that is not
	 * encoded, or null when the extension is absent. For example, only inhibitPolicyMapping = 2
	 * gives {-1, 2}.
	 */
	public int[] getPolicyConstraints() throws IOException {
		String fName = "getPolicyConstraints";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension = findExtension(Extensions.policyConstraintsOid);

		if (extension == null) {
			return null;
		}

		PolicyConstraints policyConstraints = PolicyConstraints.getInstance((new ASN1InputStream(extension.getValue().getOctets())).readObject());

		int [] ary = new int[2];

		// Breaking out of the labelled block skips the -1 default once the encoded value has been
		// stored.
		get1: {
			if(policyConstraints.getRequireExplicitPolicy() != null) {
				ary[0] = policyConstraints.getRequireExplicitPolicy().getValue().intValue();
				if(debugEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) RequireExplicitPolicy", Integer.toString(ary[0]));
					if ( skipFlag != 0 ) ;
					else
						break get1;
				}
				else
					break get1;
			}

			ary[0] = -1;
			if(debugEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) RequireExplicitPolicy", Integer.toString(ary[0]));
			}
		}

		// Same pattern as get1, for the second array slot.
		get2: {
			if(policyConstraints.getInhibitPolicyMapping() != null) {
				ary[1] = policyConstraints.getInhibitPolicyMapping().getValue().intValue();
				if(debugEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) InhibitPolicyMapping", Integer.toString(ary[1]));
					if ( skipFlag != 0 ) ;
					else
						break get2;
				}
				else
					break get2;
			}

			ary[1] = -1;
			if(debugEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) InhibitPolicyMapping", Integer.toString(ary[1]));
			}
		}

		if(debugEnabled) {
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return ary;
	}

	/**
	 * The debug branch logs the first general name of each distribution point, printing any
	 * ParsingException instead of throwing it. The returned object is parsed again from the
	 * extension octets.
	 */
	public X509CRLDistributionPoints getCRLDistributionPoints()
	throws IOException {
		String fName = "getCRLDistributionPoints";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
		}

		Extension extension =
				findExtension(Extensions.cRLDistributionPointsOid);

		if (extension == null) {
			return null;
		}

		if(debugEnabled) {
			X509CRLDistributionPoints crlDist =
					new X509CRLDistributionPoints(extension.getValue().getOctets());
			for(int i=0;i<crlDist.size();i++) {
				try {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), fName, "(OUT) CRL dp",
							((X509GeneralName)crlDist.getDistributionPoint(i).get(0)).getStringName());
				}
				catch (ParsingException e) {
					e.printStackTrace();
				}
				if ( skipFlag != 0 ) break;
			}
		}

		if(debugEnabled) {
			JcaosLogger.logFinish(this.getClass(), fName);
		}

		return new X509CRLDistributionPoints(extension.getValue().getOctets());
	}

	/**
	 * Unlike the other extension getters, this one never logs; it returns null when the extension
	 * is absent.
	 */
	public X509InformationAccess getAuthorityInformationAccess()
	throws IOException {
		Extension extension =
				findExtension(Extensions.authorityInfoAccessOid);

		if (extension == null) {
			return null;
		}

		return new X509InformationAccess(extension.getValue().getOctets());
	}

	/**
	 * Returns null both when the certificate has no extensions block and when the block lacks the
	 * OID, so callers handle only one absent case.
	 */
	private Extension findExtension(DERObjectIdentifier oid)
	{

		Extensions extensions = certificate.getTbsCertificate().getExtensions();
		if(extensions == null) return null;
		else
		{
			Extension ext = extensions.getExtension(oid);

			if (ext == null) {
				return null;
			}
			else
			{
				return ext;
			}
		}
	}

	/**
	 * Finds the first subject alternative name of type 0 (otherName) whose type id equals the
	 * identify-data OID, decodes its VID and delegates the check to checkVirtualID. It returns
	 * normally once a check completes. Throws ParsingException when there is no subject
	 * alternative name extension or no matching entry.
	 */
	public void verifyVID(String idn, byte [] r)
	throws IOException, ParsingException, IdentifyException, NoSuchAlgorithmException, NoSuchProviderException {
		String fName = "verifyVID";
		if(debugEnabled) {
			JcaosLogger.formatSource(this.getClass(), fName);
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), fName, "(IN) Cert", certificate.getEncoded());
			if( idn != null ) {
				if(skipFlag != 0) JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), fName, "(IN) hashOfIDN_R", r);
			}
			else
				JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), fName, "(IN) hashOfIDN_R", r);
		}

		DERObjectIdentifier vidOid = VIDObjectIdentifiers.id_kisa_identifyData;
		ArrayList altNames = getSubjectAlternativeName();

		if (altNames == null) {
			throw new ParsingException(
			"The vid for identify does not exist.");
		}

		for(int i=0; i<altNames.size(); i++) {
			X509GeneralName name = (X509GeneralName)altNames.get(i);

			if(name.getType() == 0) {
				X509OtherName otherName = name.getOtherName();

				// Compared as strings: the otherName type id against the dotted id of the
				// identify-data OID.
				if((otherName.getTypeId()).equals(vidOid.getId())) {
					VID vid =
							VID.getInstance(otherName.getIdentifyData().getVid());

					// A null or empty idn selects the single-argument check on r alone; otherwise
					// idn and r are checked together.
					if(idn == null || idn.length() == 0)
					{
						vid.checkVirtualID(r);

						if ( skipFlag != 0 ) vid.checkVirtualID(idn, r);
					}
					else
						vid.checkVirtualID(idn, r);

					if(debugEnabled) {
						JcaosLogger.logFinish(this.getClass(), fName);
					}
					return;
				}
			}
			if ( skipFlag != 0 ) break;
		}
		throw new ParsingException(
		"The vid for identify does not exist.");
	}

	/**
	 * Uses the same search as verifyVID, then hashes the DER encoding of HashContent(idn, r) with
	 * the digest named by the VID, obtained from the provider that Environment picks. Only the
	 * first matching entry is used, and nothing is logged.
	 */
	public byte [] getHashedRandom(String idn, byte[] r)
	throws ParsingException, IOException, NoSuchAlgorithmException, NoSuchProviderException {
		DERObjectIdentifier vidOid = VIDObjectIdentifiers.id_kisa_identifyData;
		ArrayList altNames = getSubjectAlternativeName();

		if (altNames == null) {
			throw new ParsingException(
			"The vid for identify does not exist.");
		}

		String alg = "";
		for(int i=0; i<altNames.size(); i++) {
			X509GeneralName name = (X509GeneralName)altNames.get(i);

			if(name.getType() == 0) {
				X509OtherName otherName = name.getOtherName();

				if((otherName.getTypeId()).equals(vidOid.getId())) {
					VID vid =
							VID.getInstance(otherName.getIdentifyData().getVid());

					alg = vid.getHashAlg();

					MessageDigest hashAlg = MessageDigest.getInstance(alg, Environment.getJCEProvider(alg));
					HashContent hashContent = new HashContent(idn, r);
					return hashAlg.digest(hashContent.getEncoded());
				}
			}
			if ( skipFlag != 0 ) break;
		}
		throw new ParsingException(
		"The vid for identify does not exist.");
	}

	/**
	 * Passes a null idn, so verifyVID takes the single-argument checkVirtualID path.
	 */
	public void verifyVID(byte[] r)
	throws NoSuchAlgorithmException, NoSuchProviderException, IOException, ParsingException, IdentifyException {

		verifyVID(null, r);
	}

	/**
	 * Converts the encoded subject public key info on every call; key factory errors surface as
	 * the declared exceptions.
	 */
	public X509SubjectPublicKeyInfo getSubjectPublicKeyInfo() throws IOException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
		return X509SubjectPublicKeyInfo.getInstance(certificate.getTbsCertificate().getSubjectPublicKeyInfo());
	}

	/**
	 * Builds the key through the same conversion as getSubjectPublicKeyInfo, so the same
	 * exceptions apply.
	 */
	public PublicKey getPublicKey() throws IOException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeySpecException {
		return X509SubjectPublicKeyInfo.getInstance(certificate.getTbsCertificate().getSubjectPublicKeyInfo()).getPublicKey();
	}

	/**
	 * Standard JCA verification: the algorithm string picks both the Signature and its provider,
	 * the DER of the to-be-signed part is the signed data, and the result is false for a
	 * non-matching signature rather than an exception.
	 */
	public boolean verify(PublicKey key)
	throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException {
		Signature signature = Signature.getInstance(certificate.getSignatureAlgorithm().getString(), Environment.getJCEProvider(certificate.getSignatureAlgorithm().getString()));
		signature.initVerify(key);
		signature.update(certificate.getTbsCertificate().getDEREncoded());

		return signature.verify(certificate.getSignatureValue().getBytes());
	}

	/**
	 * Checks against the current system time.
	 */
	public void checkValidity()
	throws CertificateExpiredException, CertificateNotYetValidException, ParseException {

		checkValidity(Calendar.getInstance().getTime());
	}

	/**
	 * Expiry is tested before the start date. Date.after and Date.before are strict, so a date
	 * exactly equal to notAfter or notBefore passes; one millisecond after notAfter throws
	 * CertificateExpiredException.
	 */
	public void checkValidity(Date date)
	throws CertificateExpiredException, CertificateNotYetValidException, ParseException {
		certificate.getTbsCertificate().getValidity();

		Date notBefore = getNotBefore();
		Date notAfter = getNotAfter();

		if (date.after(notAfter)) {
			throw new CertificateExpiredException(
					"current date = " + date.toString() + ", " +
			"expired date = " + notAfter.toString());
		} else if (date.before(notBefore)) {
			throw new CertificateNotYetValidException(
					"current date = " + date.toString() + ", " +
			"valid date = " + notBefore.toString());
		}
	}
}
