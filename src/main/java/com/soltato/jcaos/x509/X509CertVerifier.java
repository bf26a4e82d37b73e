package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.oid.CTLObjectIdentifiers;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignerInfo;
import com.soltato.jcaos.ctl.CertificateTrustList;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.CTLException;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.OCSPException;
import com.soltato.jcaos.exception.ObtainCertPathException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.RevocationCheckException;
import com.soltato.jcaos.exception.RevokedCertException;
import com.soltato.jcaos.exception.TrustRootException;
import com.soltato.jcaos.exception.ValidateCRLException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.ocsp.BasicOCSPResponse;
import com.soltato.jcaos.ocsp.CertID;
import com.soltato.jcaos.ocsp.OCSPRequest;
import com.soltato.jcaos.ocsp.OCSPRequestGenerator;
import com.soltato.jcaos.ocsp.OCSPResponse;
import com.soltato.jcaos.ocsp.Request;
import com.soltato.jcaos.ocsp.SingleResponse;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.protocol.HTTP;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.jcaos.protocol.OCSP;
import com.soltato.jcaos.protocol.URLParser;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * X509(v3) CertPath verification Class.<br>
 * It builds & validates the cert path. and the Revocation check.<br>
 */
public class X509CertVerifier {
	
	/**
	 * the revocation check option(no check)
	 */
	public static final int				REVOCATION_CHECK_NONE = 0;
	
	/**
	 * the revocation check option(arl base check)
	 */
	public static final int				REVOCATION_CHECK_BY_ARL = 1;
	
	/**
	 * the revocation check option(crl base check)
	 */
	public static final int				REVOCATION_CHECK_BY_CRL = 2;
	
	/**
	 * the revocation check option(ocsp base check)
	 */
	public static final int				REVOCATION_CHECK_BY_OCSP = 4;
	
	/**
	 * the cache option(don't use ca certificates)
	 */
	public static final int				DONT_CACHE_CAPUBS = 1;
	
	/**
	 * the cache option(don't use ctl)
	 */
	public static final int				DONT_CACHE_CTL = 2;
	
	/**
	 * the cache option(don't use arl)
	 */
	public static final int				DONT_CACHE_ARL = 4;
	
	/**
	 * the cache option(don't use crl)
	 */
	public static final int				DONT_CACHE_CRL = 8;
	
	/**
	 * the verification option(all path)
	 */
	public static final int				RANGE_FULL_PATH = 1;
	
	/**
	 * the verification option(user cert only)
	 */
	public static final int				RANGE_USER_CERT_ONLY = 2;
	
	/**
	 * the cache dir path
	 */
	String 								cacheDir;
	
	/**
	 * the properties of ca information(LDAP, TrustRoot & other item infomation)
	 */
	Properties							caProperties;
	
	/**
	 * the certificate type
	 */
	String								certType;
	
	/**
	 * the cache option
	 */
	int 								cacheOptions;
	
	/**
	 * the socket timeout(millisecond). default: 10,000(10sec)
	 */
	int									timeout = 10000;
	
	/**
	 * the ca certificates(optional)
	 */
	X509CertPath 						caPubs;
	
	/**
	 * the crl(optional)
	 */
	X509CRL 							crl;
	
	/**
	 * the arl(optional)
	 */
	X509CRL								arl;
	
	/**
	 * the ocsp requester certificate
	 */
	X509Certificate 					ocspRequesterCert;	
	
	/**
	 * the revocation info(X509CRLEntry or SingleResponse)
	 */
	Object								revocationInfo;
	
	/**
	 * the ocsp requester private key
	 */
	PKCS8PrivateKeyInfo 				ocspRequesterKey;
	
	/**
	 * the field to determine revocation checking method
	 */
	int									revocationCheckMethod;
	
	/**
	 * the field to determine verify range
	 */
	int									verifyRange;
	
	/**
	 * the X509 validator parameters
	 */
	X509ValidatorParameters 			validatorParameters;;
	
	/**
	 * the ocsp responder url(optional)
	 */
	String								ocspUrl;
	
	/**
	 * the flag for strict verification
	 */
	boolean								strict;
	
	
	/**
	 * Constructs X509CertVerifier with configuration informaion
	 * @param	properties
	 * 		the ca information for LDAP 
	 * @param	cacheDir
	 * 		the cacheDir path, which is include a certificate and crl
	 */
	public X509CertVerifier(Properties properties, String cacheDir) {
		super();
		this.caProperties = properties;
		this.cacheDir = cacheDir;
		// By default all three revocation methods are on. OCSP is tried for the end entity, then
		// the CRL as a fallback, and the ARL is used for CA certificates.
		this.revocationCheckMethod = (REVOCATION_CHECK_BY_ARL|REVOCATION_CHECK_BY_CRL|REVOCATION_CHECK_BY_OCSP);
		this.verifyRange = RANGE_FULL_PATH;
		this.validatorParameters = new X509ValidatorParameters();
		// Explicit policy is required by default. setPolicyNone turns this off.
		this.validatorParameters.setExplicitPolicyRequired(true);
		this.strict = false;	// default
		if(JcaosLogger.loadConfig()) {
			this.logEnabled = true;
		}
	}
	
	/**
	 * Constructs X509CertVerifier with the cache directory
	 * @param	cacheDir
	 * 		the cacheDir path, which is include a certificate and crl
	 */
	public X509CertVerifier(String cacheDir) {
		super();
		this.cacheDir = cacheDir;
		this.revocationCheckMethod = (REVOCATION_CHECK_BY_ARL|REVOCATION_CHECK_BY_CRL|REVOCATION_CHECK_BY_OCSP);
		this.verifyRange = RANGE_FULL_PATH;
		this.validatorParameters = new X509ValidatorParameters();
		this.validatorParameters.setExplicitPolicyRequired(true);
		this.strict = false;	// default
		if(JcaosLogger.loadConfig()) {
			this.logEnabled = true;
		}
	}
	
	boolean logEnabled=false;
	
	/**
	 * the detect of client module
	 * @return boolean the status of client module
	 */
	private boolean isClientModule() {
		
		// A client module is recognised by the absence of this class from the classpath. If the
		// class loads, the module is not treated as a client.
		try {
            Class.forName("com.soltato.jcaos.zzz.Zebra");
        } catch (ClassNotFoundException ignore) {
            return true;
        }

        return false;
	}

	/**
	 * set the strict checking mode(default:false)
	 *
	 */
	public void verifyStrictly() {
		this.strict = true;
	}
	
	/**
	 * Sets initial policy OIDs for cert path validation
	 * @param	ips
	 * 		the policy OIDs which are expected to build for cert path
	 */
	public void setIPS(String[] ips) {
		
		this.validatorParameters.setInitialPolicies(ips);
	}
	
	/**
	 * Sets the certificate type
	 * @param	certType
	 * 		the certificate type name.
	 */
	public void setCertType(String certType) {
		
		this.certType = certType;
	}
	
	/**
	 * Sets the time to verify the certificates.<br>
	 * @param	time
	 * 		the time to verify certificates & crl
	 */
	public void setTimeToVerify(Date time) {
		this.validatorParameters.setDate(time);
	}
	
	/**
	 * Sets the trusted anchors for validating cert path
	 * @param	trustAnchors
	 * 		the ArrayList of the trusted anchors.
	 */
	public void setTrustedAnchors(ArrayList trustAnchors) {
		
		this.validatorParameters.setTrustAnchors(trustAnchors);
	}
	
	/**
	 * Sets the option not to use cache repository.<br>
	 * It is valid except client module.
	 * @param	options
	 * 		the cache options {DONT_CACHE_CAPUBS, DONT_CACHE_CTL, DONT_CACHE_ARL, DONT_CACHE_CRL}
	 */
	public void dontUseCache(int options) {
		
		this.cacheOptions = options;
	}
	
	/**
	 * Sets the verification option.<br>
	 * Default is RANGE_FULL_PATH what means that all cert path is verified.<br>
	 * But client module can set RANGE_FULL_PATH only.<br>
	 * 
	 * @param	verifyRange
	 * 		the verification option {RANGE_FULL_PATH, RANGE_USER_CERT_ONLY}
	 */
	public void setVerifyRange(int verifyRange) {
		
		this.verifyRange = verifyRange;
		
		// The field is assigned before the check, so it keeps the rejected value even when this
		// throws.
		if(this.isClientModule() && this.verifyRange != RANGE_FULL_PATH) {
			
			throw new IllegalArgumentException("Client module can set RANGE_FULL_PATH only.");
		}
	}
	
	/**
	 * Sets the ca certificates for building certification path.<br>
	 * If you set, isn't searched LDAP server. instead of it uses the info that you set in this method.
	 * @param	caPubs
	 * 		the ca certificates for building cert path
	 */
	public void setCaPubs(X509CertPath caPubs) {
		
		this.caPubs = caPubs;
	}
	
	/**
	 * Sets the crl for revocation check.<br>
	 * If you set, isn't searched LDAP server.
	 * @param	crl
	 * 		the crl for revocation checking
	 */
	public void setCRL(X509CRL crl) {
		
		this.crl = crl;
	}
	
	/**
	 * Sets the arl for revocation check.<br>
	 * If you set, isn't searched LDAP server.
	 * @param	arl
	 * 		the arl for revocation checking
	 */
	public void setARL(X509CRL arl) {
		
		this.arl = arl;
	}
	
	/**
	 * Sets the checking method for revocation.<br>
	 * @param	method
	 * 		the method of revocation check{REVOCATION_CHECK_NONE, REVOCATION_CHECK_BY_ARL, REVOCATION_CHECK_BY_CRL, REVOCATION_CHECK_BY_OCSP}.<br>
	 * 		Default: OCSP|CRL|ARL
	 */
	public void setRevocationCheckMethod(int method) {
		
		this.revocationCheckMethod =  method;
	}
	
	/**
	 * Set the requester certificate and it's private key for OCSP.<br>
	 * @param	myCert
	 * 		the requester X509Certificate
	 * @param	myPriKey
	 * 		the requester private key information
	 */
	public void setOCSPRequesterCert(X509Certificate myCert,
					PKCS8PrivateKeyInfo myPriKey) {
		
		this.ocspRequesterCert = myCert;
		this.ocspRequesterKey = myPriKey;
	}
	
	/**
	 * Set the OCSP responder URL
	 * @param	ocspUrl
	 * 		the OCSP responder URL
	 */
	public void setOCSPUrl(String ocspUrl) {
		
		this.ocspUrl = ocspUrl;
	}
	
	/**
	 * Set socket timeout. Default:10,000(10secs)
	 * @param	timeout
	 * 		the socket timeout of connecting LDAP or OCSP server like, the millisecond.
	 */
	public void setTimeOut(int timeout) {
		
		this.timeout = timeout;
	}
	
	/**
	 * Set explicit policy not required mode for cert path validation.<br>
	 * Default: explicit policy required.
	 */
	public void setPolicyNone() {
		
		this.validatorParameters.setExplicitPolicyRequired(false);
	}
	
	/**
	 * Verify X509Certificate, including cert path build, cert path validation, revocation check
	 * @param	cert
	 * 		the certificate to verify
	 * 
	 * @throws ObtainCertPathException
	 * 		it is failed to collect the ca certificates.
	 * @throws BuildCertPathException
	 * 		it is failed to build the cert path
	 * @throws TrustRootException
	 * 		The root certificate is not a trust anchor.
	 * @throws ValidateCertPathException
	 * 		it is failed to validate the cert path
	 * @throws RevokedCertException
	 * 		the certificate is revoked
	 * @throws RevocationCheckException
	 * 		revocation check is failed
	 * @throws CertificateNotYetValidException
	 * 		current time < validity notBefore.
	 * @throws CertificateExpiredException
	 * 		current time > validity notAfter.
	 * @throws IOException 
	 * @throws ParseException 
	 */	
	public void verify(X509Certificate cert)
			throws ObtainCertPathException, BuildCertPathException, TrustRootException, ValidateCertPathException,
					RevokedCertException, RevocationCheckException, CertificateNotYetValidException, CertificateExpiredException, IOException, ParseException {
		
		verifyCertificate(cert, false);
	}
	
	/**
	 * Verify X509Certificate, including cert path build, cert path validation, revocation check
	 * @param	cert
	 * 		the certificate to verify
	 * @param	isOcspCert
	 * 		the flag for ocsp cert
	 * @throws ObtainCertPathException
	 * 		it is failed to collect the ca certificates.
	 * @throws BuildCertPathException
	 * 		it is failed to build the cert path
	 * @throws TrustRootException
	 * 		The root certificate is not a trust anchor.
	 * @throws ValidateCertPathException
	 * 		it is failed to validate the cert path
	 * @throws RevokedCertException
	 * 		the certificate is revoked
	 * @throws RevocationCheckException
	 * 		revocation check is failed
	 * @throws CertificateNotYetValidException
	 * 		current time < validity notBefore.
	 * @throws CertificateExpiredException
	 * 		current time > validity notAfter.
	 * @throws IOException 
	 * @throws ParseException 
	 */	
	void verifyCertificate(X509Certificate cert, boolean isOcspCert)
			throws ObtainCertPathException, BuildCertPathException, TrustRootException,
			ValidateCertPathException, RevokedCertException, RevocationCheckException, CertificateNotYetValidException, CertificateExpiredException, IOException, ParseException {
		
		String methodName = "verify";
		String prefix = "";
		
		if(isOcspCert) {
			
			prefix = "[OCSP CERT] ";
		}
		
		if(isClientModule()) {
			
			// 15 is DONT_CACHE_CAPUBS|DONT_CACHE_CTL|DONT_CACHE_ARL|DONT_CACHE_CRL (1+2+4+8).
			// Every cache read and write below is therefore disabled for the client module,
			// whatever dontUseCache set.
			this.cacheOptions = 15;	// client module never uses the cache.
		}
		
		if(this.logEnabled) {
			JcaosLogger.formatSource(this.getClass(), methodName);
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "(IN) Cert", cert.getEncoded());		
			if(this.certType != null) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(IN) CertType", this.certType);
			}
			ArrayList list = this.validatorParameters.getTrustAnchors();
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(IN) TrustAnchors count ", Integer.toString(list.size()));
			for(int i=0; i < list.size(); i++) {
				X509Certificate tcert = (X509Certificate)list.get(i);
				try {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(IN) TrustAnchors["+(i+1)+"]", tcert.getSubjectDN().getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(this.validatorParameters.getInitialPolicies() != null) {
				String[] policyStrings = this.validatorParameters.getInitialPolicies();
				for(int i=0; i < policyStrings.length; i++) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(IN) Policy["+(i+1)+"]", policyStrings[i]);
				}
			}
			if(this.ocspRequesterCert != null && this.ocspRequesterKey != null) {
				JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "(IN) MyCert", this.ocspRequesterCert.getEncoded());
			}
		}
		
		// 1. Obtain CaPubs for building path.
		X509CertPath caPubs = findCertPath(cert, isOcspCert);
		
		// 2. Build CertPath
		X509CertPath inputPath;
		
		try {
			X509CertPathBuilder builder = new X509CertPathBuilder(caPubs, cert);
			if(this.verifyRange == X509CertVerifier.RANGE_USER_CERT_ONLY) {
				// only to validate user cert
				inputPath = builder.build(2);
				
			} else {
				inputPath = builder.build();
			}
		} catch (Exception e) {
			throw new BuildCertPathException(prefix + stackTraceToString(e));
		}
		
		// 3. TrustRoot ?
		X509CertPathValidator validator;
		
		if(isOcspCert) {
			// if OCSP Cert, policy unneed.
			X509ValidatorParameters validatorParameters = new X509ValidatorParameters();
			validatorParameters.setTrustAnchors(this.validatorParameters.getTrustAnchors());
			validatorParameters.setDate(this.validatorParameters.getDate());
			validatorParameters.setExplicitPolicyRequired(false);
			validator = new X509CertPathValidator(validatorParameters, inputPath);
		} else {
			validator = new X509CertPathValidator(this.validatorParameters, inputPath);
		}
		
		// In the user-only range the root is not checked for trust, because the built path need
		// not end at one.
		if(this.verifyRange != X509CertVerifier.RANGE_USER_CERT_ONLY) {
			// full path
			try {
				
				// trust from path validator
				if(validator.trustRoot()) {
					
				} else
					if(isTrustedByCtl((X509Certificate)(inputPath.getCertificates().get(0)))) {

				} else {
					throw new TrustRootException("Can't trust root cert.");
				}
			
			} catch (Exception e) {
				// This also catches the TrustRootException thrown just above and wraps its trace
				// in a new one.
				throw new TrustRootException(prefix + stackTraceToString(e));
			}
		}
		
		// if strict=true, the certPathValidator checks some strict validations
		if(this.strict) {
			validator.verifyStrictly();
		}
		
		if(this.verifyRange == X509CertVerifier.RANGE_USER_CERT_ONLY) {
			validator.setValidateRange(X509CertPathValidator.VALIDATE_USER_CERT);
		}
		
		// 4. Validate CertPath
		try {
			
			if(isOcspCert) {
				validator.validate("ocsp");
			} else {
				if(this.logEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "CertPath verify");
				}
				validator.validate(this.certType);
			}
		} catch (CertificateNotYetValidException e) {
			// Expiry errors are rethrown as the same types, so callers can still tell them apart,
			// with the prefix and trace added.
			throw new CertificateNotYetValidException(prefix + stackTraceToString(e));

		} catch (CertificateExpiredException e) {
			throw new CertificateExpiredException(prefix + stackTraceToString(e));

		} catch (SecurityException e) {
			// SecurityException passes through unchanged instead of becoming a
			// ValidateCertPathException.
			throw e;
			
		} catch (Exception e) {

			throw new ValidateCertPathException(prefix + stackTraceToString(e));
		}
		
		// 5. Revocation check
		boolean revoked=false;
		
		try {
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "revocation check.");
			}
			revoked = checkRevocation(inputPath, isOcspCert);
		} catch (Exception e) {
			// Any failure during the revocation check, including OCSP and CRL errors, becomes
			// RevocationCheckException. Only a completed check can report revocation.
			throw new RevocationCheckException(prefix + stackTraceToString(e));
		}
		
		if(revoked) {

			BigInteger serialNumber = null;
			int reasonCode =0;
			Date date = null;
			
			// revocationInfo is either an X509CRLEntry from checkCrl or a SingleResponse from
			// checkOcsp. Anything that is not a CRL entry is cast to SingleResponse.
			if(this.revocationInfo instanceof X509CRLEntry) {
				
				serialNumber = ((X509CRLEntry)this.revocationInfo).getSerialNumber();
				reasonCode = ((X509CRLEntry)this.revocationInfo).getReasonCode();
				date = ((X509CRLEntry)this.revocationInfo).getRevocationDate();
				
			} else {
				
				serialNumber = ((SingleResponse)this.revocationInfo).getCertID().getSerialNumber();
				reasonCode = ((SingleResponse)this.revocationInfo).getCertStat().getStatus();
				date = ((SingleResponse)this.revocationInfo).getCertStat().getRevokedInfo().getRevocationTime();
				
			}
			
			// The serial is shown as hex of its two's complement bytes. For example, serial 255
			// prints as "00ff".
			String errMsg = prefix +
				"The certificate( serial number = "+ new String(Hex.encode(serialNumber.toByteArray())) +") is revoked." +
				"(reason code = " + Integer.toString(reasonCode) +
				", revoked date = " + date +")";
			
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.ERROR, this.getClass(), methodName, "", errMsg);
			}
			
			// errMsg already begins with prefix, so an OCSP signer message carries the prefix
			// twice.
			throw new RevokedCertException(prefix + errMsg);
		}
		
		if(this.logEnabled) {
			JcaosLogger.logFinish(this.getClass(), methodName);
		}
	}
	
	public Object getRevocationInfo()
	{
		return this.revocationInfo;
	}

	/**
	 * Obtain X509CertPath
	 * @param	cert
	 * 		the certificate to verify
	 * @return	X509CertPath
	 * 		the ca certificates for building cert path
	 * @throws ObtainCertPathException
	 * 		it is failed to collect the ca certificates.
	 */
	public X509CertPath obtainCertPath(X509Certificate cert) throws ObtainCertPathException {
		
		return this.findCertPath(cert, false);
	}
	
	/**
	 * Obtain X509CertPath
	 * @param	cert
	 * 		the certificate to verify
	 * @param	isOcspCert
	 * 		the flag for ocsp cert
	 * @return	X509CertPath
	 * 		the ca certificates for building cert path
	 * @throws ObtainCertPathException
	 * 		it is failed to collect the ca certificates.
	 */
	X509CertPath findCertPath(X509Certificate cert, boolean isOcspCert) throws ObtainCertPathException {
		
		String methodName = "verify";
		
		if(this.logEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "obtain Cert Path");
		}
		
		// CA certificates set by the caller take priority over the cache, AIA and directory
		// lookups, and are never written to the cache.
		if(this.caPubs != null) {
		
			if(this.logEnabled) {
				try {
					JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "capubs from setCaPubs", this.caPubs.getEncoded());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// use capubs for building cert path
			return this.caPubs;
		}
		
		X509CertPath capubs=null;
			
		try {
			// 1. cache file check
			String issuerDN = cert.getIssuerDN().getName();
			String cacheFile = cachePath("/cache/capubs/", issuerDN+".cpb");
			
			// The cache file is named after the issuer DN. A cached path is used as is, with no
			// check that it still reaches a trusted root.
			if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CAPUBS) == 0) {
				capubs = readCaPubsFromFile(cacheFile);
				
				if(capubs != null) {
					
					if(this.logEnabled) {
						JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "readCaPubs from disk ("+cacheFile+")", capubs.getEncoded());
					}
					
					// obtain valid capubs
					return capubs;
				}
			}
				
			// 2. from Certificate AIA
			capubs = readCaPubsFromAia(cert);
			
			// The AIA result is returned only when it ended in a self-signed root, because
			// readCaPubsFromAia returns null otherwise.
			if(capubs != null) {
				
				if(this.logEnabled) {
					JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "readCaPubs from Cert AIA field", capubs.getEncoded());
				}				

				// cache the capubs
				if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CAPUBS) == 0) {
					FileUtil.write(cacheFile, capubs.getEncoded());
				}
				return capubs;
			}
			
			// 3. from configuration
			if(this.caProperties != null) {
				capubs = collectCaPubsByConfig(cert);
			} else {
				capubs = collectCaPubsByCrlDp(cert);
			}
			
			// cache the capubs
			if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CAPUBS) == 0) {
				// Both collectors either return a path or throw, so capubs is not null here.
				FileUtil.write(cacheFile, capubs.getEncoded());
			}
			
		} catch (Exception ex) {
			// All collection failures are reported uniformly as ObtainCertPathException, carrying
			// the original trace as text.
			if(isOcspCert) {
				throw new ObtainCertPathException("[OCSP CERT] "+stackTraceToString(ex));
			} else {
				throw new ObtainCertPathException(stackTraceToString(ex));
			}
		}
		
		return capubs;
	}
	
	/**
	 * Read CaPubs from DiskCache
	 * @param cacheFile
	 * 		the cacheFile containing ca certificates
	 * @return
	 * 		Return null if the read file is illegal.<br>
	 * 		Otherwise, X509CertPath object.
	 */
	X509CertPath readCaPubsFromFile(String cacheFile) {
		
		try {
			
			byte[] capubs = FileUtil.read(cacheFile);
			
			// obtain valid capubs
			return new X509CertPath(capubs);
			
		} catch (Exception ex) {
			
			// Any read or parse failure counts as a cache miss, so the caller fetches from the
			// network.
			return null;
		}
	}
	
    /**
     * read the ca certificates from cert AIA field & collect ca certificates
     * @param cert
     * 		the certificate to verify
     * @return
     * 		the X509CertPath including the ca certificates
     * @throws ParsingException
     * 		it is failed to obtain the ca certificates
     * @throws IOException
     * 		it is failed to obtain the ca certificates
     * @throws Exception
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchAlgorithmException
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchProviderException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeySpecException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeyException
     * 		it is failed to obtain the ca certificates
     * @throws SignatureException
     * 		it is failed to obtain the ca certificates
     */
	X509CertPath readCaPubsFromAia(X509Certificate cert)
			throws IOException, Exception, ParsingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException, InvalidKeyException, SignatureException {
		
		X509Certificate pcert = cert;
		boolean isTrustRootFound = false;
		ArrayList caCerts = new ArrayList();
		
		X509InformationAccess aia = pcert.getAuthorityInformationAccess();
		if(aia == null) { return null; }
		
		String uri = aia.getCaIssuers();
		if(uri == null) { return null; }

		URLParser parser = new URLParser(uri);

		// LDAP only
		if(parser.getProtocol() != 1) { return null; }
		
		LDAP ldap = new LDAP();
		ldap.setSearchTimeout(this.timeout);
		ldap.connect(parser.getIP(), parser.getPort());
		
		// At most 5 issuer lookups are made. If no self-signed, self-verifying certificate turns
		// up within them, null is returned and the next source is tried.
		for(int i =0; i<5; i++) {
			ldap.search(pcert.getIssuerDN().getName(), "cacertificate");
			
			ArrayList list = ldap.getObject();
			byte[] obj = null;
			
			for(int j=0; j < list.size(); j++) {
				obj = ((byte[])list.get(j));
				// The first entry starting with 0x30 is taken. If none matches, the last entry is
				// used. If the list is empty, obj stays null and getInstance receives null.
				if(obj[0] == 0x30) {
					break;
				}
			}
			
			pcert = X509Certificate.getInstance(obj);
			caCerts.add(pcert);

			// End
			if(pcert.getSubjectDN().equals(pcert.getIssuerDN())) {
				// The subject equals issuer test alone is not enough. The certificate must also
				// verify with its own key before it ends the chain.
				if(pcert.verify(pcert.getPublicKey())) {
					isTrustRootFound = true;
					break;
				}
			}
		}
		
		ldap.close();
		
		if(isTrustRootFound) {
			
			return new X509CertPath(caCerts);
		}
		
		return null;
	}

    /**
     * collect the ca certificates from CrlDP field
     * @param cert
     * 		the certificate to verify
     * @return
     * 		the X509CertPath including the ca certificates
     * @throws ObtainCertPathException
     * 		it is failed to obtain the ca certificates
     * @throws IOException
     * 		it is failed to obtain the ca certificates
     * @throws ParsingException
     * 		it is failed to obtain the ca certificates
     * @throws Exception
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchMethodException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeyException
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchProviderException
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchAlgorithmException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeySpecException
     * 		it is failed to obtain the ca certificates
     * @throws SignatureException
     * 		it is failed to obtain the ca certificates
     */
	X509CertPath collectCaPubsByCrlDp(X509Certificate cert)
			throws ObtainCertPathException, IOException,
			ParsingException, Exception, NoSuchMethodException,
			InvalidKeyException, NoSuchProviderException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			SignatureException {
		
		String methodName = "verify";
		
		if(this.logEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "getCaPubs by Cert (AIA)");
		}
		
		X509Certificate pcert=null;
		ArrayList 		caCerts = new ArrayList();
		pcert = cert;
		boolean hasTrustRoot = false;				
		
		for(int i=0; ; i++) {
			
			// This bounds the walk to 5 fetched certificates. The throw happens before a sixth
			// fetch is made.
			if(i == 5) {
				throw new ObtainCertPathException("Can't collect ca certificates.");
			}
			
			String issuerDN = pcert.getIssuerDN().getName();
				
			// URI or DN
			X509CRLDistributionPoints obj = pcert.getCRLDistributionPoints();
			// Only the first name of the first distribution point is used.
			X509GeneralName dpNameObj = (X509GeneralName)obj.getDistributionPoint(0).get(0);
			String uri = dpNameObj.getStringName();
			
			String dpDir = uri.substring(0, uri.lastIndexOf("/"));
			
			pcert = (X509Certificate)fetchObject(dpDir+"/"+issuerDN, "cacertificate");
			
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "LDAP_URL", dpDir+"/"+issuerDN + "cacertificate");
			}
			
			caCerts.add(pcert);
			
			if(isSelfSignedRoot(pcert)){
				// found trust root
				if(this.logEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "Success get root certificate");
				}
				hasTrustRoot = true;
				break;
			}
		}
		
		if(!hasTrustRoot) {
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.ERROR, this.getClass(), methodName, "", "can't find ca("+pcert.getIssuerDN().getName()+") cert issuer information.");
			}
			throw new ObtainCertPathException("can't find ca("+pcert.getIssuerDN().getName()+") cert issuer information.");
		}
		
		return new X509CertPath(caCerts);
	}
  
    /**
     * collect the ca certificates from configuration
     * @param cert
     * 		the certificate to verify
     * @return
     * 		the X509CertPath including the ca certificates
     * @throws ParsingException
     * 		it is failed to obtain the ca certificates
     * @throws IOException
     * 		it is failed to obtain the ca certificates
     * @throws Exception
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchAlgorithmException
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchProviderException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeySpecException
     * 		it is failed to obtain the ca certificates
     * @throws InvalidKeyException
     * 		it is failed to obtain the ca certificates
     * @throws SignatureException
     * 		it is failed to obtain the ca certificates
     * @throws ObtainCertPathException
     * 		it is failed to obtain the ca certificates
     * @throws NoSuchMethodException
     * 		it is failed to obtain the ca certificates
     */
	X509CertPath collectCaPubsByConfig(X509Certificate cert)
			throws Exception, ParsingException, IOException,
			NoSuchProviderException, NoSuchAlgorithmException,
			InvalidKeySpecException, InvalidKeyException,
			SignatureException, ObtainCertPathException,
			NoSuchMethodException {
		
		String methodName = "verify";
		
		if(this.logEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "", "getCaPubs by ca_env_info file.");
		}
		
		X509Certificate pcert=cert;
		ArrayList 		caCerts = new ArrayList();
		boolean 		hasTrustRoot=false;
		int				fetchCount = 0;
		
		int caCount = Integer.parseInt(this.caProperties.getProperty("ca.count"));
		
		// start from child of root
		for(int i=1; i<caCount+1; i++) {
			
			// This throws on the sixth fetch attempt. Five certificates above the user certificate
			// is the deepest chain accepted from the configuration.
			if(fetchCount == 5) {
				throw new ObtainCertPathException("Can't collect ca certificates.");
			}
			
			// find trust root
			String tIssuerDN = this.caProperties.getProperty("ca"+i+".dn");
			
			if(!pcert.getIssuerDN().equals(tIssuerDN)) {
				continue;
			}
			
			String tDirectory = this.caProperties.getProperty("ca"+i+".directory");

			pcert = (X509Certificate)fetchObject(tDirectory+"/"+tIssuerDN, "cacertificate");
			
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "LDAP_URL", tDirectory+"/"+tIssuerDN + "cacertificate");
			}
			caCerts.add(pcert);
			
			if(isSelfSignedRoot(pcert)) {
				// found trust root
				hasTrustRoot = true;
				break;
			}
			
			// search the issuer of the fetched certificate from the start
			i=0;	// reset index
			fetchCount++;
		}
		
		// If the configuration runs out of entries without reaching a self-signed root, collection
		// starts over from the user certificate via its CRL distribution point.
		if(!hasTrustRoot) {
			return collectCaPubsByCrlDp(cert);
		}
		
		return new X509CertPath(caCerts);
	}

    /**
     * check that the certificate is self signed root's certificate
     * @param cert
     * 		the certificate to verify
     * @exception	ParsingException 
     * 		it is failed to parse the certificate.
     * @exception	IOException 
     * 		it is failed to read the certificate.
     * @exception	NoSuchProviderException 
     * 		it is failed to verify the certificate.
     * @exception	NoSuchAlgorithmException 
     * 		it is failed to verify the certificate.
     * @exception	InvalidKeySpecException 
     * 		it is failed to verify the certificate.
     * @exception	InvalidKeyException 
     * 		it is failed to verify the certificate.
     * @exception	SignatureException 
     * 		it is failed to verify the certificate.
     * @return
     * 		Returns boolean. if false, is not self sign root. otherwise is.
     */		
	boolean isSelfSignedRoot(X509Certificate cert)
			throws ParsingException, IOException, NoSuchProviderException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidKeyException, SignatureException {
		
		// A root must name itself as issuer and be signed by its own key.
		if(!cert.getIssuerDN().equals(cert.getSubjectDN())) { return false; }
		if(!cert.verify(cert.getPublicKey())) { return false; }
		
		return true;
	}
	
    /**
     * fetch the object from a directory server (ldap) or a web server (http)
     * @param urlStr
     * 		the url of the server 
     * @param defaultAttribute
     * 		the attribute name of ldap server 
     * @return
     * 		the object corresponding to the attribute name
     * @throws Exception
     * 		it is failed to obtain the object from the server.
     * @throws NoSuchMethodException
     * 		it is failed to obtain the object from the server.
     * @throws IOException
     * 		it is failed to obtain the object from the server.
     */
	Object fetchObject(String urlStr, String defaultAttribute)
	throws Exception, IOException,	ParsingException, NoSuchMethodException {
		
		return fetchObjectAt(urlStr, defaultAttribute, 0);
	}
	
    /**
     * fetch the object from a directory server (ldap) or a web server (http)
     * @param urlStr
     * 		the url of the server 
     * @param defaultAttribute
     * 		the attribute name of ldap server
     * @param itemIndex
     * 		the item index of ldap server records 
     * @return
     * 		the object corresponding to the attribute name
     * @throws Exception
     * 		it is failed to obtain the object from the server.
     * @throws NoSuchMethodException
     * 		it is failed to obtain the object from the server.
     * @throws IOException
     * 		it is failed to obtain the object from the server.
     */	
	Object fetchObjectAt(String urlStr, String defaultAttribute, int itemIndex)
			throws Exception, IOException,	ParsingException, NoSuchMethodException {
		
		byte[] obj=null;
		URLParser parser = new URLParser(urlStr);

		// 1: LDAP, 0: HTTP
		if(parser.getProtocol() == 1) {
			LDAP ldap = new LDAP();
			ldap.setSearchTimeout(this.timeout);
			ldap.connect(parser.getIP(), parser.getPort());
			
			String attribute = parser.getAttribute();
			// An LDAP URL without an attribute part uses the caller's default attribute.
			if(attribute.length() == 0) {
				attribute = defaultAttribute;
			}
			
			if(this.logEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "", "read CRL from ldap ("+urlStr+"?"+attribute+")");
			}
			
			ldap.search(parser.getURI(), attribute);
			ArrayList	objects = ldap.getObject();
			
			// The connection is closed before the results are examined. The object list is already
			// held in memory.
			ldap.close();
			
			for(int i=0; i<objects.size(); i++) {
				
				obj = (byte[])objects.get(i);
				// Only the entry at itemIndex whose first byte is 0x30 (a DER SEQUENCE) ends the
				// loop. If that entry does not match, or there are fewer entries than itemIndex+1,
				// obj is left as the last entry examined.
				if(obj[0] == 0x30 && i == itemIndex) { break; }
			}
		} else
			if(parser.getProtocol() == 0) {
				HTTP http = new HTTP("GET");
				http.connect(new URL(urlStr));
				// The receive timeout is set after connecting, so it governs only reading the
				// response.
				http.setRecvTimeout(this.timeout);
				obj = http.recv();
				http.close();
		}
			
		// The result type depends on defaultAttribute, not on the attribute named in the URL. Any
		// other attribute name returns null.
		if(defaultAttribute.toLowerCase().equals("cacertificate")) {
		
			return X509Certificate.getInstance(obj);
			
		} else 
			if(defaultAttribute.toLowerCase().equals("authorityrevocationlist") ||
				defaultAttribute.toLowerCase().equals("certificaterevocationlist")) {
			
				return X509CRL.getInstance(obj);
		
		} else
			if(defaultAttribute.toLowerCase().equals("certificatetrustlist")) {
			
				return SignedData.getInstance(obj);
		}
		
		return null;
	}
	
	/**
	 * validate the root certificate using CTL(Certificate Trust List)
	 * @param		checkedTrustRoot
	 *     			The root certificate to check
	 * @return		boolean
	 * 				true if a CTL trusts the certificate
	 * @exception	CTLException	If there is some error processing CTL.
	 * @exception	Exception		If the CTL can't be obtained, parsed or verified.
	 */		
	boolean isTrustedByCtl(X509Certificate checkedTrustRoot)
			throws ParsingException, CTLException, Exception,
			ParseException, IOException, ParsingException,
			NoSuchAlgorithmException, NotExistSignerCertException,
			NoSuchProviderException, InvalidKeySpecException,
			InvalidKeyException, SignatureException, VerifyException,
			Exception {
		
		return checkCtl(checkedTrustRoot, 0);
	}
	
	/**
	 * validate the root certificate using CTL(Certificate Trust List)
	 * @param		checkedTrustRoot
	 *     			The root certificate to check
	 * @param		i
	 * 				the item index of the CTL to fetch from the directory server
	 * @return		boolean
	 * 				true if a CTL trusts the certificate
	 * @exception	CTLException	If there is some error processing CTL.
	 * @exception	Exception		If the CTL can't be obtained, parsed or verified.
	 */		
	boolean checkCtl(X509Certificate checkedTrustRoot, int i)
			throws ParsingException, CTLException, Exception,
			ParseException, IOException, ParsingException,
			NoSuchAlgorithmException, NotExistSignerCertException,
			NoSuchProviderException, InvalidKeySpecException,
			InvalidKeyException, SignatureException, VerifyException,
			Exception {
		
		for(int j=0; j < this.validatorParameters.getTrustAnchors().size(); j++) {
			X509Certificate trustedCert = (X509Certificate)this.validatorParameters.getTrustAnchors().get(j);
			
			X500Principal subjectDN = trustedCert.getSubjectDN();
			
			// obtain the parsed CTL(signedData)
			SignedData signedData = null;
			CertificateTrustList ctl = null;
			
			String cacheFile = cachePath("/cache/ctl/", subjectDN.getName()+".stl");
			
			if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CTL) == 0) {
				signedData = readSignedData(cacheFile);
				
				if(signedData != null) {
					
					// The content type is checked before parsing, so a cached SignedData of
					// another kind is rejected, not misread.
					if(!signedData.getContentType().equals(CTLObjectIdentifiers.cTL.getId())) {
						throw new CTLException("The signedData is not for CTL.");
					}
		
					ctl = CertificateTrustList.getInstance(signedData.getContent());
					
					try {
						if(this.validatorParameters.getDate() == null) {
							ctl.checkValidity();
						} else {
							ctl.checkValidity(this.validatorParameters.getDate());
						}
					} catch (Exception e) {
						// A cached CTL that is expired or not yet valid for the verification time
						// is dropped and fetched again from the directory.
						signedData = null;
					}
				}
			}
			
			if(signedData == null) {
				if(caProperties != null) {
					signedData = fetchCtlForCa(subjectDN, i);
				} else {
					signedData = fetchCtl(subjectDN, i);
				}
				
				// no CTL for this trust anchor
				if(signedData == null) {
					// When a trust anchor has no published CTL, the next anchor is tried. Running
					// out of anchors returns false.
					continue;
				}
				
				if(!signedData.getContentType().equals(CTLObjectIdentifiers.cTL.getId())) {
					throw new CTLException("The signedData is not for CTL.");
				}
	
				ctl = CertificateTrustList.getInstance(signedData.getContent());
	
				if(this.validatorParameters.getDate() == null) {
					ctl.checkValidity();
				} else {
					ctl.checkValidity(this.validatorParameters.getDate());
				}
			}
			
			// check version
			if(ctl.getVersion() != 0) {
				throw new CTLException("The version of the CTL is not v1(0).");
			}
	
			// check the signature
			signedData.addSignerCerts(trustedCert);
	
			signedData.verify();
			
			// check subjectUsage.
			if(!ctl.getSubjectUsage()[0].equals(CTLObjectIdentifiers.electronic_civil_application.getId())) {
				throw new CTLException("The subject usage of the CTL is not electronic civil application.");
			}
			
			// if signed data's signer cert is equal to trusted cert...
			byte[] signedEncoded =  signedData.getSignerCert(((SignerInfo)signedData.getSignerInfos().get(0)).getSid()).getEncoded();
			byte[] trustEncoded = trustedCert.getEncoded();
			
			if(!ByteUtil.equals(signedEncoded, trustEncoded)) {
				// When the CTL signer is not the trust anchor, the lookup is retried once with
				// directory item index 1. A second mismatch at index 1 throws instead of recursing
				// again.
				if(i == 0) {
					return checkCtl(checkedTrustRoot, 1);
				} else {
					throw new CTLException("Can't trust CTL signer.");
				}
			}
			
			// cache the ctl file
			if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CTL) == 0) {
				FileUtil.write(cacheFile, signedData.getEncoded());
			}
			
			// check the checkedCert.
			if(ctl.isTrust(checkedTrustRoot)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * ARL, CRL, OCSP check
	 * @param	certPath
	 * 		the X509CertPath to validate by revocation check
	 * @param	isOcspCert
	 * 		the flag for ocsp cert
	 * @return boolean
	 * 		Return boolean. the true means that certificate is revoked.
	 * @throws OCSPException
	 * 		ocsp check is failed and crl check is not enabled
	 * @throws ParsingException
	 * 		it is failed to parse the crl(arl) or a certificate
	 * @throws IOException
	 * 		it is failed to read the crl(arl).
	 * @throws ValidateCRLException 
	 * 		it is failed to validate the crl(arl).
	 * @throws NoSuchProviderException 
	 * 		it is failed to read the crl(arl).
	 * @throws NoSuchAlgorithmException 
	 * 		it is failed to get signature engine.
	 * @throws InvalidKeySpecException 
	 * 		it is failed to validate the crl(arl).
	 * @throws InvalidKeyException 
	 * 		it is failed to validate the crl(arl).
	 * @throws SignatureException 
	 * 		it is failed to validate the crl(arl).
	 * @throws ParseException 
	 * 		it is failed to parse the crl(arl).
	 * @throws CRLException 
	 * 		it is failed to verify the crl(arl).
	 */
	boolean checkRevocation(X509CertPath certPath, boolean isOcspCert)
			throws IOException, ParsingException,
			Exception, ValidateCRLException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException,
			InvalidKeyException, SignatureException, ParseException,
			CRLException, Exception {
		
		X509Certificate certToVerify=null;
		X509Certificate issuerCert=null;
		
		ArrayList certs = certPath.getCertificates();
		
		int startIndex = 0;

		if(this.verifyRange == X509CertVerifier.RANGE_USER_CERT_ONLY) {
			// With RANGE_USER_CERT_ONLY only the last certificate of the path, the user
			// certificate, is checked. CA certificates are not checked against the ARL.
			startIndex = certs.size() - 1;
		}
		
		for(int i=startIndex; i < certs.size(); i++) {
			certToVerify = (X509Certificate)certs.get(i);
			
			// Index 0 is the root at the top of the path. It is treated as its own issuer, so its
			// ARL check verifies the list with the root's own key.
			if(i == 0) {
				issuerCert = certToVerify;
			} else {
				issuerCert = (X509Certificate)certs.get(i-1);
			}
			
			// if user certificate...
			if(i == certs.size() - 1) {
				// check ocsp
				if(!isOcspCert && (this.revocationCheckMethod & X509CertVerifier.REVOCATION_CHECK_BY_OCSP) != 0) {
					try {
						if(checkOcsp(certToVerify)) {
							return true;
						}
						// not revoked by ocsp, crl check is skipped
						continue;
					} catch (Exception e) {
						
						// An OCSP failure falls back to the CRL only when the CRL bit is set.
						// Otherwise the failure surfaces as an OCSPException wrapping the original
						// trace.
						if((this.revocationCheckMethod & X509CertVerifier.REVOCATION_CHECK_BY_CRL) == 0) {
							throw new OCSPException(stackTraceToString(e));
						}
						
						// try to check using crl!
						if(checkCrl(false, certToVerify, issuerCert)) {
							return true;
						}
						continue;
					}
				}
				
				if((this.revocationCheckMethod & X509CertVerifier.REVOCATION_CHECK_BY_CRL) != 0) {
				// check crl
					if(checkCrl(false, certToVerify, issuerCert)) {
						return true;
					}
				}				
				
			} else {
				// if ca certificate....
				
				// check arl
				if((this.revocationCheckMethod & X509CertVerifier.REVOCATION_CHECK_BY_ARL) != 0) {
				
					if(checkCrl(true, certToVerify, issuerCert)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * check the certificate against the crl or arl
	 * @param	isArl
	 * 		the boolean flag, crl or arl.(true means arl)
	 * @param	certToVerify
	 * 		the X509Certificate structure which will be verified
	 * @param	issuerCert
	 * 		the X509Certificate structure which has been signing
	 * 		"certToVerify"
	 * @return	boolean
	 * 		return true if "certToVerify" is contained in the CRL
	 * @exception	ParsingException
	 * 		if there is some error parsing the CRL or certificate.
	 * @exception	NoSuchAlgorithmException
	 * 		if there is some error when processing the crl.
	 * @exception	ValidateCRLException
	 * 		if there is some error when verifying the crl.
	 * @exception	Exception
	 * 		if there is some error when connecting the LDAP server.
	 * @exception	IOException
	 * 		if there is some error when reading/writing file.
	 */
	boolean checkCrl(boolean isArl, X509Certificate certToVerify, X509Certificate issuerCert)
			throws IOException, ParsingException,
				Exception, ValidateCRLException, NoSuchAlgorithmException,
				NoSuchProviderException, InvalidKeySpecException,
				InvalidKeyException, SignatureException, ParseException,
				CRLException, Exception {
		
	    X509CRLEntry crlEntry = null;
	    X509CRL crlValue = null;
	    
	    // receive crl or arl
	    X509CRLDistributionPoints crlDps = certToVerify.getCRLDistributionPoints();
	    // A certificate without CRL distribution points counts as not revoked by CRL or ARL.
	    if(crlDps == null) { return false; }
	    
		X509GeneralName dpNameObj = (X509GeneralName)crlDps.getDistributionPoint(0).get(0);
		
		String url = dpNameObj.getStringName();
		
		URLParser parser = new URLParser(url);
		String uri = parser.getURI();
		
		// 0. find crl/arl from cache file.
		String cacheFile = null;
		
		if(isArl) {
			cacheFile = cachePath("/cache/arl/", uri+".crl");
			
		} else {
			cacheFile = cachePath("/cache/crl/", uri+".crl");
		}
		
		// This flag is also true for CRLs given through setCRL or setARL, which keeps them from
		// being written to the cache.
		boolean isCacheFileExist = false;
		
		if(isArl && this.arl != null) {
			// for arl
			isCacheFileExist = true;
			crlValue = this.arl;
		} else
			if(!isArl && this.crl != null) {
			// for crl
			isCacheFileExist = true;
			crlValue = this.crl;
		} else {
			// The ARL cache also obeys DONT_CACHE_CRL. There is no separate use of DONT_CACHE_ARL
			// here.
			if(cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CRL) == 0) {
				crlValue = readCrl(cacheFile);
				
				if(crlValue != null) {
					isCacheFileExist = true;
					
					if(this.logEnabled) {
						JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "", "read CRL from cache ("+cacheFile+")");
					}
				
					// check validity
					try {
						if(this.validatorParameters.getDate() == null) {
							crlValue.checkValidity();
						} else {
							crlValue.checkValidity(this.validatorParameters.getDate());
						}
					} catch (Exception e) {
						
						if(this.logEnabled) {
							JcaosLogger.logMessage(JcaosLogger.ERROR, this.getClass(), "verify", "", "crl expired. retry.");
						}
						// A cached CRL that is outside its validity period is refetched from the
						// directory. CRLs given through setCRL or setARL skip this check and are
						// only checked by the validator below.
						isCacheFileExist = false;
					}
				}
			}
		}
		
		if(!isCacheFileExist) {	// not exists cachefile
		
			// 1. Read CRL/ARL from LDAP server.
			
			if(isArl) {
				if(this.logEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "", "read ARL from ldap ("+url+"?"+"authorityrevocationlist"+")");
				}
				crlValue = (X509CRL)fetchObject(url, "authorityrevocationlist");
				
			} else {
				if(this.logEnabled) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "", "read CRL from ldap ("+url+"?"+"certificaterevocationlist"+")");
				}
				crlValue = (X509CRL)fetchObject(url, "certificaterevocationlist");
				
			}
		}
		
		if(this.logEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "", "Verify crl");
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), "verify", "CRL", crlValue.getEncoded());
		}
		
		// 2. Verify CRL
		X509CRLValidator crlValidator = new X509CRLValidator();
		
		if(this.strict) {
			crlValidator.verifyStrictly();
		}
		
		crlValidator.setDate(this.validatorParameters.getDate());
		// The list is verified against the issuer of the checked certificate before its entries
		// are trusted.
		crlValidator.verify(crlValue, issuerCert, certToVerify);
		
		// 3. find the revoked entry of the certificate
		crlEntry = crlValue.getRevokedCertificate(certToVerify);
		
		// Only a freshly fetched list that passed validation is cached.
		if(!isCacheFileExist && cacheFile != null && (this.cacheOptions & X509CertVerifier.DONT_CACHE_CRL) == 0) {
			FileUtil.write(cacheFile, crlValue.getEncoded());
		}
		
		if(crlEntry != null) {
			
			// The verify method reads this field to build the revoked message. It is overwritten
			// on each revocation found and is not cleared between calls.
			this.revocationInfo = crlEntry;
			
			return true;
		}
		
		return false;
	}
	
    /**
     * OCSP check method
     * @param cert
     * 		the certificate to verify
     * @return boolean
     * 		Return boolean. the true means that certificate is revoked.
     * @throws ObtainCertPathException
     * 		it is failed to collect the ca certificates.
     * @throws BuildCertPathException
     * 		it is failed to build the cert path
     * @throws TrustRootException
     * 		The root certificate is not a trust anchor.
     * @throws ValidateCertPathException
     * 		it is failed to validate the cert path
     * @throws RevokedCertException
     * 		the certificate is revoked
     * @throws RevocationCheckException
     * 		revocation check is failed
     * @throws CertificateNotYetValidException
     * 		current time < validity notBefore.
     * @throws CertificateExpiredException
     * 		current time > validity notAfter.
     * @throws Exception 
     */
	boolean checkOcsp(X509Certificate cert) throws Exception {
		
		OCSPRequestGenerator requestGenerator = new OCSPRequestGenerator();
		requestGenerator.addRequestCert(cert);
		
		OCSPRequest request=null;
		String reqUrl="";
		
		if(this.ocspRequesterCert != null && this.ocspRequesterKey != null) {
			
			// signed request
			String sigAlgName = this.ocspRequesterCert.getSigAlgName();
			String sigAlg = "";
			// A requester certificate whose signature algorithm name starts with "SHA256" gives a
			// SHA256 request signature. Every other algorithm name falls back to SHA1.
			if(sigAlgName.startsWith("SHA256")) {
				sigAlg = "SHA256";
			} else {
				sigAlg = "SHA1";
			}
			request = requestGenerator.generate(this.ocspRequesterCert, this.ocspRequesterKey, sigAlg);
				
		} else {
			
			// unsigned request
			request = requestGenerator.generate();
		}
		
		// An explicitly set OCSP URL takes priority over the certificate's authority information
		// access. An empty string counts as not set.
		if(this.ocspUrl != null && this.ocspUrl.length() > 0) {
			reqUrl = this.ocspUrl;
		} else {
		
			// obtain ocsp url
			X509InformationAccess ia = cert.getAuthorityInformationAccess();
			if(ia == null) { throw new OCSPException("The ocsp information does not exist."); }
		
			reqUrl = ia.getOcsp();
		}
		
		// getOcsp may also yield null when AIA exists but has no OCSP entry. Both cases raise the
		// same error.
		if(reqUrl == null) { throw new OCSPException("The ocsp information does not exist."); }
		
		if(this.logEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), "verify", "OCSP URL", reqUrl);
		}
		
		OCSP ocsp = new OCSP();
		ocsp.connect(new URL(reqUrl));
		ocsp.setRecvTimeout(this.timeout);
		OCSPResponse response = ocsp.sendAndRecv(request);
		ocsp.close();
		
		if(this.logEnabled) {
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), "verify", "OCSP ReqMsg", request.getEncoded());
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), "verify", "OCSP ResMsg", response.getEncoded());
		}
		
		// verify
		response.verify();
		
		// responseStatus (0: successful)
		if(response.getResponseStatus() != 0) {
			throw new OCSPException("OCSP request denied. Resonse status = "+response.getResponseStatus());
		}
		
		// nonce
		if(!ByteUtil.equals(request.getNonce(), ((BasicOCSPResponse)response.getResponse()).getNonce())) {
			throw new OCSPException("The nonce of reqMsg is different from the nonce of resMsg.");
		}
		
		ArrayList requestList = request.getRequestList();
		ArrayList singleResponses = ((BasicOCSPResponse)response.getResponse()).getResponses();
		boolean		isRevoked = false;
		
		for(int i=0; i<singleResponses.size(); i++) {
			SingleResponse singleResponse = (SingleResponse)singleResponses.get(i);
			
			// checkCertID
			CertID certID = singleResponse.getCertID();
			// Responses are matched to requests by position. Response i must carry the CertID of
			// request i.
			if(!((Request)requestList.get(i)).getReqCert().equals(certID)) {
				throw new OCSPException("The response is not for the request.");
			}
			
			// revocation
			switch(singleResponse.getCertStat().getStatus()) {
			
			// The status values follow the OCSP CertStatus choice: 0 good, 1 revoked, 2 unknown.
			// Any other value is treated as good.
			case 1:	// revoked
				this.revocationInfo = singleResponse;
				isRevoked = true;
				break;
			
			// An unknown status is an error, not a pass. It lets checkRevocation fall back to the
			// CRL when that method is enabled.
			case 2:	// unknown
				throw new OCSPException("The cert status is unknown.");
			
			case 0:	// good
			default:
				break;
			}
		}
		
		// verify OCSP Cert
		X509Certificate ocspCert = findOcspSignerCert(response);
		
		if(ocspCert ==null) {
			throw new OCSPException("The OCSP server cert does not exist.");
		}

		// verify ocspCert
		verifyCertificate(ocspCert, true);
		
		return isRevoked;
	}
	
    /**
     * find the OCSP Signer certificate
     * @param response
     * 		The OCSP response
     * @return X509Certificate
     * 		Return the X509Certificate structure which is the OCSP signer certificate
     * @throws IOException
     * 		it is failed to find the ocsp signer certificate
     * @throws ParsingException
     * 		it is failed to find the ocsp signer certificate
     */
	X509Certificate findOcspSignerCert(OCSPResponse response) throws IOException, ParsingException {
		
		ArrayList certs = ((BasicOCSPResponse)response.getResponse()).getCerts();
		
		byte[] idByKey = ((BasicOCSPResponse)response.getResponse()).getResponderID_ByKey();
		X500Principal idByName = ((BasicOCSPResponse)response.getResponse()).getResponderID_ByName();
		X509Certificate cert = null;
		
		for(int i=0; i < certs.size(); i++) {
			cert = (X509Certificate)certs.get(i);
			
			// A responder identified by key is matched on subject key identifier, otherwise on
			// subject DN. The first certificate in the response that matches is returned.
			if(idByKey != null) {
				if(ByteUtil.equals(cert.getSubjectKeyIdentifier(), idByKey)) {
					return cert;
				}
			} else {
				if(idByName.equals(cert.getSubjectDN())) {
					return cert;
				}
			}
		}
		
		return null;
	}
	
    /**
     * read CMS(PKCS#7) SignedData structure from the filePath
     * @param filePath
     * 		the filePath including CMS(PKCS#7) SignedData structure
     * @return SignedData
     * 		the obtained CMS(PKCS#7) SignedData structure	
     */
	SignedData readSignedData(String filePath) {
		
		try {
			
			return SignedData.getInstance(FileUtil.read(filePath));
			
		} catch (Exception ex) {
			
			return null;
		}
	}
	
    /**
     * read CRL structure from the filePath
     * @param filePath
     * 		the filePath including CRL structure
     * @return X509CRL
     * 		the obtained X509CRL structure	
     */	
	X509CRL readCrl(String filePath) {
		
		try {
			return X509CRL.getInstance(FileUtil.read(filePath));
		} catch (Exception ex) {
			return null;
		}
	}
	
    /**
     * read SignedData structure from the directory server
     * @param dn
     * 		the distinguished name for interest CA
     * @param ctlIndex
     * 		the index for searching CTL
     * @return SignedData
     * 		the obtained CMS(PKCS#7) SignedData structure	
     * @throws ParsingException
     * 		it is failed to fetch the Signed CTL from DS
     * @throws IOException
     * 		it is failed to fetch the Signed CTL from DS
     * @throws Exception
     * 		it is failed to fetch the Signed CTL from DS
     * @throws NoSuchMethodException
     * 		it is failed to fetch the Signed CTL from DS
     */
	SignedData fetchCtl(X500Principal dn, int ctlIndex) throws ParsingException, IOException, Exception, NoSuchMethodException {
		
		SignedData signedData=null;
		String directory = null;
		String uri = null;
		
		String issuerDN = dn.getName();
		
		// This looks for the substring "ou=gpki" after position 0. A DN that starts with it goes
		// to the other branch.
		if(issuerDN.toLowerCase().indexOf("ou=gpki") > 0) {
			directory = "ldap://cen.dir.go.kr:389";
			uri = issuerDN;
		} else {
			directory = "ldap://ds.yessign.or.kr:389";
			uri = "cn=KISA-CTL,ou=ROOTCA,o=KISA,c=KR";
		}
		
		signedData = (SignedData)fetchObjectAt(directory+"/"+uri, "certificatetrustlist", ctlIndex);
		
		return signedData;
		
	}
	
    /**
     * read SignedData structure from the directory server
     * @param subjectDN
     * 		the distinguished name for interest CA
     * @param ctlIndex
     * 		the index for searching CTL
     * @return SignedData
     * 		the obtained CMS(PKCS#7) SignedData structure	
     * @throws ParsingException
     * 		it is failed to fetch the Signed CTL from DS
     * @throws IOException
     * 		it is failed to fetch the Signed CTL from DS
     * @throws Exception
     * 		it is failed to fetch the Signed CTL from DS
     * @throws NoSuchMethodException
     * 		it is failed to fetch the Signed CTL from DS
     */	
	SignedData fetchCtlForCa(X500Principal subjectDN, int ctlIndex)
				throws ParsingException, IOException, Exception, NoSuchMethodException {
		
		// dn of signed data
		String filePath = null;
		String ctlDireActory = null;
		
		int caCount = Integer.parseInt(caProperties.getProperty("ca.count"));
		
		for(int i=0; i < caCount; i++) {
			if(subjectDN.equals(caProperties.getProperty("ca"+(i+1)+".dn"))) {
				filePath = caProperties.getProperty("ca"+(i+1)+".ctl");
				ctlDireActory = caProperties.getProperty("ca"+(i+1)+".directory");
				break;
			}
		}
		
		// When no configured CA matches the DN, or it has no CTL entry, the built-in directory
		// lookup is used.
		if(filePath == null || filePath.length() == 0) {
			return fetchCtl(subjectDN, ctlIndex);
		}
		
		return (SignedData)fetchObjectAt(ctlDireActory+"/"+filePath, "certificatetrustlist", ctlIndex);
	}
	
    /**
     * convert exception stack trace to string 
     * @param e
     * 		the e to convert stack trace
     * @return String
     * 		the converted string
     */
	String stackTraceToString(Exception e) {
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(bao);
		// The full stack trace becomes the exception message, so the cause is kept across the
		// rewrapping above.
		e.printStackTrace(writer);
		writer.flush();
		
		return bao.toString();
	}
	
    /**
     * build the path of a cache file below the given cache sub directory
     * @param dir
     * 		the sub directory of the cache dir
     * @param name
     * 		the file name
     * @return String
     * 		the file path, or null if it does not lie within the sub directory
     */
	private String cachePath(String dir, String name) {
		
		String base = this.cacheDir + dir;
		String path = base + name;
		// Canonicalisation resolves "." and ".." segments and, on most platforms, symbolic links.
		// A failure here is treated the same as a path outside the directory.
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			// The canonical path must lie strictly below the canonical cache sub directory. A DN
			// or URI holding "../" or similar therefore yields null, and caching is skipped for
			// that item. For example, cacheDir "/c", dir "/cache/crl/" and name "../x.crl" resolve
			// to "/c/cache/x.crl", which is not under "/c/cache/crl/", so the result is null.
			if(filePath.startsWith(basePath + File.separator)) {
				return path;
			}
		} catch (IOException e) {
		}
		return null;
	}
}
