/*
 * Wraps an ObjectDigestInfo as a choice element and hands its encoding to the wrapped object.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Choice;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.resources.Resource;

public class ObjectDigestInfoHolder
        extends ASN1Encodable
        implements ASN1Choice {
    /**
     * The constructor sets this from an ObjectDigestInfo, and toASN1Object casts it back to that
     * type.
     */
    DEREncodable encodable;

    public ObjectDigestInfoHolder(ObjectDigestInfo obj) {
        this.encodable = obj;
    }

    /**
     * A sequence is parsed by ObjectDigestInfo.getInstance and then wrapped. Any other input,
     * including null, throws IllegalArgumentException.
     */
    public static ObjectDigestInfoHolder getInstance(Object obj) {
        if (obj instanceof ObjectDigestInfoHolder) {
            return (ObjectDigestInfoHolder) obj;
        } else if (obj instanceof ASN1Sequence) {
            return new ObjectDigestInfoHolder(
                    ObjectDigestInfo.getInstance(obj));
        } else {
            throw new IllegalArgumentException(
                    Resource.getErrMsg("err.unknown.object"));
        }
    }

    public static ObjectDigestInfoHolder getInstance(
            ASN1TaggedObject obj,
            boolean isExplicit) {
        // The tagged object's inner object is cast to ASN1Sequence whatever the value of
        // isExplicit.
        return getInstance((ASN1Sequence) obj.getObject());
    }

    /**
     * {@inheritDoc}
     */
    public DERObject toASN1Object() {
        return ((ObjectDigestInfo) encodable).toASN1Object();
    }

    public DEREncodable getEncodable() {
        return encodable;
    }
}
