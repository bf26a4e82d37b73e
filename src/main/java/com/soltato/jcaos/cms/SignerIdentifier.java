package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X500Principal;

import java.io.IOException;
import java.math.BigInteger;

/**
 * SignedData의 Signer Identifier(issuerAndSerialNumber 또는 subjectKeyIdentifier) 정보를 처리하기 위한 Class
 */
public class SignerIdentifier {
	/**
	 * Holds the ASN.1 SignerIdentifier, whose content is either IssuerAndSerial or an OCTET STRING
	 * key identifier.
	 */
	com.soltato.jcaos.asn1.b.SignerIdentifier identifier;

	/**
	 * 생성자
	 */
	SignerIdentifier(byte[] data) throws IOException {
		this(com.soltato.jcaos.asn1.b.SignerIdentifier.fromObject( new ASN1InputStream(data).readObject()));
	}

	SignerIdentifier(com.soltato.jcaos.asn1.b.SignerIdentifier signerIdentifier){
		identifier = signerIdentifier;
	}

	/**
	 * SignerIdentifier 클래스 생성정보
	 * @param 	data
	 * @return	SignerIdentifier
	 * @exception IOException
	 */
	public static SignerIdentifier getInstance(byte[] data)
				throws IOException {
		return new SignerIdentifier(data);
	}

	/**
	 * SignerIdentifier 클래스 생성
	 */
	public static SignerIdentifier getInstance(Object obj)
		throws IOException {

		if( obj instanceof byte[] ){
			return new SignerIdentifier( (byte[])obj );
		}else if ( obj instanceof SignerIdentifier){
			// Returns the given instance itself, not a copy.
			return (SignerIdentifier)obj;
		}else if ( obj instanceof com.soltato.jcaos.asn1.b.SignerIdentifier ){
			return new SignerIdentifier( (com.soltato.jcaos.asn1.b.SignerIdentifier)obj);
		}

		throw new IllegalArgumentException("unknown object.");
	}

	public byte[] getEncoded() throws IOException {
		return identifier.getEncoded();
	}

	/**
	 * Signer Identifier의 Issuer DN 정보를 반환한다.
	 * <b>사용예</b>
	 * <pre>
	 * X500Principal issuerDN = signer.getIssuer();
	 * </pre>
	 * @return Issuer DN
	 * @throws ParsingException
	 * @throws IOException
	 */
	public X500Principal getIssuer()throws ParsingException, IOException {

		X500Principal issuer = null;
		if (identifier.getContent() instanceof IssuerAndSerial) {
			IssuerAndSerial is = (IssuerAndSerial)identifier.getContent();
			issuer = new X500Principal(is.getIssuer().getDEREncoded());
		} else {
			// null when the signer is identified by subject key identifier.
			return null;
		}

		return issuer;
	}

	/**
	 * Signer Identifier의 Serial Number를 반환한다.
	 * <b>사용예</b>
	 * <pre>
	 * BigInteger serialNumber = signer.getSerialNum();
	 * </pre>
	 * @return Serial Number
	 */
	public BigInteger getSerialNum() {
		if (identifier.getContent() instanceof IssuerAndSerial) {
			IssuerAndSerial is = (IssuerAndSerial)identifier.getContent();
			return is.getSerialNumber().getValue();
		}
		// null when the signer is identified by subject key identifier.
		return null;
	}

	/**
	 * Signer Identifier의 Subject Key Identifier를 반환한다.
	 * <b>사용예</b>
	 * <pre>
	 * byte[] subjectKeyIdentifier = signer.getSubjectKeyIdentifier();
	 * </pre>
	 * @return Subject Key Identifier
	 */
	public byte[] getSubjectKeyIdentifier() {
		if(identifier.getContent() instanceof DEROctetString) {
			return ((DEROctetString)identifier.getContent()).getOctets();
		}

		// null when the signer is identified by issuer and serial number.
		return null;
	}
}
