package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;

/**
 * High-level wrapper around a CMS ContentInfo. The contentType and content fields are never
 * assigned in this class, and the getters read through to contentInfoSeq.
 */
public class ContentInfo {
    com.soltato.jcaos.asn1.b.ContentInfo2 contentInfoSeq;
    String contentType;
    byte[] content;

    /**
     * Constructor from given parameters
     *
     * @param ciData the content information data
     */
    ContentInfo(byte[] ciData) throws IOException {
        // Only the first ASN.1 object in ciData is decoded.
        this(com.soltato.jcaos.asn1.b.ContentInfo2.getInstance(
                new ASN1InputStream(ciData).readObject()));
    }

    /**
     * Constructor from given parameters
     *
     * @param ciDataSeq the content information data
     */
    ContentInfo(DERSequence ciDataSeq) {
        this(com.soltato.jcaos.asn1.b.ContentInfo2.getInstance(ciDataSeq));
    }

    /**
     * Constructor from given parameters
     *
     * @param contentInfoSeq the content information sequence
     */
    ContentInfo(com.soltato.jcaos.asn1.b.ContentInfo2 contentInfoSeq) {
        this.contentInfoSeq = contentInfoSeq;
    }

    /**
     * Get a CMS message from ASN.1 encodable object
     *
     * @param messageValue the ASN.1 encodable object
     * @return the CMS message
     * @throws java.io.IOException if an I/O error occurs
     */
    public static ContentInfo getInstance(Object messageValue)
            throws IOException {
        // An existing wrapper is returned as is. The other accepted forms are encoded bytes, a
        // DERSequence and an ASN.1 ContentInfo.
        if (messageValue instanceof ContentInfo) {
            return (ContentInfo) messageValue;
        } else if (messageValue instanceof byte[]) {
            return new ContentInfo((byte[]) messageValue);
        }
        if (messageValue instanceof DERSequence) {
            return new ContentInfo((DERSequence) messageValue);
        }
        if (messageValue instanceof com.soltato.jcaos.asn1.b.ContentInfo2) {
            return new ContentInfo((com.soltato.jcaos.asn1.b.ContentInfo2) messageValue);
        }
        throw new IllegalArgumentException(
                Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * Get a CMS message in encoded form
     *
     * @return the encoded bytes of CMS message
     */
    public byte[] getEncoded() {
        return contentInfoSeq.getDEREncoded();
    }

    /**
     * Get the type of content
     *
     * @return the type of content
     */
    public String getContentType() {
        return contentInfoSeq.getContentType().getId();
    }

    /**
     * Get the content these are modeled as DERObject
     *
     * @return the content these are modeled as DERObject
     * @throws java.io.IOException if an I/O error occurs
     */
    public byte[] getContent() throws IOException {
        // Returns the encoding of the inner content itself, not the whole ContentInfo.
        return contentInfoSeq.getContent().getDERObject().getEncoded();
    }
}
