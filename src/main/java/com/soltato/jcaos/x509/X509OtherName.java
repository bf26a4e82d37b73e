package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.OtherName;
import com.soltato.jcaos.vid.IdentifyData;

import java.io.IOException;

/**
 * 
 * This class manages the GeneralName's OtherName field that is provided by the Certificate Extensions.
 * An OtherName with the KISA identifyData OID can be parsed as IdentifyData.
 *
 */
public class X509OtherName {
    /**
     * Wrapped OtherName: a type OID together with a value of any ASN.1 type.
     */
    OtherName otherName;

    /**
     * 
     * Constructor
     * 
     * @param encoded
     * Other Name's DER Encoded.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    X509OtherName(byte[] encoded) throws IOException {
        // Only the first ASN.1 object in the buffer is read.
        this(OtherName.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    /**
     * 
     * Constructor.
     * 
     * @param otherName
     * OtherName.
     */
    X509OtherName(OtherName otherName) {
        this.otherName = otherName;
    }

    /**
     * Get a X509OtherName instance.
     * 
     * @param encoded
     * Other Name's DER Encoded.
     * 
     * @return
     * X509OtherName.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public static X509OtherName getInstance(byte[] encoded) throws IOException {
        return new X509OtherName(encoded);
    }

    /**
     * Get a X509OtherName instance.
     * 
     * @param obj
     * To use either byte[] Type, X509OtherName Type or OtherName Type.
     * 
     * @return
     * X509OtherName.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IllegalArgumentException
     * if the obj is not one of the three types, it is called.
     */
    public static X509OtherName getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new X509OtherName((byte[]) obj);
        } else if (obj instanceof X509OtherName) {
            // An existing wrapper is returned as is, not copied.
            return (X509OtherName) obj;
        } else if (obj instanceof OtherName) {
            return new X509OtherName((OtherName) obj);
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    /**
     * Invoke the DER value.
     * 
     * @return byte[]. 
     * The DER value of OtherName.
     */
    public byte[] getEncoded() {
        return otherName.getDEREncoded();
    }
    
    /**
     * Get the ASN.1 OID value of OtherName.
     * @return
     * The OID of OtherName.
     */
    public String getTypeId() {
        return otherName.getTypeId().getId();
    }
    
    /**
     * Get the DER encoded value that belongs to the ASN.1 OID.
     * @return
     * DER encoded value that belongs to the ASN.1 OID. 
     */
    public byte[] getValue() {
        // The inner value is re-encoded as DER, so callers get the bytes of the value itself
        // rather than the whole OtherName.
        return otherName.getValue().getDERObject().getDEREncoded();
    }

    /**
     * Parse the OtherName to obtain IdentifyData.
     * 
     * @return
     * IdentifyData.
     * null is returned if the OtherName OID is not the identifyData OID.
     * 
     * @exception IOException
     * If an error occurs in parsing when the IdentifyData is obtained.
     */
    public IdentifyData getIdentifyData() throws IOException {
        // OIDs are compared in dotted-string form. Any other OID gives null instead of an
        // exception.
        if (!getTypeId().equals(VIDObjectIdentifiers.id_kisa_identifyData.getId())) {
            return null;
        } else {
            return IdentifyData.getInstance(getValue());
        }
    }
}
