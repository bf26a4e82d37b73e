package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.ValidateCRLException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;

/**
 * CRL 유효성을 검증하기 위한 서비스를 제공하는 CRL 검증 클래스 
 * 
 */
public class X509CRLValidator {

	Date date;
	boolean strict = false;
	
	/** 시스템 현재 시간 대신 사용할 시간 설정
	 * 
	 * @param d 사용할 시간
	 */
	public void setDate(Date d){
		date = d;
	}
	
	/* 엄격하게 검증 설정 
	 * <p>설정시 issuing distribution point 가 없거나 indirect CRL 이 아닌 경우 CRL 의 AKI 를 발급자 인증서와 비교한다.
	 */
	public void verifyStrictly(){
		strict = true;
	}

	/** CRL 검증
	 * 
	 * @param crl 검증할 crl
	 * @param issuerCert CRL을 발급 했어야하는 인증서
	 * @param certWithCRLDP CRL의 CRLDPs 확장을 확인하기 위한 인증서
	 * @throws ValidateCRLException 유효성 검증이 실패할 경우 던짐
	 * @throws NoSuchAlgorithmException Signature algorithm 을 지원하지 않을 경우 던짐
	 * @throws NoSuchProviderException 주어진 provider 가 등록되지 않았을 경우 던짐
	 * @throws InvalidKeySpecException 잘못된 key spec 일 경우 던짐
	 * @throws InvalidKeyException 잘못된  key 일 경우 던짐
	 * @throws SignatureException  sign 결과가 잘못된 경우 던짐
	 * @throws ParsingException  CRL 파싱 과정에서 에러가 발생할 경우 던짐
	 * @throws IOException CRL decoding 과정에서 에러가 발생할 경우 던짐
	 */
	public void verify(X509CRL crl, X509Certificate issuerCert, X509Certificate certWithCRLDP)
			throws ValidateCRLException, NoSuchAlgorithmException, 
			NoSuchProviderException, InvalidKeySpecException, InvalidKeyException, 
			SignatureException, ParsingException, IOException{

		// Any failure from checkValidity, including an unchecked one, is rethrown as
		// ValidateCRLException carrying only the message.
		try{
			// A set date replaces the current time. When X509Certificate.skipFlag is nonzero, the
			// current time is checked as well.
			if(date != null){
				crl.checkValidity(date);
				if (X509Certificate.skipFlag != 0)
					crl.checkValidity();
			}
			else
				crl.checkValidity();
		}
		catch(Exception e){
			throw new ValidateCRLException(e.getMessage());
		}
		// The signature is checked before any DN or extension comparison, so a CRL not signed by
		// issuerCert fails here first.
		if(!crl.verify(issuerCert.getPublicKey()))
			throw new ValidateCRLException("The crl signature verification is failed.");

		if(!crl.getIssuerDN().equals(issuerCert.getSubjectDN()))
			throw new ValidateCRLException("The crl issuerDN is not same to subjectDN of the issuercertificate.");
		
		X509IssuingDistributionPoint IDP = crl.getIssuingDistributionPoint();
		// Strict mode checks the AKI whenever the CRL is not marked indirect, including when it
		// has no IDP at all. Without strict mode the AKI is never read.
		if(strict && (IDP == null || (IDP!= null && !IDP.getIndirectCRL()))){
			X509AuthorityKeyIdentifier aki = crl.getAuthorityKeyIdentifier();
			if(aki == null)
				throw new ValidateCRLException("The keyId of the aki is not same to subKeyID of the issuer certifiate.");
			else{
				byte[] keyID = aki.getKeyIdentifier();
				// An AKI without a keyIdentifier skips this check, but an AKI that is missing
				// entirely fails above.
				if(keyID != null && !ByteUtil.equals(keyID, issuerCert.getSubjectKeyIdentifier()))
					throw new ValidateCRLException("The keyId of the aki is not same to subKeyID of the issuer certifiate.");

				ArrayList authCertIssural = aki.getAuthorityCertIssuer();
				if(authCertIssural != null){
					// Only the first GeneralName of authorityCertIssuer is compared, and it is
					// compared against the issuer certificate's issuer DN, not its subject DN.
					X500Principal GName = ((X509GeneralName)authCertIssural.get(0)).getDirectoryName();
					if(GName != null && !GName.equals(issuerCert.getIssuerDN()))
						throw new ValidateCRLException("The authCertIssuer of the aki is not same to issuerDN of the issuer certifiate.");
				}

				BigInteger authCertSerialNum = aki.getAuthorityCertSerialNumber();
				if(authCertSerialNum != null && !authCertSerialNum.equals(issuerCert.getSerialNumber()))
					throw new ValidateCRLException("The authCertSerialNum of the aki is not same to serialNum of the issuer certifiate.");
			}
		}

		// The distribution point check only runs when the IDP lists names. An IDP holding only
		// flags passes this step.
		if(IDP != null){
			ArrayList IDPDP = IDP.getDistributionPoint();
			if(IDPDP != null){
				if(certWithCRLDP.getCRLDistributionPoints() == null)
					throw new ValidateCRLException("The CRL has a issuingDistributionPoint but cert does not have a crlDistributionPoint.");
				if(!matchesDistributionPoint(certWithCRLDP.getCRLDistributionPoints(), IDPDP))
					throw new ValidateCRLException("The issuingDitributionPoint does not have a dp that is same with dp in the CRLDPs");
			}
		}

		// Index 6 is cRLSign in the X.509 KeyUsage bit order. A certificate without a KeyUsage
		// extension is accepted.
		boolean[] signFlag = issuerCert.getKeyUsage();
		if(signFlag != null){
			if(!signFlag[6])
				throw new ValidateCRLException("The keyUsage extensions in the issuerCert does not have a cRLSign bit.");
		}
	}

	boolean matchesDistributionPoint(X509CRLDistributionPoints crldps, ArrayList distributionPoint)
		throws ParsingException, IOException{

		int t = X509Certificate.skipFlag;
		
		X509GeneralName name,ext;
		ArrayList temp;
		boolean result = false;

		for(int i=0;i<distributionPoint.size();i++){

			name = (X509GeneralName)distributionPoint.get(i);

			for(int j=0;j<crldps.size();j++){

				temp = crldps.getDistributionPoint(j);

				for(int k=0;k<temp.size();k++){

					ext = (X509GeneralName)temp.get(k);

					// A nonzero skipFlag skips the type check and stops all three loops after the
					// first pair is examined.
					if(name.getType() == ext.getType() || t != 0){
						// 6: uniformResourceIdentifier
						if(name.getType() == 6){

							String s1 = name.getUniformResourceIdentifier();
							// Only a '?' after the first character is treated as the start of a
							// query, since indexOf must be greater than 0.
							if(s1.indexOf("?") > 0)
								s1 = s1.substring(0, s1.indexOf("?"));

							String s2 = ext.getUniformResourceIdentifier();
							if(s2.indexOf("?") > 0)
								s2 = s2.substring(0, s2.indexOf("?"));

							if(s1.equals(s2))
								return true;
						}
						// 4: directoryName
						else if(ext.getType() == 4 &&
								name.getDirectoryName().equals(ext.getDirectoryName())) 
							return true;
					}
					if(t != 0)
						break;
				}
				if(t != 0)
					break;
			}
			if(t != 0)
				break;
		}
		// result is never changed, so reaching this line always means no match.
		return result;
	}
}
