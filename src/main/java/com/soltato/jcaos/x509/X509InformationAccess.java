package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERTextString;
import com.soltato.jcaos.asn1.oid.X509ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AuthorityInformationAccess;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;

/**
 * 
 * This class manages the Certificate's Information Access extension.
 *
 */
public class X509InformationAccess {
    /**
     * Wrapped extension value; every lookup below scans its access descriptions in order.
     */
    AuthorityInformationAccess accessDescriptions;

    /**
     * 
     * Constructor
     * 
     * @param encoded
     * InformationAccess Extension Value's DER Encoded.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    X509InformationAccess(byte[] encoded) throws IOException {
        // Only the first ASN.1 object in the buffer is read; any trailing bytes are ignored.
        this(AuthorityInformationAccess.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    /**
     * 
     * Constructor
     * 
     * @param accessDescriptions
     * AuthorityInformationAccess.
     */
    X509InformationAccess(AuthorityInformationAccess accessDescriptions) {
        this.accessDescriptions = accessDescriptions;
    }

    /**
     * Get a X509InformationAccess instance.
     * 
     * @param obj
     * To use either byte[] Type, X509InformationAccess Type or AuthorityInformationAccess Type.
     * 
     * @return
     * X509InformationAccess.
     *  
     * @exception IOException
     * If an error occurs in parsing, it is called.
     * 
     * @exception IllegalArgumentException
     * If the obj is not one of the three types, it is called.
     */
    public static X509InformationAccess getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new X509InformationAccess((byte[]) obj);
        } else if (obj instanceof X509InformationAccess) {
            // An existing wrapper is returned as is, not copied, so callers share the same
            // instance.
            return (X509InformationAccess) obj;
        } else if (obj instanceof AuthorityInformationAccess) {
            return new X509InformationAccess((AuthorityInformationAccess) obj);
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    /**
     * Invoke the DER value.
     * 
     * @return byte[]. 
     * The DER value of access descriptions.
     */
    public byte[] getEncoded() {
        return accessDescriptions.getDEREncoded();
    }

    /**
     * Get the access location of the Issuing CA.
     * @return
     * The access location of the Issuing CA.
     * 
     * @exception ParsingException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public String getCaIssuers() throws ParsingException, IOException {
        // Only the first description with this access method is returned; later ones with the same
        // method are never reported.
        for (int i = 0; i < accessDescriptions.size(); i++) {
            if (accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caIssuers)) {
                return getAccessLocation(i);
            }
        }
        // null means no description uses this access method.
        return null;
    }

    /**
     * Get the OCSP server access Location.
     * @return
     * The OCSP server access Location.
     * 
     * @exception ParsingException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public String getOcsp() throws ParsingException, IOException {
        for (int i = 0; i < accessDescriptions.size(); i++) {
            if (accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_ocsp)) {
                return getAccessLocation(i);
            }
        }
        return null;
    }

    /**
     * Get the location of the CA repository.
     * @return
     * The location of the CA repository.
     * 
     * @exception ParsingException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public String getCaRepository() throws ParsingException, IOException {
        for (int i = 0; i < accessDescriptions.size(); i++) {
            if (accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_caRepository)) {
                return getAccessLocation(i);
            }
        }
        return null;
    }

    /**
     * Get the location of the TSA(Time Stamping Authority) server.
     * @return
     * The location of the TSA(Time Stamping Authority) server.
     * 
     * @exception ParsingException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public String getTimeStamping() throws ParsingException, IOException {
        for (int i = 0; i < accessDescriptions.size(); i++) {
            if (accessDescriptions.getAccessDescription(i).getAccessMethod().equals(X509ObjectIdentifiers.id_ad_timeStamping)) {
                return getAccessLocation(i);
            }
        }
        return null;
    }

    // Converts the access location of the given access description to a string, by GeneralName tag.
    private String getAccessLocation(int index) throws ParsingException, IOException {
        GeneralName name = accessDescriptions.getAccessDescription(index).getAccessLocation();

        // The GeneralName tag decides how the location is turned into text; only tags 1, 2, 4, 6
        // and 8 are handled.
        switch (name.getTagNo()) {
            case GeneralName.RFC822_NAME_TAG:
            case GeneralName.DNS_NAME_TAG:
            case GeneralName.URI_TAG:
                return DERTextString.getInstance(name.getName()).getString();

            case GeneralName.DIRECTORY_NAME_TAG:
                // The directory name is re-encoded to DER so that X500Principal can parse it and
                // print its string form.
                return new X500Principal(name.getName().getDERObject().getDEREncoded()).getName();

            case GeneralName.REGISTERED_ID_TAG:
                return DERObjectIdentifier.getInstance(name.getName()).getId();

            default:
                // Other GeneralName forms (otherName, x400Address, ediPartyName, iPAddress) are
                // reported as a ParsingException rather than skipped.
                throw new ParsingException("GeneralName [" + name.getTagNo() + "] is not works.");
        }
    }

    /**
     * Print the Access Descriptions.
     * 
     */
    public String toString() {
        // Only the first location of each of the four known methods is listed; descriptions with
        // other methods are left out.
        StringBuffer sb = new StringBuffer();
        int cnt = 0;
        String location = "";

        // A failure while decoding any location ends the listing; the entries already appended are
        // kept and the exception message is added after them.
        try {
            location = getCaIssuers();
            if (location != null) {
                // cnt numbers only the entries actually printed, so the output counts 1, 2, 3 with
                // no gaps when a method is absent.
                sb.append("[" + (cnt + 1) + "] accessDescription\n");
                sb.append(" accessMethod   = CaIssuers\n");
                sb.append(" accessLocation = " + location + "\n");
                cnt++;
            }

            location = getOcsp();
            if (location != null) {
                sb.append("[" + (cnt + 1) + "] accessDescription\n");
                sb.append(" accessMethod   = OCSP\n");
                sb.append(" accessLocation = " + location + "\n");
                cnt++;
            }

            location = getCaRepository();
            if (location != null) {
                sb.append("[" + (cnt + 1) + "] accessDescription\n");
                sb.append(" accessMethod   = CARepository\n");
                sb.append(" accessLocation = " + location + "\n");
                cnt++;
            }

            location = getTimeStamping();
            if (location != null) {
                sb.append("[" + (cnt + 1) + "] accessDescription\n");
                sb.append(" accessMethod   = TimeStamping\n");
                sb.append(" accessLocation = " + location + "\n");
                cnt++;
            }
        } catch (Exception e) {
            sb.append(e.getMessage() + "\n");
        }

        return sb.toString();
    }
}
