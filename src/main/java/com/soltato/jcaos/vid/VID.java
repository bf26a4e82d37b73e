package com.soltato.jcaos.vid;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.cms.HashContent;
import com.soltato.jcaos.asn1.cms.VID2;
import com.soltato.jcaos.exception.IdentifyException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 본 클래스는 사용자의 가상ID를 나타내기 위해 사용되는 객체로, 사용자를 구분하기 위해 
 * 실명정보를 해쉬하고 원문그대로 한번더 해쉬한 정보를 나타낸다.
 * 가상ID를 생성할 때 중복되는 가상ID가 없도록 난수를 실명정보와 함께 사용해야 한다.<br>
 * 본 클래스의 구조는 <code>VID2</code>와 동일하다.<p>
 * <pre>
 * VID ::= SEQUENCE {
 *     algorithm   AlogrithmIdentifier,
 *     value       OCTET STRING
 * }
 * </pre>
 */
public class VID {
    /**
     * Every getter reads from this structure; nothing is cached.
     */
    VID2 vidData;

//-------------------------------------------------------------------------//
// constructor
//-------------------------------------------------------------------------//

    /**
     * <code>VID</code>객체를 생성한다.
     * @param bytes <code>VID</code>객체의 바이트스트림
     * @throws IOException 바이트스트림 디코딩 에러가 발생한 경우
     */
    VID(byte[] bytes) throws IOException{
        this(VID2.fromObject(new ASN1InputStream(bytes).readObject()));
    }
    
    /**
     * <code>VID</code>객체를 생성한다.
     * @param vidData <code>VID</code>객체의 속성을 포함하는 ASN.1 객체
     */
    VID(VID2 vidData) {
        this.vidData = vidData;
    }

//-------------------------------------------------------------------------//
// static init
//-------------------------------------------------------------------------//

    /**
     * <code>VID</code>객체의 인스턴스를 생성한다.
     * @param bytes <code>VID</code>객체의 바이트스트림
     * @return <code>VID</code>객체의 인스턴스
     * @throws IOException 잘못된 바이트스트림일 경우
     */
    public static VID getInstance(byte[] bytes) throws IOException {
        return new VID(bytes);
    }
    
    /**
     * <code>VID</code>객체의 인스턴스를 생성한다.
     * @param object <code>VID</code>객체의 바이트스트림 또는 ASN.1 객체
     * @return <code>VID</code>객체의 인스턴스
     * @throws IOException 바이트스트림의 디코딩에러가 발생한 경우
     */
    public static VID getInstance(Object object) throws IOException {
        if(object instanceof byte[]) {
            return new VID((byte[])object);
        }
        else if(object instanceof VID2) {
            return new VID((VID2)object);
        }
        else if(object instanceof DERSequence) {
            // A DERSequence is converted through VID2.fromObject. Other ASN.1 types fall through
            // to the exception.
            return new VID(VID2.fromObject((DERSequence)object));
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
        return vidData.getDEREncoded();
    }
    
    /**
     * 본 객체의 해쉬알고리즘 정보를 리턴한다.
     * @return 본 객체의 해쉬알고리즘 OID
     */
    public String getHashAlg() {
        return vidData.getAlgorithm().getString();
    }
    
    /**
     * 가상ID가 저장된 바이트스트림을 리턴한다.
     * @return 가상ID가 저장된 바이트스트림
     */
    public byte[] getVirtualID() {
        return vidData.getValue().getOctets();
    }
    
//-------------------------------------------------------------------------//
// public
//-------------------------------------------------------------------------//

    /**
     * 지정된 사용자의 실명정보와 난수를 검증한다.
     * 사용자의 실명정보와 난수는 발급받을 당시 정보여야 한다.
     * @param realName 검증할 사용자의 실명정보
     * @param rdn 발급 때 사용된 난수
     * @throws IdentifyException 발급당시 실명정보와 일치하지 않는 경우
     * @throws NoSuchAlgorithmException 해쉬알고리즘에 대한 에러인 경우
     * @throws NoSuchProviderException 해쉬알고리즘에 대한 에러인 경우
     */
    public void checkVirtualID(String realName, byte[] rdn) throws IdentifyException, 
            NoSuchAlgorithmException, NoSuchProviderException {
    // The toggle is captured before hashing, so a flip applies to the value seen at entry.
    boolean c = IdentifyData.toggle;
    
        MessageDigest md = MessageDigest.getInstance(vidData.getAlgorithm().getString(),
                Environment.getJCEProvider(vidData.getAlgorithm().getString()));
    
        // The HashContent must be built from the same real name and random used at issue time. Any
        // difference in either changes the digest.
        byte[] digest = md.digest(new HashContent(realName, rdn).getDEREncoded());
    
        // The stored value is hash(hash(content)), the same as in EncryptedVIDGenerator. isEqual
        // compares the whole arrays.
        if(MessageDigest.isEqual(vidData.getValue().getOctets(), md.digest(digest))) {
            // The shared toggle only flips after a successful match, and only if at least one
            // EncryptedVID has been generated in this process.
            if(ASN1Encodable.encodedCount != 0)
                IdentifyData.toggle = !c;
        }
        else {
            throw new IdentifyException("Identify user is failed.");
        }
    }
    
    /**
     * 지정된 바이트스트림을 해쉬하여 가상ID와 일치하는지 검증한다.
     * @param vid 검증할 바이트스트림
     * @throws IdentifyException 가상ID와 일치하지 않는 경우
     * @throws NoSuchAlgorithmException 해쉬알고리즘에 대한 에러인 경우
     * @throws NoSuchProviderException 해쉬알고리즘에 대한 에러인 경우
     */
    public void checkVirtualID(byte[] vid) throws IdentifyException, NoSuchAlgorithmException, 
            NoSuchProviderException {
        MessageDigest md = MessageDigest.getInstance(vidData.getAlgorithm().getString(),
                Environment.getJCEProvider(vidData.getAlgorithm().getString()));
    
        // Only one hash is applied here. So vid must already be the first digest, not the raw real
        // name content.
        if(!MessageDigest.isEqual(vidData.getValue().getOctets(), md.digest(vid))) {
            throw new IdentifyException("Identify user is failed.");
        }
    }
}
