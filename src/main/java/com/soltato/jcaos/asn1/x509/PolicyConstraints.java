/*
 * Represents the X.509 PolicyConstraints value: two optional counts, each carried as an implicitly
 * tagged integer. The two-argument int constructor treats a negative argument as absent. The
 * sequence constructor reads the [0] and [1] elements in that order and rejects leftovers.
 * toASN1Object writes back only the counts that are set, using the same tags and tagging mode, so
 * decoding and encoding mirror each other.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

/**
 * <pre>
 *     PolicyConstraints ::= SEQUENCE {
 *                                     requireExplicitPolicy           [0] SkipCerts OPTIONAL,
 *                                     inhibitPolicyMapping            [1] SkipCerts OPTIONAL }
 *          
 *                           SkipCerts ::= INTEGER (0..MAX) 
 *      
 * </pre>
 *
 */   
public class PolicyConstraints extends ASN1Encodable {

    /**
     * Null when the [0] element is absent. Both fields may be null, which encodes as an empty
     * sequence.
     */
    DERInteger requireExplicitPolicy;
    DERInteger inhibitPolicyMapping;
    
    /**
     * A negative value leaves that field null, while zero is kept as a real count. For example,
     * (2, -1) encodes only [0] 2.
     */
    public PolicyConstraints(int requireExplicitPolicy, int inhibitPolicyMapping) {
    	if (requireExplicitPolicy >= 0)
    		this.requireExplicitPolicy = new DERInteger(requireExplicitPolicy);
    	if (inhibitPolicyMapping >= 0)
    		this.inhibitPolicyMapping = new DERInteger(inhibitPolicyMapping);
    }
    
    /**
     * Sets only the [0] count and does no negative check, so -1 passed here is stored and encoded.
     */
    public PolicyConstraints(int requireExplicitPolicy) {
    	this.requireExplicitPolicy = new DERInteger(requireExplicitPolicy);
    }
    
    public PolicyConstraints(ASN1Sequence seq) {
    	// index walks the elements, and count tracks how many remain unread.
    	int index = 0;
    	int count = seq.size();
    	// Each element must be a DERTaggedObject for this cast to succeed, and [0] is only looked
    	// for in the first position.
    	if (count > 0 && (((DERTaggedObject)seq.getObjectAt(index)).getTagNo())  == 0) {
    		// false reads the integer with implicit tagging, matching how toASN1Object writes it.
    		requireExplicitPolicy = DERInteger.getInstance(((DERTaggedObject)seq.getObjectAt(index++)), false);
    		count--;
    	}
    	// Checked after [0], which enforces order. For ([1] 3), tag 1 matches at index 0 and count
    	// drops from 1 to 0. For ([1] 3, [0] 2), only [1] matches and count stays at 1.
    	if (count > 0 && (((DERTaggedObject)seq.getObjectAt(index)).getTagNo())  == 1) {
    		inhibitPolicyMapping = DERInteger.getInstance(((DERTaggedObject)seq.getObjectAt(index++)), false);
    		count--;
    	}
    	// Any unread element, such as a duplicate tag, the reversed order above or a third
    	// element, makes the sequence invalid.
    	if (count != 0) throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PolicyConstraints"));
    }
    
    public static PolicyConstraints getInstance(Object obj) {
        if (obj instanceof PolicyConstraints) {
            return (PolicyConstraints)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PolicyConstraints((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static PolicyConstraints getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public DERInteger getRequireExplicitPolicy() {
    	return requireExplicitPolicy;
    }
    
    public DERInteger getInhibitPolicyMapping() {
    	return inhibitPolicyMapping;
    }
    
    /**
     * Tags are implicit (false) to match the decoder. With both fields null, the result is an
     * empty SEQUENCE.
     */
    public DERObject toASN1Object() {
        DEREncodableVector v = new ASN1EncodableVector();
        if (requireExplicitPolicy != null)
        	v.add(new DERTaggedObject(false, 0, requireExplicitPolicy));
        if (inhibitPolicyMapping != null)
        	v.add(new DERTaggedObject(false, 1, inhibitPolicyMapping));
        return new DERSequence(v);
    }
}
