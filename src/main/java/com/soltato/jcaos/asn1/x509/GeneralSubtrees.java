/*
 * Collects GeneralSubtree entries in a vector that encodes as a DER SEQUENCE. A parsed sequence
 * has its elements copied as they are, and callers can append more with add. Elements are
 * converted to GeneralSubtree only when read through get.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

/***
 * GeneralSubtrees ASN.1 구현
 * <pre>
 * GeneralSubtrees ::= SEQUENCE SIZE (1..MAX) OF GeneralSubtree
 * </pre>
 * @see GeneralSubtree
 */
public class GeneralSubtrees extends ASN1Encodable {
    /**
     * Starts empty, so the no-argument constructor followed by toASN1Object yields an empty
     * SEQUENCE.
     */
    ASN1EncodableVector subtrees = new ASN1EncodableVector();

    public GeneralSubtrees() {
    }

    public GeneralSubtrees(ASN1Sequence sequence) {
        int i = 0;
        while (i < sequence.size()) {
            // Elements are stored undecoded, so a malformed entry is not detected here but later,
            // when get converts it.
            subtrees.add(sequence.getObjectAt(i++));
        }
    }

    public static GeneralSubtrees getInstance(Object obj) {
        if (obj instanceof GeneralSubtrees)
        {
            return (GeneralSubtrees)obj;
        }
        
        if (obj instanceof ASN1Sequence)
        {
            return new GeneralSubtrees((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public static GeneralSubtrees getInstance(ASN1TaggedObject object, boolean implicit) {
        // The boolean is passed straight to ASN1Sequence.getInstance as its tagging flag.
        return getInstance(ASN1Sequence.getInstance(object, implicit));
    }
    
    @Override
    public DERObject toASN1Object() {
        return new DERSequence(subtrees);
    }

    /**
     * GeneralSubtree를 추가한다.
     */
    public void add(GeneralSubtree subtree) {
        subtrees.add(subtree);
    }

    /**
     * GeneralSubtree의 개수를 리턴한다.
     */
    public int size() {
        return subtrees.size();
    }
    
    /**
     * 해당 인덱스의 GeneralSubtree를 리턴한다.
     * @param index 인덱스
     */
    public GeneralSubtree get(int index) {
        // Conversion happens on every call, so each get on a parsed sequence builds a new
        // GeneralSubtree from the stored element.
        return GeneralSubtree.getInstance(subtrees.get(index));
    }
}
