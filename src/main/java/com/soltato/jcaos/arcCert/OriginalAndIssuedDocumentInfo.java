/*
 * Wraps a parsed NamedFlagPair that pairs an original document's information with an issued
 * document's information, plus a flag saying whether the issued copy is the original. Instances
 * come from getInstance, either by decoding DER bytes or by adopting an existing structure. Each
 * document getter builds a fresh PackageDocumentInfo from one half of the pair.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.NamedFlagPair;

import java.io.IOException;

public class OriginalAndIssuedDocumentInfo implements TargetToCertify {
    NamedFlagPair asn1Record;

    /**
     * Reads a single ASN.1 object from the bytes and converts it before handing it to the
     * structure constructor.
     */
    OriginalAndIssuedDocumentInfo(byte[] encoded) throws IOException {
        this(NamedFlagPair.fromObject(new ASN1InputStream(encoded).readObject()));
    }

    OriginalAndIssuedDocumentInfo(NamedFlagPair asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Creates an instance from DER-encoded bytes or the ASN.1 structure.
     *
     * @param obj byte[] || NamedFlagPair
     * @return OriginalAndIssuedDocumentInfo
     * @throws IOException
     */
    public static OriginalAndIssuedDocumentInfo getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new OriginalAndIssuedDocumentInfo((byte[])obj);
        }
        else if (obj instanceof NamedFlagPair) {
            return new OriginalAndIssuedDocumentInfo((NamedFlagPair)obj);
        }
        else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    /**
     * original document information getter
     *
     * @return		PackageDocumentInfo
     * @throws IOException
     */
    public PackageDocumentInfo getOrgDocInfo() throws IOException {
        // getFirst must yield bytes or a NamedValue; any other type makes
        // PackageDocumentInfo.getInstance throw IllegalArgumentException, and getSecond below has
        // the same rule.
        return PackageDocumentInfo.getInstance(this.asn1Record.getFirst());
    }

    /**
     * issued document information getter
     *
     * @return		PackageDocumentInfo
     * @throws IOException
     */
    public PackageDocumentInfo getIssuedDocInfo() throws IOException {
        return PackageDocumentInfo.getInstance(this.asn1Record.getSecond());
    }

    public boolean isIssuedDocOriginal() {
        return this.asn1Record.getCritical().isTrue();
    }
}
