/*
 * Wraps a list of UTF-8 string elements as a DER SEQUENCE OF and reads items back by position. The
 * public static singleItemOnly flag is shared across the whole program. When set, it makes parsing
 * keep only the first element, and PersonalName reads the same flag to decide whether to cut long
 * names.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;

/**
 * StringSequence ::= SEQUENCE OF UTF8STRING
 */

public class StringSequence
extends ASN1Encodable {
    ASN1EncodableVector items;

    /**
     * Mutable and global, so changing it affects every later parse and every later PersonalName
     * construction.
     */
    public static boolean singleItemOnly = false;

    public StringSequence(ASN1EncodableVector itemsVector) {
        items = itemsVector;
    }

    public StringSequence(ASN1Sequence seq) {
        items = new ASN1EncodableVector();
        // An empty sequence gives an empty vector; with the flag on, a 5-element sequence yields
        // one item.
        for (int index = 0; index < seq.size(); index++) {
            items.add(seq.getObjectAt(index));

            // keep only the first item when the flag is set
            if (singleItemOnly) {
                break;
            }
        }
    }

    public static StringSequence getInstance(Object o) {
        if (o instanceof StringSequence) {
            return (StringSequence)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new StringSequence((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("unknown object in getInstance.");
    }

    public static StringSequence getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public DERObject toASN1Object() {
        return new DERSequence(items);
    }

    public int getSize() {
        return items.size();
    }

    /**
     * Items are stored undecoded, so each call converts the element with
     * DERUTF8String.getInstance.
     */
    public DERUTF8String getItem(int index) {
        return DERUTF8String.getInstance(items.get(index));
    }

}
