/*
 * Wraps a time-stamp response parsed from DER bytes or from an ASN1TimeStampResp. It exposes the
 * response's PKI status and its token as CMS SignedData, converting the stored field on each call.
 */
package com.soltato.jcaos.tsp;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.tsp.ASN1TimeStampResp;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.pki.PKIStatusInfo;

import java.io.IOException;

public class TimeStampResp {
    ASN1TimeStampResp response;

    TimeStampResp(byte[] encoded) throws IOException {
        this(ASN1TimeStampResp.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    TimeStampResp(ASN1TimeStampResp value) {
        response = value;
    }

    public static TimeStampResp getInstance(byte[] encoded) throws IOException {
        return new TimeStampResp(encoded);
    }

    /**
     * Unlike the request and token wrappers, this does not accept an existing TimeStampResp; such
     * an argument, like null, raises IllegalArgumentException.
     */
    public static TimeStampResp getInstance(Object value) throws IOException {
        if (value instanceof byte[])
            return new TimeStampResp((byte[]) value);
        else if (value instanceof ASN1TimeStampResp)
            return new TimeStampResp((ASN1TimeStampResp) value);
        else
            throw new IllegalArgumentException("unknown object.");
    }

    public byte[] getEncoded() {
        return response.getDEREncoded();
    }

    public PKIStatusInfo getStatus() throws IOException {
        return PKIStatusInfo.getInstance(response.getStatus());
    }

    /**
     * Converts the response's token field to SignedData on every call; conversion problems surface
     * as IOException.
     */
    public SignedData getTimeStampToken() throws IOException {
        return SignedData.getInstance(response.getTimeStampToken());
    }
}
