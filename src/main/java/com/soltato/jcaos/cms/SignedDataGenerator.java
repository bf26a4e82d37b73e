package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.ModuleGuard;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.Attribute;
import com.soltato.jcaos.asn1.b.AlgorithmIdentifierSet;
import com.soltato.jcaos.asn1.b.AttributeSet;
import com.soltato.jcaos.asn1.b.CertificateChoice;
import com.soltato.jcaos.asn1.b.CertificateChoiceSet;
import com.soltato.jcaos.asn1.b.CertificateSet;
import com.soltato.jcaos.asn1.b.ContentInfo2;
import com.soltato.jcaos.asn1.b.EncapsulatedContentInfo;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.b.SignedAttributeSet;
import com.soltato.jcaos.asn1.b.SignedData2;
import com.soltato.jcaos.asn1.b.SignerIdentifier;
import com.soltato.jcaos.asn1.b.SignerInfo2;
import com.soltato.jcaos.asn1.b.SignerInfoSet;
import com.soltato.jcaos.asn1.c.RsassaPssParameters;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.CertificateList;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.SubjectKeyIdentifier;
import com.soltato.jcaos.asn1.x509.Time;
import com.soltato.jcaos.asn1.x509.X509Name;
import com.soltato.jcaos.exception.AlreadyExistSignerException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509CRL;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * CMS/PKCS#7 규격에 명시된 SignedData 구조를 생성한다. <br>
 * PKCS#1 v1.5/v2.1 방식을 지원하고 encryption키로 전자서명을 수행한다. <br>
 * PKCS#11, MagicToken 등의 장치 키를 사용한 서명도 지원한다. <br>
 */
public class SignedDataGenerator {
	/**
	 * Signerinformation에 포함될 SignerIdentifier의 type을 IssuerAndSerial로 지정한다.
	 */
	public final static int SIGNER_IDENTIFIER_ISSUER_AND_SERIALNUM = 1;
	/**
	 * Signerinformation에 포함될 SignerIdentifier의 type을 SubjectKeyIdentifier로 지정한다.
	 */
	public final static int SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER = 2;
	/**
	 * Identifies the signer by the certificate's subject name plus serial number, packed into an
	 * IssuerAndSerial structure in place of the issuer; the version stays 1 as for issuer and
	 * serial.
	 */
	public final static int SIGNER_IDENTIFIER_SUBJECT_AND_SERIALNUM = 3;
	/**
	 * SignedData생성시 전자서명 처리할 때 SignedAttribues fields를 사용하지 않는다.
	 */
	public final static int SIGNED_ATTRIBUTES_NONE = 0;
	/**
	 * SignedData생성시 전자서명 처리할 때 SignedAttribues fields를 사용한다.
	 */
	public final static int SIGNED_ATTRIBUTES = 1;
	/**
	 * SignedData생성시 전자서명 처리할 때 SignedAttribues fields를 사용하고 signingTime attribute를
	 * 포함한다. <br>
	 * 미지정시 기본값이다.
	 */
	public final static int SIGNED_ATTRIBUTES_SIGNING_TIME = 2;
	/**
	 * ContentInfo+SignedData구조로 SignedData를 생성한다.
	 */
	public final static int SIGNED_WITH_CONTENTINFO = 0;
	/**
	 * ContentInfo를 제외한 SignedData구조로만 SignedData를 생성한다.
	 */
	public final static int SIGNED_NO_CONTENTINFO = 1;

	String format;

	String contentOid;
	byte[] content;
	byte[] hashedContent;
	InputStream contentStream;
	boolean includeContent;
	CertificateSet crls;
	CertificateChoiceSet certificates;
	SignedAttributeSet signedAttributes;
	int signerIdentifierType;
	int signedAttributesType;
	int contentInfoMode = SIGNED_WITH_CONTENTINFO;
	SignedData2 signedData;
	Object tbsData;
	AttributeSet unsignedAttributes;
	X509Certificate signerCertificate;
	String hashAlgorithm;
	boolean debugEnabled = false;
	long signingTime = 0L;
	String signatureParameter = "";
	private ArrayList userSignedAttributes = new ArrayList();

	/**
	 * CMS type의 SignedData를 생성하는 SignedDataGenerator를 생성한다.
	 * 
	 * @see SignedDataGenerator(String)
	 */
	public SignedDataGenerator() {
		this("CMS");
	}

	/**
	 * {@code type} parameter에 제공된 SignedData type (CMS 또는 PKCS7)에 따라 SignedData를 생성하는
	 * SignedDataGenerator를 생성한다.
	 *
	 * @param type
	 *            SignedData type (CMS 또는 PKCS7)
	 * @throws IllegalArgumentException
	 *             SignedData type이 invalid하다.
	 * @see SignedDataGenerator()
	 */
	public SignedDataGenerator(String type) throws IllegalArgumentException {
		// Only "CMS" and "PKCS7" are accepted; a null type throws a NullPointerException.
		if (!(type.equals("CMS") || type.equals("PKCS7"))) {
			throw new IllegalArgumentException("The input type is not supported.");
		}

		format = type;
		signerIdentifierType = SIGNER_IDENTIFIER_ISSUER_AND_SERIALNUM;
		signedAttributesType = SIGNED_ATTRIBUTES_SIGNING_TIME;
		contentOid = CMSObjectIdentifiers.id_data.getId();
		includeContent = true;
		this.debugEnabled = JcaosLogger.loadConfig();

	}

	/**
	 * 전자서명이 수행할 {@code signedData} parameter를 지정하여 전자서명이 수행될 SignedData Object를
	 * 생성한다.
	 *
	 * @param signedData
	 *            SignedData Object
	 * @throws IOException
	 *             SignedData 정보를 가져오는데 실패한 경우
	 * @throws IllegalArgumentException
	 *             입력받은 signedData의 type이 Signed Data가 아닐경우
	 */
	public SignedDataGenerator(SignedData signedData) throws IOException {
		DERObject obj = new ASN1InputStream(signedData.getEncoded()).readObject();
		if (!(obj instanceof ASN1Sequence))
			throw new IllegalArgumentException("The input data is not signedData.");

		// A 2-element SEQUENCE is taken to be a ContentInfo wrapper (contentType, content);
		// anything else is parsed as a bare SignedData.
		if (((ASN1Sequence) obj).size() == 2) {
			ContentInfo2 contenInfoObj = ContentInfo2.getInstance(obj);
			if (!contenInfoObj.getContentType().equals(CMSObjectIdentifiers.id_signedData)) {
				throw new IllegalArgumentException("The input data is not signedData.");
			}
			this.signedData = SignedData2.fromObject(contenInfoObj.getContent());
			contentInfoMode = SIGNED_WITH_CONTENTINFO;

		} else {
			this.signedData = SignedData2.fromObject(obj);
			contentInfoMode = SIGNED_NO_CONTENTINFO;
		}
		format = signedData.getType();
		signerIdentifierType = SIGNER_IDENTIFIER_ISSUER_AND_SERIALNUM;
		signedAttributesType = SIGNED_ATTRIBUTES_SIGNING_TIME;
		this.debugEnabled = JcaosLogger.loadConfig();

	}

	/**
	 * 생성할 SignedData에 추가될 SignerIdentifier의 type을 지정한다.
	 *
	 * @param type
	 *            SignerIdentifier type(SIGNER_IDENTIFIER_ISSUER_AND_SERIALNUM, SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER,
	 *            SIGNER_IDENTIFIER_SUBJECT_AND_SERIALNUM). PKCS7 type은
	 *            SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER를 지원하지 않는다.
	 */
	public void setSignerIdentifier(int type) {
		// The PKCS7 format has no SubjectKeyIdentifier signer choice; other values are stored
		// without any check.
		if (format.equals("PKCS7") && type == SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER)
			throw new IllegalArgumentException(
					"The SignedData which is PKCS7 formt does not support SubjectKeyIdentifier.");

		this.signerIdentifierType = type;
	}

	/**
	 * 생성할 SignedData에 SignedAttributes fields를 추가할 때 사용한다.
	 *
	 * @param type
	 *            SignedAttributes type(SIGNED_ATTRIBUTES_NONE,SIGNED_ATTRIBUTES,SIGNED_ATTRIBUTES_SIGNING_TIME)
	 *            SignedAttributes를 추가하지 않으면 content가 직접 전자서명된다. 시점을 명시하고 싶다면
	 *            SIGNED_ATTRIBUTES_SIGNING_TIME 옵션을 사용한다.
	 */
	public void setSignedAttribute(int type) {
		this.signedAttributesType = type;
	}

	/**
	 * 생성할 SignedData에 SignedAttributes에 attribute를 추가할 때 사용한다. <br>
	 * {@code setSignedAttribute} 메소드 에서 SIGNED_ATTRIBUTES_NONE값을 제공해줘도 signedAttribute 추가하는
	 * method를 호출하면 자동으로 당해 method는 signedAttributes를 사용함으로 지정하여 새로 사용자가 추가한 attribute를
	 * 추가하여 전자서명이 수행된다.
	 *
	 * @param oid
	 *            추가할 attribute의 OBJECT IDENTIFIER (String 또는 DERObjectIdentifier)
	 * @param value
	 *            추가할 attribute의 value
	 * @throws IOException
	 *             attribute value로 사용될 값이 ASN.1 Data구조가 아닌 경우 이 exception이 발생한다.
	 */
	public void addSignedAttribute(Object oid, Object value) throws IOException {
		DERObjectIdentifier fsOid = null;
		// Adding any signed attribute switches signed attributes on, even if
		// SIGNED_ATTRIBUTES_NONE was set before.
		if (this.signedAttributesType == SIGNED_ATTRIBUTES_NONE)
			this.signedAttributesType = SIGNED_ATTRIBUTES;

		if (signedAttributes == null)
			signedAttributes = new SignedAttributeSet();

		if (oid instanceof String) {
			fsOid = new DERObjectIdentifier((String) oid);
		} else {
			fsOid = (DERObjectIdentifier) oid;
		}

		ASN1EncodableVector vector = null;

		if (value instanceof ASN1EncodableVector) {
			vector = (ASN1EncodableVector) value;

		} else if (value instanceof byte[]) {
			DERObject obj = new ASN1InputStream((byte[]) value).readObject();
			vector = new ASN1EncodableVector();
			vector.add(obj);

		} else if (value instanceof java.util.ArrayList) {
			vector = new ASN1EncodableVector();
			for (int i = 0; i < ((ArrayList) value).size(); i++) {
				// Each list element must be a byte[] holding DER; anything else fails with a
				// ClassCastException, unlike the unsigned variant, which throws an IOException.
				byte[] valueObj = (byte[]) ((ArrayList) value).get(i);
				vector.add(new ASN1InputStream(valueObj).readObject());
			}

		} else {
			vector = new ASN1EncodableVector();
			vector.add((DEREncodable) value);
		}

		Attribute attr = new Attribute(fsOid, vector);
		signedAttributes.add(attr);
		userSignedAttributes.add(attr);
	}

	/**
	 * 생성할 SignedData에 원문content의 포함여부를 false로 지정한다. <br>
	 * 미지정시 기본값은 원문content를 포함한 SignedData를 생성한다. detached 형태의 signedData가
	 * 필요한 경우에는 이 메소드를 호출하면 된다.
	 */
	public void dontIncludeContent() {
		this.includeContent = false;
	}

	/**
	 * generator에 unsigned attribute를 추가한다.
	 * 
	 * @param attribute
	 *            추가할 unsigned attribute
	 */
	public void addUnsignedAttribute(Attribute attribute) {
		if (this.unsignedAttributes == null)
			this.unsignedAttributes = new AttributeSet();
		this.unsignedAttributes.addAttribute(attribute);
	}

	/**
	 * generator에 unsigned attribute를 추가한다.
	 * 
	 * @param oid
	 *            추가할 unsigned attribute OID
	 * @param value
	 *            추가할 unsigned attribute value
	 * @throws IOException
	 *             value가 ASN.1 Data구조가 아니거나 List의 원소가 byte[]가 아닌 경우 발생한다.
	 */
	public void addUnsignedAttribute(Object oid, Object value) throws IOException {
		DERObjectIdentifier fsOid = null;
		if (this.unsignedAttributes == null)
			this.unsignedAttributes = new AttributeSet();

		if (oid instanceof String) {
			fsOid = new DERObjectIdentifier((String) oid);
		} else {
			fsOid = (DERObjectIdentifier) oid;
		}

		ASN1EncodableVector vector = null;
		if (value instanceof ASN1EncodableVector) {
			vector = (ASN1EncodableVector) value;

		} else if (value instanceof byte[]) {
			DERObject obj = new ASN1InputStream((byte[]) value).readObject();
			vector = new ASN1EncodableVector();
			vector.add(obj);

		} else if (value instanceof java.util.ArrayList) {
			vector = new ASN1EncodableVector();
			for (int i = 0; i < ((ArrayList) value).size(); i++) {
				DERObject derObj = null;
				Object obj = ((ArrayList) value).get(i);
				if (obj instanceof byte[]) {
					byte[] objByte = (byte[]) obj;
					derObj = new ASN1InputStream(objByte).readObject();

				} else {
					throw new IOException("The index[" + i + "] value is not instance of byte[].");
				}

				vector.add(derObj);
			}

		} else {
			vector = new ASN1EncodableVector();
			vector.add((DEREncodable) value);
		}

		unsignedAttributes.addAttribute(new Attribute(fsOid, vector));
	}

	/**
	 * 생성할 SignedData에 추가될 content의 byte 배열값을 설정한다. 이 값이 설정되지 않으면 exception이 발생한다.
	 *
	 * @param value
	 *            추가할 content의 값
	 */
	public void setContent(byte[] value) {
		this.content = value;
		this.contentStream = null;
		this.hashedContent = null;

	}

	/**
	 * 생성할 SignedData에 추가될 content의 값을 설정한다. 이 값이 설정되지 않으면 exception이 발생한다.
	 *
	 * @param is
	 *            추가할 content InputStream값
	 */
	public void setContent(InputStream is) throws IOException {
		this.contentStream = is;
		this.content = null;
		this.hashedContent = null;

	}

	/**
	 * 생성할 SignedData에 추가될 contentInfo의 content type과 content를 설정한다.
	 *
	 * @param oid
	 *            추가할 encapsulatedContentInfo의 contentInfo의 payload가 포함된 content type
	 *            (ex:CMSObjectIdentifiers.id_data.getId())
	 * @param encodedContent
	 *            추가할 encapsulatedContentInfo의 contentInfo의 payload가 포함된 content
	 *            byte 배열
	 * @throws IllegalArgumentException
	 *             PKCS7 type이고 content type이 id-data가 아닐 때 content가 ASN.1 형태가 아닌 경우
	 */
	public void setContent(String oid, byte[] encodedContent) throws IllegalArgumentException {
		if (!oid.equals(CMSObjectIdentifiers.id_data.getId()) && this.format.equals("PKCS7")) {
			try {
				new ASN1InputStream(encodedContent).readObject();
			} catch (Exception e) {
				throw new IllegalArgumentException("The content must be asn.1 format.");
			}

		}
		this.contentOid = oid;
		this.content = encodedContent;
		this.contentStream = null;
		this.hashedContent = null;

	}

	/**
	 * 생성할 SignedData에 추가될 contentInfo의 content에 대한 전자서명의 경우, 전자서명 대상이 되는
	 * content의 hash를 설정한다. <br>
	 * detached 형태의 전자서명을 생성한다. <br>
	 * 생성 가능한 signedData의 contentInfo의 contentType은 id-data로 고정된다.
	 *
	 * @param hashedContent
	 *            추가할 content의 hash값
	 */
	public void setHashedContent(byte[] hashedContent) {
		// A hash-only signature is always detached and limited to id-data, since the content
		// itself is not available.
		this.dontIncludeContent();
		this.contentOid = CMSObjectIdentifiers.id_data.getId();
		this.hashedContent = hashedContent;
		this.contentStream = null;
		this.content = null;

	}

	/**
	 * 생성할 SignedData에 추가될 contentInfo의 content type과 content를 설정한다.
	 *
	 * @param oid
	 *            추가할 encapsulatedContentInfo의 contentInfo의 content type
	 *            (ex:CMSObjectIdentifiers.id_data.getId())
	 * @param is
	 *            추가할 encapsulatedContentInfo의 contentInfo의 payload가 포함된 content의
	 *            InputStream 데이터
	 */
	public void setContent(String oid, InputStream is) throws IOException {
		this.contentOid = oid;
		this.contentStream = is;
		this.content = null;
		this.hashedContent = null;

	}

	/**
	 * 생성할 SignedData에 추가될 signingTime값을 설정한다. 설정된 값이 없는 경우에는 signed attribute를
	 * 만드는 시점의 시간을 사용한다.
	 *
	 * @param signingTime
	 *            signingTime값을 설정한다.(milliseconds로 표기된 시간 LONG type값)
	 */
	public void setSignTime(long signingTime) {
		this.signingTime = signingTime;
	}

	/**
	 * 생성할 SignedData에 추가될 signingTime값을 설정한다. 설정된 값이 없는 경우에는 signed attribute를
	 * 만드는 시점의 시간을 사용한다.
	 * 
	 * @param time
	 *            signingTime값을 설정한다.(Date type값)
	 */
	public void setSignTime(Date time) {
		this.signingTime = time.getTime();
	}

	/**
	 * 생성할 SignedData에 추가될 signedData ASN.1 structure의 contentInfo포함여부를 설정한다.
	 *
	 * @param option
	 *            SignedData구조의 ContentInfo구조 포함여부 (SIGNED_WITH_CONTENTINFO,
	 *            SIGNED_NO_CONTENTINFO)
	 */
	public void addOption(int option) {
		this.contentInfoMode = option;
	}

	/**
	 * 서명자 인증서와 개인키정보, 서명 알고리즘 정보를 이용하여 CMS구조의 SignedData를 생성한다. 이때 생성되는
	 * SignedData의 certificates fields에는 서명자 인증서가 저장된다.
	 *
	 * @param signerCert
	 *            서명자 인증서
	 * @param encrytionKey
	 *            서명생성에 사용될 개인키
	 * @param hashAlg
	 *            hash 알고리즘
	 * @return SignedData Object
	 * @throws NoSuchAlgorithmException
	 *             {@code hashAlg}로 지정된 알고리즘이 지원되지 않은 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             Padding방식을 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             block size가 사용 불가능한 경우
	 * @throws BadPaddingException
	 *             Padding오류인 경우
	 * @throws InvalidKeyException
	 *             key 값이 잘못된 경우
	 * @throws InvalidKeySpecException
	 *             Key spec 정보가 잘못된 경우
	 * @throws SignatureException
	 *             전자서명 생성과정 중 오류가 발생한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData를 사용하는 경우 해당 signedData가 유효하지 않은경우
	 */
	public SignedData generate(X509Certificate signerCert, PKCS8PrivateKeyInfo encrytionKey, String hashAlg)
			throws IOException, NoSuchAlgorithmException, UseOrderException, AlreadyExistSignerException,
			NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {

		return generate(signerCert, encrytionKey.getPrivateKey(), hashAlg, "");
	}

	/**
	 * 서명자 인증서와 개인키정보, 서명 알고리즘 정보를 이용하여 CMS구조의 SignedData를 생성한다. 이때 생성되는
	 * SignedData의 certificates fields에는 서명자 인증서가 저장된다.
	 *
	 * @param signerCert
	 *            서명자 인증서
	 * @param encrytionKey
	 *            서명생성에 사용될 개인키
	 * @param hashAlgorithm
	 *            hash 알고리즘
	 * @param signatureParameter
	 *            서명생성 RSA PSS parameter. 빈 문자열이 아니면 서명 알고리즘 이름에 "and"와 함께 덧붙여지고
	 *            RSA PSS 방식의 SignedData를 생성한다. RSA PSS 방식의 SignedData를 생성할 필요가
	 *            없다면 빈문자열("")을 지정하면 된다.
	 * @return SignedData Object
	 * @throws NoSuchAlgorithmException
	 *             {@code hashAlgorithm}으로 지정된 알고리즘이 지원되지 않은 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             Padding방식을 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             block size가 사용 불가능한 경우
	 * @throws BadPaddingException
	 *             Padding오류인 경우
	 * @throws InvalidKeyException
	 *             key 값이 잘못된 경우
	 * @throws InvalidKeySpecException
	 *             Key spec 정보가 잘못된 경우
	 * @throws SignatureException
	 *             전자서명 생성과정 중 오류가 발생한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData를 사용하는 경우 해당 signedData가 유효하지 않은경우
	 */
	public SignedData generate(X509Certificate signerCert, PKCS8PrivateKeyInfo encrytionKey, String hashAlgorithm,
			String signatureParameter) throws IOException, NoSuchAlgorithmException, UseOrderException,
			AlreadyExistSignerException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {

		return generate(signerCert, encrytionKey.getPrivateKey(), hashAlgorithm, signatureParameter);
	}

	/**
	 * 서명자 인증서와 개인키정보, 서명 알고리즘 정보를 이용하여 CMS구조의 SignedData를 생성한다. <br>
	 * SignedData의 certificates fields에는 서명자 인증서가 저장된다.
	 *
	 * @param signerCert
	 *            서명자 인증서
	 * @param encrytionKey
	 *            서명생성에 사용될 개인키
	 * @param hashAlg
	 *            hash 알고리즘
	 * @return SignedData Object
	 * @throws NoSuchAlgorithmException
	 *             {@code hashAlg}로 지정된 알고리즘이 지원되지 않은 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             Padding방식을 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             block size가 사용 불가능한 경우
	 * @throws BadPaddingException
	 *             Padding오류인 경우
	 * @throws InvalidKeyException
	 *             key 값이 잘못된 경우
	 * @throws InvalidKeySpecException
	 *             Key spec 정보가 잘못된 경우
	 * @throws SignatureException
	 *             전자서명 생성과정 중 오류가 발생한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData를 사용하는 경우 해당 signedData가 유효하지 않은경우
	 */
	public SignedData generate(X509Certificate signerCert, PrivateKey encrytionKey, String hashAlg)
			throws IOException, NoSuchAlgorithmException, UseOrderException, AlreadyExistSignerException,
			NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {

		return generate(signerCert, encrytionKey, hashAlg, "");
	}

	/**
	 * 서명자 인증서와 개인키정보, 서명 알고리즘 정보를 이용하여 CMS구조의 SignedData를 생성한다. <br>
	 * SignedData의 certificates fields에는 서명자 인증서가 저장된다.
	 *
	 * @param signerCert
	 *            서명자 인증서
	 * @param encrytionKey
	 *            서명생성에 사용될 개인키
	 * @param hashAlgorithm
	 *            hash 알고리즘
	 * @param signatureParameter
	 *            서명생성 RSA PSS parameter. 빈 문자열이 아니면 서명 알고리즘 이름에 "and"와 함께 덧붙여지고
	 *            RSA PSS 방식의 SignedData를 생성한다. RSA PSS 방식의 SignedData를 생성할 필요가
	 *            없다면 빈문자열("")을 지정하면 된다.
	 * @return SignedData Object
	 * @throws NoSuchAlgorithmException
	 *             {@code hashAlgorithm}으로 지정된 알고리즘이 지원되지 않은 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             Padding방식을 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             block size가 사용 불가능한 경우
	 * @throws BadPaddingException
	 *             Padding오류인 경우
	 * @throws InvalidKeyException
	 *             key 값이 잘못된 경우
	 * @throws InvalidKeySpecException
	 *             Key spec 정보가 잘못된 경우
	 * @throws SignatureException
	 *             전자서명 생성과정 중 오류가 발생한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData를 사용하는 경우 해당 signedData가 유효하지 않은경우
	 */
	public SignedData generate(X509Certificate signerCert, PrivateKey encrytionKey, String hashAlgorithm,
			String signatureParameter) throws IOException, NoSuchAlgorithmException, UseOrderException,
			AlreadyExistSignerException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {

		final String mName = "generate";
		if (this.debugEnabled)
			JcaosLogger.formatSource(this.getClass(), mName);

		this.signatureParameter = signatureParameter;

		// Order matters: getTBSData fills tbsData, the signer certificate and the hash algorithm,
		// which sign() and composeSignedData() both read.
		this.getTBSData(signerCert, hashAlgorithm, signatureParameter);
		byte[] signature = this.sign(encrytionKey, hashAlgorithm);

		SignedData result = this.composeSignedData(signature);

		if (this.debugEnabled) {
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), mName, "(OUT) SignedData", result.getEncoded());

			JcaosLogger.logFinish(this.getClass(), mName);
		}

		return result;
	}

	/**
	 * 생성자에 지정한 SignedData에 이 generator에 추가된 unsigned attribute를 서명자 정보에 추가하여
	 * SignedData를 생성한다. 지정한 SignedData의 서명자는 1명이어야 한다.
	 *
	 * @return SignedData Object
	 * @throws IOException
	 *             SignedData가 지정되지 않았거나 encoding실패 또는 데이터 읽기 실패인 경우
	 * @throws NoSuchAlgorithmException
	 *             해당 정보로 hash연산을 수행 할 수 없는경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성된 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             데이터 padding 처리를 위한 paddingmode를 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             데이터 block size가 유효하지 않은 경우
	 * @throws BadPaddingException
	 *             데이터 padding 처리가 유효하지 않은 경우
	 * @throws InvalidKeyException
	 *             key 처리정보가 invalid 한경우
	 * @throws InvalidKeySpecException
	 *             key spec 처리 중 오류가 발생한 경우
	 * @throws SignatureException
	 *             전자서명 처리 과정 중 데이터 처리정보가 invalid 한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData의 signerInfoSet이 1개가 아닌 경우
	 */
	public SignedData generate() throws IOException, NoSuchProviderException, NoSuchAlgorithmException,
			UseOrderException, InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeySpecException, SignatureException, AlreadyExistSignerException,
			ParsingException {

		// This overload only appends unsigned attributes to the single signer of the SignedData
		// given to the constructor; it does not sign anything.
		if (this.signedData == null)
			throw new IOException("you must set signedData first.");

		SignerInfoSet sis = this.signedData.getSignerInfos();
		if (sis.size() != 1)
			throw new ParsingException("The signer count is not 1.");

		if (this.unsignedAttributes != null) {
			SignerInfo2 si = sis.getSignerInfo(0);
			AttributeSet us = si.getUnsignedAttributes();
			if (us != null) {
				for (int i = 0; i < this.unsignedAttributes.size(); i++) {
					us.addAttribute(this.unsignedAttributes.getAttribute(i));
				}

			} else {
				us = this.unsignedAttributes;
			}

			si.setUnsignedAttributes(us);
			SignerInfoSet info = new SignerInfoSet();
			info.addSignerInfo(si);

			this.signedData.setSignerInfos(info);
		}

		SignedData result = null;
		if (this.contentInfoMode == SIGNED_WITH_CONTENTINFO) {
			ContentInfo2 ci = new ContentInfo2(CMSObjectIdentifiers.id_signedData, this.signedData);

			result = SignedData.getInstance(ci);

		} else {
			result = SignedData.getInstance(this.signedData);
		}

		return result;
	}

	/**
	 * 전자서명 값과 완성된 SignedData를 생성한다.
	 *
	 * @param sig
	 *            전자서명 값
	 * @return SignedData Object
	 * @throws IOException
	 *             encoding실패 또는 데이터 읽기 실패인 경우
	 * @throws NoSuchAlgorithmException
	 *             해당 정보로 hash연산을 수행 할 수 없는경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws AlreadyExistSignerException
	 *             이미 생성된 signedData에 동일한 signerInfo가 존재하는 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchPaddingException
	 *             데이터 padding 처리를 위한 paddingmode를 찾을 수 없는 경우
	 * @throws IllegalBlockSizeException
	 *             데이터 block size가 유효하지 않은 경우
	 * @throws BadPaddingException
	 *             데이터 padding 처리가 유효하지 않은 경우
	 * @throws InvalidKeyException
	 *             key 처리정보가 invalid 한경우
	 * @throws InvalidKeySpecException
	 *             key spec 처리 중 오류가 발생한 경우
	 * @throws SignatureException
	 *             전자서명 처리 과정 중 데이터 처리정보가 invalid 한 경우
	 * @throws ParsingException
	 *             기존 생성된 signedData가 유효하지 않은 경우
	 */
	public SignedData composeSignedData(byte[] sig) throws IOException, NoSuchAlgorithmException, UseOrderException,
			AlreadyExistSignerException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeyException, InvalidKeySpecException, SignatureException, ParsingException {

		// Either getTBSData must have run, or a hash must be set; the signer certificate and hash
		// algorithm come from getTBSData.
		if (this.tbsData == null && this.hashedContent == null)
			throw new UseOrderException("First use getTBSData.");

		SignedData2 sdata = new SignedData2();
		this.addVersion(sdata);
		this.addDigestAlgorithm(sdata, this.hashAlgorithm);

		if (this.format.equals("CMS")) {
			this.addEncapsulatedContent(sdata);

		} else {
			this.addContentInfo(sdata);
		}

		// The signer certificate is appended to the certificate set, including any certificates
		// from an existing SignedData or added with addCertificates.
		this.addCertificate(sdata, this.signerCertificate.toASN1Object());

		// crls
		if (this.crls != null)
			sdata.setCrls(this.crls);
		else if (this.signedData != null && this.signedData.getCrls() != null)
			sdata.setCrls(this.signedData.getCrls());

		this.addSignerInfo(sdata, sig);

		SignedData result = null;
		if (this.contentInfoMode == SIGNED_WITH_CONTENTINFO) {
			ContentInfo2 ci = new ContentInfo2(CMSObjectIdentifiers.id_signedData, sdata);

			result = SignedData.getInstance(ci);

		} else {
			result = SignedData.getInstance(sdata);
		}

		return result;
	}

	/**
	 * 전자서명 대상 정보를 확인한다. RSA PSS parameter를 지정한 뒤 {@code getTBSData(X509Certificate, String)}
	 * 을 호출한다.
	 * 
	 * @param signerCert 서명자 인증서
	 * @param hashAlg hash 알고리즘
	 * @param signatureParameter RSA PSS parameter
	 * @return 전자서명 대상 정보 (byte array 또는 InputStream, hash값만 설정된 경우 null)
	 * @throws IOException
	 *             encoding실패 또는 데이터 읽기 실패인 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchAlgorithmException
	 *             해당 정보로 hash연산을 수행 할 수 없는경우
	 */
	public Object getTBSData(X509Certificate signerCert, String hashAlg, String signatureParameter) throws IOException,
			UseOrderException, NoSuchProviderException, NoSuchAlgorithmException {

		this.signatureParameter = signatureParameter;
		return this.getTBSData(signerCert, hashAlg);
	}

	/**
	 * 전자서명을 처리할 평문정보를 확인한다. <br>
	 * signedAttributes를 사용하는 경우에는 content에 대해 {@code hashAlg}로 hash연산을 수행하여 생성한
	 * signedAttributes의 DER 인코딩 값을, 사용하지 않는 경우에는 content 자체를 반환한다.
	 *
	 * @param signerCert 서명자 인증서
	 * @param hashAlg hash 알고리즘
	 * @return 전자서명 대상 정보 (byte array 또는 InputStream, signedAttributes 없이 hash값만 설정된
	 *         경우 null)
	 * @throws IOException
	 *             encoding실패 또는 데이터 읽기 실패인 경우
	 * @throws UseOrderException
	 *             사용순서가 잘못된 경우
	 * @throws NoSuchProviderException
	 *             해당 알고리즘을 수행가능한 AlgorithmProvider를 찾을 수 없는 경우
	 * @throws NoSuchAlgorithmException
	 *             해당 정보로 hash연산을 수행 할 수 없는경우
	 */
	public Object getTBSData(X509Certificate signerCert, String hashAlg) throws IOException, UseOrderException,
			NoSuchProviderException, NoSuchAlgorithmException {
		ModuleGuard.checkModules();

		this.signerCertificate = signerCert;
		this.hashAlgorithm = hashAlg;

		// logging
		final String mName = "generate";
		if (this.debugEnabled) {
			JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), mName, "(IN) SignerCert",
					this.signerCertificate.getEncoded());
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), mName, "(IN) HashAlg", this.hashAlgorithm);

		}

		if (this.includeContent && this.contentStream != null) {
			// The stream is read to its end and the bytes read become the content.
			this.content = contentStream.readAllBytes();

			this.contentStream = null;
		}

		if (this.signedData != null) {
			if (this.debugEnabled)
				JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), "getTBSData", "(IN) AddSigner (signedData)",
						this.signedData.getDEREncoded());
			if (this.signedData.getEncapContent() != null) {
				this.contentOid = this.signedData.getEncapContent().getContentType().getId();

				if (this.signedData.getEncapContent().getContent() != null) {
					// When adding a signer to an existing SignedData, the content comes from that
					// structure and overrides any content set on this generator.
					this.content = this.signedData.getEncapContent().getContent().getOctets();
				}

			} else {
				this.contentOid = this.signedData.getEncapContentInfo().getContentType().getId();

				if (this.signedData.getEncapContentInfo().getContent() != null) {
					if (this.contentOid.equals(CMSObjectIdentifiers.id_data.getId())) {
						// For PKCS7 id-data the content is the octets of the OCTET STRING; for
						// other types the full DER encoding of the content is kept, and
						// getContentData later strips its header again.
						this.content = DEROctetString.getInstance(signedData.getEncapContentInfo().getContent()).getOctets();

					} else
						this.content = this.signedData.getEncapContentInfo().getContent().getDERObject().getDEREncoded();
				}
			}
		}

		// checkcontent
		if (this.content == null && this.contentStream == null && this.hashedContent == null)
			throw new UseOrderException("The signedData does not have a content. " + "Set content to sign please.");

		// get data to sign
		if (this.signedAttributesType != SIGNED_ATTRIBUTES_NONE) {
			this.addStandardAttributes(this.hashAlgorithm);

			// tbsData
			this.tbsData = this.signedAttributes.getDEREncoded();

			return this.tbsData;
		}

		// With a hash only and no signed attributes there is nothing to sign as data; sign() sees
		// tbsData null and signs the given hash directly via DigestInfo.
		if (this.hashedContent != null)
			return null;

		// signedAttributes 사용하지 않는경우 content자체를 전자서명한다.
		this.tbsData = this.getContentData();

		return this.tbsData;
	}

	private byte[] sign(PrivateKey encrytionKey, String hashAlgorithm) throws NoSuchAlgorithmException,
			NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException,
			InvalidKeyException, SignatureException, IOException {
		String mName = "generate";
		if (this.debugEnabled) {
			JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), mName, "(IN) SignerPriKey",
					encrytionKey.getAlgorithm());
		}

		// PKCS#11 RSA 키이거나 hash값만 주어진 경우에는 DigestInfo를 직접 만들어 RSA 암호화로 서명한다.
		byte[] result = null;
		Cipher rsa = null;
		// PKCS#11 RSA keys and hash-only input (tbsData is null) take the Cipher path: the
		// DigestInfo is built here and encrypted with PKCS#1 v1.5 padding, so the provider never
		// hashes the data itself.
		if ((encrytionKey.toString().toLowerCase().indexOf("pkcs11") != -1 && encrytionKey.getAlgorithm().equals("RSA"))
				|| this.tbsData == null) {
			byte[] data = null;
			byte[] digest = null;
			if (this.tbsData != null) {
				rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");

				MessageDigest md = MessageDigest.getInstance(hashAlgorithm,
						Environment.getJCEProvider(hashAlgorithm));
				if (this.tbsData instanceof byte[]) {
					md.update((byte[]) this.tbsData);

				} else {
					byte[] buf = new byte[8192];
					int count = 0;
					while ((count = ((InputStream) this.tbsData).read(buf)) != -1) {
						md.update(buf, 0, count);
					}

				}

				digest = md.digest();

			} else {
				if (encrytionKey.getAlgorithm().equals("RSA")) {
					if (encrytionKey.toString().toLowerCase().indexOf("pkcs11") != -1
							|| encrytionKey.toString().toLowerCase().indexOf("lunakey") != -1)
						rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					else if (encrytionKey.toString().toLowerCase().indexOf("magictoken") != -1)
						rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "MagicToken");
					else
						rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding",
								Environment.getJCEProvider("RSA/ECB/PKCS1Padding"));
					digest = this.hashedContent;

				} else {
					throw new InvalidKeyException(
							"The " + encrytionKey.getAlgorithm() + " key not support encryption mode.");
				}

			}

			rsa.init(Cipher.ENCRYPT_MODE, encrytionKey);

			data = new DigestInfoGenerator(hashAlgorithm).generateForRSASign(digest);
			result = rsa.doFinal(data);

		} else {
			Signature sig = null;

			// The JCA name is built like "SHA256withRSA", with "and" plus the PSS parameter
			// appended when one is set.
			String signAlgorithm = hashAlgorithm + "with" + encrytionKey.getAlgorithm();

			if (this.signatureParameter.length() > 0)
				signAlgorithm += "and" + this.signatureParameter;

			if (encrytionKey.toString().toLowerCase().indexOf("pkcs11") != -1
					|| encrytionKey.toString().toLowerCase().indexOf("lunakey") != -1)
				sig = Signature.getInstance(signAlgorithm);
			else if (encrytionKey.toString().toLowerCase().indexOf("magictoken") != -1)
				sig = Signature.getInstance(signAlgorithm, "MagicToken");
			else
				sig = Signature.getInstance(signAlgorithm, Environment.getJCEProvider(signAlgorithm));

			sig.initSign(encrytionKey);

			if (this.tbsData instanceof byte[]) {
				sig.update((byte[]) this.tbsData);

			} else {
				byte[] buf = new byte[8192];
				int count = 0;
				while ((count = ((InputStream) this.tbsData).read(buf)) != -1) {
					sig.update(buf, 0, count);
				}

			}

			result = sig.sign();

			if (this.debugEnabled) {
				JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), mName, "(IN) SignAlgoID", signAlgorithm);

				if (this.tbsData instanceof InputStream) {
					JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), mName, "(IN) tbsData",
							"InputStream data..");

				} else {
					JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), mName, "(IN) tbsData",
							(byte[]) this.tbsData);
				}
			}

		}

		return result;
	}

	private SignerInfo2 createSignerInfo(byte[] signature) throws NoSuchAlgorithmException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			InvalidKeySpecException, SignatureException, IOException {
		int version = 1;
		// SignerInfo version is 3 for SubjectKeyIdentifier and 1 for both IssuerAndSerial forms.
		if (this.signerIdentifierType == SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER) {
			version = 3;

		} else {
			version = 1;
		}

		SignerIdentifier sid = null;
		if (this.signerIdentifierType == SIGNER_IDENTIFIER_ISSUER_AND_SERIALNUM) {
			sid = SignerIdentifier.fromObject(new IssuerAndSerial(
					this.signerCertificate.toASN1Object().getTbsCertificate().getIssuer(),
					this.signerCertificate.toASN1Object().getTbsCertificate().getSerialNumber().getValue()));

		} else if (this.signerIdentifierType == SIGNER_IDENTIFIER_SUBJECT_AND_SERIALNUM) {
			sid = SignerIdentifier.fromObject(new IssuerAndSerial(
					this.signerCertificate.toASN1Object().getTbsCertificate().getSubject(),
					this.signerCertificate.toASN1Object().getTbsCertificate().getSerialNumber().getValue()));

		} else {
			sid = new SignerIdentifier(this.signerCertificate.getSubjectKeyIdentifier());
		}

		AlgorithmIdentifier digestAlgID = AlgorithmIdentifier.getInstance(hashAlgorithm);

		String sigAlgName = "";
		// PKCS7 형식의 RSA 서명은 서명 알고리즘으로 RSA만 표기한다.
		if (this.format.equals("PKCS7") && this.signerCertificate.getPublicKey().getAlgorithm().equals("RSA")) {
			sigAlgName = this.signerCertificate.getPublicKey().getAlgorithm();

		} else {
			sigAlgName = hashAlgorithm + "with" + this.signerCertificate.getPublicKey().getAlgorithm();
		}

		AlgorithmIdentifier sigAlgID = null;
		if (this.signatureParameter.length() > 0) {
			RsassaPssParameters params = null;
			AlgorithmIdentifier hashAlgID = null;
			AlgorithmIdentifier mgfAlgID = null;

			// For SHA1 the hash and MGF fields are left null so the PSS parameters fall back to
			// their defaults; any other hash is written out explicitly, with MGF1 over the same
			// hash.
			if (!hashAlgorithm.equals("SHA1")) {
				hashAlgID = AlgorithmIdentifier.getInstance(hashAlgorithm);
				mgfAlgID = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_mgf, hashAlgID);
			}

			params = new RsassaPssParameters(hashAlgID, mgfAlgID, null, null);

			sigAlgID = new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSASSA_PSS, params);
		} else {
			sigAlgID = AlgorithmIdentifier.getInstance(sigAlgName);
		}

		return new SignerInfo2(version, sid, digestAlgID, this.signedAttributes, sigAlgID, signature,
				this.unsignedAttributes);
	}

	private void addStandardAttributes(String hashAlgorithm)
			throws NoSuchAlgorithmException, NoSuchProviderException, IOException {
		this.signedAttributes = new SignedAttributeSet();
		for (int i = 0; i < this.userSignedAttributes.size(); i++)
			this.signedAttributes.add((Attribute) this.userSignedAttributes.get(i));

		// contentType attribute
		DERObjectIdentifier derOID = new DERObjectIdentifier(this.contentOid);
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(derOID);
		// The contentType and messageDigest attributes are appended to any attributes the caller
		// added with addSignedAttribute; this method runs on every getTBSData call.
		this.signedAttributes.add(new Attribute(CMSObjectIdentifiers.id_contentType, vector));

		// messageDigest attribute
		DEROctetString messageDigest = null;
		// With only a hash given, that hash is used directly as the messageDigest value; otherwise
		// the content is hashed here.
		if (this.hashedContent == null) {
			MessageDigest md = MessageDigest.getInstance(hashAlgorithm,
					Environment.getJCEProvider(hashAlgorithm));
			Object contentData = this.getContentData();
			if (contentData instanceof byte[]) {
				md.update((byte[]) contentData);

			} else {
				byte[] buf = new byte[8192];
				int count = 0;
				// The InputStream is read until its end.
				while ((count = ((InputStream) contentData).read(buf)) != -1) {
					md.update(buf, 0, count);
				}

			}

			messageDigest = new DEROctetString(md.digest());

		} else {
			// Check hashedContent length
			if ((hashAlgorithm.equals("SHA1") && this.hashedContent.length != 20)
					|| (hashAlgorithm.equals("SHA256") && this.hashedContent.length != 32))
				throw new IOException(
						"hashed content value is invalid. Check hash algorithm and hashed content.");

			messageDigest = new DEROctetString(this.hashedContent);
		}

		vector = new ASN1EncodableVector();
		vector.add(messageDigest);
		this.signedAttributes.add(new Attribute(CMSObjectIdentifiers.id_messageDigest, vector));

		if (this.signedAttributesType == SIGNED_ATTRIBUTES_SIGNING_TIME) {
			// signingTime attribute
			vector = new ASN1EncodableVector();
			// Zero means no time was set, so the current clock is used; a caller cannot pin
			// signingTime to exactly the epoch.
			if (this.signingTime == 0L) {
				vector.add(new Time(Calendar.getInstance().getTime()));

			} else {
				Date signTime = new Date();
				signTime.setTime(this.signingTime);
				vector.add(new Time(signTime));
			}

			this.signedAttributes.add(new Attribute(CMSObjectIdentifiers.id_signingTime, vector));
		}
	}

	private Object getContentData() throws IllegalArgumentException, IOException {
		Object data = null;
		// PKCS7 형식에서 id-data가 아닌 content는 ASN.1 tag와 length를 제외한 값을 사용한다.
		if (this.format.equals("PKCS7") && !this.contentOid.equals(CMSObjectIdentifiers.id_data.getId())) {
			int offset = 0;

			if (this.content != null) { // byte[]
				offset++;

				// Skips the DER tag and length header. Short form: bit 0x80 clear, header is 2
				// bytes. Long form: the low 7 bits give the count of length bytes, so content[1] =
				// 0x82 gives an offset of 1 + 1 + 2 = 4. Content shorter than 2 bytes throws here.
				if ((this.content[1] & 0x80) != 0) {
					offset++;
					offset += (this.content[1] & 0x7F);

				} else {
					offset++;
				}

				data = ByteUtil.subBytes(this.content, offset);

			} else { // InputStream
				int value = 0;

				// Reads off the tag byte and the length header so the stream is left at the start
				// of the value bytes; the length value itself is not used afterwards.
				value = contentStream.read(); // tag
				value = contentStream.read(); // length

				int length = 0;
				if ((value & 0x80) != 0) {
					length = (value & 0x7F);

					for (int i = 0; i < length; i++) {
						value = contentStream.read(); // skip length byte
					}

				} else {
					length = value;
				}

				data = contentStream;
			}

		} else { // CMS or PKCS7(id-data)
			if (this.content != null) {
				data = this.content;
			} else {
				data = contentStream;
			}
		}

		return data;
	}

	private void addVersion(SignedData2 sdata) throws UseOrderException {
		int version = 0;
		if (this.signedData != null)
			version = this.signedData.getVersion().getValue().intValue();

		if (this.format.equals("CMS")) {
			if (!this.contentOid.equals(CMSObjectIdentifiers.id_data.getId())
					|| this.signerIdentifierType == SIGNER_IDENTIFIER_SUBJECT_KEY_IDENTIFIER) {
				sdata.setVersion(3);
				return;
			}
			// An existing SignedData with a version above 1 keeps it, so adding a signer never
			// lowers the version.
			if (version > 1) {
				sdata.setVersion(version);
				return;
			}

			sdata.setVersion(1);

		} else { // PKCS7
			sdata.setVersion(1);
		}
	}

	private void addDigestAlgorithm(SignedData2 sdata, String hashAlgorithm) {
		AlgorithmIdentifierSet digestAlgorithms = null;

		if (this.signedData != null)
			digestAlgorithms = this.signedData.getDigestAlgorithms();
		else
			digestAlgorithms = new AlgorithmIdentifierSet();

		boolean existDigestAlgorithm = false;
		for (int i = 0; i < digestAlgorithms.size(); i++) {
			// Compares by algorithm name so a signer with a hash already listed does not add a
			// duplicate digest algorithm entry.
			if (digestAlgorithms.getAlgorithmIdentifier(i).getString().equals(hashAlgorithm)) {
				existDigestAlgorithm = true;
				break;
			}
		}

		if (!existDigestAlgorithm) { // add new digest algorithm
			digestAlgorithms.addAlgorithmIdentifier(AlgorithmIdentifier.getInstance(hashAlgorithm));
		}

		sdata.setDigestAlgorithms(digestAlgorithms);
	}

	private void addEncapsulatedContent(SignedData2 sdata) throws IOException, UseOrderException {
		if (this.signedData != null) {
			// An existing SignedData keeps its own encapsulated content unchanged; includeContent
			// and any content set here have no effect on the output.
			sdata.setEncapContent(this.signedData.getEncapContent());
			return;
		}

		EncapsulatedContentInfo contentInfo = null;
		if (this.includeContent) {
			contentInfo = new EncapsulatedContentInfo(this.contentOid, this.content);

		} else {
			contentInfo = new EncapsulatedContentInfo(this.contentOid);
		}

		sdata.setEncapContent(contentInfo);
	}

	private void addContentInfo(SignedData2 sdata) throws IOException {
		if (this.signedData != null) {
			sdata.setEncapContentInfo(this.signedData.getEncapContentInfo());
			return;
		}

		DERObject bodyOfSignedData = null;
		if (this.includeContent) {
			if (this.contentOid.equals(CMSObjectIdentifiers.id_data.getId())) {
				bodyOfSignedData = new DEROctetString(content);
			} else {
				// Non id-data content in PKCS7 must be parseable ASN.1, which setContent(String,
				// byte[]) checks up front.
				bodyOfSignedData = new ASN1InputStream(this.content).readObject();
			}
		}

		sdata.setEncapContentInfo(new ContentInfo2(this.contentOid, bodyOfSignedData));
	}

	/**
	 * 생성할 SignedData에 추가될 CRLs정보를 추가한다.
	 * 
	 * @param obj
	 *            {@code Object} CRL정보 (X509CRL, byte[])
	 * @throws IllegalArgumentException
	 *             {@code obj} 파라미터가 지원하지 않는 타입인 경우
	 * @throws IOException
	 *             입력받은 {@code byte[]} type이 CertificateList Object가 아닌 경우
	 */
	public void addCrls(Object obj) throws IllegalArgumentException, IOException {
		if (this.crls == null) {
			// CRLs start from the existing SignedData's set when present, so new ones are appended
			// to it.
			if (this.signedData != null) {
				this.crls = this.signedData.getCrls();

			} else {
				this.crls = new CertificateSet();
			}
		}

		if (obj instanceof X509CRL) {
			this.crls.addElement(((X509CRL) obj).toASN1Object());

		} else if (obj instanceof byte[]) {
			this.crls.addElement(CertificateList.getInstance(new ASN1InputStream((byte[]) obj).readObject()));

		} else {
			throw new IllegalArgumentException("Not supported type. (" + obj.getClass().getName() + ")");
		}
	}

	/**
	 * 생성할 SignedData에 추가될 Certificates정보를 추가한다.
	 * 
	 * @param obj
	 *            CERT정보 (X509Certificate, 인증서 SEQUENCE의 byte[])
	 * @throws IllegalArgumentException
	 *             {@code obj} 파라미터가 지원하지 않는 타입인 경우
	 * @throws IOException
	 *             입력받은 {@code byte[]} type이 Certificate Object가 아닌 경우
	 */
	public void addCertificates(Object obj) throws IllegalArgumentException, IOException {
		initCertificates();
		if (obj instanceof X509Certificate) {
			this.certificates.addElement(new CertificateChoice(((X509Certificate) obj).toASN1Object()));

		} else if (obj instanceof byte[]) {
			ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream((byte[]) obj).readObject());
			// The byte[] form is a SEQUENCE of certificates, and each element is added in order.
			for (int i = 0; i < seq.size(); i++) {
				this.certificates
						.addElement(new CertificateChoice(Certificate.getInstance(seq.getObjectAt(i))));
			}

		} else {
			throw new IllegalArgumentException("Not supported type. (" + obj.getClass().getName() + ")");
		}
	}

	void initCertificates() {
		if (this.certificates == null) {
			if (this.signedData != null) {
				this.certificates = this.signedData.getCertificates();
				return;
			}
			this.certificates = new CertificateChoiceSet();
		}
	}

	void addCertificate(SignedData2 sdata, Certificate cert) {
		initCertificates();
		this.certificates.addElement(new CertificateChoice(cert));
		sdata.setCertificates(this.certificates);
	}

	void addSignerInfo(SignedData2 sdata, byte[] signature)
			throws NoSuchAlgorithmException, AlreadyExistSignerException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
			InvalidKeySpecException, SignatureException, ParsingException, IOException {

		SignerInfoSet signerInfos = null;
		if (this.signedData != null) {
			signerInfos = this.signedData.getSignerInfos();
			// Raises AlreadyExistSignerException if the new signer's issuer and serial, or its
			// SubjectKeyIdentifier, matches an existing SignerInfo.
			this.checkSignerNotExist(this.signerCertificate.toASN1Object(), signerInfos);

		} else {
			signerInfos = new SignerInfoSet();
		}

		signerInfos.addSignerInfo(this.createSignerInfo(signature));
		sdata.setSignerInfos(signerInfos);
	}

	private void checkSignerNotExist(Certificate signerCertificate, SignerInfoSet signerInfos)
			throws IOException, ParsingException, AlreadyExistSignerException {
		X500Principal currentSignerIssuer = new X500Principal(
				X509Name.getInstance(signerCertificate.getTbsCertificate().getIssuer().getEncodable()).getDEREncoded());
		DERInteger currentSignerSerialnumber = signerCertificate.getTbsCertificate().getSerialNumber();

		ASN1OctetString currentSignerSubjectKeyIdentifier = null;
		Extensions extensions = signerCertificate.getTbsCertificate().getExtensions();
		Extension ext = extensions.getExtension(Extensions.subjectKeyIdentifierOid);
		if (ext != null) {
			currentSignerSubjectKeyIdentifier = SubjectKeyIdentifier
					.getInstance(new ASN1InputStream(ext.getValue().getOctets()).readObject());
		}

		for (int i = 0; i < signerInfos.size(); i++) {
			if (signerInfos.getSignerInfo(i).getSignerIdentifier().getContent() instanceof IssuerAndSerial) {
				IssuerAndSerial issiuerAndSerialNumber = IssuerAndSerial
						.fromObject(signerInfos.getSignerInfo(i).getSignerIdentifier().getContent());
				X500Principal issuer = new X500Principal(
						X509Name.getInstance(issiuerAndSerialNumber.getIssuer().getEncodable()).getDEREncoded());
				DERInteger serialNumber = issiuerAndSerialNumber.getSerialNumber();
				// Issuers are compared by their DER re-encoded names, so the same name encoded in
				// different ways still counts as the same signer.
				if (currentSignerIssuer.equals(issuer)) {
					if (serialNumber.equals(currentSignerSerialnumber))
						throw new AlreadyExistSignerException("The signer already exist in the signedData.");
				}
			} else {
				ASN1OctetString subjectKeyIdentifier = SubjectKeyIdentifier
						.getInstance(signerInfos.getSignerInfo(i).getSignerIdentifier().getContent());
				// A certificate without a SubjectKeyIdentifier extension can never match a
				// SignerInfo that is identified by key identifier.
				if (currentSignerSubjectKeyIdentifier != null) {
					if (currentSignerSubjectKeyIdentifier.equals(subjectKeyIdentifier))
						throw new AlreadyExistSignerException("The signer already exist in the signedData.");
				}
			}
		}

	}
}
