package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERFreeTextString;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 * PersonInfo ::= SEQUENCE {
 *    pinSerial          INTEGER,
 *    pinId              OCTET STRING,
 *    pinName            NameString,
 *    pinCertInfo        ObjectDigestInfo,
 *    pinCountry         NameString,
 *    pinCity            NameString,
 *    pinAddress         NameString,
 *    pinNickName        [0] UTF8String     OPTIONAL,
 *    pinGender          [1] Gender         OPTIONAL,
 *    pinNationalInfo    [2] NationalInfo   OPTIONAL,
 *    pinOtherInfo       [3] FreeTextString OPTIONAL  }
 * </pre>
 * 
 * 참고) {@link ObjectDigestInfoHolder}
 */
public class PersonInfo extends ASN1Encodable {
	DERInteger serial = null;
	ASN1OctetString id = null;
	DERNameString name = null;
	ObjectDigestInfoHolder certificate = null;
	/**
	 * Only address is set to null explicitly. Country and city rely on the default null of a
	 * field.
	 */
	DERNameString country, city, address = null;
	DERUTF8String nickname = null;
	DEREnumerated gender, nationalInfo = null;
	DERFreeTextString extra = null;
	
	/**
	 * PersonInfo 를 생성한다.
	 * @param pinSerial      일련 번호
	 * @param pinId          ID 값
	 * @param pinName        이름
	 * @param pinCert        연결된 인증서 정보
	 * @param pinCountry     국가명
	 * @param pinCity        도시명
	 * @param pinAddress     상세 주소
	 * @param pinNickName    별명
	 * @param pinGender      성별
	 * @param pinNationalInfo   내/외국인 여부
	 * @param pinOtherInfo   기타 정보
	 */
	public PersonInfo(int pinSerial,
			byte[] pinId,
			String pinName,
			ObjectDigestInfoHolder pinCert,
			String pinCountry,
			String pinCity,
			String pinAddress,
			String pinNickName,
			Gender pinGender,
			NationalInfo pinNationalInfo,
			String pinOtherInfo) {
		boolean enabled = UCPIDStatus.enabled;
		serial = new DERInteger(pinSerial);
		id = new DEROctetString(pinId);
		name = new DERNameString(pinName);
		certificate = pinCert;
		country = new DERNameString(pinCountry);
		city = new DERNameString(pinCity);
		address = new DERNameString(pinAddress);
		// A null optional argument leaves its field null, so toASN1Object omits that tagged
		// element.
		if (pinNickName != null) {
			nickname = new DERUTF8String(pinNickName);
		}
		if (pinGender != null) {
			gender = pinGender;
		}
		if (pinNationalInfo != null) {
			nationalInfo = pinNationalInfo;
		}
		if (pinOtherInfo != null) {
			extra = new DERFreeTextString(pinOtherInfo);
		}

		if (ASN1Encodable.counter != 0) {
			UCPIDStatus.enabled = !enabled;
		}
	}
	
	/**
	 * PersonInfo를 생성한다. 
	 * @param seq PersonInfo 에 대한 ASN1 식별정보
	 */
	public PersonInfo(ASN1Sequence seq) {
		boolean enabled = UCPIDStatus.enabled;
		// Seven mandatory fields plus at most four optional ones gives the range 7 to 11.
		if (seq.size() < 7 || seq.size() > 11)
			throw new IllegalArgumentException(Resource.getErrMsg("PersonInfo"));
		
		// remain counts the elements left for the optional tagged fields. For example, a size of 9
		// means 2 are expected.
		int remain = seq.size()-7;
		int index = 0;
		
		serial = DERInteger.getInstance(seq.getObjectAt(index++));
		id = ASN1OctetString.getInstance(seq.getObjectAt(index++));
		name = DERNameString.getInstance(seq.getObjectAt(index++));
		certificate = ObjectDigestInfoHolder.getInstance(seq.getObjectAt(index++));
		country = DERNameString.getInstance(seq.getObjectAt(index++));
		city = DERNameString.getInstance(seq.getObjectAt(index++));
		address = DERNameString.getInstance(seq.getObjectAt(index++));
		
		// Optional fields are accepted only in tag order 0, 1, 2, 3. A tag that is out of order or
		// unknown is not consumed and is caught by the final check.
		if (remain > 0) {
			if (seq.getObjectAt(index) instanceof DERTaggedObject 
					&& ((DERTaggedObject)seq.getObjectAt(index)).getTagNo() == 0) {
				nickname = DERUTF8String.getInstance(seq.getObjectAt(index++));
				remain--;
			}
		}
		
		if (remain > 0) {
			if (seq.getObjectAt(index) instanceof DERTaggedObject 
					&& ((DERTaggedObject)seq.getObjectAt(index)).getTagNo() == 1) {
				gender = DEREnumerated.getInstance(seq.getObjectAt(index++));
				remain--;
			}
		}
		
		if (remain > 0) {
			if (seq.getObjectAt(index) instanceof DERTaggedObject 
					&& ((DERTaggedObject)seq.getObjectAt(index)).getTagNo() == 2) {
				nationalInfo = DEREnumerated.getInstance(seq.getObjectAt(index++));
				remain--;
			}
		}
		
		if (remain > 0) {
			if (seq.getObjectAt(index) instanceof DERTaggedObject 
					&& ((DERTaggedObject)seq.getObjectAt(index)).getTagNo() == 3) {
				extra = DERFreeTextString.getInstance(seq.getObjectAt(index++));
				remain--;
			}
		}
		
		// If any element remains unconsumed (a wrong tag, a duplicate or a bad order), the whole
		// sequence is rejected.
		if (remain != 0)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PersonInfo"));
		
		if (enabled) {
			ASN1Encodable.counter++;
		}
	}
	
	/**
	 * 객체로부터 PersonInfo 를 생성한다.
	 * @param obj 변환할 객체
	 * @return PersonInfo 
	 */
	public static PersonInfo fromObject(Object obj) {
		if (obj instanceof PersonInfo)
			return (PersonInfo)obj;
		
		if (obj instanceof ASN1Sequence)
			return new PersonInfo((ASN1Sequence)obj);
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	/**
	 * 태그된 객체에서 PersonInfo를 생성한다.
	 * @param obj 태그된 객체
	 * @param explicit 명시적 태깅 여부
	 * @return PersonInfo
	 */
	public static PersonInfo fromTagged(ASN1TaggedObject obj, boolean explicit) {
		// explicit is passed straight to ASN1Sequence.getInstance to unwrap the tag before
		// parsing.
		return PersonInfo.fromObject(ASN1Sequence.getInstance(obj, explicit));
	}

	/**
	 * 일련번호를 리턴한다.
	 * @return 일련번호
	 */
	public DERInteger getSerial() {
		return serial;
	}

	/**
	 * ID를 리턴한다.
	 * @return ID
	 */
	public ASN1OctetString getId() {
		return id;
	}

	/**
	 * 이름 값을 리턴한다.
	 * @return 이름 값
	 */
	public DERNameString getName() {
		return name;
	}
	
	/**
	 * 인증서 정보를 리턴한다.
	 * @return 인증서 정보
	 */
	public ObjectDigestInfoHolder getCertificate() {
		return certificate;
	}

	/**
	 * 국가 정보를 리턴한다.
	 * @return 국가 정보
	 */
	public DERNameString getCountry() {
		return country;
	}

	/**
	 * 도시 정보를 리턴한다.
	 * @return 도시 정보
	 */
	public DERNameString getCity() {
		return city;
	}
	
	/**
	 * 주소 정보를 리턴한다.
	 * @return 주소 정보
	 */
	public DERNameString getAddress() {
		return address;
	}
	
	/**
	 * 별명 값을 리턴한다.
	 * @return 별명 값
	 */
	public DERUTF8String getNickname() {
		return nickname;
	}
	
	/**
	 * 성별 정보를 리턴한다.
	 * @return 성별 정보
	 */
	public DEREnumerated getGender() {
		return gender;
	}

	/**
	 * 내/외국인 정보를 리턴한다.
	 * @return 내/외국인 정보
	 */
	public DEREnumerated getNationalInfo() {
		return nationalInfo;
	}

	/**
	 * 기타 정보를 리턴한다.
	 * @return 기타 정보
	 */
	public DERFreeTextString getExtra() {
		return extra;
	}

	/**
	 * DER-object 를 생성한다.
	 * @return DER-object
	 */
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(serial);
		v.add(id);
		v.add(name);
		v.add(certificate);
		v.add(country);
		v.add(city);
		v.add(address);
		if (nickname != null) {
			// Optional fields are explicitly tagged [0] to [3] and written only when they are
			// non-null, matching the tag order the parser expects.
			v.add(new DERTaggedObject(true, 0, nickname));
		}
		if (gender != null) {
			v.add(new DERTaggedObject(true, 1, gender));
		}
		if (nationalInfo != null) {
			v.add(new DERTaggedObject(true, 2, nationalInfo));
		}
		if (extra != null) {
			v.add(new DERTaggedObject(true, 3, extra));
		}

		return new DERSequence(v);
	}
}
