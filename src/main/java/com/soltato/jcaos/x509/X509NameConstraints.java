package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.x509.GeneralSubtrees;
import com.soltato.jcaos.asn1.x509.NameConstraints;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * This class manages the NameConstraints Certificate Extension.
 *
 */
public class X509NameConstraints {
    /**
     * Wrapped NameConstraints extension value.
     */
    NameConstraints constraints;

    /**
     * 
     * Constructor
     * 
     * @param encoded
     * NameConstraints Extension value's DER Encoded.
     * 
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    X509NameConstraints(byte[] encoded) throws IOException {
        // Only the first ASN.1 object in the buffer is read.
        this(NameConstraints.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    /**
     * 
     * Constructor.
     * 
     * @param constraints
     * NameConstraints.
     */
    X509NameConstraints(NameConstraints constraints) {
        this.constraints = constraints;
    }

    /**
     * Get a X509NameConstraints instance.
     * 
     * @param encoded
     * Extension Value's DER Encoded.
     * 
     * @return
     * X509NameConstraints.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     */
    public static X509NameConstraints getInstance(byte[] encoded) throws IOException {
        return new X509NameConstraints(encoded);
    }

    /**
     * Get a X509NameConstraints instance.
     * 
     * @param obj
     * To use either byte[] Type, X509NameConstraints Type or NameConstraints Type.
     * 
     * @return
     * X509NameConstraints.
     *  
     * @exception IOException
     * if an error occurs in parsing, it is called.
     * 
     * @exception IllegalArgumentException
     * if the obj is not one of the three types, it is called.
     */
    public static X509NameConstraints getInstance(Object obj) throws IOException {
        if (obj instanceof byte[]) {
            return new X509NameConstraints((byte[]) obj);
        } else if (obj instanceof X509NameConstraints) {
            // An existing wrapper is returned as is, not copied.
            return (X509NameConstraints) obj;
        } else if (obj instanceof NameConstraints) {
            return new X509NameConstraints((NameConstraints) obj);
        } else {
            throw new IllegalArgumentException("unknown object.");
        }
    }

    /**
     * Invoke the DER value.
     * 
     * @return byte[]. 
     * The DER value of name constraints extension value.
     */
    public byte[] getEncoded() {
        return constraints.getDEREncoded();
    } 

    /** 
     * Get Permitted subtrees Set.
     * 
     * @return
     * Returns Permitted subtrees list.<br>
     * If the name set is limited, it returns the list of limited names,
     * and if not restricted, it returns null.
     */
    public ArrayList getPermittedSubtrees() {
        // null means the permittedSubtrees field is absent. An empty list means the field is
        // present but has no entries.
        if (constraints.getPermittedSubtrees() == null) {
            return null; 
        } else { 
            GeneralSubtrees trees = constraints.getPermittedSubtrees(); 
            ArrayList alTrees = new ArrayList(); 
 
            // Each subtree is wrapped in order, so list index i matches index i in the extension.
            for (int i = 0; i < trees.size(); i++) { 
               alTrees.add(new X509GeneralSubtree(trees.get(i))); 
            } 
 
            return alTrees; 
        } 
    }

    /**
     * Get Excluded subtrees Set.
     * @return
     * Returns Excluded subtrees list.<br>
     * If the name set is limited, it returns the list of limited names,
     * and if not restricted, it returns null.
     */
    public ArrayList getExcludedSubtrees() {
        // null means the excludedSubtrees field is absent.
        if (constraints.getExcludedSubtrees() == null) {
            return null;
        } else {
            GeneralSubtrees trees = constraints.getExcludedSubtrees();
            ArrayList alTrees = new ArrayList();

            for (int i = 0; i < trees.size(); i++) {
               alTrees.add(new X509GeneralSubtree(trees.get(i)));
            }

            return alTrees;
        }
    }
}
