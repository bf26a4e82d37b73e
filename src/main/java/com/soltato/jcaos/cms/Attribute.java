package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;

/**
 * High-level wrapper around a CMS Attribute. It exposes the attribute type OID and each value in
 * DER-encoded form.
 */
public class Attribute {
    com.soltato.jcaos.asn1.b.Attribute attributeValue;

    /**
     * Constructor from given parameters
     *
     * @param attrData the user attribute data
     */
    Attribute(byte[] attrData) throws IOException {
        // Only the first ASN.1 object in the bytes is read. Any bytes after it are ignored.
        this(com.soltato.jcaos.asn1.b.Attribute.getInstance(
                new ASN1InputStream(attrData).readObject()));
    }

    /**
     * Constructor from given parameters
     *
     * @param attrDataSeq the user attribute data
     */
    Attribute(DERSequence attrDataSeq) {
        this(com.soltato.jcaos.asn1.b.Attribute.getInstance(attrDataSeq));
    }

    /**
     * Constructor from given parameters
     *
     * @param attributeValue the user attribute data
     */
    Attribute(com.soltato.jcaos.asn1.b.Attribute attributeValue) {
        this.attributeValue = attributeValue;
    }

    /**
     * Get a ASN.1 encodable object from the encoded form
     *
     * @param attrBytes the user attribute data
     * @return the ASN.1 encodable object
     * @throws java.io.IOException if an I/O error occurs
     */
    public static Attribute getInstance(byte[] attrBytes) throws IOException {
        return new Attribute(attrBytes);
    }

    /**
     * Accepts an existing wrapper, encoded bytes, a DERSequence or an ASN.1 Attribute. Any other
     * type, including null, is rejected.
     */
    public static Attribute getInstance(Object attrObj) throws IOException {
        if (attrObj instanceof Attribute) {
            return (Attribute) attrObj;
        }
        if (attrObj instanceof byte[]) {
            return new Attribute((byte[]) attrObj);
        }
        if (attrObj instanceof DERSequence) {
            return new Attribute((DERSequence) attrObj);
        }
        if (attrObj instanceof com.soltato.jcaos.asn1.b.Attribute) {
            return new Attribute(
                    (com.soltato.jcaos.asn1.b.Attribute) attrObj);
        }
        throw new IllegalArgumentException(
                Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * Get the encoded form
     *
     * @return the DER encoded bytes
     */
    public byte[] getEncoded() {
        return attributeValue.getDEREncoded();
    }

    /**
     * Get a OID for the object type
     *
     * @return the OID for the object type
     */
    public String getType() {
        return attributeValue.getAttrType().getId();
    }

    /**
     * Get the number of attribute values
     *
     * @return the number of attribute values
     */
    public int getValueSize() {
        return attributeValue.getAttrValues().size();
    }

    /**
     * Get an encoded attribute value
     *
     * @param index the index of the value
     * @return the DER encoded attribute value
     */
    public byte[] getValue(int index) {
        // The index must lie in the range 0 to getValueSize()-1.
        return attributeValue.getAttrValues().get(index).getDERObject().getDEREncoded();
    }
}
