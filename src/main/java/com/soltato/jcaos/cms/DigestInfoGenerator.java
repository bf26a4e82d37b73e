package com.soltato.jcaos.cms;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DigestInfoGenerator {
    String digestAlgorithm;

    /**
     * Constructor using the SHA1 digest algorithm
     */
    public DigestInfoGenerator() {
        // The default algorithm name is "SHA1". It is used both for the MessageDigest lookup and
        // for the AlgorithmIdentifier.
        this.digestAlgorithm = "SHA1";
    }

    /**
     * Constructor from given parameters
     *
     * @param digAlg the type of digest algorithm
     */
    public DigestInfoGenerator(String digAlg) {
        this.digestAlgorithm = digAlg;
    }

    /**
     * Generate the digest information
     *
     * @param original the original data
     * @return the digest information
     * @throws java.security.NoSuchAlgorithmException if the not supported digest algorithm
     */
    public DigestInfo generate(byte[] original)
            throws NoSuchAlgorithmException, NoSuchProviderException, IOException {
        // The provider is chosen per algorithm by Environment. An unknown provider raises
        // NoSuchProviderException.
        MessageDigest md = MessageDigest.getInstance(digestAlgorithm,
                Environment.getJCEProvider(digestAlgorithm));
        byte[] digestBytes = md.digest(original);

        return DigestInfo.getInstance(
                new com.soltato.jcaos.asn1.c.DigestInfo(
                        AlgorithmIdentifier.getInstance(digestAlgorithm),
                        digestBytes));
    }

    /**
     * Prefix the given digest with the DER encoded DigestInfo header of the algorithm
     */
    public byte[] generateForRSASign(byte[] original)
            throws NoSuchAlgorithmException {
        byte[] header;
        // String.matches is a full-string regex match, so only the exact names "SHA1" or "SHA256"
        // select a header.
        if (digestAlgorithm.matches("SHA1")) {
            header = new byte[]{0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
        } else if (digestAlgorithm.matches("SHA256")) {
            header = new byte[]{0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20};
        } else {
            throw new NoSuchAlgorithmException(Resource.getErrMsg_NotSupported(digestAlgorithm));
        }
        // The output length is the header length plus the input length. For example, a 15-byte
        // header and a 20-byte input give a 35-byte result.
        byte[] messageDigest = new byte[header.length + original.length];
        System.arraycopy(header, 0, messageDigest, 0, header.length);
        System.arraycopy(original, 0, messageDigest, header.length, original.length);
        return messageDigest;
    }
}
