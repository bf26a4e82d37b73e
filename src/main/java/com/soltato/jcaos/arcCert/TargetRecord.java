/*
 * Wraps an IntegerEnumPair and marks it as a Target. The pair's integer is read as a serial number
 * and its enumerated value as an operation type. Instances come from getInstance, via DER bytes or
 * an existing pair.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.IntegerEnumPair;

import java.io.IOException;
import java.math.BigInteger;

public class TargetRecord implements Target {
    IntegerEnumPair asn1Record;

    TargetRecord(byte[] encoded) throws IOException {
        this(IntegerEnumPair.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    TargetRecord(IntegerEnumPair asn1Record) {
        this.asn1Record = asn1Record;
    }

    public static TargetRecord getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new TargetRecord((byte[])obj);
        }
        else if (obj instanceof IntegerEnumPair) {
            return new TargetRecord((IntegerEnumPair)obj);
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
     * @return		BigInteger
     */
    public BigInteger getSerialNo() {
        return this.asn1Record.getNumber().getValue();
    }

    /**
     * operation type getter
     *
     * @return		OperationType
     */
    public OperationType getOpType() {
        // OperationType.getInstance builds a new object on each call, so compare results with
        // toInt() rather than with == against the static constants.
        return OperationType.getInstance(this.asn1Record.getEnumValue().getValue().intValue());
    }
}
