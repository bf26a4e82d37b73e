package com.soltato.jcaos.vid;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.cms.EncryptContent;
import com.soltato.jcaos.asn1.cms.HashContent;
import com.soltato.jcaos.asn1.b.IssuerAndSerial;
import com.soltato.jcaos.asn1.cms.VID2;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 본 클래스는 사용자의 실명인증정보나 가상ID를 해당 사용자에게 전달하기 위해 사용되는
 * <code>EncryptedVID</code>를 생성하는 기능을 제공한다.<br>
 * 본 클래스의 사용 예는 다음과 같다.<p>
 * <pre class="example">
 * //  EncryptedVID 생성기 초기화(인증서 설정)
 * EncryptedVIDGenerator gen = new EncryptedVIDGenerator(cert);
 * gen.setIDN(idn);                     //  사용자의 실명정보
 * gen.setHashAlg("SHA256");            //  SHA256 해쉬알고리즘을 사용하는 예
 * EncryptedVID encVid = gen.generate(); //  encVid가 생성된 후에는 gen.getRandom()으로 생성된 난수를 얻을 수있다.
 * </pre>
 */
public class EncryptedVIDGenerator {
    X509Certificate certificate;
    String idn; byte[] random;
    /**
     * SHA1 is used when setHashAlg is never called. The same string goes to both
     * AlgorithmIdentifier and MessageDigest, so it must be accepted by both.
     */
    String hashAlg = "SHA1";

//-------------------------------------------------------------------------//
// constructor
//-------------------------------------------------------------------------//
    
    /**
     * <code>EncryptedVIDGenerator</code>에서 암호화에 사용할 인증서로 생성자를 초기화한다.
     * @param cert 암호화에 사용할 인증서
     */
    public EncryptedVIDGenerator(X509Certificate cert) {
        this.certificate = cert;
    }

//-------------------------------------------------------------------------//
// setter & getter
//-------------------------------------------------------------------------//

    /**
     * 암호화할 실명정보를 설정한다.
     * @param idn 암호화할 실명정보
     */
    public void setIDN(String idn) { this.idn = idn; }
    
    /**
     * EncryptedVID를 생성할 때 사용했던 난수를 리턴한다.
     * @return 본 객체의 EncryptedVID를 생성할 때 사용한 난수
     */
    public byte[] getRandom() { return this.random; }
    
    /**
     * 해쉬알고리즘을 설정한다.
     * @param oid 해쉬알고리즘
     */
    public void setHashAlg(String oid) { this.hashAlg = oid; }
    
//-------------------------------------------------------------------------//
// public
//-------------------------------------------------------------------------//

    /**
     * 실명정보를 해쉬 및 암호화하여 <code>EncryptedVID</code>를 생성한다.
     * @return 생성된 <code>EncryptedVID</code>
     */
    public EncryptedVID generate() throws IOException, ParsingException, NoSuchPaddingException, 
            NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, 
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // The static toggle is read once at the start. Changes made to it during generate do not
        // affect this call.
        boolean toggle = IdentifyData.toggle;
        
        /*
         *  인증서의 공개키
         */
        PublicKey pub = certificate.getPublicKey();
                
        /*
         *  해쉬알고리즘 식별자 생성
         */
        AlgorithmIdentifier hashAlgId = AlgorithmIdentifier.getInstance(this.hashAlg);

        /*
         *  공개키 알고리즘 식별자 생성
         */
        AlgorithmIdentifier encAlgId = AlgorithmIdentifier.getInstance(pub.getAlgorithm());

        /*
         *  인증서의 발급자정보
         */
        ObjectDigestInfoHolder source = ObjectDigestInfoHolder.getInstance(new ASN1InputStream(
            certificate.getIssuerDN().getEncoded()
        ).readObject());
        
        /*
         *  인증서의 발급자와 일련번호
         */
        IssuerAndSerial issuer = new IssuerAndSerial(source, certificate.getSerialNumber());
        
        /*
         *  난수 생성
         */
        this.random = new byte[20];
        // A new 20-byte random is made on every generate and replaces the previous one. getRandom
        // returns null before the first call.
        SecureRandom.getInstance("SHA1PRNG").nextBytes(this.random);
        
        /*
         *  해쉬된 실명정보 생성
         */
        byte[] out = null;
        
        // Only the exact string "CROSS_CERT" skips hashing; then only the random, as a DER bit
        // string, is encrypted. A null idn goes to the else branch.
        if("CROSS_CERT".equals(idn)) {
            out = new DERBitString(random).getDEREncoded();
        }
        else {
            HashContent content = new HashContent(this.idn, this.random);
            
            MessageDigest md = MessageDigest.getInstance(this.hashAlg, Environment.getJCEProvider(this.hashAlg));
            // The content is hashed twice (a digest of the digest). VID.checkVirtualID(String,
            // byte[]) repeats the same two steps, so the two must stay in step.
            byte[] digest = md.digest(md.digest(content.getDEREncoded()));
        
            /*
             *  암호화할 실명인증 정보 생성
             */
            VID2 vid2 = new VID2(hashAlgId, digest);
            // The random goes both into the hash input and, in plain form, next to the digest
            // inside the encrypted content.
            EncryptContent encContent = new EncryptContent(vid2, random);
            out = encContent.getDEREncoded();
        }
        
        /*
         *  사용자정보 암호화
         */
        Cipher cipher = Cipher.getInstance(pub.getAlgorithm() + "/ECB/PKCSV1_5Padding",
                Environment.getJCEProvider(pub.getAlgorithm() + "/ECB/PKCSV1_5Padding"));
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        byte[] encrypted = cipher.doFinal(out);
        
        /*
         *  EncryptedVID 객체 생성
         */
        EncryptedVID encryptedVID = EncryptedVID.getInstance(new com.soltato.jcaos.asn1.cms.EncryptedVID(
                hashAlgId, encAlgId, issuer, encrypted
        ));
        // The counter is only incremented after encryption and wrapping have succeeded.
        if(toggle) {
            ASN1Encodable.encodedCount++;
        }
        return encryptedVID;
    }
}
