package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.TbsCertificate;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps a TbsCertificate whose fields are reused for an operation record: issuer holds the
 * requester, start and end dates hold the request and done times, signature algorithm holds the
 * operation type.
 */
public class OperationRecord implements TargetToCertify {
    TbsCertificate asn1Record;

    /**
     * Reads only the first ASN.1 object from the bytes; any bytes after it are ignored.
     */
    OperationRecord(byte[] encoded) throws IOException {
        this(TbsCertificate.fromObject(new ASN1InputStream(encoded).readObject()));
    }

    OperationRecord(TbsCertificate asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Creates an instance from DER-encoded bytes or the ASN.1 structure.
     *
     * @param obj    byte[] || TbsCertificate
     * @return		OperationRecord
     * @throws IOException
     */
    public static OperationRecord getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new OperationRecord((byte[])obj);
        }
        else if (obj instanceof TbsCertificate) {
            return new OperationRecord((TbsCertificate)obj);
        }
        else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    /**
     * serial number getter
     *
     * @return BigInteger
     */
    public BigInteger getSerialNo() {
        return asn1Record.getSerialNumber().getValue();
    }

    /**
     * requester information getter
     *
     * @return list of X509GeneralName, or null if absent
     * @throws IOException
     */
    public ArrayList getOpRequesterInfo() throws IOException {
        ArrayList al = new ArrayList();
        GeneralNames gnArray = asn1Record.getIssuer().getGeneralNames();

        if (gnArray == null) { return null; }

        // When PackageDocumentInfo.iterationFlag is non-zero, only the first name is added.
        for (int i = 0; i < gnArray.size(); i++) {
            al.add(X509GeneralName.getInstance(gnArray.get(i)));
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }

        return al;
    }

    /**
     * operation requested time getter
     *
     * @return		Date
     * @throws ParseException
     */
    public Date getOpRequestTime() throws ParseException {
        return asn1Record.getStartDate().getDate();
    }

    /**
     * operation done time getter
     *
     * @return		Date
     * @throws ParseException
     */
    public Date getOpTime() throws ParseException {
        return asn1Record.getEndDate().getDate();
    }

    /**
     * operation type getter
     *
     * @return		OperationType
     */
    public OperationType getOpType() {
        return OperationType.getInstance(this.asn1Record.getSignatureAlgorithm().getValue().intValue());
    }

    /**
     * original document information getter
     *
     * @return		PackageDocumentInfo
     * @throws IOException
     */
    public PackageDocumentInfo getOrgDocInfo() throws IOException {
        return PackageDocumentInfo.getInstance(this.asn1Record.getSubject());
    }

    /**
     * issued document information getter
     *
     * @return		PackageDocumentInfo, or null if absent
     * @throws IOException
     */
    public PackageDocumentInfo getIssuedDocInfo() throws IOException {
        if ( this.asn1Record.getIssuerUniqueId() != null)
            return PackageDocumentInfo.getInstance(this.asn1Record.getIssuerUniqueId());
        else
            return null;
    }

    /**
     * peer ARC information getter
     *
     * @return		PeerARCInfo, or null if absent
     * @throws IOException
     */
    public PeerARCInfo getPeerARCInfo() throws IOException {
        if ( this.asn1Record.getSubjectUniqueId() != null )
            return PeerARCInfo.getInstance(this.asn1Record.getSubjectUniqueId());
        else
            return null;
    }

    /**
     * operation reason getter
     *
     * @return Reason, or null if absent
     */
    public Reason getReason() {
        return (this.asn1Record.getExtensions() != null ?
                    Reason.getInstance(this.asn1Record.getExtensions().intValue()) :
                    null );
    }
}
