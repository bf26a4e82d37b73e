package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.Certificate;

import java.io.IOException;
import java.util.ArrayList;

/** 인증서 path 를 표현하는 클래스 
 * 
 */
public class X509CertPath {
	ArrayList certificates;

	/** ArrayList 형태로 CertPath 정보를 입력받는다
	 * 
	 * @param certs 인증서 ArrayList
	 */
	public X509CertPath(ArrayList certs) {
		// The list is kept by reference, so later changes to certs are seen by this path.
		this.certificates = certs;
	}

	/** byte[] 형태로 CertPath 정보를 입력받는다
	 * 
	 * @param encoded 인증서 정보를 저장하고 있는 ASN.1 으로 encoding된 byte[] 
	 * @throws IOException encoding된 데이터를 분석할 수 없을 경우 던짐 
	 */
	public X509CertPath(byte[] encoded) throws IOException {
		// A nonzero X509Certificate.skipFlag keeps only the first certificate of the sequence.
		int t = X509Certificate.skipFlag;
		
		certificates = new ArrayList();
		
		ASN1InputStream in = new ASN1InputStream(encoded);
		// The input must be a single DER SEQUENCE whose elements are Certificates. Any other
		// structure fails in getInstance or in readObject.
		ASN1Sequence encs = ASN1Sequence.getInstance(in.readObject());

		for (int i=0; i<encs.size(); i++) {
			certificates.add(new X509Certificate(Certificate.getInstance(encs.getObjectAt(i))));
			if(t != 0)
				break;
		}
	}

	/** CertPath 안에 들어있는 인증서들을 반환한다
	 * 
	 * @return 인증서 리스트
	 */
	public ArrayList getCertificates() {
		return certificates;
	}

	/** CertPath 를 ASN.1 으로 encoding 한 byte[] 반환
	 * 
	 * @return CertPath 를 ASN.1 으로 encoding 한 byte[]
	 * @throws IOException encoding 과정에서 에러 발생시 던짐
	 */
	public byte[] getEncoded() throws IOException {
		int t = X509Certificate.skipFlag;
		
		ASN1EncodableVector vec = new ASN1EncodableVector();
		// Each certificate is re-parsed from its own encoding so the outer SEQUENCE holds the
		// original Certificate structures in list order. A nonzero skipFlag encodes only the
		// first.
		for (int i=0; i<certificates.size(); i++) {
			ASN1InputStream in = new ASN1InputStream(((X509Certificate)certificates.get(i)).getEncoded());
			vec.add(ASN1Sequence.getInstance(in.readObject()));
			if(t != 0)
				break;
		}

		return new DERSequence(vec).getEncoded();
	}
}
