package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.NamedValue;
import com.soltato.jcaos.asn1.arcc.StringSequence;

import java.io.IOException;

/**
 * Wraps a NamedValue: its text is the package ID, its type holds the document ID, file IDs and
 * hash, and its qualifier holds title, keyword and description.
 */
public class PackageDocumentInfo {
    NamedValue asn1Record;

    PackageDocumentInfo(byte[] encoded) throws IOException {
        this(NamedValue.fromObject(new ASN1InputStream(encoded).readObject()));
    }

    PackageDocumentInfo(NamedValue asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Creates an instance from DER-encoded bytes or the ASN.1 structure.
     *
     * @param obj byte[] || NamedValue
     * @return PackageDocumentInfo
     * @throws IOException
     */
    public static PackageDocumentInfo getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new PackageDocumentInfo((byte[])obj);
        }
        else if (obj instanceof NamedValue) {
            return new PackageDocumentInfo((NamedValue)obj);
        }
        else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    public NamedValue toASN1Object() {
        return this.asn1Record;
    }

    /**
     * package ID getter
     *
     * @return		package ID
     */
    public String getPackageID() {
        return this.asn1Record.getText().getString();
    }

    /**
     * document ID getter
     *
     * @return		document ID
     */
    public String getDocID() {
        return this.asn1Record.getType().getText().getString();
    }

    /**
     * file IDs getter
     *
     * @return		file IDs, or null if absent
     */
    public String[] getDocFileIDs() {
        StringSequence fileIDSet = this.asn1Record.getType().getSource();
        if (fileIDSet == null) return null;

        String[] docFileIDs = new String[fileIDSet.getSize()];
        for (int i = 0; i < fileIDSet.getSize(); i++) {
            docFileIDs[i] = fileIDSet.getItem(i).getString();
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }

        return docFileIDs;
    }

    /**
     * document hash algorithm getter
     *
     * @return		hash algorithm
     */
    public String getDocHashAlg() {
        return this.asn1Record.getType().getSignature().getAlgorithm().getString();
    }

    /**
     * document hash getter
     *
     * @return		hash value
     */
    public byte[] getDocHash() {
        return this.asn1Record.getType().getSignature().getBits().getBytes();
    }

    /**
     * title getter
     *
     * @return		title, or null if absent
     */
    public String getTitle() {
        if (this.asn1Record.getQualifier() == null || this.asn1Record.getQualifier().getGivenName() == null)   return null;
        return this.asn1Record.getQualifier().getGivenName().getString();
    }

    /**
     * keyword getter
     *
     * @return		keyword, or null if absent
     */
    public String getKeyword() {
        if (this.asn1Record.getQualifier() == null || this.asn1Record.getQualifier().getSurname() == null)   return null;
        return this.asn1Record.getQualifier().getSurname().getString();
    }

    /**
     * description getter
     *
     * @return		description, or null if absent
     */
    public String getDescription() {
        if (this.asn1Record.getQualifier() == null || this.asn1Record.getQualifier().getInitials() == null)   return null;
        return this.asn1Record.getQualifier().getInitials().getString();
    }

    // when non-zero, the element loops stop after the first element
    public static int iterationFlag;
}
