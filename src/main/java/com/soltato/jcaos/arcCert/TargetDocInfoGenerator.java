package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.arcc.NameInfo;
import com.soltato.jcaos.asn1.arcc.StringSequence;

import java.io.IOException;

/**
 * Builds a TargetDocInfo; the original flag defaults to false.
 */
public class TargetDocInfoGenerator {
    // package ID
    String packageID;
    // document ID
    String docID;
    // file IDs
    StringSequence fileIDs;
    // whether the issued document is the original
    boolean issuedDocOriginal;

    /**
     * package ID setter.
     *
     * @param packageID String
     */
    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    /**
     * document ID setter.
     *
     * @param docID String
     */
    public void setDocID(String docID) {
        this.docID = docID;
    }

    /**
     * file IDs setter.
     *
     * @param fileIDs String[]
     */
    public void setFileIDs(String[] fileIDs) {
        ASN1EncodableVector vector = new ASN1EncodableVector();

        for (int i = 0; i < fileIDs.length; i++) {
            vector.add(new DERUTF8String(fileIDs[i]));
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }
        
        this.fileIDs = new StringSequence(vector);
    }

    /**
     * issued document original flag setter.
     *
     * @param isIssuedDocOriginal boolean
     */
    public void setIssuedDocOriginal(boolean isIssuedDocOriginal) {
        this.issuedDocOriginal = isIssuedDocOriginal;
    }

    /**
     * generates the TargetDocInfo.
     *
     * @return		TargetDocInfo
     * @throws IOException
     */
    public TargetDocInfo generate() throws IOException {
        return TargetDocInfo.getInstance(new NameInfo(packageID, docID, fileIDs, issuedDocOriginal));
    }
}
