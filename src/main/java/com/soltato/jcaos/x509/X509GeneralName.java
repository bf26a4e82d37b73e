package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.DERIA5String;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.OtherName;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 인증서 확장 등에 쓰이는 GeneralName 을 다룬다. getType 은 GeneralName 의 태그 번호이다
 * (0 otherName, 1 rfc822Name, 2 dNSName, 4 directoryName, 6 uniformResourceIdentifier, 7 iPAddress).
 */
public class X509GeneralName {

	GeneralName name;

	X509GeneralName(GeneralName name) {
		this.name = name;
	}

	/**
	 * @param obj DER 인코딩(byte[]), GeneralName 또는 X509GeneralName
	 */
	public static X509GeneralName getInstance(Object obj) throws IOException {
		if (obj instanceof X509GeneralName) {
			return (X509GeneralName) obj;
		}
		if (obj instanceof byte[]) {
			obj = new ASN1InputStream((byte[]) obj).readObject();
		}
		return new X509GeneralName(GeneralName.getInstance(obj));
	}

	public int getType() {
		return name.getTagNo();
	}

	/**
	 * 이름의 문자열: directoryName 은 DN, iPAddress 는 주소 표기 (4 또는 16 바이트가 아니면 바이트를
	 * 그대로 문자로), otherName 은 타입 OID, 나머지는 IA5String 의 값.
	 */
	public String getStringName() throws IOException, ParsingException {
		switch (getType()) {
		case GeneralName.OTHER_NAME_TAG:
			return getOtherName().getTypeId();
		case GeneralName.DIRECTORY_NAME_TAG:
			return getDirectoryName().getName();
		case GeneralName.IP_ADDRESS_TAG:
			// A length of 4 is IPv4 and 16 is IPv6. getByAddress does no lookup for these lengths.
			byte[] ip = ASN1OctetString.getInstance(name.getName()).getOctets();
			// Other lengths, such as an 8-byte address plus mask, become chars in the platform
			// charset.
			return ip.length == 4 || ip.length == 16 ? InetAddress.getByAddress(ip).getHostAddress() : new String(ip);
		default:
			// Reads the value as IA5String, as rfc822Name, dNSName and uniformResourceIdentifier
			// are.
			return DERIA5String.getInstance(name.getName()).getString();
		}
	}

	/**
	 * directoryName 이 아니면 null
	 */
	public X500Principal getDirectoryName() throws IOException, ParsingException {
		// Each call builds a new X500Principal from the DER.
		return getType() == GeneralName.DIRECTORY_NAME_TAG ? new X500Principal(name.getName().getDERObject().getDEREncoded()) : null;
	}

	/**
	 * uniformResourceIdentifier 가 아니면 null
	 */
	public String getUniformResourceIdentifier() {
		return getType() == GeneralName.URI_TAG ? DERIA5String.getInstance(name.getName()).getString() : null;
	}

	/**
	 * otherName 이 아니면 null
	 */
	public X509OtherName getOtherName() {
		return getType() == GeneralName.OTHER_NAME_TAG ? new X509OtherName(OtherName.getInstance(name.getName())) : null;
	}

	public GeneralName toASN1Object() {
		return name;
	}
}
