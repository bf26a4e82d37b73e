package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.IssuingDistributionPoint;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * This class manages the CRL's Issuing Distribution Point extension value.
 */
public class X509IssuingDistributionPoint {
    IssuingDistributionPoint distributionPoint;
    /**
     * This field is never assigned in this class, so getEncoded re-encodes the parsed structure
     * instead of returning stored bytes.
     */
    byte[] encoded;

    /**
     * 
     * Constructor
     * 
     * @param encoded
     * Issuing Distribution Point's Extension Value's DER Encoded.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    X509IssuingDistributionPoint(byte[] encoded) throws IOException {
        this(IssuingDistributionPoint.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    /**
     * 
     * Constructor.
     * 
     * @param distributionPoint
     * IssuingDistributionPoint.
     */
    X509IssuingDistributionPoint(IssuingDistributionPoint distributionPoint) {
        this.distributionPoint = distributionPoint;
    }

    /**
     * Get a X509IssuingDistributionPoint instance.
     * 
     * @param encoded
     * Extension Value's DER Encoded.
     * 
     * @return
     * X509IssuingDistributionPoint.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public static X509IssuingDistributionPoint getInstance(byte[] encoded) throws IOException {
        return new X509IssuingDistributionPoint(encoded);
    }

    /**
     * Get a X509IssuingDistributionPoint instance.
     * 
     * @param obj
     * To use either byte[] Type, X509IssuingDistributionPoint Type or IssuingDistributionPoint Type.
     * 
     * @return
     * X509IssuingDistributionPoint.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IllegalArgumentException
     * if the obj is not one of the three types, it is called.
     */
    public static X509IssuingDistributionPoint getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new X509IssuingDistributionPoint((byte[]) obj);
        } else if (obj instanceof X509IssuingDistributionPoint) {
            // An existing wrapper is returned as is, not copied.
            return (X509IssuingDistributionPoint) obj;
        } else if (obj instanceof IssuingDistributionPoint) {
            return new X509IssuingDistributionPoint((IssuingDistributionPoint) obj);
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    /**
     * Invoke the DER value.
     * 
     * @return byte[]. 
     * The DER value of distribution point.
     */
    public byte[] getEncoded() {
        return distributionPoint.getDEREncoded();
    }

    /**
     * Get the Issuing Distribution Point's Distribution Point.
     * 
     * @return
     * List of X509GeneralName, or null if absent.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     * 
     * @exception ParsingException
     * if the distribution point is a nameRelativeToCRLIssuer.
     */
    public ArrayList getDistributionPoint() throws IOException, ParsingException {
        // null means the extension has no distributionPoint field.
        if (distributionPoint.getDistributionPoint() != null) {
            if (distributionPoint.getDistributionPoint().getPointName() instanceof GeneralNames) {
                ArrayList alName = new ArrayList();
                // The names are re-encoded and parsed again so that the result is a GeneralNames
                // object before it is split into X509GeneralName entries.
                GeneralNames names = GeneralNames.getInstance(new ASN1InputStream(distributionPoint.getDistributionPoint().getPointName().getDERObject().getDEREncoded()).readObject());
    
                for (int i = 0; i < names.size(); i++) {
                    alName.add(new X509GeneralName(names.get(i)));
                }
    
                return alName;
            } else {
                // A nameRelativeToCRLIssuer form is reported as a ParsingException rather than
                // resolved against the CRL issuer.
                throw new ParsingException("The nameRelativeToCRLIssuer is not works.");
            }
        } else {
            return null;
        }
    }

    /**
     * Whether this CRL is a user certificate only.
     * 
     * @return
     * Whether this CRL is a user certificate only.
     */
    public boolean getOnlyContainsUserCerts() {
        // The DER BOOLEAN fields are assumed to be non-null, so a missing default value would have
        // to be filled in by IssuingDistributionPoint.
        return distributionPoint.getOnlyContainsUserCerts().isTrue();
    }

    /**
     * Whether this CRL is CA's certificate only.
     * @return
     * Whether this CRL is CA's certificate only.
     */
    public boolean getOnlyContainsCACerts() {
        return distributionPoint.getOnlyContainsCACerts().isTrue();
    }

    /**
     * Which revocation reasons this CRL covers.
     * @return
     * One flag per reason bit (9 entries), or null if absent.
     */
    public boolean[] getOnlySomeReasons() {
        if (distributionPoint.getOnlySomeReasons() == null) {
            return null;
        } else {
            // The nine entries map to ReasonFlags bits 0 to 8, and bit 0 is the most significant
            // bit of the first byte. For example, first byte 0x60 gives entries 1 and 2 true.
            boolean[] reasons = new boolean[9];
            // An empty bit string would make bytes[0] throw, so at least one byte is required.
            byte[] bytes = distributionPoint.getOnlySomeReasons().getBytes();

            if ((bytes[0] & (byte)0x80) == (byte)0x80) {
                reasons[0] = true;
            } else {
                reasons[0] = false;
            }

            if ((bytes[0] & (byte)0x40) == (byte)0x40) {
                reasons[1] = true;
            } else {
                reasons[1] = false;
            }

            if ((bytes[0] & (byte)0x20) == (byte)0x20) {
                reasons[2] = true;
            } else {
                reasons[2] = false;
            }

            if ((bytes[0] & (byte)0x10) == (byte)0x10) {
                reasons[3] = true;
            } else {
                reasons[3] = false;
            }

            if ((bytes[0] & (byte)0x08) == (byte)0x08) {
                reasons[4] = true;
            } else {
                reasons[4] = false;
            }

            if ((bytes[0] & (byte)0x04) == (byte)0x04) {
                reasons[5] = true;
            } else {
                reasons[5] = false;
            }

            if ((bytes[0] & (byte)0x02) == (byte)0x02) {
                reasons[6] = true;
            } else {
                reasons[6] = false;
            }

            if ((bytes[0] & (byte)0x01) == (byte)0x01) {
                reasons[7] = true;
            } else {
                reasons[7] = false;
            }

            // A one-byte bit string leaves bit 8 unset.
            if (bytes.length == 1) {
                reasons[8] = false;
                return reasons;
            }

            // Bit 8 is the top bit of the second byte; any further bytes are ignored.
            if ((bytes[1] & (byte)0x80) == (byte)0x80) {
                reasons[8] = true;
            } else {
                reasons[8] = false;
            }

            return reasons;
        }
    }

    /**
     * Whether this CRL is an indirect CRL.
     *  
     * @return
     * Returns True only if CRL is indirect.
     */
    public boolean getIndirectCRL() {
        return distributionPoint.getIndirectCRL().isTrue();
    }

    /**
     * Whether this CRL contains attribute certificates only.
     * @return
     * Whether this CRL contains attribute certificates only.
     */
    public boolean getOnlyContainsAttributeCerts() {
        return distributionPoint.getOnlyContainsAttributeCerts().isTrue();
    }
}
