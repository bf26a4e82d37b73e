/*
 * Derives a symmetric key and IV from a password, salt and iteration count for one of several CBC
 * schemes, and stores them for getKey and getParameter. Every KDF overload funnels into the
 * byte-array form with a key size, where setSizes fixes the key and IV lengths. The version string
 * then chooses a repeated-digest derivation for V1.5 or an HMAC block derivation for any other
 * value. The derived bytes are split into key and IV, and the key is labelled with the scheme's
 * cipher name. getKey and getParameter return null before the first KDF call and are overwritten
 * by later calls.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PKCS5 {
	
	/**
	 * Set by setSizes at the start of each KDF call; both are byte counts.
	 */
	int keyLength, ivLength;
	Key key;
	AlgorithmParameterSpec parameter;
	
	/**
	 * String passwords become bytes in the platform default charset; keySize 0 means the scheme's
	 * default length.
	 */
	public void KDF(String version, String password, byte[] salt, int iterationCount,
			String encryptionScheme, String digest) 
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
		KDF(version, password.getBytes(), salt, iterationCount,
				encryptionScheme, 0, digest);
	}
	
	public void KDF(String version, byte[] password, byte[] salt, int iterationCount,
			String encryptionScheme, String digest) 
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
		KDF(version, password, salt, iterationCount,
				encryptionScheme, 0, digest);
	}
	
	public void KDF(String version, String password, byte[] salt, int iterationCount,
			String encryptionScheme, int keySize, String digest) 
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
		KDF(version, password.getBytes(), salt, iterationCount,
				encryptionScheme, keySize, digest);
	}
	
	public void KDF(String version, byte[] password, byte[] salt, int iterationCount,
			String encryptionScheme, int keySize, String digest) 
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException {
		
		// setSizes throws IllegalArgumentException for an unknown scheme before any derivation
		// work.
		setSizes(encryptionScheme, keySize);
		
		byte[] keyValue = null;
		byte[] parameterValue = new byte[ivLength];
		
		keyValue = new byte[keyLength];
		
		if(version.equals("V1.5")) {
			if(encryptionScheme.equals("SEED/CBC") || encryptionScheme.equals("A/CBC") || encryptionScheme.equals("ARIA/CBC")) {
				byte[] keyMat = new byte[20];
				// Asks deriveV1 for 20 bytes, which only SHA1 permits; MD5 is capped at 16 there.
				keyMat = deriveV1(password, salt, iterationCount, 20, digest);
				
				System.arraycopy(keyMat,0,keyValue,0,keyLength);
				
				// the IV is the digest of the derived bytes left after the key
				byte[] temp = new byte[20-keyLength];
				// With a 16-byte key, bytes 16 to 19 are what gets digested.
				System.arraycopy(keyMat,keyLength,temp,0,20-keyLength);

				MessageDigest md = MessageDigest.getInstance(digest, Environment.getJCEProvider(digest));
				keyMat = md.digest(temp);
				// A SHA1 digest is 20 bytes, so its first 16 become the IV.
				System.arraycopy(keyMat,0,parameterValue,0,ivLength);
			} else {
				// Key and IV come straight from one derived run; e.g. DES/CBC needs 8+8=16 bytes,
				// within the MD5 limit.
				byte[] keyMat = deriveV1(password, salt, iterationCount, keyLength+ivLength, digest);
				
				System.arraycopy(keyMat,0,keyValue,0,keyLength);
				System.arraycopy(keyMat,keyLength,parameterValue,0,ivLength);
			}
		} else {
			// Any version other than V1.5 lands here; e.g. AES/CBC with keySize 256 asks for
			// 32+16=48 bytes.
			byte[] keyMat 
				= derivePbkdf2(password, salt, iterationCount, keyLength+ivLength, digest);
			
			System.arraycopy(keyMat,0,keyValue,0,keyLength);
			System.arraycopy(keyMat,keyLength,parameterValue,0,ivLength);
		}
		
		// The cipher name is the text before the first '/', e.g. SEED/CBC gives SEED; every scheme
		// accepted by setSizes contains a slash.
		int end=0;
		
		for(int i=0; i<encryptionScheme.length(); i++){
			if(encryptionScheme.charAt(i)=='/'){
				end=i;
				break;
			}
		}
		
		key = new SecretKeySpec(keyValue, encryptionScheme.substring(0, end));
		parameter = new IvParameterSpec(parameterValue);
	}
	
	public Key getKey() {
		return key;
	}
	
	public AlgorithmParameterSpec getParameter() {
		return parameter;
	}
	
	/**
	 * Hashes password followed by salt once, rehashes the previous digest iterationCount-1 more
	 * times, and returns the first keyLength bytes; an iterationCount of 0 or 1 gives a single
	 * hash.
	 */
	private byte[] deriveV1(byte[] password, byte[] salt, int iterationCount, int keyLength, String digest) 
			throws NoSuchAlgorithmException, NoSuchProviderException {
        byte[] key = new byte[keyLength];
        
        // The caps equal the digest output sizes, 20 bytes for SHA1 and 16 for MD5; other digest
        // names are refused.
        if(digest.equals("SHA1")) {
        	if (keyLength > 20)
        		throw new IllegalArgumentException("too long derived key length");
        } else if(digest.equals("MD5")) {
        	if (keyLength > 16)
        		throw new IllegalArgumentException("too long derived key length");
        } else
        	throw new NoSuchAlgorithmException(digest+"is not supported.");
        
        byte[] temp = new byte[password.length + salt.length];
        byte[] mat = null;
        byte[] item = null;
 
        MessageDigest md = MessageDigest.getInstance(digest, Environment.getJCEProvider(digest));

        System.arraycopy(password, 0, temp, 0, password.length);
        System.arraycopy(salt, 0, temp, password.length, salt.length);

        mat = md.digest(temp);
        item = new byte[mat.length];
        
        for(int i=0;i < iterationCount-1;i++) {

	   	     // Digest output length stays fixed, so item can be reused every round.
	   	     System.arraycopy(mat, 0, item, 0, mat.length);
	   	     mat = md.digest(item);
        }

        System.arraycopy(mat, 0, key, 0, keyLength);
        
        return key;
    }
	
	/**
	 * Concatenates blocks from deriveBlock for counters 1, 2 and so on, then truncates to
	 * keyLength.
	 */
	private byte[] derivePbkdf2(byte[] password, byte[] salt, int iterationCount, int keyLength, String digest) 
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
		int hLength = 0;
		byte[] key = new byte[keyLength];
	    
	    if (digest.equals("HmacSHA1"))
            hLength = 20; /* size of instance of HMAC-SHA-1 */
	    else if (digest.equals("HmacSHA256"))
	    	hLength = 32; /* size of instance of HMAC-SHA-256 */
	    else throw new NoSuchAlgorithmException(digest+"is not supported.");
	    
        // Example: 48 bytes with HmacSHA1 gives l = 48/20+1 = 3 blocks (60 bytes); with
        // HmacSHA256, l = 48/32+1 = 2 (64 bytes).
        int l = keyLength / hLength + 1;
        int k = 0;
        
        byte[] temp = new byte[l * hLength];
        byte[] mat = null;

	    for (int i=0;i < l;i++) {

	    	mat = deriveBlock(i+1, password, salt, iterationCount, digest, hLength);

	    	System.arraycopy(mat, 0, temp, k, mat.length);

	    	k += mat.length;
	    }

	    System.arraycopy(temp, 0, key, 0, key.length);
	    
	    return key;
    }
	
	/**
	 * The first MAC covers the salt followed by a 4-byte counter; each later round MACs the
	 * previous output and XORs it into the running result, which is returned.
	 */
	private byte[] deriveBlock(int count, byte[] password, byte[] salt, 
    		int iterationCount, String digest, int dLen) 
    		throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException{
		byte[] temp = null;
		byte[] mat = null;
		
		mat = new byte[dLen];
		byte[] code = new byte[4];
 
		for(int i=0; i<code.length;i++)
			code[i] = 0;
    	
		// Only the last counter byte is set from count, e.g. count 2 gives 00 00 00 02.
		code[code.length-1] = Integer.valueOf(count).byteValue();
		
		Mac mac = Mac.getInstance(digest, Environment.getJCEProvider(digest));
    	
    	for(int i=0; i < iterationCount;i++) {
    		
    		if(i==0) {
    			temp = new byte[salt.length+code.length];
    			
    			System.arraycopy(salt, 0, temp, 0, salt.length);
    			System.arraycopy(code, 0, temp, salt.length, code.length);
    			
    			// The password is the MAC key in every round; init resets the Mac each time.
    			mac.init(new SecretKeySpec(password, digest));
    			temp = mac.doFinal(temp);
    			
    			// mat starts as a copy of the first output so later rounds chain from it, while
    			// temp holds the XOR sum.
    			System.arraycopy(temp, 0, mat, 0, temp.length);
    			continue;
    		}
    		
    		mac.init(new SecretKeySpec(password, digest));
    		mat = mac.doFinal(mat);
    		
    		for(int j=0;j<temp.length;j++)
    			temp[j] ^= mat[j];
    	}
    		
    	return temp;
    }
	
	/**
	 * Sets byte lengths per scheme; only ARIA/CBC and AES/CBC use keySize, given in bits (256
	 * gives 32 bytes, 0 gives the default 16).
	 */
	private void setSizes(String encScheme, int keySize) {
		if(encScheme.equals("SEED/CBC") || encScheme.equals("A/CBC")) {
			keyLength = 16;
			ivLength = 16;
		} else if(encScheme.equals("ARIA/CBC") || encScheme.equals("AES/CBC")) {
			if(keySize == 0)
				keyLength = 16;
			else keyLength = keySize/8;
			ivLength = 16;
		} else if(encScheme.equals("DESede/CBC")) {
			keyLength = 24;
			ivLength = 8;
		} else if(encScheme.equals("DES/CBC")) {
			keyLength = 8;
			ivLength = 8;
		} else throw new IllegalArgumentException("The "+encScheme+"is not works.");
	}
}
