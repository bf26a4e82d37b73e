package com.soltato.jcaos.vid;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.cms.IdentifyData2;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;

import java.io.IOException;

/**
 * 본 클래스는 사용자 확인에 필요한 정보를 나타내는 IdentifyData객체에 대한 정보를 
 * 제공한다.<p>
 * IdentifyData객체는 사용자의 실명정보와, 가상ID 또는 해쉬된 실명정보 등을 담은
 * AttributeTypeAndValue 목록을 포함한다.<p>
 * 본 클래스는 다음과 같은 용도로 사용할 수 있다.<p>
 * <pre class="example">
 * IdentifyData idData = IdentifyData.getInstance(identifyData);
 * String idn = idData.getRealName();  //  사용자의 실명 조회
 * </pre>
 */
public class IdentifyData {
    /**
     * All accessors read from this structure; the class holds no other state.
     */
    IdentifyData2 dataStructure;
    
    /**
     * This static field is shared by every instance and thread. It is read by
     * EncryptedVIDGenerator.generate and flipped by VID.checkVirtualID.
     */
    public static boolean toggle;

//-------------------------------------------------------------------------//
// constructor
//-------------------------------------------------------------------------//

    /**
     * <code>IdentifyData</code>객체를 생성한다.
     * @param bytes <code>IdentifyData</code>객체의 바이트스트림
     * @throws IOException 바이트스트림 디코딩 에러가 발생한 경우
     */
    IdentifyData(byte[] bytes) throws IOException{
        this(IdentifyData2.fromObject(new ASN1InputStream(bytes).readObject()));
    }
    
    /**
     * <code>IdentifyData</code>객체를 생성한다.
     * @param dataStructure <code>IdentifyData</code>객체의 속성을 포함하는 ASN.1 객체
     */
    IdentifyData(IdentifyData2 dataStructure) {
        this.dataStructure = dataStructure;
    }
    
    /**
     * <code>IdentifyData</code>객체의 인스턴스를 생성한다.
     * @param bytes <code>IdentifyData</code>객체의 바이트스트림
     * @return <code>IdentifyData</code>객체의 인스턴스
     * @throws IOException 잘못된 바이트스트림일 경우
     */
    public static IdentifyData getInstance(byte[] bytes) throws IOException {
        return new IdentifyData(bytes);
    }
    
    /**
     * <code>IdentifyData</code>객체의 인스턴스를 생성한다.
     * @param object <code>IdentifyData</code>객체의 바이트스트림 또는 ASN.1 객체
     * @return <code>IdentifyData</code>객체의 인스턴스
     * @throws IOException 바이트스트림의 디코딩에러가 발생한 경우
     */
    public static IdentifyData getInstance(Object object) throws IOException {
        if(object instanceof byte[]) {
            return new IdentifyData((byte[])object);
        }
        else if(object instanceof IdentifyData) {
            return (IdentifyData)object;
        }
        else if(object instanceof IdentifyData2) {
            return new IdentifyData((IdentifyData2)object);
        }

        throw new IllegalArgumentException("unknown object.");        
    }

//-------------------------------------------------------------------------//
// public setter & getter
//-------------------------------------------------------------------------//

    /**
     * 본 객체를 DER 방식으로 인코딩한 바이트스트림을 리턴한다.
     * @return 본 객체의 DER 바이트스트림
     */
    public byte[] getEncoded() throws IOException {
        return dataStructure.getDEREncoded();
    }

    /**
     * 본 객체에 저장된 사용자의 실명정보를 리턴한다.
     * @return 사용자의 실명정보
     */
    public String getRealName() {
        return dataStructure.getIdentifier().getString();
    }

    /**
     * 가상ID 속성의 값을 리턴한다.
     * @return 가상ID 속성의 값(없으면 null)
     */
    public Object getVid() {
        // Looks up the attribute by this OID; null means it is absent.
        return findAttributeValue("1.2.410.200004.10.1.1.1");
    }

    /**
     * 해쉬된 실명정보 속성의 값을 리턴한다.
     * @return 해쉬된 실명정보 속성의 값(없으면 null)
     */
    public Object getHashedIDNInfo() {
        return findAttributeValue("1.2.410.200032.2.4.1");
    }

//-------------------------------------------------------------------------//
// private
//-------------------------------------------------------------------------//

    /**
     * 본 객체의 items에 포함된 정보를 찾아 지정한 OID와 일치한 경우 그 정보를 리턴한다.
     * @param OID 찾고자 하는 객체 식별자
     * @return 찾은 값(null인 경우 발견되지 않음)
     */
    Object findAttributeValue(String OID) {
        DERSequence items = dataStructure.getItems();
        
        // A structure with no items returns null, the same as "not found".
        if(items == null) return null;        
                
        for(int i = 0;i < items.size();i++) {
            AttributeTypeAndValue att = AttributeTypeAndValue.getInstance(items.getObjectAt(i));
            
            // The first matching attribute wins; later duplicates with the same OID are never
            // seen.
            if(att.getType().getId().equals(OID))
                return att.getValue();
        }
        
        return null;
    }
}
