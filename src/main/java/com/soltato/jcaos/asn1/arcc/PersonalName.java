/*
 * Models a name made of three optional, explicitly tagged DERNameString parts: given name [0],
 * surname [1] and initials [2]. It converts this name to and from DER. The String constructor caps
 * each supplied part at maxLength characters unless the shared StringSequence.singleItemOnly flag
 * is set, so its result depends on that global flag at construction time. Parsing walks the
 * elements in tag order, and toASN1Object writes back only the non-null parts in the same order.
 */
package com.soltato.jcaos.asn1.arcc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERNameString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;

/**
 * PersonalName ::= SEQUENCE
 * {
 * givenName [0] EXPLICIT DERNameString OPTIONAL,
 * surname [1] EXPLICIT DERNameString OPTIONAL,
 * initials [2] EXPLICIT DERNameString OPTIONAL 
 * }
 */

public class PersonalName
extends ASN1Encodable {
    DERNameString givenName;
    DERNameString surname;
    DERNameString initials;
    /**
     * Field initializers run before the constructor body, so the truncation checks below see 128.
     */
    int maxLength = 128;

    // values longer than maxLength are truncated unless StringSequence.singleItemOnly is set
    public PersonalName(String givenNameValue, String surnameValue, String initialsValue) {

        // source and dest are reused for all three parts. Each block resets dest and builds its
        // DERNameString from the chosen string, and a null argument leaves that field null.
        String source = null;
        String dest = null;

        if (givenNameValue != null) {
            dest = null;

            // Example: a 200-character given name becomes its first 128 characters, or stays 200
            // characters long when StringSequence.singleItemOnly is true. A 128-character name is
            // kept as is because the test is strictly greater than.
            if (givenNameValue.length() > maxLength) {

                dest = givenNameValue.substring(0, maxLength);
                if (StringSequence.singleItemOnly) {
                    dest = givenNameValue;
                }
            }
            else {
                dest = givenNameValue;
            }
            source = dest;

            givenName = new DERNameString(source);
        }

        if (surnameValue != null) {
            dest = null;

            if (surnameValue.length() > maxLength) {

                dest = surnameValue.substring(0, maxLength);
                if (StringSequence.singleItemOnly) {
                    dest = surnameValue;
                }
            }
            else {
                dest = surnameValue;
            }
            source = dest;

            surname = new DERNameString(source);
        }

        if (initialsValue != null) {
            dest = null;

            if (initialsValue.length() > maxLength) {

                dest = initialsValue.substring(0, maxLength);
                if (StringSequence.singleItemOnly) {
                    dest = initialsValue;
                }
            }
            else {
                dest = initialsValue;
            }
            source = dest;

            initials = new DERNameString(source);
        }
    }

    /**
     * Only the upper bound is checked, so an empty sequence is accepted and leaves all three parts
     * null.
     */
    public PersonalName(ASN1Sequence seq) {
        if (seq.size()> 3) {
            throw new IllegalArgumentException("Bad sequence size : " + seq.size());
        }

        int tag;
        // size tracks the unread elements and objectIndex the next one to read. Both move only
        // when an element's tag matches the expected position, so absent parts are skipped without
        // shifting the others.
        int size = seq.size();
        int objectIndex = 0;

        if (size > 0) {  // givenName
            // Elements must be DERTaggedObject instances, or the cast throws ClassCastException.
            tag = ((DERTaggedObject) seq.getObjectAt(objectIndex)).getTagNo();
            if (tag == 0) {
                givenName = DERNameString.getInstance(((DERTaggedObject) seq.getObjectAt(objectIndex++)), true);
                size--;
            }
        }
        if (size > 0) {  // surname
            tag = ((DERTaggedObject) seq.getObjectAt(objectIndex)).getTagNo();
            if (tag == 1) {
                surname = DERNameString.getInstance(((DERTaggedObject) seq.getObjectAt(objectIndex++)), true);
                size--;
            }
        }
        // Any element left unread after these three checks is ignored without error. For example,
        // a lone [2] element is read as initials, but [1] followed by [0] sets only the surname.
        if (size > 0) {  // initials
            tag = ((DERTaggedObject) seq.getObjectAt(objectIndex)).getTagNo();
            if (tag == 2) {
                initials = DERNameString.getInstance(((DERTaggedObject) seq.getObjectAt(objectIndex++)), true);
                size--;
            }
        }
    }

    public static PersonalName getInstance(Object o) {
        if (o instanceof PersonalName) {
            return (PersonalName)o;
        }
        else if (o instanceof ASN1Sequence) {
            return new PersonalName((ASN1Sequence) o);
        }
        throw new IllegalArgumentException("unknown objectin getInstance.");
    }

    public static PersonalName getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public DERNameString getGivenName() {
        return givenName;
    }

    public DERNameString getSurname() {
        return surname;
    }

    public DERNameString getInitials() {
        return initials;
    }

    public DERObject toASN1Object() {

        ASN1EncodableVector v = new ASN1EncodableVector();

        if (givenName != null) {  // givenName
            v.add(new DERTaggedObject(0, givenName));
        }
        if (surname != null) {  // surname
            v.add(new DERTaggedObject(1, surname));
        }
        if (initials != null) {  // initials
            v.add(new DERTaggedObject(2, initials));
        }
        return new DERSequence(v);
    }
}
