package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/** 인증서 체인 구성을 위한 클라스 
 * 
 */
public class X509CertPathBuilder {
	/** 루트 인증서까지 체인을  생성하는 상수
	 * 
	 */
	public static final int BUILD_TO_ROOT = 1;
	/** 한단계 바로 위 발급자 인증서까지 체인을 생성하는 상수
	 * 
	 */
	public static final int BUILD_TO_ISSUER = 2;

	ArrayList certificates;

	/** ArrayList 형태로 정보를 입력 받는다
	 * 
	 * @param certs 체인을 구축하기 위한 인증서들
	 * @param cert 체인을 구축하기 위해 사용될 인증서
	 */
	public X509CertPathBuilder(ArrayList certs, X509Certificate cert) {
		// The caller's list is modified: cert is appended to it and becomes the last element,
		// which build() treats as the leaf.
		certificates = certs;
		certificates.add(cert);
	}

	/** CertPath 형태로 정보를 입력 받는다
	 * 
	 * @param path 체인을 구축하기 위한 인증서들을 저장하고 있는  CertPath
	 * @param cert 체인을 구축하기 위해 사용될 인증서
	 */
	public X509CertPathBuilder(X509CertPath path, X509Certificate cert) {
		this(path.getCertificates(), cert);
	}

	/** 옵션에 따라 체인 구축 
	 * 
	 * @param option BUILD_TO_ISSUER면 한단계 바로 위 발급자 인증서까지 체인을 생성, BUILD_TO_ROOT 일경우 루트까지 체인 생성 
	 * @return 구축된 체인의  X509CertPath
	 * @throws BuildCertPathException 체인을  생성할 수 없을 때 던짐
	 * @throws ParsingException 파라메터에서 정보를 얻을 수 없을 때 던짐 
	 * @throws IOException 인증서의  decoding 과정에서 에러가 발생할 경우 던짐 
	 * @throws NoSuchAlgorithmException 발급자 및  SelfSigned 확인을 위한 signature algorithm 을 지원하지 않을 경우 던짐 
	 * @throws NoSuchProviderException 발급자 및  SelfSigned 확인을 위한 주어진 provider 가 등록되지 않았을 경우 던짐 
	 * @throws InvalidKeySpecException 발급자 및 SelfSigned 확인을 위한 잘못된 key spec 일 경우 던짐 
	 * @throws SignatureException 발급자 및  SelfSigned 확인을 위한  결과가 잘못된 경우 던짐 
	 * @throws InvalidKeyException 발급자 및  SelfSigned 확인을 위한 잘못된  key 일 경우 던짐 
	 */
	public X509CertPath build(int option) 
			throws BuildCertPathException, ParsingException, IOException, 
			NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidKeySpecException, SignatureException, InvalidKeyException {
		
		int t = X509Certificate.skipFlag;
		int depth = 0;
		// An empty list is impossible here because the constructor always adds one certificate, so
		// count is at least 1.
		int count = certificates.size();
		
		ArrayList temp;
		X509CertPath path;
		
		X509Certificate selfCert = null;
		ArrayList path2build = new ArrayList();
		X509Certificate cert2find = 
				(X509Certificate)certificates.get(count-1);
		
		boolean isChainComplete = false;
		
		path2build.add(cert2find);
		// Only the first count-1 entries are candidates, so the leaf is never chosen as its own
		// issuer.
		for (int i=0; i<count-1; i++) {
			selfCert = (X509Certificate)certificates.get(i);
			if (!path2build.contains(selfCert) && isIssuer(selfCert, cert2find)) {
				// KeyId 또는 DN 이 맞는 발급자 인증서
				path2build.add(selfCert);
				// With BUILD_TO_ISSUER the search stops at the first issuer found. Otherwise it
				// continues until a self-signed certificate is reached.
				if (option == BUILD_TO_ISSUER) {
					isChainComplete = true;
					if(t == 0)
						break;
				}
				if (isSelfSigned(selfCert)) {
					// root here
					isChainComplete = true;
					if(t == 0)
						break;
				}
				cert2find = selfCert;
				// 찾은 발급자의 발급자를 처음부터 다시 찾는다
				i=-1;
			}
			if(t != 0)
				break;
		}

		// When no root or issuer is reached, the build fails and no partial chain is returned.
		if (!isChainComplete)
			throw new BuildCertPathException("Can't find an issuer.");
		
		temp = new ArrayList();
		
		// path2build runs from leaf to root. The result is reversed so it runs root first, leaf
		// last.
		for (int i=path2build.size()-1; i>=0; i--) {
			temp.add(path2build.get(i));
			if(t != 0)
				break;
		}
		
		path = new X509CertPath(temp);
		return path;
	}

	public X509CertPath build() 
			throws BuildCertPathException, ParsingException, IOException, 
			NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidKeySpecException, SignatureException, InvalidKeyException {
		return build(BUILD_TO_ROOT);
	}

	private boolean isSelfSigned(X509Certificate cert) 
			throws ParsingException, IOException, 
			NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidKeySpecException, SignatureException, InvalidKeyException {
		// Matching DNs alone are not enough: the certificate must also verify under its own public
		// key.
		if (!cert.getIssuerDN().equals(cert.getSubjectDN()))
			return false;
		
		return cert.verify(cert.getPublicKey());
	}
	
	private boolean isIssuer(X509Certificate checkedCert, X509Certificate cert2find) 
			throws IOException, ParsingException, 
			NoSuchAlgorithmException, NoSuchProviderException, 
			InvalidKeySpecException, SignatureException, InvalidKeyException {

		// When an AKI exists, each of its fields that is present must match. A missing field, or a
		// missing subject key id on the candidate, is not checked. The signature is always
		// verified at the end.
		X509AuthorityKeyIdentifier aki = cert2find.getAuthorityKeyIdentifier();
		
		if (aki != null) {
			ArrayList names = aki.getAuthorityCertIssuer();
			
			if (names != null) {
				// As in the CRL check, only the first authorityCertIssuer name is compared with
				// the candidate's issuer DN.
				X500Principal name = ((X509GeneralName)names.get(0)).getDirectoryName();
				
				if (!name.equals(checkedCert.getIssuerDN()))
					return false;
			}
			
			BigInteger serial = aki.getAuthorityCertSerialNumber();
			if (serial != null) {
				if (serial.compareTo(checkedCert.getSerialNumber()) != 0)
					return false;
			}
			
			byte[] keyID = aki.getKeyIdentifier();
			byte[] subKID = checkedCert.getSubjectKeyIdentifier();
			
			if ((subKID != null) && (keyID != null)) {
				if (!ByteUtil.equals(keyID, subKID))
					return false;
			}
			
			return cert2find.verify(checkedCert.getPublicKey());
		}
		else {
			// Without an AKI, the match falls back to comparing the issuer DN with the subject DN,
			// followed by the signature check.
			if (!cert2find.getIssuerDN().equals(checkedCert.getSubjectDN()))
				return false;
			
			return cert2find.verify(checkedCert.getPublicKey());
		}
	}


}
