package com.soltato.jcaos.asn1.l;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.arcc.StringSequence;
import com.soltato.jcaos.resources.Resource;

/**
 * U.C.P.I.D. 상태 정보
 * 
 * <pre>
 * UCPIDStatus ::= SEQUENCE {
 *    flags          BIT STRING,
 *    extension      ExtensionInfo OPTIONAL }
 * </pre>
 * 
 * 참고) {@link StringSequence}
 */
public class UCPIDStatus extends ASN1Encodable {
	/**
	 * flags is declared as DERBitString, so a parsed status keeps the decoded bit string instead
	 * of a FlagBitString.
	 */
	DERBitString flags;
	StringSequence extension;
	/**
	 * This is a mutable static shared by every instance and thread. PersonInfo reads and writes
	 * it.
	 */
	public static boolean enabled = false;
	
	/**
	 * UCPIDStatus 를 생성한다.
	 * @param flags   U.C.P.I.D. 의 Flags 를 비트 문자열로 변환한 플래그 정보
	 * @param ext     확장 정보 
	 */
	public UCPIDStatus(FlagBitString flags, StringSequence ext) {
		this.flags = flags;
		this.extension = ext;
	}
	
	/**
	 * UCPIDStatus 를 생성한다.
	 * @param seq UCPIDStatus 에 대한 ASN1 식별정보
	 */
	public UCPIDStatus(ASN1Sequence seq) {
		// flags is mandatory and the extension is optional, so only sizes 1 and 2 are valid.
		if (seq.size() < 1 || seq.size() > 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("UCPIDStatus"));
		
		int index = 0;
		int remain = seq.size()-1;

		flags = DERBitString.getInstance(seq.getObjectAt(index++));
		
		if (remain > 0) {
			// The second element is taken as the extension only if it is a sequence. Otherwise
			// remain stays 1 and the check below throws.
			if (seq.getObjectAt(index) instanceof ASN1Sequence) {
				extension = StringSequence.getInstance(seq.getObjectAt(index++));
				remain--;
			}
		}

		if (remain != 0)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("UCPIDStatus"));
	}
	
	/**
	 * 객체로부터 UCPIDStatus 를 생성한다.
	 * @param obj 변환할 객체
	 * @return UCPIDStatus
	 */
	public static UCPIDStatus fromObject(Object obj) {
		if (obj instanceof UCPIDStatus)
			return (UCPIDStatus)obj;
		
		if (obj instanceof ASN1Sequence)
			return new UCPIDStatus((ASN1Sequence)obj);
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	/**
	 * flags 를 리턴한다.
	 * @return flags
	 */
	public DERBitString getFlags() {
		return flags;
	}
	
	/**
	 * 확장정보를 리턴한다.
	 * @return 확장정보
	 */
	public StringSequence getExtension() {
		return extension;
	}

	/**
	 * DER-object 를 생성한다.
	 * @return DER-object
	 */
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(flags);
		// The extension is written only when it is present, matching the one-element form the
		// parser accepts.
		if (extension != null)
			v.add(extension);
		
		return new DERSequence(v);
	}
}
