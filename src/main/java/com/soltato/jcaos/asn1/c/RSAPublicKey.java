/*
 * Holds an RSA public key as a modulus and a public exponent, each a DER integer, and converts it
 * to and from a two-element DER sequence. The three value constructors differ only in the form of
 * their input: byte arrays, an int exponent, or BigIntegers. toASN1Object writes the modulus and
 * then the exponent, the order the sequence constructor reads.
 */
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

public class RSAPublicKey extends ASN1Encodable
{
	
    DERInteger modulus;
    DERInteger publicExponent;
   
    
    /**
     * Constructor
     * @param modulus
     * @param publicExponent
     */
    public RSAPublicKey(byte[] modulus, byte[] publicExponent)
    {
        this.modulus = new DERInteger(modulus);
        this.publicExponent = new DERInteger(publicExponent);
    }

    public RSAPublicKey(byte[] modulus, int publicExponent)
    {
        this.modulus = new DERInteger(modulus);
        this.publicExponent = new DERInteger(publicExponent);
    }

    public RSAPublicKey(BigInteger modulus, BigInteger publicExponent)
    {
        this.modulus = new DERInteger(modulus);
        this.publicExponent = new DERInteger(publicExponent);
    }

    /**
     * Exactly two elements are required; position 0 becomes the modulus and position 1 the public
     * exponent.
     */
    public RSAPublicKey(ASN1Sequence seq)
    {
        if (seq.size() != 2)
        {
            throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAPublicKey"));
        }
        this.modulus = DERInteger.getInstance(seq.getObjectAt(0));
        this.publicExponent = DERInteger.getInstance(seq.getObjectAt(1));
    }

    /**
     * Returns an RSAPublicKey as is, parses a sequence, and throws IllegalArgumentException for
     * null and any other type.
     */
    public static RSAPublicKey getInstance(Object obj)
    {
        if (obj instanceof RSAPublicKey)
        {
            return (RSAPublicKey)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new RSAPublicKey((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public static RSAPublicKey getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        return new RSAPublicKey(ASN1Sequence.getInstance(obj, explicit));
    }

    public DERInteger getModulus()
    {
        return modulus;
    }

    public DERInteger getPublicExponent()
    {
        return publicExponent;
    }
    
    public int getModulusBitLength(){
    	// Counts the bytes of the two's-complement form and drops a leading zero sign byte, so the
    	// result is always a multiple of 8: a 1024-bit modulus whose first byte is 0x80 or more
    	// gives 129 bytes starting with 0 and returns 1024.
    	byte []mod = modulus.getValue().toByteArray();
    	if(mod[0]==0){
    	  return (mod.length-1)*8;
    	}else{
    	  return mod.length*8;
    	}
      }

    public DERObject toASN1Object()
    {

        DEREncodableVector   v = new ASN1EncodableVector();

        v.add(modulus);
        v.add(publicExponent);
                
        return new DERSequence(v);
    }

}
