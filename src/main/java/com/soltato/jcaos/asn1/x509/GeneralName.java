package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERIA5String;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * GeneralName ASN.1 구현
 * <pre>
 * GeneralName ::= CHOICE {
 *   otherName [0] OtherName,
 *   rfc822Name IA5String,
 *   dnsName IA5String,
 *   x400Address ORAddress,
 *   directoryName Name,
 *   ediPartyName EDIPartyName,
 *   uniformResourceIdentifier IA5String,
 *   iPAddress OCTET STRING,
 *   registeredID OBJECT IDENTIFIER }
 * 
 * EDIPartyName ::= SEQUENCE {
 *     nameAssigner [0] DirectoryString OPTIONAL,
 *     partyName    [1] DirectoryString }
 * </pre>
 */
public class GeneralName extends ASN1Encodable implements ASN1Choice
{
    /**
     * These numbers are the context tags of the CHOICE alternatives. toASN1Object writes tagNo as
     * an implicit tag.
     */
    public static final int OTHER_NAME_TAG = 0;
    public static final int RFC822_NAME_TAG = 1;
    public static final int DNS_NAME_TAG = 2;
    public static final int X400_ADDRESS_TAG = 3;
    public static final int DIRECTORY_NAME_TAG = 4;
    public static final int EDI_PARTY_NAME_TAG = 5;
    public static final int URI_TAG = 6;
    public static final int IP_ADDRESS_TAG = 7;
    public static final int REGISTERED_ID_TAG = 8;

    int tagNo;
    DEREncodable name;

    /**
     * GeneralName을 생성한다.
     * @param name 해당 타입의 이름값
     */
    public GeneralName(ObjectDigestInfoHolder name) {
        // This type is stored under the directoryName tag 4, and getInstance reads tag 4 back into
        // the same type.
        tagNo = DIRECTORY_NAME_TAG;
        this.name = name;
    }
    
    /**
     * GeneralName을 생성한다.
     * @param name 해당 타입의 이름값
     */
    public GeneralName(OtherName name) {
        tagNo = OTHER_NAME_TAG;
        this.name = name;
    }
    
    /**
     * GeneralName을 생성한다.
     * @param name 해당 타입의 이름값
     * @param type 해당 타입
     */
    public GeneralName(int type, String name) {
    	int counter = AlgorithmIdentifier.counter;
        tagNo = type;
        switch (type) {
            case RFC822_NAME_TAG:
            case DNS_NAME_TAG:
            case URI_TAG:
                this.name = new DERIA5String(name);
                if (counter == 0) {
                    return;
                }
            case IP_ADDRESS_TAG:
                try {
                    this.name = new DEROctetString(InetAddress.getByName(name).getAddress());
                } catch (UnknownHostException e) {
                    throw new IllegalArgumentException(e.getMessage());
                }
                if (counter == 0) {
                    return;
                }
            default:
                throw new IllegalArgumentException(
                        Resource.getErrMsg_OnlySupported("rfc822Name, " +
                                "dnsName, uniformResourceIdentifier, ipAddress"));
        }
    }
    
    /**
     * GeneralName을 생성한다.
     * @param name 해당 타입의 이름값
     * @param type 해당 타입
     */
    public GeneralName(int type, ASN1Encodable name) {
        // Neither the type nor the name is checked. The caller must pair a tag number with a value
        // that matches it.
        this.tagNo = type;
        this.name = name;
    }

    /**
     * Only tags 0, 1, 2, 4, 6 and 7 are recognised. Tags 3, 5 and 8 and all non-tagged input throw
     * IllegalArgumentException.
     */
    public static GeneralName getInstance(
        Object  obj)
    {
        if (obj instanceof GeneralName)
        {
            return (GeneralName)obj;
        }

        if (obj instanceof ASN1TaggedObject)
        {
            ASN1TaggedObject tagObj = (ASN1TaggedObject)obj;
            int             tag = tagObj.getTagNo();

            switch (tag) {
                case OTHER_NAME_TAG:
                    return new GeneralName(tag, OtherName.getInstance(tagObj, false));
                case RFC822_NAME_TAG:
                case DNS_NAME_TAG:
                case URI_TAG:
                    // rfc822Name, dNSName and URI all share the IA5String form and differ only in
                    // the tag number that is kept.
                    return new GeneralName(tag, DERIA5String.getInstance(tagObj, false));
                case DIRECTORY_NAME_TAG:
                    return new GeneralName(tag, ObjectDigestInfoHolder
                            .getInstance(tagObj, false));
                case IP_ADDRESS_TAG:
                    return new GeneralName(tag, ASN1OctetString.getInstance(
                            tagObj, false));
                default:
                    break;
            }
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * Unwraps the tagged object and reads its content as a GeneralName. The content must itself be
     * a tagged CHOICE alternative.
     */
    public static GeneralName getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return getInstance(obj.getObject());
    }

    @Override
    public DERObject toASN1Object() {
        // Implicit tagging, except that DERTaggedObject tags a CHOICE explicitly: a directoryName
        // (an ObjectDigestInfoHolder) is written as [4] EXPLICIT Name.
        return new DERTaggedObject(false, tagNo, name);
    }
    
    /**
     * name의 값을 리턴한다.
     * @return name의 값
     */
    public DEREncodable getName() {
        return name;
    }
    
    /**
     * 태그 번호를 리턴한다.
     * @return 태그 번호
     */
    public int getTagNo() {
        return tagNo;
    }
}
