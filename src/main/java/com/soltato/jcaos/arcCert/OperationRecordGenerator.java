package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.arcc.BitFlagsThree;
import com.soltato.jcaos.asn1.arcc.EnumeratedValue;
import com.soltato.jcaos.asn1.arcc.IssuerName;
import com.soltato.jcaos.asn1.arcc.NamedValue;
import com.soltato.jcaos.asn1.arcc.NamesWithNote;
import com.soltato.jcaos.asn1.arcc.TbsCertificate;
import com.soltato.jcaos.asn1.cms.IdentifyData2;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.OtherName;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;

/**
 * Collects the fields of an operation record; unset fields are passed as null to the
 * TbsCertificate.
 */
public class OperationRecordGenerator {
    // serial number
    BigInteger serialNumber;
    // requester's name
    GeneralNames opRequesterInfo;
    // requested time
    Date opRequestTime;
    // done time
    Date opTime;
    // operation type
    EnumeratedValue opType;
    // document information about orginal document
    NamedValue orgDocInfo;
    // document information about issued document
    NamedValue issuedDocInfo;
    // PeerARC information
    NamesWithNote peerARCInfo;
    // reasons for operation requesting
    BitFlagsThree reason;

    /**
     * serial number setter.
     *
     * @param serialNum BigInteger
     */
    public void setSerialNum(BigInteger serialNum) {
        this.serialNumber = serialNum;
    }

    /**
     * requester's information setter.
     *
     * @param requesterNameDN String
     * @param hashedIDN HashedIDNInfo
     */
    public void setOpRequesterInfo(String requesterNameDN, HashedIDNInfo hashedIDN) {
        if( this.opRequesterInfo == null )
            this.opRequesterInfo = new GeneralNames();

        // infoGen is created but not read.
        HashedIDNInfoGenerator infoGen = new HashedIDNInfoGenerator();

        IdentifyData2 idnData = buildRequesterName(requesterNameDN, hashedIDN);

        OtherName otherName = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, idnData);

        GeneralName gen = new GeneralName(otherName);
        this.opRequesterInfo.add(gen);
    }

    /**
     * requester's information setter.
     *
     * @param requesterName String
     */
    public void setOpRequesterInfo(String requesterName) {
        if (this.opRequesterInfo == null)
            this.opRequesterInfo = new GeneralNames();

        HashedIDNInfoGenerator infoGen = new HashedIDNInfoGenerator();
        IdentifyData2 idnData = new IdentifyData2(requesterName);

        OtherName otherName = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, idnData);
        GeneralName gen = new GeneralName(otherName);
        this.opRequesterInfo.add(gen);
    }

    /**
     * operation requested time setter.
     *
     * @param opRequestTime Date
     */
    public void setOpRequestTime(Date opRequestTime) {
        this.opRequestTime = opRequestTime;
    }

    /**
     * operation done time setter.
     *
     * @param opTime Date
     */
    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    /**
     * operation type setter.
     *
     * @param opType OperationType
     */
    public void setOpType(OperationType opType) {
        this.opType = new EnumeratedValue(opType.toInt());
    }

    /**
     * original document setter.
     *
     * @param orgDocInfo PackageDocumentInfo
     */
    public void setOrgDocInfo(PackageDocumentInfo orgDocInfo) {
        this.orgDocInfo = orgDocInfo.toASN1Object();
    }

    /**
     * issued document setter.
     *
     * @param issuedDocInfo PackageDocumentInfo
     */
    public void setIssuedDocInfo(PackageDocumentInfo issuedDocInfo) {
        this.issuedDocInfo = issuedDocInfo.toASN1Object();
    }

    /**
     * Peer ARC information setter.
     *
     * @param peerARCInfo PeerARCInfo
     */
    public void setPeerARCInfo(PeerARCInfo peerARCInfo) {
        this.peerARCInfo = peerARCInfo.toASN1Object();
    }

    /**
     * operation request reason setter
     *
     * @param reason Reason
     */
    public void setReason(Reason reason) {
        this.reason = new BitFlagsThree(reason.toInt());
    }

    /**
     * generates the operation record from the values set so far.
     *
     * @return OperationRecord
     * @throws IOException
     */
    public OperationRecord generate() throws IOException {
        IssuerName issuerName = null;
        if (opRequesterInfo != null)
            issuerName = new IssuerName(opRequesterInfo);
        else
            issuerName = new IssuerName();

        TbsCertificate asn1Record = new TbsCertificate(
            serialNumber,
            issuerName,
            opRequestTime,
            opTime,
            opType,
            orgDocInfo,
                issuedDocInfo,
                peerARCInfo,
            reason);

        return OperationRecord.getInstance(asn1Record);
    }

    /**
     * builds the identify data for the given name with the hashed IDN info attribute.
     *
     * @param requesterNameDER String
     * @param hashedIDNInfo HashedIDNInfo
     * @return IdentifyData2
     */
    IdentifyData2 buildRequesterName(String requesterNameDER, HashedIDNInfo hashedIDNInfo) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new AttributeTypeAndValue(ArcCertObjectIdentifiers.id_kiec_HashedIDNInfo, hashedIDNInfo.toASN1Object()));

        return new IdentifyData2(requesterNameDER, vector);
    }
}
