/*
 * Builds a certificate request message for the certificate management centre from values gathered
 * by the setters, then optionally wraps it as content info or signs it. Requester and extension
 * setters append to shared lists, while the policy and target setters replace what was set before.
 * Nominee data is staged by setNominee and setNomineeCert, and each addQualification call turns
 * that staged data into one qualification and then clears it. generate() reads the gathered state
 * without changing it and draws a new random transaction ID on each call, so repeated calls give
 * requests that differ only in that ID.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERTextString;
import com.soltato.jcaos.asn1.arcc.BitFlagsFour;
import com.soltato.jcaos.asn1.arcc.BitFlagsOne;
import com.soltato.jcaos.asn1.arcc.BitFlagsTwo;
import com.soltato.jcaos.asn1.arcc.CertRequest;
import com.soltato.jcaos.asn1.arcc.DataChoice;
import com.soltato.jcaos.asn1.arcc.EnumeratedValue;
import com.soltato.jcaos.asn1.arcc.ExtensionValue;
import com.soltato.jcaos.asn1.arcc.IntegerEnumPair;
import com.soltato.jcaos.asn1.arcc.ItemList;
import com.soltato.jcaos.asn1.arcc.NameInfo;
import com.soltato.jcaos.asn1.arcc.NamesOrNull;
import com.soltato.jcaos.asn1.arcc.NomineeInfo;
import com.soltato.jcaos.asn1.arcc.PublicKeyInfo;
import com.soltato.jcaos.asn1.arcc.SubjectKeyInfo;
import com.soltato.jcaos.asn1.arcc.TimeOrNull;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.cms.IdentifyData2;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.asn1.x509.CertPolicyId;
import com.soltato.jcaos.asn1.x509.DistinguishedName;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.asn1.x509.OtherName;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;
import com.soltato.jcaos.cms.ContentInfoGenerator;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.exception.AlreadyExistSignerException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 인증서관리센터에 보낼 요청메시지를 생성한다.
 */
public class ARCCertRequestGenerator {
	/**
	 * Starts at 1, and only setTargetHashByHashedData sets it to 2; no setter lowers it again, so
	 * it stays 2 even if another target kind is set later on the same instance.
	 */
	int version = 1;
	/**
	 * Null until the first setRequester call; each call appends one GeneralName, so calling it
	 * twice gives two requesters.
	 */
	GeneralNames requesters;
	TimeOrNull requestTime;
	/**
	 * Null until setPolicy is called, and generate() passes it to CertificatePolicies as it is.
	 */
	ASN1EncodableVector policies;
	/**
	 * Holds whichever target setter ran last, because each of the three target setters overwrites
	 * it.
	 */
	DataChoice target;

	/**
	 * Shared by all extension setters, and each call appends. Calling the same setter twice adds
	 * two extensions with the same OID.
	 */
	ASN1EncodableVector attributes;

	/**
	 * Staging area for the next addQualification call, which reads these two fields and then
	 * resets them to null.
	 */
	GeneralNames nominees;
	ExtensionValue nomineeCertId;

	/**
	 * One SubjectKeyInfo per addQualification call. generate() emits them together as a single
	 * critical qualifications extension.
	 */
	ASN1EncodableVector qualifications;

	/**
	 * 피발급자인증서 발급자 및 일련번호에 의한 인증서확인
	 */
	public static final int NOMINEE_CERT_ISSUER_AND_SERIALNUM = 0;
	/**
	 * 피발급자인증서 주체자키 식별자에 의한 인증서확인
	 */
	public static final int NOMINEE_CERT_SUBJECT_KEY_IDENTIFIER = 1;

	/**
	 * 요청자 식별정보를 설정한다.
	 * @param idn A string that indicating a identity of requester.
	 * @param hashedIDNInfo A HashedIDNInfo
	 */
	public void setRequester(String idn, HashedIDNInfo hashedIDNInfo) {
		if(requesters == null) {
			requesters = new GeneralNames();
		}

		// Puts the HashedIDNInfo in as an attribute next to the idn. A null hashedIDNInfo fails
		// inside buildIdentifier.
		IdentifyData2 data = buildIdentifier(idn, hashedIDNInfo);
		OtherName on = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, data);
		GeneralName name = new GeneralName(on);
		requesters.add(name);
	}

	/**
	 * 요청자 식별정보를 설정한다.
	 * @param idn A string that indicating a identity of requester.
	 */
	public void setRequester(String idn) {
		if(requesters == null) {
			requesters = new GeneralNames();
		}

		// Without hashed identity info, the identifier carries only the idn string.
		IdentifyData2 data = new IdentifyData2(idn);
		OtherName on = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, data);
		GeneralName name = new GeneralName(on);
		requesters.add(name);
	}

	/**
	 * 요청한 시간을 설정한다.
	 */
	public void setRequestTime(Date d) {
		this.requestTime = new TimeOrNull(new DERGeneralizedTime(d));
	}

	/**
	 * 정책정보를 설정한다.
	 */
	public void setPolicy(String[] policyOIDs) {
		// Replaces any earlier policy list instead of adding to it. A null array throws
		// NullPointerException at the length check.
		this.policies = new ASN1EncodableVector();
		for(int i=0; i<policyOIDs.length; i++) {
			policies.add(new CertPolicyId(policyOIDs[i]));
		}
	}

	/**
	 * 데이터 전산번호와 사용목적에 의해 대상 데이터를 지정한다.
	 */
	public void setTargetRecord(BigInteger srcRegNum, OperationType purpose) {
		// The target becomes the pair of registration number and the purpose's integer code from
		// OperationType.toInt().
		IntegerEnumPair pair = new IntegerEnumPair(srcRegNum, new EnumeratedValue(purpose.toInt()));
		this.target = new DataChoice(pair);
	}

	/**
	 * 대상 데이터를 해시하여 지정한다.
	 */
	public void setTargetHashByData(String hashAlgName, byte[] data) throws NoSuchAlgorithmException, NoSuchProviderException {
		// Needs the "JCAOS" provider to be registered; otherwise getInstance throws
		// NoSuchProviderException before any target is set.
		MessageDigest md = MessageDigest.getInstance(hashAlgName, "JCAOS");
		byte[] hashedData = md.digest(data);
		setTargetHashByHashedData(hashAlgName, hashedData);
	}

	/**
	 * 해시된 대상 데이터를 지정한다.
	 */
	public void setTargetHashByHashedData(String hashAlgName, byte[] hashedData) {
		PublicKeyInfo info = new PublicKeyInfo(AlgorithmIdentifier.getInstance(hashAlgName), hashedData);
		this.target = new DataChoice(info);

		// The hash-based target is the only case that moves the request to version 2.
		version = 2;
	}

	/**
	 * 전자문서 형식/ 제목/ 키워드/ 설명 정보에 의해 대상 데이터를 지정한다.
	 */
	public void setTargetDocInfo(TargetDocInfo docInfo) throws IOException {
		// Re-parses docInfo's DER encoding into a NameInfo, so docInfo must encode exactly one
		// readable ASN.1 object.
		NameInfo nameInfo = NameInfo.getInstance(new ASN1InputStream(docInfo.getEncoded()).readObject());
		this.target = new DataChoice(nameInfo);
	}

	/**
	 * 인증서발급을 요청한 대상 사용자 식별정보를 설정한다.
	 * @param idn A string that indicating a identity of nominee.
	 * @param hashedIDNInfo A HashedIDNInfo
	 */
	public void setNominee(String idn, HashedIDNInfo hashedIDNInfo) throws NoSuchAlgorithmException, NoSuchProviderException, IOException {
		if(nominees == null) {
			nominees = new GeneralNames();
		}

		IdentifyData2 data = buildIdentifier(idn, hashedIDNInfo);
		OtherName on = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, data);
		GeneralName name = new GeneralName(on);
		nominees.add(name);
	}

	/**
	 * 인증서발급 요청 대상 사용자 인증서를 설정한다.
	 * @throws com.soltato.jcaos.exception.ParsingException
	 */
	public void setNomineeCert(int choice, X509Certificate cert) throws IOException, ParsingException {
		// Only 0 selects issuer and serial number; any other value, not just 1, takes the subject
		// key identifier branch.
		if(choice == NOMINEE_CERT_ISSUER_AND_SERIALNUM) {
			DistinguishedName name = DistinguishedName.getInstance(new ASN1InputStream(cert.getIssuerDN().getEncoded()).readObject());
			IssuerAndSerial is = new IssuerAndSerial(new ObjectDigestInfoHolder(name), cert.getSerialNumber());
			this.nomineeCertId = new ExtensionValue(is);
		} else {
			// 주체자키식별자가 없으면 에러처리함
			byte[] skid = cert.getSubjectKeyIdentifier();
			// A certificate without the extension gives no identifier, so it fails here instead of
			// storing a null ID.
			if(skid == null) {
				throw new ParsingException("The subjectKeyIdentifier does not exist.");
			}

			this.nomineeCertId = new ExtensionValue(skid);
		}
	}

	/**
	 *적격자 정보 확장 설정 메소드
	 * 대상 사용자가 여러명일 경우 반복해서 사용한다.
	 */
	public void addQualification(int backupState) {
		// Uses whatever is staged at this moment, including null if setNominee or setNomineeCert
		// was not called first.
		NomineeInfo nomineeInfo = new NomineeInfo(nominees, nomineeCertId);
		SubjectKeyInfo qualification = new SubjectKeyInfo(nomineeInfo, new BitFlagsTwo(backupState));

		if(qualifications == null) {
			qualifications = new ASN1EncodableVector();
		}

		qualifications.add(qualification);
		// Clearing is needed because setNominee appends. Without it, the next qualification would
		// also list the previous qualification's nominees.
		this.nominees = null;
		this.nomineeCertId = null;
	}

	/*
	 * Extension Settings
	 */
	/**
	 * 용도 타입을 설정한다.<br>
	 * Usage Type
	 * @param value 용도타입
	 */
	public void setUsageType(int value) {
		// The usage type extension is always marked non-critical.
		ASN1Encodable ext = new Extension(ArcCertObjectIdentifiers.id_kiec_usageType, false, new BitFlagsFour(value));

		if(attributes == null) {
			attributes = new ASN1EncodableVector();
		}

		attributes.add(ext);
	}

	/**
	 * 발급한 인증서의 사용기간을 설정한다.
	 */
	public void setDateOfExpiration(Date d, boolean critical) {
		ASN1Encodable ext = new Extension(ArcCertObjectIdentifiers.id_kiec_dateOfExpiration, critical, new DERGeneralizedTime(d));

		if(attributes == null) {
			attributes = new ASN1EncodableVector();
		}

		attributes.add(ext);
	}

	/**
	 * 데이터의 등록시간을 설정한다.
	 */
	public void setCertifiedTime(Date d) {
		// The certified time extension is always marked critical.
		ASN1Encodable ext = new Extension(ArcCertObjectIdentifiers.id_kiec_certifiedTime, true, new DERGeneralizedTime(d));

		if(attributes == null) {
			attributes = new ASN1EncodableVector();
		}
		attributes.add(ext);
	}

	/**
	 * 인증서용도정보를 설정한다.
	 */
	public void setCertUsage(String certUsage, boolean critical) {
		// Cuts the text to 128 chars. For example, a 200-char string keeps its first 128 UTF-16
		// units.
		if(certUsage.length() > 128) {
			certUsage = certUsage.substring(0, 128);
		}
		ASN1Encodable ext = new Extension(ArcCertObjectIdentifiers.id_kiec_certUsage, critical, new DERTextString(certUsage));

		if(attributes == null) {
			attributes = new ASN1EncodableVector();
		}
		attributes.add(ext);
	}

	/**
	 * 데이터 정보를 지정한다.
	 */
	public void setDocContentInfoFlag(int docInfo) {
		// The doc content flags extension is always marked critical.
		ASN1Encodable ext = new Extension(ArcCertObjectIdentifiers.id_kiec_docContentInfoFlag, true, new BitFlagsOne(docInfo));

		if(attributes == null) {
			attributes = new ASN1EncodableVector();
		}
		attributes.add(ext);
	}

	public SignedData generate(X509Certificate cert, PKCS8PrivateKeyInfo priKey, String passwd)
			throws IOException, ParsingException, UseOrderException, SignatureException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, InvalidKeySpecException, BadPaddingException, NoSuchProviderException, NoSuchAlgorithmException, AlreadyExistSignerException {
		SignedData sd;
		// The signed content is a freshly generated request, so it has its own transaction ID.
		byte[] reqmsg = generate().getEncoded();
		SignedDataGenerator gen = new SignedDataGenerator();
		gen.setSignedAttribute(2);
		// Labels the signed content with the request's content type OID.
		gen.setContent(ArcCertObjectIdentifiers.id_kiec_arcCertRequest.getId(), reqmsg);
		sd = gen.generate(cert, priKey, passwd);
		return sd;
	}

	/**
	 * 요청메시지를 생성한다.
	 * @return java.lang.Object
	 */
	public Object generate(boolean contentOnly) throws IOException, NoSuchProviderException, NoSuchAlgorithmException {
		// true gives a ContentInfo wrapping the encoded request; false gives the ARCCertRequest
		// itself. Callers must cast the result to the type they asked for.
		if(contentOnly) {
			return new ContentInfoGenerator(ArcCertObjectIdentifiers.id_kiec_arcCertRequest.getId(), generate().getEncoded()).generate();
		} else {
			return generate();
		}
	}

	/**
	 * 요청메시지를 생성한다.
	 * @return ARCCertRequest
	 */
	public ARCCertRequest generate() throws IOException, NoSuchProviderException, NoSuchAlgorithmException {
		// 20 random bytes are read as two's complement, so the ID can be negative and lies between
		// -2^159 and 2^159-1.
		byte[] rand = new byte[20];
		SecureRandom.getInstance("SHA1PRNG").nextBytes(rand);
		BigInteger transactionID = new BigInteger(rand);

		Extensions exs = null;

		ASN1Encodable ext;
		// With no qualifications, exts is the attributes list itself, not a copy.
		ASN1EncodableVector exts = attributes;
		// The qualifications extension goes into a copy of attributes, so each generate() call
		// carries it once.
		if(qualifications != null) {
			ext = new Extension(ArcCertObjectIdentifiers.id_kiec_qualifications, true, new ItemList(qualifications));
			exts = new ASN1EncodableVector();
			// The attributes != null test lets qualifications be emitted even when no other
			// extension was set.
			for(int i = 0; attributes != null && i < attributes.size(); i++) {
				exts.add(attributes.get(i));
			}

			exts.add(ext);
		}

		// Stays null when there are neither attributes nor qualifications, so the request then
		// carries no extensions.
		if(exts != null) {
			exs = new Extensions(exts);
		}

		NamesOrNull requestLists = null;

		// With no requester set, an empty NamesOrNull is sent instead of null.
		if(requesters != null) {
			requestLists = new NamesOrNull(requesters);
		} else {
			requestLists = new NamesOrNull();
		}

		CertificatePolicies policy = new CertificatePolicies(policies);
		// requestTime and target are passed as they are, null if their setters were never called.
		CertRequest certReq = new CertRequest(version, requestLists, requestTime, policy, target, transactionID, exs);

		return ARCCertRequest.getInstance(certReq);
	}

	/**
	 * Wraps the hashed IDN in a one-element list of AttributeTypeAndValue tagged with the
	 * HashedIDNInfo OID.
	 */
	IdentifyData2 buildIdentifier(String idn, HashedIDNInfo hashedIDNInfo) {
		ASN1EncodableVector hashedIDNVec = new ASN1EncodableVector();
		hashedIDNVec.add(new AttributeTypeAndValue(ArcCertObjectIdentifiers.id_kiec_HashedIDNInfo, hashedIDNInfo.toASN1Object()));
		return new IdentifyData2(idn, hashedIDNVec);
	}
}
