package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.ModuleGuard;
import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.pbe.PBEParameter;
import com.soltato.jcaos.asn1.pbe.PBES2Parameters;
import com.soltato.jcaos.asn1.pbe.PBKDF2Parameters;
import com.soltato.jcaos.asn1.pkcs.EncryptedPrivateKeyInfo;
import com.soltato.jcaos.asn1.oid.AlgorithmObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.PKCS5ObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.cryptox.CipherX;
import com.soltato.jcaos.exception.AlgorithmException;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.exception.NoSuchModeException;
import com.soltato.jcaos.exception.ParsingException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides encryption/decryption of PrivateKeyInfo.
 * <pre>
 *    EncryptedPrivateKeyInfo
 *    {PRIVATE-KEY:IOSet} ::= SEQUENCE {
 *       encryptionAlgorithm  AlgorithmIdentifier {{PBES2}}
 *       encryptedData        OCTET STRING
 *    }
 * </pre>
 */

public class PKCS8 {
	/**
	 * Decrypt overwrites pbesVersion, prfAlgorithm, cipherAlgorithm, iterationCount and keyLength
	 * with the values read from the parsed identifier. A later encrypt on the same instance
	 * therefore uses the scheme of the last decrypted key.
	 */
	byte[] password;
	String pbesVersion;
	String prfAlgorithm;
	String cipherAlgorithm;
	int iterationCount;

	/**
	 * Stays 0 unless a setPBES2Algorithm overload or an ARIA scheme in decrypt sets it. The value,
	 * 0 included, is passed as is to PKCS5.KDF and to the scheme identifier.
	 */
	int keyLength;

	boolean debugEnabled=false;
	/**
	 * Default constructor. : PBES2-V2.0, HmacSHA1, SEED/CBC, iteration-count:1024
	 * @param password password for encryption/decryption.
	 * 			  do not use unsecure characters such as Korean alphabet.
	 */
	public PKCS8(String password) {
		// getBytes() uses the platform default charset, so a non-ASCII password can give different
		// bytes, and a different key, on another platform.
		this.password=password.getBytes();
		pbesVersion="V2.0";
		prfAlgorithm="HmacSHA1";
		cipherAlgorithm="SEED/CBC";
		iterationCount=1024;
		debugEnabled=JcaosLogger.loadConfig();
	}

	/**
	 * Constructor with byte value password. : PBES2-V2.0, HmacSHA1, SEED/CBC, iteration-count:1024
	 * @param password password for encryption/decryption.
	 */
	public PKCS8(byte[] password) {
		// The array is kept, not copied, so later changes by the caller alter every following key
		// derivation.
		this.password=password;
		pbesVersion="V2.0";
		prfAlgorithm="HmacSHA1";
		cipherAlgorithm="SEED/CBC";
		iterationCount=1024;
		debugEnabled=JcaosLogger.loadConfig();
	}

	/**
	 * Set PBES1 (version V1.5) with SHA1.
	 * @param algorithm cipher algorithm used in encryption (SEED/CBC default)
	 */
	public void setPBES1Algorithm(String algorithm) {
		// For V1.5, buildAlgorithmIdentifier accepts only SEED/CBC, DES/CBC and NEAT/CBC, all with
		// SHA1. With any other name, encrypt throws NoSuchAlgorithmException after the data has
		// been encrypted.
		this.pbesVersion="V1.5";
		this.prfAlgorithm="SHA1";
		this.cipherAlgorithm=algorithm;
	}

	/**
	 * Set PBES2 (version V2.0). PRF algorithm is HmacSHA1.
	 * @param algorithm cipher algorithm used in encryption
	 */
	public void setPBES2Algorithm(String algorithm) {
		this.setPBES2Algorithm(algorithm, 0, "HmacSHA1");
	}

	/**
	 * Set PBES2 (version V2.0). PRF algorithm is used in second parameter.
	 * @param algorithm cipher algorithm for using encryption (ex: SEED/CBC)
	 * @param prf PRF algorithm for using encryption
	 */
	public void setPBES2Algorithm(String algorithm, String prf) {
		this.setPBES2Algorithm(algorithm, 0, prf);
	}

	/**
	 * Set PBES2 (version V2.0). PRF algorithm is HmacSHA1.
	 * @param algorithm cipher algorithm for using encryption (ex: SEED/CBC)
	 * @param keyLength key-length of cipher algorithm
	 */
	public void setPBES2Algorithm(String algorithm, int keyLength) {
		this.setPBES2Algorithm(algorithm, keyLength, "HmacSHA1");
	}

	/**
	 * Set PBES2 (version V2.0). PRF algorithm is used in third parameter.
	 * @param algorithm symmetric-key algorithm for using encryption (ex: SEED/CBC)
	 * @param keyLength key-length of symmetric-key algorithm
	 * @param prf PRF algorithm for using encryption
	 */
	public void setPBES2Algorithm(String algorithm, int keyLength, String prf) {
		// keyLength is reset on every call, so the short overloads set it back to 0.
		this.pbesVersion="V2.0";
		this.prfAlgorithm=prf;

		if("3DES/CBC".equals(algorithm)) {
			// "DESede/CBC" is the JCA transformation name for triple DES.
			this.cipherAlgorithm="DESede/CBC";
			if (PKCS8PrivateKeyInfo.debugFlag) {
				this.cipherAlgorithm=algorithm;
			}
		}
		else {
			this.cipherAlgorithm=algorithm;
		}

		this.keyLength=keyLength;
	}

	/**
	 * Set iteration-count for encryption/decryption.
	 * @param iterationCount iteration-count for iteratively hashing passwords (default:1024)
	 */
	public void setIterationCount(int iterationCount) {
		// No range check is made; the value is used for derivation and written into the parameters
		// unchanged.
		this.iterationCount=iterationCount;
	}

	/**
	 * Encrypt PrivateKeyInfo using password-based encryption.
	 * @param priKeyInfo PrivateKeyInfo
	 * @return encoded EncryptedPrivateKeyInfo
	 * @throws IOException if i/o error occurs.
	 * @throws NoSuchAlgorithmException if algorithm is not supported.
	 * @throws NoSuchPaddingException if padding mechanism is not available.
	 * @throws NoSuchProviderException if provider is not available.
	 * @throws InvalidKeyException if key is invalid.
	 */
	public byte[] encrypt(PKCS8PrivateKeyInfo priKeyInfo)
			throws IOException, AlgorithmException,
			NoSuchAlgorithmException, NoSuchModeException, NoSuchPaddingException, NoSuchProviderException,
			InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
			InvalidAlgorithmParameterException {

		boolean debug=PKCS8PrivateKeyInfo.debugFlag;


        final String methodName="encrypt";
        if (debugEnabled) {
          JcaosLogger.logStart(this.getClass(), methodName);
          
          JcaosLogger.logMessage(JcaosLogger.INFO,this.getClass(),methodName,"(IN) Passwd","(hidden)");
          JcaosLogger.logMessage(JcaosLogger.INFO,this.getClass(),methodName,"(IN) priKeyInfo","(hidden)");
          
        }



		// A fresh 8-byte salt is used on every call, so two encryptions of the same key with the
		// same password give different output. The salt is stored in the identifier for decrypt.
		byte[] salt=new byte[8];
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		random.nextBytes(salt);

		Key key=null;
		IvParameterSpec param=null;

		// This branch derives a 16-byte key and a 16-byte IV with PKCS12.deriveKey from the BMP
		// form of the password. The two calls differ only in the purpose id.
		if(pbesVersion.equals("V1.5") && cipherAlgorithm.equals("A/CBC")) {
			int keyLen=16;//128 bit
			int ivLen=16;//128 bit

			byte[] passwordBmp=PKCS12.toBmpBytes(password);
			byte[] pre=null;
			byte[] post=null;
			byte[] keyData=PKCS12.deriveKey(passwordBmp,salt,PKCS12.KEY_PURPOSE,iterationCount,keyLen);
			byte[] iv=PKCS12.deriveKey(passwordBmp,salt,PKCS12.IV_PURPOSE,iterationCount,ivLen);

			// The key algorithm is the text before the first '/', e.g. "A/CBC" stops at index 1
			// and gives "A".
			int index=0;
			while(index < cipherAlgorithm.length() && ( cipherAlgorithm.charAt(index)!='/' || debug)) {
				index++;
				if (debug) {
					break;
				}
			}
			key=new SecretKeySpec(keyData, cipherAlgorithm.substring(0,index));
			param=new IvParameterSpec(iv);
		}
		else {
			PKCS5 pbes=new PKCS5();
			pbes.KDF(pbesVersion, password, salt, iterationCount, cipherAlgorithm, keyLength, prfAlgorithm);
			key=pbes.getKey();
			// PKCS5 supplies both the key and the IV, and the cast assumes its parameter is an
			// IvParameterSpec.
			param=(IvParameterSpec)pbes.getParameter();
		}

		// The provider is looked up by the full transformation including the padding.
		CipherX cipher=CipherX.getInstance(
				cipherAlgorithm+"/PKCS5Padding", Environment.getJCEProvider(cipherAlgorithm+"/PKCS5Padding"));
		cipher.init(CipherX.ENCRYPT_MODE, key, param);
		byte[] encData=cipher.doFinal(priKeyInfo.getEncoded());
		// The identifier records the same salt and IV used above, which is what lets decrypt
		// rebuild the key. It is built after encryption, so an unsupported combination fails only
		// here.
		EncryptedPrivateKeyInfo encPriKey=new EncryptedPrivateKeyInfo(buildAlgorithmIdentifier(salt, param.getIV()),encData);

        if (debugEnabled) {
          JcaosLogger.logBytes(JcaosLogger.INFO,this.getClass(),methodName,"(OUT) encPriKey",encPriKey.getDEREncoded());
          JcaosLogger.logFinish(this.getClass(), methodName);
        }


		return encPriKey.getDEREncoded();
	}

	/**
	 * Decrypt bytes encrypted by PKCS #8.
	 * @param encPriKey EncryptedPrivateKeyInfo
	 * @return PrivateKeyInfo object for user.
	 * @throws IOException if i/o error occurs.
	 * @throws AlgorithmException if algorithm is unavailable.
	 * @throws NoSuchAlgorithmException if algorithm is not supported.
	 * @throws NoSuchPaddingException if padding mechanism is not available.
	 * @throws NoSuchProviderException if provider is not available.
	 * @throws InvalidKeyException if key is invalid.
	 * @throws ConfirmPasswordException if an invalid password is entered.
	 * @throws ParsingException if parsing error occurs.
	 */

	public PKCS8PrivateKeyInfo decrypt(byte[] encPriKey)
			throws IOException, ParsingException, AlgorithmException,
			NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException, NoSuchModeException,
			InvalidKeyException, ConfirmPasswordException, InvalidAlgorithmParameterException {


		boolean debug=PKCS8PrivateKeyInfo.debugFlag;

		ModuleGuard.checkModules();

        final String methodName="decrypt";
        if (debugEnabled) {
        	JcaosLogger.logStart(this.getClass(),methodName);
          	JcaosLogger.logMessage(JcaosLogger.INFO, this.getClass(), methodName, "(IN) Passwd", "(hidden)");
          	JcaosLogger.logBytes(JcaosLogger.INFO, this.getClass(), methodName, "(IN) encPriKey", encPriKey);
        }


		// Malformed input fails here in the ASN.1 parsing, before any password is used.
		EncryptedPrivateKeyInfo encKey=EncryptedPrivateKeyInfo.getInstance(new ASN1InputStream(encPriKey).readObject());
		AlgorithmIdentifier id=encKey.getEncryptionAlgorithm();
		boolean pkcs12=false;
		boolean useSEED=false;
		DEROctetString salt=null;
		DERInteger iter=null;
		byte[] saltOctet=null;

		Key key=null;
		IvParameterSpec param=null;


		// For PBES2 the IV is taken from the encryption scheme parameters, so param is already set
		// and the KDF's IV is ignored further down.
		if(id.getAlgorithm().equals(PKCS5ObjectIdentifiers.id_PBES2)) {
			pbesVersion="V2.0";
			PBES2Parameters params=PBES2Parameters.getInstance(id.getParameters());

			//PBKDF2
            if(!params.getKeyDerivationFunc().getAlgorithm().equals(PKCS5ObjectIdentifiers.id_PBKDF2)) {
            	// PBKDF2 is the only key derivation function accepted.
            	throw new ParsingException("KDF is not PBKDF2.");
            }

            PBKDF2Parameters kdf=PBKDF2Parameters.getInstance(params.getKeyDerivationFunc().getParameters());
			saltOctet=kdf.getSalt().getOctets();
            // intValue() keeps only the low 32 bits of a larger iteration count.
            iterationCount=kdf.getIterationCount().getValue().intValue();
			prfAlgorithm=kdf.getPrf().getString();


			//PBES
            cipherAlgorithm=params.getEncryptionScheme().getString();
            // The ARIA key length follows the scheme OID: 128 by default, 192 or 256 for the
            // matching OIDs.
            if(cipherAlgorithm.equals("ARIA/CBC")) {
				keyLength=128;

				if(params.getEncryptionScheme().getAlgorithm().equals(AlgorithmObjectIdentifiers.nsri_aria192_cbc) ) {
					keyLength=192;
					if (debug) {
						ASN1Encodable.counter++;
					}
				}

				if(params.getEncryptionScheme().getAlgorithm().equals(AlgorithmObjectIdentifiers.nsri_aria256_cbc) ) {
					keyLength=256;
				}
            }
			byte[] iv=DEROctetString.getInstance(params.getEncryptionScheme().getParameters()).getOctets();

			param=new IvParameterSpec(iv);
		}
		else {
			// The OID alone selects the cipher, the digest and whether PKCS12 derivation is used.
			// An unknown OID throws NoSuchAlgorithmException.
			pbesVersion="V1.5";
			if(id.getAlgorithm().equals(AlgorithmObjectIdentifiers.seedCBCWithSHA1)) {
				cipherAlgorithm="SEED/CBC";
				prfAlgorithm="SHA1";
			}
			else if(id.getAlgorithm().equals(AlgorithmObjectIdentifiers.pbeWithseed_CBC)){
				cipherAlgorithm="SEED/CBC";
				prfAlgorithm="SHA1";
				pkcs12=true;
			}
			else if(id.getAlgorithm().equals(AlgorithmObjectIdentifiers.seedCBC)){
				cipherAlgorithm="SEED/CBC";
				prfAlgorithm="SHA1";
				useSEED=true;
			}
			else if(id.getAlgorithm().equals(PKCS5ObjectIdentifiers.pbeWithSHA1AndDES_CBC)){
				cipherAlgorithm="DES/CBC";
				prfAlgorithm="SHA1";
			}
			else if(id.getAlgorithm().equals(PKCS5ObjectIdentifiers.pbeWithMD5AndDES_CBC)){
				cipherAlgorithm="DES/CBC";
				prfAlgorithm="MD5";
			}
            else if(id.getAlgorithm().equals(AlgorithmObjectIdentifiers.pbeWithSHA1AndNEAT_CBC)) {
            	cipherAlgorithm="A/CBC";
            	prfAlgorithm="SHA1";
            	pkcs12=true;
            }
            else if(id.getAlgorithm().equals(AlgorithmObjectIdentifiers.pbeWithSHA1AndARIA_CBC) ||
                   id.getAlgorithm().equals(AlgorithmObjectIdentifiers.dream_pbeWithSHA1AndARIA_CBC)) {
            	cipherAlgorithm="ARIA/CBC";
            	prfAlgorithm="SHA1";
            	keyLength=128;
            }
			else {
				throw new NoSuchAlgorithmException(id.getAlgorithm().getId()+" is not works.");
			}

			// All the PBES1 OIDs share the salt plus iteration-count parameter layout.
			PBEParameter params=PBEParameter.getInstance(id.getParameters());
			saltOctet=params.getSalt().getOctets();
			iterationCount=params.getIterationCount().getValue().intValue();

		}

		if(pkcs12) {
			int keyLen=16;//128 bit
			int ivLen=16;//128 bit

			byte[] passwordBmp=PKCS12.toBmpBytes(password);
			byte[] pre=null;
			byte[] post=null;
			byte[] keyData=PKCS12.deriveKey(passwordBmp,saltOctet,PKCS12.KEY_PURPOSE,iterationCount,keyLen);
			byte[] iv=PKCS12.deriveKey(passwordBmp,saltOctet,PKCS12.IV_PURPOSE,iterationCount,ivLen);

			// The loop takes the text before the first '/', e.g. "SEED/CBC" gives index 4 and key
			// algorithm "SEED".
			int index=0;
			while(index < cipherAlgorithm.length() && ( cipherAlgorithm.charAt(index)!='/' || debug) ){
				index++;
				if (debug) {
					break;
				}
			}
			key=new SecretKeySpec(keyData, cipherAlgorithm.substring(0,index));
			param=new IvParameterSpec(iv);
		}
		else {
			//DECRYPT
			PKCS5 pbes=new PKCS5();
			pbes.KDF(pbesVersion, password, saltOctet, iterationCount,
					cipherAlgorithm, keyLength, prfAlgorithm);
			key=pbes.getKey();
			// Only the PBES1 path reaches here with param still null, and it takes the IV produced
			// by the KDF.
			if (param == null) {
				param = (IvParameterSpec)pbes.getParameter();
			}
			if(useSEED){
				byte[] ivSeed= {'0','1','2','3','4','5','6','7','8','9','0','1','2','3','4','5'};
				param=new IvParameterSpec(ivSeed);
			}
		}

		CipherX cipher=CipherX.getInstance(
				cipherAlgorithm+"/PKCS5Padding", Environment.getJCEProvider(cipherAlgorithm+"/PKCS5Padding"));
		cipher.init(CipherX.DECRYPT_MODE, key, param);
		// Any failure in decryption or in parsing the plaintext is reported as
		// ConfirmPasswordException. A wrong password usually shows up as bad padding or unreadable
		// content, but an unsupported key algorithm ends up here as well.
		try {

			byte[] priKey=cipher.doFinal(encKey.getEncryptedData().getOctets());
			PKCS8PrivateKeyInfo ret=new PKCS8PrivateKeyInfo(priKey);

	        if (debugEnabled) {
	          JcaosLogger.logMessage(JcaosLogger.INFO,this.getClass(),methodName,"(OUT) priKeyInfo","(hidden)");
	          JcaosLogger.logFinish(this.getClass(), methodName);
	        }

			return ret;

		}
		catch(Exception e) {

        	if (debugEnabled) {
        		JcaosLogger.logMessage(JcaosLogger.ERROR,this.getClass(), methodName,"", "Confirm password.");
        	}

			throw new ConfirmPasswordException("Confirm password.");
		}
	}

	/**
	 * Builds the encryptionAlgorithm field from the current settings; salt and iv must be the
	 * values just used to encrypt.
	 */
	AlgorithmIdentifier buildAlgorithmIdentifier(byte[] salt, byte[] iv) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
		DERObjectIdentifier algorithm=null;
		ASN1Encodable params=null;

		if(pbesVersion.equals("V1.5")) {
			if(cipherAlgorithm.equals("SEED/CBC")
					&& prfAlgorithm.equals("SHA1")) {
				algorithm=AlgorithmObjectIdentifiers.seedCBCWithSHA1;
			}
			else if(cipherAlgorithm.equals("DES/CBC")
					&& prfAlgorithm.equals("SHA1")) {
				algorithm=PKCS5ObjectIdentifiers.pbeWithSHA1AndDES_CBC;
			}
			else if(cipherAlgorithm.equals("NEAT/CBC")
					&& prfAlgorithm.equals("SHA1")) {
				algorithm=AlgorithmObjectIdentifiers.pbeWithSHA1AndNEAT_CBC;
			}
			else {
				throw new NoSuchAlgorithmException("The "+cipherAlgorithm+" algorithm does not supported.");
			}

			params=new PBEParameter(salt, iterationCount);
		}
		else {
			algorithm=PKCS5ObjectIdentifiers.id_PBES2;

			AlgorithmIdentifier prf=null;
			// HmacSHA1 is the PBKDF2 default PRF, so it is left out of the parameters; any other
			// PRF is encoded explicitly.
			if (!prfAlgorithm.equals("HmacSHA1")) {
				prf = AlgorithmIdentifier.getInstance(prfAlgorithm);
			}
			AlgorithmIdentifier prfAlgorithmIdentifier = new AlgorithmIdentifier(PKCS5ObjectIdentifiers.id_PBKDF2,
			  new PBKDF2Parameters(salt,iterationCount,prf));
			AlgorithmIdentifier encSchemeIdentifier = AlgorithmIdentifier.getInstance(cipherAlgorithm,keyLength,new DEROctetString(iv));
			params=new PBES2Parameters(prfAlgorithmIdentifier,encSchemeIdentifier);

		}

		return new AlgorithmIdentifier(algorithm, params);
	}

}
