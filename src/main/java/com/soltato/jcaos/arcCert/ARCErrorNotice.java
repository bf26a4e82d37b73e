/*
 * Wraps an error notice from the centre, decoded as a PolicyInformation. It maps that structure's
 * policy ID to the transaction status and its qualifiers to the transaction identifier. It can be
 * built from raw bytes or from the decoded object.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.PolicyInformation;
import com.soltato.jcaos.pki.PKIStatusInfo;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;

/**
 * 인증서관리센터가 전달한 요청에 대한 오류정보를 처리하기 위한 클래스
 */
public class ARCErrorNotice {
	PolicyInformation notice;

	ARCErrorNotice(byte[] data) throws IOException {
		this(PolicyInformation.getInstance(new ASN1InputStream(data).readObject()));
	}

	ARCErrorNotice(PolicyInformation notice) {
		this.notice = notice;
	}

	public static ARCErrorNotice getInstance(Object o) throws IOException {
		if(o instanceof byte[]) {
			return new ARCErrorNotice((byte[])o);
		} else if(o instanceof PolicyInformation) {
			return new ARCErrorNotice((PolicyInformation)o);
		} else {
			throw new IllegalArgumentException("unknown object.");
		}
	}

	/**
	 *
	 * @return ARCErrorNotice를 반환한다.
	 */
	public byte[] getEncoded() throws IOException {
		return notice.getDEREncoded();
	}

	/**
	 * 트랜잭션의 처리상태를 반환한다.
	 * @return com.soltato.jcaos.pki.PKIStatusInfo
	 */
	public PKIStatusInfo getTransactionStatus() throws IOException {
		// The status is read from the policy ID field, not from a separate status element.
		return PKIStatusInfo.getInstance(notice.getPolicyId());
	}

	/**
	 * 트랜잭션 식별자를 반환한다.
	 * @return com.soltato.jcaos.x509.X509GeneralName
	 */
	public X509GeneralName getTransactionIdentifier() throws IOException {
		// Returns null when the notice carries no qualifiers.
		if(notice.getQualifiers() != null) {
			return X509GeneralName.getInstance(notice.getQualifiers());
		} else {
			return null;
		}
	}
}
