package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.arcc.Declaration;
import com.soltato.jcaos.asn1.arcc.NamedValue;
import com.soltato.jcaos.asn1.arcc.PersonalName;
import com.soltato.jcaos.asn1.arcc.SignedBits;
import com.soltato.jcaos.asn1.arcc.StringSequence;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;

import java.io.IOException;

/**
 * Builds a PackageDocumentInfo; fields never set are passed on as null.
 */
public class PackageDocumentInfoGenerator {
    // package ID
    String packageID;
    // document ID
    String docID;
    // original document attached file IDs
    StringSequence fileIDs;
    // hash value for document file
    SignedBits docHash;
    // document content information
    PersonalName personalName;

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
    public void setDocid(String docID) {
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
     * document hash setter, using SHA1.
     *
     * @param docHashValue byte[]
     */
    public void setDocHash(byte[] docHashValue) {
        setDocHash("SHA1", docHashValue);
    }

    /**
     * document hash setter.
     *
     * @param algName String
     * @param docHashValue byte[]
     */
    public void setDocHash(String algName, byte[] docHashValue) {
        this.docHash =
            new SignedBits(AlgorithmIdentifier.getInstance(algName), docHashValue);
    }

    /**
     * document content information (title, keyword, description) setter.
     *
     * @param title String
     * @param keyword String
     * @param description String
     */
    public void setDocContentInfo(String title, String keyword, String description) {
        this.personalName = new PersonalName(title, keyword, description);
    }

    /**
     * generates the document information.
     *
     * @return PackageDocumentInfo
     * @throws IOException
     */
    public PackageDocumentInfo generate() throws IOException {
        Declaration doc = new Declaration(docID, fileIDs, docHash);

        NamedValue namedValue = new NamedValue(packageID, doc, personalName);
        return PackageDocumentInfo.getInstance(namedValue);
    }
}
