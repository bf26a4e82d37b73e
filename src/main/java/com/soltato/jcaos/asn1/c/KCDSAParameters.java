package com.soltato.jcaos.asn1.c;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
 * KCDSA domain parameters: p, q and g are always present, followed by an optional cofactor j and
 * then optional validation parameters.
 */
public class KCDSAParameters extends ASN1Encodable
{
    DERInteger p;//modulus 
    DERInteger q;//order of the subgroups 
    DERInteger g;//base of subgroup 
    DERInteger j;//cofactor 
    KCDSAValidationParms validationParms;

    public KCDSAParameters(BigInteger p, BigInteger q, BigInteger g)
    {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);
    }

    /**
     * The seq argument is parsed at once as KCDSAValidationParms, so it must hold exactly two
     * elements or this throws.
     */
    public KCDSAParameters(BigInteger p, BigInteger q, BigInteger g,BigInteger j, ASN1Sequence seq)
    {
        this.p = new DERInteger(p);
        this.q = new DERInteger(q);
        this.g = new DERInteger(g);
        this.j = new DERInteger(j);
        this.validationParms = new KCDSAValidationParms(seq);
    }

    public KCDSAParameters(ASN1Sequence seq)
    {
        // The three required integers allow at most two optional elements, so the size must be 3
        // to 5.
        if (seq.size() < 3 || seq.size() > 5)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("KCDSAParameters"));
        }

        int pos = 0;
        // The remain value counts the optional elements still to be consumed. For example, a size of
        // 5 gives 2, which is one for j and one for the validation parameters.
        int remain = seq.size()-3;
	
        p = DERInteger.getInstance(seq.getObjectAt(pos++));
        q = DERInteger.getInstance(seq.getObjectAt(pos++));
        g = DERInteger.getInstance(seq.getObjectAt(pos++));

        // The cofactor is recognised only by its INTEGER type and only in fourth position, so it
        // must come before the validation sequence.
        if (remain > 0
            && seq.getObjectAt(pos) instanceof DERInteger)
        {
            j = DERInteger.getInstance(seq.getObjectAt(pos++));
            
            remain--;
        }

        if (remain > 0
            && seq.getObjectAt(pos) instanceof ASN1Sequence)
        {
            validationParms = KCDSAValidationParms.getInstance(seq.getObjectAt(pos++));
            
            remain--;
        }
        
        // A leftover count means an optional element had the wrong type or order. For example, a
        // sequence placed before an integer ends with remain 1 and is rejected.
        if (remain != 0)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("KCDSAParameters"));
        }

    }

    public static KCDSAParameters getInstance(Object obj)
    {
        if (obj instanceof KCDSAParameters)
        {
            return (KCDSAParameters)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new KCDSAParameters((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static KCDSAParameters getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new KCDSAParameters(ASN1Sequence.getInstance(obj, explicit));
    }

    /**
     * modulus 
     * @return modulus  값
     */
    public DERInteger getP()
    {
        return p;
    }

    /**
     * order of the subgroups
     * @return order of the subgroups 값
     */
    public DERInteger getQ()
    {
        return q;
    }
    
    /**
     * 
     * @return base of subgroup 값
     */
    public DERInteger getG()
    {
        return g;
    }
    
    /**
     * 
     * @return cofactor 값
     */
    public DERInteger getJ()
    {
        return j;
    }
    
    /**
     * 
     * @return  KCDSAValidationParms
     */
    public KCDSAValidationParms getValidationParms()
    {
        return validationParms;
    }
    
    /**
     * p값의 bit길이 
     */
    public int getKeyLength()
    {
        // toByteArray adds a leading zero byte when the top bit is set, and that byte is dropped
        // from the count. For example, a 129-byte array starting with 0 gives 128*8 = 1024. The
        // result is always a multiple of 8.
        byte []mod = p.getValue().toByteArray();
        if(mod[0] == 0) 
        {
            return (mod.length -1 ) * 8;
        }

        return mod.length*8;
        
    }

    public DERObject toASN1Object()
    {
        DEREncodableVector   v = new ASN1EncodableVector();

        v.add(p);
        v.add(q);
        v.add(g);
        
        // The optional fields are written only when set, in the same order as parsing, so a parsed
        // instance re-encodes to the same element layout.
        if(j != null)
        {
            v.add(j);
        }
        
        if(validationParms != null)
        {
            v.add(validationParms);
        }
        
        return new DERSequence(v);
    }

}
