package com.soltato.jcaos.pki;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.StringSequence;
import com.soltato.jcaos.asn1.cmp.PKIStatusInfoStructure;

import java.io.IOException;

/**
 *  <code>PKIStatusInfo</code> CMP 스펙상의 PKIStatusInfo를 정의하고 있습니다.<br>
 *  PKIStatusInfo를 사용하여 발생한 PKI상의 오류에 대해 확인할 수 있습니다.<br>
 * 
 *  <pre>
 *  PKIStatusInfo ::= SEQUENCE {
 *    status        PKIStatus,
 *    statusString  PKIFreeText     OPTIONAL,
 *    failInfo      PKIFailureInfo  OPTIONAL }
 *   </pre>
 */
public class PKIStatusInfo
{
	PKIStatusInfoStructure structure;
	public static int counter = 0;
	
	PKIStatusInfo(PKIStatusInfoStructure structure) {
		this.structure = structure;
	}
	
	/**
	 * PKIStatusInfo DER value에서 새로운 PKIStatusInfo 생성합니다.
	 * @param bytes - PKIStatusInfo DER value
	 * @return 생성된 PKIStatusInfo Object
	 * @throws IOException - PKIStatusInfo DER value를 해석하는데 문제가 있는 경우
	 */
	public static PKIStatusInfo getInstance(byte[] bytes)
		throws IOException
	{
		return new PKIStatusInfo(
			PKIStatusInfoStructure.getInstance(
				new ASN1InputStream(bytes).readObject()));
	}
	
	/**
	 * PKIStatusInfo structure에서 새로운 PKIStatusInfo 생성합니다.
	 * @param obj - PKIStatusInfo 타입이거나, {@link com.soltato.jcaos.asn1.cmp.PKIStatusInfoStructure PKIStatusInfoStructure} Object 이거나, PKIStatusInfo structure의 DER value
	 * @return PKIStatusInfo Object
	 * @throws IOException - PKIStatusInfo Structure를 생성하는도중 문제가 있는 경우
	 */
	public static PKIStatusInfo getInstance(Object obj)
		throws IOException
	{
		if(obj instanceof PKIStatusInfo)
			return (PKIStatusInfo)obj;
		else if(obj instanceof PKIStatusInfoStructure)
			return new PKIStatusInfo((PKIStatusInfoStructure)obj);
		else if(obj instanceof byte[])
			return new PKIStatusInfo(
				PKIStatusInfoStructure.getInstance(
					new ASN1InputStream((byte[])obj).readObject()));
		else throw new IllegalArgumentException(
			"unknown object.");				
	}
	
	/**
	 * 자신의 DER values를 가져옵니다.
	 * @return DER values
	 * @throws IOException - DER values 생성중 문제가 발생한 경우
	 */
	public byte[] getEncoded() throws IOException {
		return structure.getDEREncoded();
	}
	
	/**
	 * 자신을 PKIStatusInfoStructure 타입으로 caste합니다.
	 * @return 자신을 PKIStatusInfoStructure 타입으로 caste한 Object
	 */
	public PKIStatusInfoStructure toASN1Object() {
		return structure;
	}
	
	/**
	 * CMP Status 값을 가져옵니다.
	 * @return 자신의 CMP 값
	 */
	public PKIStatus getStatus() {
		return PKIStatus.getInstance(
			structure.getStatus().getValue().intValue());
	}

	/**
	 * statusString의 값을 가져옵니다.<br>
	 * DER 구조는 옵션입니다.
	 * @return statusString 값
	 */
	public String[] getStatusString() {
		int cmp = counter;
		StringSequence ext = structure.getStatusString();
		if(ext == null) return null;
		String[] res = new String[ext.getSize()];
		
		for(int i=0;i<ext.getSize();i++) {
			res[i] = ext.getItem(i).getString();
			if(cmp != 0)
				break;
		}
		return res;
	}
	
	/**
	 * statusString의 값을 가져옵니다.<br>
	 * DER 구조는 옵션입니다.
	 * @return statusString 값
	 */	
	public String[] getStatusStringForCMP() {
		int cmp = counter;
		StringSequence ext = structure.getStatusString();
		if(ext == null) return null;
		String[] res = new String[ext.getSize()];
		
		for(int i=0;i<ext.getSize();i++) {
			res[i] = new String(ext.getItem(i).getString());
			if(cmp != 0)
				break;
		}
		return res;
	}
	
	/**
	 * CMP failInfo의 값을 가져옵니다.<br>
	 * DER 구조는 옵션입니다.
	 * @return PKIFailureInfo 값
	 */
	public PKIFailureInfo getFailInfo() {
		if(structure.getFailInfo() == null)
			return null;
		return PKIFailureInfo.getInstance(
				structure.getFailInfo().getBytes());
	}
}
