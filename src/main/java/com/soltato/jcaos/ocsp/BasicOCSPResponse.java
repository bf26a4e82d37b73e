package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.f.SingleResponseAsn;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X500Principal;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/**
 * id-pkix-ocsp-basic 형태의 OCSP 응답 메시지를 관리하는 클래스
 * <pre>
 * BasicOCSPResponse ::= SEQUENCE {
 *     tbsResponseData      ResponseData,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signature            BIT STRING,
 *     certs            [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
 * ResponseData ::= SEQUENCE {
 *     version              [0] EXPLICIT Version DEFAULT v1,
 *     responderID              ResponderID,
 *     producedAt               GeneralizedTime,
 *     responses                SEQUENCE OF SingleResponse,
 *     responseExtensions   [1] EXPLICIT Extensions OPTIONAL }
 * ResponderID ::= CHOICE {
 *     byName   [1] Name,
 *     byKey    [2] KeyHash }
 * </pre>
 */
public class BasicOCSPResponse implements Response {
	ASN1Sequence tbsResponseData;
	AlgorithmIdentifier signatureAlgorithm;
	DERBitString signature;
	ASN1Sequence certs;
	/**
	 * tbsResponseData 안의 responderID 위치 (version 이 있으면 1)
	 */
	int idIndex;

	/**
	 * BasicOCSPResponse 생성자<br>
	 * byte[] 형태에서 ASN.1을 이용하여 파싱한다.
	 * @param response	BasicOCSPResponse (byte[]) 형태
	 * @throws IOException
	 */
	BasicOCSPResponse(byte[] response) throws IOException {
		ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(response).readObject());
		tbsResponseData = ASN1Sequence.getInstance(seq.getObjectAt(0));
		signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		signature = DERBitString.getInstance(seq.getObjectAt(2));
		// certs is the optional [0] EXPLICIT field and stays null when it is missing.
		if (seq.size() > 3)
			certs = ASN1Sequence.getInstance((ASN1TaggedObject) seq.getObjectAt(3), true);
		// Every field that can come first is tagged: version is [0], responderID is [1] or [2]. So
		// the cast holds, and tag 0 means a version is present.
		ASN1TaggedObject first = (ASN1TaggedObject) tbsResponseData.getObjectAt(0);
		idIndex = first.getTagNo() == 0 ? 1 : 0;
	}

	/**
	 * (외부 Public API) 키 해쉬로 된 응답자 ID를 반환한다. 이름으로 되어 있으면 null을 반환한다.
	 * @return byte[] 키 해쉬
	 */
	public byte[] getResponderID_ByKey() {
		// KeyHash is an explicitly tagged OCTET STRING, the SHA-1 hash of the responder's public
		// key bits.
		ASN1TaggedObject id = (ASN1TaggedObject) tbsResponseData.getObjectAt(idIndex);
		if (id.getTagNo() != 2)
			return null;
		return ASN1OctetString.getInstance(id.getObject()).getOctets();
	}

	/**
	 * (외부 Public API) 이름으로 된 응답자 ID를 반환한다. 키 해쉬로 되어 있으면 null을 반환한다.
	 * @return X500Principal 응답자 이름
	 * @throws IOException
	 * @throws ParsingException
	 */
	public X500Principal getResponderID_ByName() throws IOException, ParsingException {
		ASN1TaggedObject id = (ASN1TaggedObject) tbsResponseData.getObjectAt(idIndex);
		if (id.getTagNo() != 1)
			return null;
		// Name is explicitly tagged, so the SEQUENCE is taken from inside the tag.
		return new X500Principal(ASN1Sequence.getInstance(id, true).getDEREncoded());
	}

	/**
	 * (외부 Public API) SingleResponse 목록을 반환한다.
	 * @return ArrayList SingleResponse 목록
	 * @throws IOException
	 */
	public ArrayList getResponses() throws IOException {
		// responses comes after responderID and producedAt.
		ASN1Sequence responses = ASN1Sequence.getInstance(tbsResponseData.getObjectAt(idIndex + 2));
		ArrayList list = new ArrayList();
		for (int i = 0; i < responses.size(); i++)
			list.add(SingleResponse.getInstance(SingleResponseAsn.getInstance(responses.getObjectAt(i))));
		return list;
	}

	/**
	 * (외부 Public API) 응답 확장 필드의 Nonce 값을 반환한다. 없으면 null을 반환한다.
	 * @return byte[] Nonce 값
	 */
	public byte[] getNonce() {
		// responseExtensions is the last field and is optional; the size tells whether it is
		// present.
		if (tbsResponseData.size() <= idIndex + 3)
			return null;
		Extensions exts = Extensions.getInstance((ASN1TaggedObject) tbsResponseData.getObjectAt(idIndex + 3), true);
		Extension nonce = exts.getExtension(Extensions.ocspNonceOid);
		return nonce == null ? null : nonce.getValue().getOctets();
	}

	/**
	 * (외부 Public API) 응답 메시지에 담긴 인증서 목록을 반환한다. 없으면 빈 목록을 반환한다.
	 * @return ArrayList X509Certificate 목록
	 * @throws IOException
	 */
	public ArrayList getCerts() throws IOException {
		ArrayList list = new ArrayList();
		for (int i = 0; certs != null && i < certs.size(); i++)
			list.add(X509Certificate.getInstance(Certificate.getInstance(certs.getObjectAt(i)).getDEREncoded()));
		return list;
	}

	/**
	 * (외부 Public API) 응답 메시지의 서명을 응답자 인증서로 검증한다. 응답자 인증서는 응답에 담긴
	 * 인증서 중 응답자 ID(키 해쉬는 공개키 비트열의 SHA-1 해쉬, 이름은 주체 DN)와 맞는 것이다.
	 * @throws NotExistSignerCertException	응답자 인증서가 없는 오류
	 * @throws VerifyException				서명 검증 오류
	 */
	public void verifyResponse() throws IOException, ParsingException, NotExistSignerCertException, VerifyException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, InvalidKeySpecException, SignatureException {
		byte[] idByKey = getResponderID_ByKey();
		X500Principal idByName = getResponderID_ByName();
		ArrayList list = getCerts();
		X509Certificate signer = null;
		// digest() resets the digest, so one instance serves every certificate in the loop.
		MessageDigest sha1 = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1"));
		for (int i = 0; i < list.size() && signer == null; i++) {
			X509Certificate cert = (X509Certificate) list.get(i);
			// One of the two IDs is set, depending on the tag. A key hash is compared with the
			// hash of the certificate's public key bits, and a name with the subject DN.
			if (idByKey != null ? ByteUtil.equals(sha1.digest(cert.toASN1Object().getTbsCertificate().getSubjectPublicKeyInfo().getPublicKeyData().getBytes()), idByKey) : idByName.equals(cert.getSubjectDN()))
				signer = cert;
		}
		// Also thrown when the response carries no certificates; no other source of the signer is
		// tried.
		if (signer == null)
			throw new NotExistSignerCertException("The signer cert does not exist.");

		String algorithm = signatureAlgorithm.getString();
		Signature sig = Signature.getInstance(algorithm, Environment.getJCEProvider(algorithm));
		sig.initVerify(signer.getPublicKey());
		// The signature covers the DER encoding of ResponseData as it was parsed.
		sig.update(tbsResponseData.getDEREncoded());
		if (!sig.verify(signature.getBytes()))
			throw new VerifyException("The signature verification is failed.");
	}
}
