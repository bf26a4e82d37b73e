package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/***
 * KeyPurposeId ASN.1 구현
 * <pre>
 * id-kp OBJECT IDENTIFIER ::= { id-pkix 3 } 
 * id-kp-serverAuth             OBJECT IDENTIFIER ::= { id-kp 1 }
 * id-kp-clientAuth             OBJECT IDENTIFIER ::= { id-kp 2 }
 * id-kp-codeSigning            OBJECT IDENTIFIER ::= { id-kp 3 }
 * id-kp-emailProtection        OBJECT IDENTIFIER ::= { id-kp 4 }
 * id-kp-timeStamping           OBJECT IDENTIFIER ::= { id-kp 8 }
 * id-kp-OCSPSigning            OBJECT IDENTIFIER ::= { id-kp 9 } 
 * 
 * KeyPurposeId ::= OBJECT IDENTIFIER 
 * 
 * KeyPurposeIds ::= SEQUENCE SIZE (1..MAX) OF KeyPurposeId
 * </pre>
 */
public class KeyPurposeIds extends ASN1Encodable {
    /**
     * The OIDs are kept in insertion order, and the encoding keeps that order. An empty instance
     * encodes as an empty SEQUENCE, even though the syntax requires at least one entry.
     */
    ASN1EncodableVector oids = new ASN1EncodableVector();

    public KeyPurposeIds() {
    }

    public KeyPurposeIds(String oid) {
        oids.add(new DERObjectIdentifier(oid));
    }
    
    /**
     * Copies the elements as they are, without checking that each one is an OID. A wrong element
     * type only shows up when getOid is called.
     */
    public KeyPurposeIds(ASN1Sequence sequence) {
        int i = 0;
        while (i < sequence.size()) {
            oids.add(sequence.getObjectAt(i++));
        }
    }
    
    public static KeyPurposeIds getInstance(Object obj) {
        if (obj instanceof KeyPurposeIds)
        {
            return (KeyPurposeIds)obj;
        }
        
        if (obj instanceof ASN1Sequence)
        {
            return new KeyPurposeIds((ASN1Sequence)obj);
        }
        
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * The flag is passed straight to ASN1Sequence.getInstance. It decides whether the sequence is
     * read from inside the tag or as the tag's own content.
     */
    public static KeyPurposeIds getInstance(ASN1TaggedObject object, boolean implicit) {
        return getInstance(ASN1Sequence.getInstance(object, implicit));
    }

    /**
     * KeyPurposeId 개수를 리턴한다.
     */
    public int size() {
        return oids.size();
    }
    
    /**
     * 인덱스 위치의 OID를 리턴한다.
     * @param index 인덱스
     */
    public DERObjectIdentifier getOid(int index) {
        // Converts the stored element on each call. The index must be between 0 and size() - 1.
        return DERObjectIdentifier.getInstance(oids.get(index));
    }
    
    /**
     * KeyPurposeId를 추가한다.
     * @param oid KeyPurposeId
     */
    public void add(String oid) {
        oids.add(new DERObjectIdentifier(oid));
    }
    
    @Override
    public DERObject toASN1Object() {
        return new DERSequence(oids);
    }
}
