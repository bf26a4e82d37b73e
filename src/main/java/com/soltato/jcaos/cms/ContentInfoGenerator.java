package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;

import java.io.IOException;

/**
 * Builds a ContentInfo from a content-type OID string and content that is already DER-encoded.
 */
public class ContentInfoGenerator {
    com.soltato.jcaos.asn1.b.ContentInfo2 contentInfoSeq;
    String contentType;
    byte[] content;

    /**
     * Constructor from given parameters
     *
     * @param contentType the content type
     * @param content     the content
     */
    public ContentInfoGenerator(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }

    /**
     * Generate a CMS message
     *
     * @return the generated CMS message
     * @throws java.io.IOException if an I/O error occurs
     */
    public ContentInfo generate() throws IOException {
        // The content bytes must hold one complete ASN.1 object. The result is encoded and then
        // parsed again into the wrapper.
        return ContentInfo.getInstance((new com.soltato.jcaos.asn1.b.ContentInfo2(contentType,
                new ASN1InputStream(content).readObject())).getEncoded());
    }
}
