package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.arcc.NamesWithNote;
import com.soltato.jcaos.asn1.cms.IdentifyData2;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AttributeTypeAndValue;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.OtherName;

import java.io.IOException;

/**
 * Builds a PeerARCInfo; calling setPeerARC repeatedly adds more names.
 */
public class PeerARCInfoGenerator {
    // peer ARC names
    GeneralNames peerARC;
    // peer ARC package ID
    String packageID;

    /**
     * peer ARC name setter.
     *
     * @param requesterNameDN String
     * @param hashedIDN HashedIDNInfo
     */
    public void setPeerARC(String requesterNameDN, HashedIDNInfo hashedIDN) {
        if( this.peerARC == null )
            this.peerARC = new GeneralNames();

        // infoGen is created but not read.
        HashedIDNInfoGenerator infoGen = new HashedIDNInfoGenerator();

        IdentifyData2 idnData = buildRequesterName(requesterNameDN, hashedIDN);

        OtherName otherName = new OtherName(VIDObjectIdentifiers.id_kisa_identifyData, idnData);

        GeneralName gen = new GeneralName(otherName);
        this.peerARC.add(gen);
    }

    /**
     * Peer ARC package ID setter.
     *
     * @param packageID String
     */
    public void setPeerARCPackageID(String packageID) {
        this.packageID = packageID;
    }

    /**
     * generates the PeerARCInfo.
     *
     * @return PeerARCInfo
     * @throws IOException
     */
    public PeerARCInfo generate() throws IOException {

        NamesWithNote asn1Record = new NamesWithNote(this.peerARC, this.packageID);

        return PeerARCInfo.getInstance(asn1Record);
    }

    /**
     * builds the identify data for the given name with the hashed IDN info attribute.
     *
     * @param requesterNameDER String
     * @param hashedIDNInfo HashedIDNInfo
     * @return IdentifyData2
     */
    IdentifyData2 buildRequesterName(
        String requesterNameDER,
        HashedIDNInfo hashedIDNInfo)
    {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new com.soltato.jcaos.asn1.x509.AttributeTypeAndValue(
            ArcCertObjectIdentifiers.id_kiec_HashedIDNInfo,
            hashedIDNInfo.toASN1Object()));

        return new IdentifyData2(requesterNameDER, vector);
    }
}
