package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * Wraps a CMS EncryptedData, either on its own or inside a ContentInfo. The "wrapped" flag records
 * which form it was, so that getEncoded reproduces the same form.
 */
public class EncryptedData {
    /**
     * The encrypted data structure
     */
    protected com.soltato.jcaos.asn1.cms.EncryptedData encryptedContentInfo;
    Key key;

    AlgorithmParameterSpec parameterSpec;

    /**
     * Is wrapped on the ContentInfo
     */
    protected boolean wrapped;

    /**
     * Constructor from given parameters
     *
     * @param edData the encrypted content data
     * @throws java.io.IOException if an I/O error occurs
     */
    EncryptedData(byte[] edData) throws IOException {
        ASN1InputStream inputStream = new ASN1InputStream(edData);

        /* Get an ASN.1 encodable object from the encoded form */

        DERObject obj = inputStream.readObject();
        // Anything that is not a SEQUENCE at the top level is rejected before the first element is
        // examined.
        if (!(obj instanceof ASN1Sequence)) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat("EncryptedData"));
        }

        ASN1Sequence seq = ASN1Sequence.getInstance(obj);

        /* Check if sequence is contentInfo or not */

        if (seq.getObjectAt(0).getDERObject().getDEREncoded().length > 3) {
            com.soltato.jcaos.asn1.b.ContentInfo2 contentInfo =
                    com.soltato.jcaos.asn1.b.ContentInfo2.getInstance(obj);
            // A ContentInfo of any content type other than encryptedData is rejected.
            if (!contentInfo.getContentType().equals(
                    CMSObjectIdentifiers.id_encryptedData)) {
                throw new IllegalArgumentException(
                        Resource.getErrMsg_InvalidFormat("EncryptedData"));
            }

            wrapped = true;
            this.encryptedContentInfo =
                    com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(contentInfo.getContent());
        } else {
            wrapped = false;
            this.encryptedContentInfo =
                    com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(obj);
        }
    }

    /**
     * Constructor from given parameters
     *
     * @param encryptedContentInfo the encrypted data structure
     */
    EncryptedData(com.soltato.jcaos.asn1.cms.EncryptedData encryptedContentInfo) {
        // A bare structure passed in directly is encoded back without a ContentInfo wrapper.
        this.wrapped = false;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    /**
     * Constructor from given parameters
     *
     * @param contentInfo the content information
     */
    EncryptedData(com.soltato.jcaos.asn1.b.ContentInfo2 contentInfo) {
        if (!contentInfo.getContentType().equals(
                CMSObjectIdentifiers.id_encryptedData)) {
            throw new IllegalArgumentException(
                    Resource.getErrMsg_InvalidFormat("EncryptedData"));
        }

        this.wrapped = true;
        this.encryptedContentInfo =
                com.soltato.jcaos.asn1.cms.EncryptedData.getInstance(contentInfo.getContent());
    }

    /**
     * Get a encoded data from encoded form
     *
     * @param edData the encrypted content data
     * @return the encoded content data
     * @throws java.io.IOException if an I/O error occurs
     */
    public static EncryptedData getInstance(byte[] edData)
            throws IOException {
        return new EncryptedData(edData);
    }

    /**
     * Get a encoded data from ASN.1 encodable object
     *
     * @param edData the ASN.1 encodable object
     * @return the encoded content data
     * @throws java.io.IOException if an I/O error occurs
     */
    public static EncryptedData getInstance(Object edData)
            throws IOException {
        if (edData instanceof byte[]) {
            return new EncryptedData((byte[]) edData);
        } else if (edData instanceof EncryptedData) {
            return (EncryptedData) edData;
        } else if (edData instanceof com.soltato.jcaos.asn1.cms.EncryptedData) {
            return new EncryptedData((com.soltato.jcaos.asn1.cms.EncryptedData) edData);
        } else if (edData instanceof com.soltato.jcaos.asn1.b.ContentInfo2) {
            return new EncryptedData((com.soltato.jcaos.asn1.b.ContentInfo2) edData);
        }
        throw new IllegalArgumentException(
                Resource.getErrMsg("err.unknown.object"));
    }

    /**
     * Get a encoded data
     *
     * @return the encoded data
     * @throws java.io.IOException if an I/O error occurs
     */
    public byte[] getEncoded() throws IOException {
        // A wrapped instance is encoded inside a fresh ContentInfo carrying the encryptedData
        // type.
        if (wrapped) {
            return (new com.soltato.jcaos.asn1.b.ContentInfo2(
                    CMSObjectIdentifiers.id_encryptedData,
                    encryptedContentInfo)).getEncoded();
        }
        return encryptedContentInfo.getEncoded();
    }

    /**
     * Get the version
     *
     * @return the version
     */
    public int getVersion() {
        return encryptedContentInfo.getVersion().getValue().intValue();
    }

    /**
     * Get the type of the encrypted content
     *
     * @return the OID of the content type
     */
    public String getContentType() {
        return encryptedContentInfo.getEncryptedContentInfo().getContentType().getId();
    }

    /**
     * Get the encrypted content encryption algorithm
     *
     * @return the encrypted content encryption algorithm
     */
    public String getContentEncryptionAlgorithm() {
        return encryptedContentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
    }

    /**
     * Get the encrypted content
     *
     * @return the encrypted content
     */
    public byte[] getEncryptedContent() {
        return encryptedContentInfo.getEncryptedContentInfo().getEncryptedContent().getOctets();
    }

    /**
     * Decrypt the encrypted content
     *
     * @param key the encryption key
     * @return the decrypted content
     * @throws java.security.NoSuchAlgorithmException if the unsupported algorithm or
     *                                                the invalid parameter algorithm
     * @throws javax.crypto.NoSuchPaddingException    if the no such padding exists
     * @throws java.security.InvalidKeyException      if the unsupported or unencodable
     *                                                key of unacceptable key algorithm
     * @throws java.io.IOException                    if an I/O error occurs
     */
    public byte[] decrypt(Key key)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidParameterSpecException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalStateException,
            IllegalBlockSizeException,
            BadPaddingException,
            IOException {
        // The content-encryption algorithm string is used as the Cipher transformation prefix, so
        // it must name an algorithm/mode pair that JCA recognises.
        String transformation =
                encryptedContentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getString();
        // PKCS5Padding is always appended, so the algorithm string must not already include a
        // padding.
        Cipher cipher =
                Cipher.getInstance(transformation + "/PKCS5Padding");
        // The algorithm parameters must be an OCTET STRING holding the IV. Any other parameter
        // form fails here.
        DEROctetString ivOctetString = DEROctetString.getInstance(
                encryptedContentInfo.getEncryptedContentInfo().getContentEncryptionAlgorithm().getParameters());
        byte[] ivBytes = ivOctetString.getOctets();
        IvParameterSpec paramSpec = new IvParameterSpec(ivBytes);
        byte[] encryptedBytes =
                encryptedContentInfo.getEncryptedContentInfo().getEncryptedContent().getOctets();
        // Decrypts with the key passed in. The key and parameterSpec fields are not used.
        cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

        return cipher.doFinal(encryptedBytes);
    }
}
