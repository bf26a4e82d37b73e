/*
 * Models the X.509 AlgorithmIdentifier pair: an object identifier plus optional parameters. It
 * also translates between that pair and the string names declared as constants below. Instances
 * come from the constructors, from a decoded sequence or tagged object through getInstance, or
 * from a name through the string getInstance overloads, which choose the identifier and, for some
 * names, the parameters. toASN1Object re-encodes the pair as a DER sequence. getString maps the
 * identifier back to a name; several identifiers share one name, so the key size does not survive
 * that round trip.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERNull;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.resources.Resource;

import java.io.IOException;
import java.security.InvalidKeyException;

/**
 * <pre>
 *     AlgorithmIdentifier ::= SEQUENCE {
 *                               algorithm               OBJECT IDENTIFIER,
 *                               parameters              ANY DEFINED BY algorithm OPTIONAL 
 *                             }
 * </pre>
 *
 */
public class AlgorithmIdentifier extends ASN1Encodable {
    /**
     * The algorithm identifier. Every constructor sets it, none checks it for null, and
     * toASN1Object always writes it first.
     */
    DERObjectIdentifier algorithm;
    /**
     * Optional parameters, where null means absent. getInstance(String) leaves this null for the
     * hash, HMAC and KCDSA names but sets a DERNull or an empty DERSequence for the RSA family.
     */
    DEREncodable parameters;
        
	/**
	 * Names accepted by the string factories and returned by getString. Matching uses exact,
	 * case-sensitive equals, so "sha1" is not recognized.
	 */
	public static final String NAME_MD5  = "MD5";
	public static final String NAME_SHA1 = "SHA1";
	public static final String NAME_SHA256 = "SHA256";
	public static final String NAME_SHA512 = "SHA512";
	
	public static final String NAME_SHA1_WITH_RSA = "SHA1withRSA";
	public static final String NAME_SHA256_WITH_RSA = "SHA256withRSA";
	public static final String NAME_SHA512_WITH_RSA = "SHA512withRSA";
	/**
	 * These two names, like KCDSA, HmacSHA1, desMAC and PasswordBasedMAC below, appear only as
	 * getString results; no getInstance overload here accepts them.
	 */
	public static final String NAME_MD2_WITH_RSA = "MD2WithRSA";
	public static final String NAME_MD5_WITH_RSA = "MD5WithRSA";
	public static final String NAME_SHA1_WITH_KCDSA1  = "SHA1withKCDSA";
	public static final String NAME_SHA256_WITH_KCDSA1 = "SHA256withKCDSA";
	public static final String NAME_RSA = "RSA";
	public static final String NAME_RSAES_OAEP = "RSAES_OAEP";
	public static final String NAME_RSASSA_PSS = "RSASSA_PSS";
	public static final String NAME_KCDSA1 = "KCDSA";
	public static final String NAME_DES_CBC  = "DES/CBC";
	public static final String NAME_SEED_CBC  = "SEED/CBC";
	public static final String NAME_ARIA_CBC  = "ARIA/CBC";
	public static final String NAME_AES_CBC  = "AES/CBC";
	public static final String NAME_3DES_CBC = "DESede/CBC";
	public static final String NAME_A_CBC    = "A/CBC";
	public static final String NAME_HMAC_SHA1 = "HmacSHA1";
	public static final String NAME_HMAC_SHA256 = "HmacSHA256";
	public static final String NAME_DES_MAC = "desMAC";
	public static final String NAME_PASSWORD_BASED_MAC = "PasswordBasedMAC";
	
	/**
	 * Creates an identifier with no parameters; the string is parsed by DERObjectIdentifier.
	 */
	public AlgorithmIdentifier(String oid) {
		algorithm = new DERObjectIdentifier(oid);
	}

	public AlgorithmIdentifier(DERObjectIdentifier oid) {
		algorithm = oid;
	}
	
	public AlgorithmIdentifier(String oid, DEREncodable params) {
		algorithm = new DERObjectIdentifier(oid);
		this.parameters = params;
	}

	public AlgorithmIdentifier(DERObjectIdentifier oid, DEREncodable params) {
		this.algorithm = oid;
		this.parameters = params;
	}

	/**
	 * Accepts a decoded sequence of one or two elements, and sizes of 0 or 3 or more throw.
	 * Element 0 must convert through DERObjectIdentifier.getInstance, while element 1 is kept as
	 * is, with no check against the algorithm.
	 */
	public AlgorithmIdentifier(ASN1Sequence seq) {
		if ((seq.size() < 1) || (seq.size() > 2)) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("AlgorithmIdentifier"));
		}
		algorithm = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
		if (seq.size() == 2) {
			parameters = seq.getObjectAt(1);
		}
	}
	
	/**
	 * Returns an existing instance itself rather than a copy and decodes an ASN1Sequence. Anything
	 * else, including null, throws IllegalArgumentException.
	 */
	public static AlgorithmIdentifier getInstance(Object obj) {
		if (obj instanceof AlgorithmIdentifier) {
			return (AlgorithmIdentifier)obj;
		}
		if (obj instanceof ASN1Sequence) {
			return new AlgorithmIdentifier((ASN1Sequence)obj);
		}
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	/**
	 * explicit is passed to ASN1Sequence.getInstance to choose between explicit and implicit
	 * tagging before the sequence is decoded.
	 */
	public static AlgorithmIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	/**
	 * Creates an AlgorithmIdentifier for a hash or signature algorithm name.
	 * 
	 * @param name - java style algorithm name
	 */
	public static AlgorithmIdentifier getInstance(String name) {
		// Compares name against each constant in turn. A null name throws NullPointerException
		// here, not the unknown-algorithm error.
		if (name.equals(NAME_SHA1)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_sha1);
		}
		else if (name.equals(NAME_SHA256)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_sha256);
		}
		else if (name.equals(NAME_SHA512)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_sha512);
		}
		else if (name.equals(NAME_MD5)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.md5);
		}
		else if (name.equals(NAME_HMAC_SHA256)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_hmacWithSHA256);
		}
		
		else if (name.equals(NAME_RSA)) {
			// RSA names get an explicit DERNull parameter, so the encoding has two elements: for
			// example, "RSA" gives SEQUENCE { rsaEncryption, NULL }.
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.rsaEncryption, new DERNull());
		}
		else if (name.equals(NAME_RSAES_OAEP)) {
			// OAEP and PSS get an empty DERSequence as parameters, which encodes as a zero-length
			// SEQUENCE. Callers needing specific values use the overload that takes encParams.
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSAES_OAEP, new DERSequence());
		}
		else if (name.equals(NAME_RSASSA_PSS)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSASSA_PSS, new DERSequence());
		}
		else if (name.equals(NAME_SHA1_WITH_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.sha1WithRSAEncryption, new DERNull());
		}
		else if (name.equals(NAME_SHA256_WITH_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.sha256WithRSAEncryption, new DERNull());
		}
		else if (name.equals(NAME_SHA512_WITH_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.sha512WithRSAEncryption, new DERNull());
		}
		else if (name.equals(NAME_SHA1_WITH_KCDSA1)) {
			// KCDSA signature names, like the hash names above, carry no parameters, so they
			// encode as a one-element sequence.
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA1);
		}
		else if (name.equals(NAME_SHA256_WITH_KCDSA1)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA256);
		}
		
		else throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.algorithm") + 
				" (" + name + ")");
	}
	
	/**
	 * Creates an AlgorithmIdentifier with the given parameters.
	 *
	 * @param name - java style algorithm name
	 * @param encParams - algorithm parameters
	 *
	 * @throws InvalidKeyException - Illegal key size
	 */
	public static AlgorithmIdentifier getInstance(String name, DEREncodable encParams)
			throws IOException, InvalidKeyException {
		// Same as the three-argument form with keyBitSize 0, which selects the 128-bit identifier
		// for ARIA/CBC and AES/CBC.
		return getInstance(name, 0, encParams);
	}

	/**
	 * Every match here uses the caller's encParams verbatim, even null, instead of default
	 * parameters. Names not listed, such as the hash names and SHA512withRSA, throw
	 * IllegalArgumentException.
	 */
	public static AlgorithmIdentifier getInstance(String name, int keyBitSize, DEREncodable encParams)
			throws IOException, InvalidKeyException {
		
		if (name.equals(NAME_SEED_CBC))
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.seedCBC, encParams);
		
		if (name.equals(NAME_A_CBC))
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.neatCBC, encParams);
		
		// keyBitSize picks among three ARIA identifiers: 0 or 128 gives ariaCBC, 192 and 256 give
		// the nsri ones, and any other value throws InvalidKeyException before an object is built.
		// For example, 64 throws.
		if (name.equals(NAME_ARIA_CBC)) {
			if (keyBitSize == 0 || keyBitSize == 128)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.ariaCBC, encParams);
			else if (keyBitSize == 192)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.nsri_aria192_cbc, encParams);
			else if (keyBitSize == 256)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.nsri_aria256_cbc, encParams);
			else
				throw new InvalidKeyException("Illegal key size.");
		}
		
		// Same key-size rule as ARIA: 0 and 128 both map to aes128_CBC, 192 to aes192_CBC, 256 to
		// aes256_CBC, and anything else throws.
		if (name.equals(NAME_AES_CBC)) {
			if (keyBitSize == 0 || keyBitSize == 128)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.aes128_CBC, encParams);
			else if (keyBitSize == 192)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.aes192_CBC, encParams);
			else if (keyBitSize == 256)
				return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.aes256_CBC, encParams);
			else
				throw new InvalidKeyException("Illegal key size.");
		}
		
		// keyBitSize is ignored for every name after this point, including DES/CBC and DESede/CBC.
		if (name.equals(NAME_DES_CBC)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.desCBC, encParams);
		}
		
		if (name.equals(NAME_3DES_CBC)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.des_EDE3_CBC, encParams);
		}
		
		if (name.equals(NAME_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.rsaEncryption, encParams);
		}
		
		if (name.equals(NAME_RSAES_OAEP)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSAES_OAEP, encParams);
		}
		
		if (name.equals(NAME_RSASSA_PSS)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_RSASSA_PSS, encParams);
		}
		
		else if (name.equals(NAME_SHA1_WITH_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.sha1WithRSAEncryption, encParams);
		}
		
		else if (name.equals(NAME_SHA256_WITH_RSA)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.sha256WithRSAEncryption, encParams);
		}
		
		else if (name.equals(NAME_SHA1_WITH_KCDSA1)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA1, encParams);
		}
		
		else if (name.equals(NAME_SHA256_WITH_KCDSA1)) {
			return new AlgorithmIdentifier(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA256, encParams);
		}
		
		else throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.algorithm") + 
				" (" + name + ")");
	}

	/**
	 * Adds the parameters only when non-null. An object built without parameters therefore yields
	 * SEQUENCE { oid }, not SEQUENCE { oid, NULL }.
	 */
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();

		v.add(algorithm);
		if (parameters != null) {
			v.add(parameters);
		}
		return new DERSequence(v);
	}
	
	public DERObjectIdentifier getAlgorithm() {
		return algorithm;
	}

	/**
	 * Returns the stored object itself, or null when none was given or the decoded sequence had
	 * one element.
	 */
	public DEREncodable getParameters() {
		return parameters;
	}
	
	/**
	 * Tests equals against known identifiers in the order written and returns the name of the
	 * first match.
	 */
	public String getString() {
		
		if (algorithm.equals(AlgorithmObjectIdentifiers.sha1WithRSAEncryption)) return NAME_SHA1_WITH_RSA;
		if (algorithm.equals(AlgorithmObjectIdentifiers.sha256WithRSAEncryption)) return NAME_SHA256_WITH_RSA;
		if (algorithm.equals(AlgorithmObjectIdentifiers.sha512WithRSAEncryption)) return NAME_SHA512_WITH_RSA;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.md2WithRSAEncryption)) return NAME_MD2_WITH_RSA;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.md5WithRSAEncryption)) return NAME_MD5_WITH_RSA;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.rsaEncryption)) return NAME_RSA;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_RSAES_OAEP)) return NAME_RSAES_OAEP;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_RSASSA_PSS)) return NAME_RSASSA_PSS;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_kcdsa1)) return NAME_KCDSA1;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA1)) return NAME_SHA1_WITH_KCDSA1;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_kcdsa1WithSHA256)) return NAME_SHA256_WITH_KCDSA1;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_sha1)) return NAME_SHA1;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_sha256)) return NAME_SHA256;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_sha512)) return NAME_SHA512;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.md5)) return NAME_MD5;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.neatCBC)) return NAME_A_CBC;
	    // Five ARIA identifiers collapse to one name. Passing that name back to getInstance(name,
	    // params) yields ariaCBC even when the source was nsri_aria256_cbc, unless the caller also
	    // passes keyBitSize 256.
	    if (algorithm.equals(AlgorithmObjectIdentifiers.ariaCBC) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.nsri_aria128_cbc) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.nsri_aria192_cbc) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.nsri_aria256_cbc) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.dream_aria128_cbc))
	    	return NAME_ARIA_CBC;
	    // The three AES key sizes likewise share one name, so the size must be supplied again when
	    // rebuilding.
	    if (algorithm.equals(AlgorithmObjectIdentifiers.aes128_CBC) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.aes192_CBC) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.aes256_CBC))
	    	return NAME_AES_CBC;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.seedCBC)) return NAME_SEED_CBC;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.desCBC)) return NAME_DES_CBC;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.des_EDE3_CBC)) return NAME_3DES_CBC;
	    // Two distinct identifiers both map to HmacSHA1, yet no getInstance overload builds either
	    // of them.
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_hmacWithSHA1) ||
	    		algorithm.equals(AlgorithmObjectIdentifiers.id_HMAC_SHA1))
	    	return NAME_HMAC_SHA1;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_hmacWithSHA256)) return NAME_HMAC_SHA256;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_desMAC)) return NAME_DES_MAC;
	    if (algorithm.equals(AlgorithmObjectIdentifiers.id_PasswordBasedMac)) return NAME_PASSWORD_BASED_MAC;
	    
		// Unmatched identifiers return a descriptive string that includes the identifier instead
		// of throwing. Callers must compare the result against the constants to detect an unknown
		// algorithm.
		return "unknown algorirhtm" + " (" + algorithm + ")"; 
	}
}
