package com.soltato.jcaos.cms;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.resources.Resource;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DigestInfo ::= SEQUENCE {
 *          digestAlgorithm  AlgorithmIdentifier,
 *          digest OCTET STRING }
 */
public class DigestInfo {
    /**
     * The ASN.1 structure that every accessor reads from.
     */
    com.soltato.jcaos.asn1.c.DigestInfo digestInfoSeq;

    /**
     * Constructor from given parameters
     *
     * @param diData the digest algorithm information
     */
    DigestInfo(byte[] diData) throws IOException {
        // Only the first ASN.1 object in diData is decoded.
        this(com.soltato.jcaos.asn1.c.DigestInfo.getInstance(
                new ASN1InputStream(diData).readObject()));
    }

    /**
     * Constructor from given parameters
     *
     * @param digInfoSeq the digest algorithm information
     */
    DigestInfo(com.soltato.jcaos.asn1.c.DigestInfo digInfoSeq) {
        this.digestInfoSeq = digInfoSeq;
    }

    /**
     * Get a digest information message from encoded form
     *
     * @param digInfoBytes the digest information message
     * @return the digest information message
     * @throws java.io.IOException if an I/O error occurs
     */
    public static DigestInfo getInstance(byte[] digInfoBytes)
            throws IOException {
        return new DigestInfo(digInfoBytes);
    }

    /**
     * Get a digest information message from ASN.1 encodable object
     *
     * @param digInfoObj the ASN.1 encodable object
     * @return the digest information message
     * @throws java.io.IOException if an I/O error occurs
     */
    public static DigestInfo getInstance(Object digInfoObj)
            throws IOException {
        // Unlike the other wrappers, this overload does not accept byte[]. Bytes go through the
        // getInstance(byte[]) overload instead.
        if (digInfoObj instanceof DigestInfo) {
            return (DigestInfo) digInfoObj;
        } else if (digInfoObj instanceof com.soltato.jcaos.asn1.c.DigestInfo) {
            return new DigestInfo((com.soltato.jcaos.asn1.c.DigestInfo) digInfoObj);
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
        return digestInfoSeq.getDEREncoded();
    }

    public com.soltato.jcaos.asn1.c.DigestInfo toASN1Object() {
        return digestInfoSeq;
    }

    /**
     * Get a OID for digest algorithm
     *
     * @return the OID for digest algorithm
     */
    public String getDigestAlgorithm() {
        // The algorithm string is passed straight to MessageDigest.getInstance by checkDigest, so
        // it must be a name that a JCA provider resolves.
        return digestInfoSeq.getAlgorithm().getString();
    }

    /**
     * Get a digest information
     *
     * @return the digest information
     */
    public byte[] getDigest() {
        return digestInfoSeq.getDigest().getOctets();
    }

    /**
     * Verify the digest information
     *
     * @param original the original data
     * @return true if the original data is equal the digest data
     *         otherwise return false
     * @throws java.security.NoSuchAlgorithmException if the not supported digest algorithm
     */
    public boolean checkDigest(byte[] original)
            throws NoSuchAlgorithmException {
        // Uses whichever provider JCA picks by default, whereas DigestInfoGenerator asks
        // Environment for a provider.
        MessageDigest md =
                MessageDigest.getInstance(getDigestAlgorithm());
        byte[] computedBytes = md.digest(original);
        byte[] digestBytes = getDigest();

        // The digest is recomputed over the original data and compared with the stored digest.
        return ByteUtil.equals(computedBytes, digestBytes);
    }
}
