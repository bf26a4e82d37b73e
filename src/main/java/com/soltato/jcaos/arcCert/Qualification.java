/*
 * Reads qualification data out of a SubjectKeyInfo structure. Its algorithm part carries the
 * nominee's names and an optional certificate identifier, and its key bits carry the nominee role
 * as an integer. Construction goes through getInstance, from DER bytes or from an existing
 * structure, and each getter derives its value afresh on every call.
 */
package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.SubjectKeyInfo;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.x509.X509GeneralName;

import java.io.IOException;
import java.util.ArrayList;

public class Qualification {
    SubjectKeyInfo asn1Record;

    Qualification(byte[] encoded) throws IOException {
        this(SubjectKeyInfo.fromObject(new ASN1InputStream(encoded).readObject()));
    }

    Qualification(SubjectKeyInfo asn1Record) {
        this.asn1Record = asn1Record;
    }

    /**
     * Accepts only byte[] or SubjectKeyInfo; anything else throws IllegalArgumentException.
     */
    public static Qualification getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new Qualification((byte[])obj);
        }
        else if (obj instanceof SubjectKeyInfo) {
            return new Qualification((SubjectKeyInfo)obj);
        }
        else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    public byte[] getEncoded() throws IOException {
        return asn1Record.getDEREncoded();
    }

    /**
     * nominee names getter
     *
     * @return		list of X509GeneralName, or null if absent
     * @throws IOException
     */
    public ArrayList getNominee() throws IOException {
        GeneralNames gnArray = this.asn1Record.getAlgorithm().getNames();
        // A missing names list gives null, while a present but empty one gives an empty list.
        if (gnArray == null) { return null; }

        ArrayList al = new ArrayList();

        for (int i = 0 ; i < gnArray.size(); i++) {
            // Each name is re-read from its own encoding; with PackageDocumentInfo.iterationFlag
            // non-zero, only the first name is kept.
            al.add( X509GeneralName.getInstance(gnArray.get(i).getEncoded()) );
            if( PackageDocumentInfo.iterationFlag != 0 ) break;
        }

        return al;
    }

    /**
     * Returns null when the algorithm part has no nominee certificate.
     */
    public CertIdentifier getNomineeCert() {
        return this.asn1Record.getAlgorithm().getNominee() != null ?
                   new CertIdentifier(this.asn1Record.getAlgorithm().getNominee()) :
                   null;
    }

    /**
     * nominee role getter
     *
     * @return		NomineeRole
     */
    public NomineeRole getNomineeRole() {
        return NomineeRole.getInstance(this.asn1Record.getKeyBits().intValue());
    }
}
