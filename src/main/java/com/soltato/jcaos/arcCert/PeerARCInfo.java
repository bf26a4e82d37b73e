/*
 * Holds a peer ARC record as a NamesWithNote structure: a list of general names, plus a note that
 * is read back as the peer package ID. PeerARCInfoGenerator builds the structure and passes it to
 * getInstance, and OperationRecord recovers one from its subject unique ID. toASN1Object returns
 * the held structure itself so it can be embedded in a generated operation record.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.NamesWithNote;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.util.ArrayList;

public class PeerARCInfo {
    NamesWithNote asn1Record;

    PeerARCInfo(byte[] encoded) throws IOException {
        this(NamesWithNote.fromObject(new ASN1InputStream(encoded).readObject()));
    }

    PeerARCInfo(NamesWithNote asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Creates an instance from DER-encoded bytes or the ASN.1 structure.
     *
     * @param obj byte[] || NamesWithNote
     * @return PeerARCInfo
     * @throws IOException
     */
    public static PeerARCInfo getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new PeerARCInfo((byte[])obj);
        }
        else if (obj instanceof NamesWithNote) {
            return new PeerARCInfo((NamesWithNote)obj);
        }
        else {
            // The message names the class of the rejected argument.
            throw new IllegalArgumentException("unknown object. :"+obj.getClass().toString());
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    public NamesWithNote toASN1Object() {
        return this.asn1Record;
    }

    /**
     * peer ARC names getter
     *
     * @return		list of X509GeneralName
     * @throws IOException
     */
    public ArrayList getPeerARC() throws IOException {
        ArrayList al = new ArrayList();
        GeneralNames pAarray = this.asn1Record.getNames();

        // Each name is wrapped as an X509GeneralName in order; when
        // PackageDocumentInfo.iterationFlag is non-zero the loop stops after the first name, so
        // the list holds at most one entry.
        for (int i = 0; i < pAarray.size(); i++) {
            al.add(X509GeneralName.getInstance(pAarray.get(i)));
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }

        return al;
    }

    /**
     * peer ARC package ID getter
     *
     * @return		package ID
     */
    public String getPeerARCPackageID() {
        return this.asn1Record.getNote().getString();
    }
}
