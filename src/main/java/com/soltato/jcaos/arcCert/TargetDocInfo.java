package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.NameInfo;
import com.soltato.jcaos.asn1.arcc.StringSequence;

import java.io.IOException;

/**
 * Wraps a NameInfo: name is the package ID, title the document ID, extra the file IDs.
 */
public class TargetDocInfo implements Target {
    NameInfo asn1Record;

    TargetDocInfo(byte[] encoded) throws IOException {
        this(NameInfo.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    TargetDocInfo(NameInfo asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Creates an instance from DER-encoded bytes or the ASN.1 structure.
     *
     * @param obj byte[] || NameInfo
     * @return TargetDocInfo
     * @throws IOException
     */
    public static TargetDocInfo getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new TargetDocInfo((byte[])obj);
        }
        else if (obj instanceof NameInfo) {
            return new TargetDocInfo((NameInfo)obj);
        }
        else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    /**
     * package ID getter
     *
     * @return		package ID
     */
    public String getPackageID() {
        return this.asn1Record.getName().getString();
    }

    /**
     * document ID getter
     *
     * @return		document ID, or null if absent
     */
    public String getDocID() {
        if (this.asn1Record.getTitle() == null) return null;
        else return this.asn1Record.getTitle().getString();
    }

    /**
     * file IDs getter
     *
     * @return		file IDs, or null if absent
     */
    public String[] getFileIDs() {
        StringSequence fileIDSet = this.asn1Record.getExtra();
        if (fileIDSet == null) return null;

        String[] docFileIDs = new String[fileIDSet.getSize()];
        for (int i = 0; i < fileIDSet.getSize(); i++) {
            docFileIDs[i] = fileIDSet.getItem(i).getString();
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }

        return docFileIDs;
    }

    /**
     * Reads the critical flag; a missing flag throws NullPointerException.
     */
    public boolean getIssuedDocOriginal() {
        return this.asn1Record.getCritical().isTrue();
    }
}
