/*
 * Represents an RSA private key as nine DER integers, version through coefficient, plus an
 * optional OtherPrimeInfos list, and converts it to and from a DER sequence of nine or ten
 * elements. Keys are built from BigInteger components or parsed from a sequence through
 * getInstance. toASN1Object writes each field at the position the parser reads it from and adds
 * the tenth element only when otherPrimeInfos is set.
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

public class RSAPrivateKey extends ASN1Encodable
{
    DERInteger version;             // 버전
    DERInteger modulus;             // 계수
    DERInteger publicExponent;      // 공개지수
    DERInteger privateExponent;     // 개인지수
    DERInteger prime1;              // 소인수1
    DERInteger prime2;              // 소인수2
    DERInteger exponent1;
    DERInteger exponent2;
    DERInteger coefficient;
    /**
     * Null unless a parsed sequence had a tenth element; the BigInteger constructor never sets it,
     * so such keys encode as nine elements.
     */
    OtherPrimeInfos otherPrimeInfos;
    
    /**
     * Constructor
     * @param modulus 계수
     * @param publicExponent 공개지수
     * @param privateExponent 개인지수
     * @param prime1 소인수1
     * @param prime2 소인수2
     * @param exponent1 
     * @param exponent2
     * @param coefficient     
     */
    public RSAPrivateKey(BigInteger modulus, BigInteger publicExponent, 
            BigInteger privateExponent, BigInteger prime1, BigInteger prime2, BigInteger exponent1, 
            BigInteger exponent2, BigInteger coefficient)
    {
    	int counter = FlowControl.counter;
    	// Keys built by this constructor get version 0, whatever components are passed.
    	this.version = new DERInteger(0);
    	this.modulus = new DERInteger(modulus);
    	this.publicExponent = new DERInteger(publicExponent);
    	this.privateExponent = new DERInteger(privateExponent);
    	this.prime1 = new DERInteger(prime1);
    	this.prime2 = new DERInteger(prime2);
    	this.exponent1 = new DERInteger(exponent1);
    	this.exponent2 = new DERInteger(exponent2);
    	this.coefficient = new DERInteger(coefficient);
    	// updates the shared flow counter
    	if(ASN1Encodable.checkCounter!=0){
    		counter++;
    		FlowControl.counter = counter;
    	}
    }

    
    /**
     * RSAPrivateKey
     * @param seq ASN1Sequence값
     */
    public RSAPrivateKey(ASN1Sequence seq)
    {    	
    	int counter = FlowControl.counter;
    	// Accepts nine or ten elements; positions 0 to 8 are read by fixed index, so the order of
    	// the sequence decides which field receives which integer.
    	if (seq.size() < 9 || seq.size() > 10)
    	{
    		throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAPrivateKey"));
    	}

    	this.version = DERInteger.getInstance(seq.getObjectAt(0));
    	this.modulus = DERInteger.getInstance(seq.getObjectAt(1));
    	this.publicExponent = DERInteger.getInstance(seq.getObjectAt(2));
    	this.privateExponent = DERInteger.getInstance(seq.getObjectAt(3));
    	this.prime1 = DERInteger.getInstance(seq.getObjectAt(4));
    	this.prime2 = DERInteger.getInstance(seq.getObjectAt(5));
    	this.exponent1 = DERInteger.getInstance(seq.getObjectAt(6));
    	this.exponent2 = DERInteger.getInstance(seq.getObjectAt(7));
    	this.coefficient = DERInteger.getInstance(seq.getObjectAt(8));

    	// A tenth element goes through OtherPrimeInfos.getInstance, which throws
    	// IllegalArgumentException unless it is already that class or a sequence.
    	if (seq.size() == 10)
    	{
    		this.otherPrimeInfos = OtherPrimeInfos.getInstance(seq.getObjectAt(9));
    	}
    	// updates the shared flow counter
    	if(counter!=0){
    		ASN1Encodable.checkCounter++;
    	}
    }
    
    /**
     * ASN1Sequence -> RSAPrivateKey
     * @param obj 
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getInstance(Object obj)
    {
        // Passes a key object through unchanged, parses a sequence, and throws
        // IllegalArgumentException for null or anything else.
        if (obj instanceof RSAPrivateKey)
        {
            return (RSAPrivateKey)obj;
        }
        else if (obj instanceof ASN1Sequence)
        {
            return new RSAPrivateKey((ASN1Sequence)obj);
        }

        throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    /**
     * ASN1Sequence -> RSAPrivateKey
     * @param obj 
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        // Unwraps the sequence from the tagged object, with explicit deciding how the tag is taken
        // off, then applies the same nine-or-ten element parsing.
        return new RSAPrivateKey(ASN1Sequence.getInstance(obj, explicit));
    }
    
    /**
     * 가장 초기의 버전 
     * @return version
     */
    public DERInteger getVersion()
    {
        return version;
    }
    
    /**
     *  modulus
     * @return modulus
     */
    public DERInteger getModulus()
    {
        return modulus;
    }

    /**
     *  공개 key
     * @return public key
     */
    public DERInteger getPublicExponent()
    {
        return publicExponent;
    }

    /**
     * 개인 key
     * @return private key
     */
    public DERInteger getPrivateExponent()
    {
        return privateExponent;
    }

    /**
     * 
     * @return prime1 값
     */
    public DERInteger getPrime1()
    {
        return prime1;
    }
    
    /**
     *
     * @return prime2 값
     */
    public DERInteger getPrime2()
    {
        return prime2;
    }
    
    /**
     *
     * @return exponent1값
     */
    public DERInteger getExponent1()
    {
        return exponent1;
    }

    /**
     
     * @return exponent2값
     */
    public DERInteger getExponent2()
    {
        return exponent2;
    }

    /**
     *
     * @return coefficient값
     */
    public DERInteger getCoefficient()
    {
        return coefficient;
    }

    /**
     *
     * @return OtherPrimeInfos
     */
    public OtherPrimeInfos getOtherPrimeInfos()
    {
        return otherPrimeInfos;
    }
    
    /**
     * 
     * @return 비트의 길이
     */
    public int getModulusBitLength(){  	
    	// toByteArray gives the two's-complement form, which has a leading zero byte when the top
    	// bit of the first byte is set, and that byte is left out of the count. The result is the
    	// byte length times 8, so it rounds up to whole bytes: a 2048-bit modulus gives 257 bytes
    	// starting with 0 and returns 2048, while 257 (0x0101, nine bits) gives two bytes and
    	// returns 16.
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

        v.add(version);
        v.add(modulus);
        v.add(publicExponent);      
        v.add(privateExponent);
        v.add(prime1);
        v.add(prime2);
        v.add(exponent1);
        v.add(exponent2);
        v.add(coefficient);
        
        // The tenth element is written only when present, so a key parsed from nine elements
        // encodes back to nine.
        if(otherPrimeInfos != null)
        {
            v.add(otherPrimeInfos);
        }
        
        return new DERSequence(v);
    }
}
