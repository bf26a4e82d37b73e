/*
 * Registers a JCA security provider named "JCAOS" that maps algorithm names to implementation
 * class names, and offers static helpers that add it to the JVM's provider list. The constructor
 * fills the provider's property table through five registration methods plus a direct X.509
 * certificate factory entry. Each entry is either "Type.Name" mapped to a class name, which the
 * JCA loads when a matching getInstance call is made, or "Alg.Alias.Type.Alias" mapped to a
 * registered name. Every install overload funnels into installProviderAt(int, boolean), which
 * inserts a new instance only when no provider with this name is present and can print
 * diagnostics. The two custom name arrays are static, so each install call that takes them
 * replaces the values set by an earlier call.
 */
package com.soltato.jcaos.jce.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.Enumeration;
import java.util.Properties;

public final class JCAOSProvider extends Provider {

    /**
     * Pins the serialized form's version, since Provider is Serializable through its Properties
     * base, so the value is not recomputed from the class shape.
     */
    private static final long serialVersionUID = 7656346467228292013L;
    /**
     * Used both as the registered provider name and as the lookup key in getProvider and
     * removeProvider, so changing it changes which installed provider counts as already present.
     */
    private static final String providerName = "JCAOS";
    /**
     * Passed to Provider's double-version constructor and shown by getVersion in the verbose
     * provider listing.
     */
    private static final double providerVersion = 1.0;
    private static final String providerDescription = "JCAOS Security Provider";

    /**
     * Written only by the array-taking install overloads; static, so the values are shared by all
     * instances and stay null until one of those overloads runs.
     */
    private static String[] customServiceNames = null;
    private static String[] customAliasNames = null;


    /**
     * Each register call puts entries on this instance during construction, so the table is
     * complete before any install helper inserts it; the named classes are loaded only on lookup,
     * so a misspelled class name shows up at getInstance time, not here.
     */
    public JCAOSProvider() {
        super(providerName, providerVersion, providerDescription);
        registerRandomGenerators();
        registerCiphers();
        registerMessageDigests();
        registerMacs();
        registerKeyAndParameterServices();
        registerSignatures();
        // The certificate factory class lives in a different package from the other services, and
        // its entry is written directly rather than through a helper.
        put("CertificateFactory.X.509", "com.soltato.jcaos.factory.JCAOSCertificateFactory$X509Factory");
    }

    private void registerRandomGenerators() {
        // Every SecureRandom alias below resolves to this one entry; for example
        // SecureRandom.getInstance("SHA1PRNG", "JCAOS") follows Alg.Alias.SecureRandom.SHA1PRNG to
        // FIPS186 and loads the nested FIPS186 class.
        put("SecureRandom.FIPS186", "com.soltato.jcaos.jce.provider.JCAOSSecureRandom$FIPS186");
        put("Alg.Alias.SecureRandom.FIPS186PRNG", "FIPS186");
        put("Alg.Alias.SecureRandom.SHA1Random", "FIPS186");
        put("Alg.Alias.SecureRandom.SHA1PRNG", "FIPS186");
    }

    private void registerCiphers() {
        // Ciphers are registered under base names only; for a transformation such as
        // "AES/CBC/PKCS5Padding" the JCA tries the full string, then falls back to "AES" and
        // passes mode and padding to the loaded class.
        put("Cipher.RC2", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$RC2");
        put("Cipher.RC4", "com.soltato.jcaos.jce.provider.JCAOSStreamCipher$RC4");
        put("Cipher.SEED", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$SEED");
        put("Cipher.DES", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$DES");
        put("Cipher.DESede", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$DESede");
        // Aliases name the standard algorithm, not a class: "3DES" resolves to DESede, and
        // Cipher.DESede then gives the class.
        put("Alg.Alias.Cipher.3DES", "DESede");
        put("Alg.Alias.Cipher.DESEDE", "DESede");
        put("Alg.Alias.Cipher.TripleDES", "DESede");


        put("Cipher.ARIA", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$ARIA");
        put("Cipher.AES", "com.soltato.jcaos.jce.provider.JCAOSBlockCipher$AES");


        // One key generator per cipher name above, plus fixed-size ARIA and AES variants, each its
        // own nested class.
        put("KeyGenerator.RC2", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$RC2");
        put("KeyGenerator.RC4", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$RC4");
        put("KeyGenerator.SEED", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$SEED");
        put("KeyGenerator.DES", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$DES");
        put("KeyGenerator.DESede", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$DESede");
        // Keyed by a dotted identifier instead of a name, and backed by a DESede3 class separate
        // from the DESede entry above.
        put("KeyGenerator.1.2.840.113549.3.7", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$DESede3");
        put("Alg.Alias.KeyGenerator.3DES", "DESede");
        put("Alg.Alias.KeyGenerator.DESEDE", "DESede");
        put("Alg.Alias.KeyGenerator.TripleDES", "DESede");
        put("KeyGenerator.ARIA", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$ARIA");
        put("KeyGenerator.ARIA128", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$ARIA128");
        put("KeyGenerator.ARIA192", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$ARIA192");
        put("KeyGenerator.ARIA256", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$ARIA256");
        put("KeyGenerator.AES", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$AES");
        put("KeyGenerator.AES128", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$AES128");
        put("KeyGenerator.AES192", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$AES192");
        put("KeyGenerator.AES256", "com.soltato.jcaos.jce.provider.JCAOSKeyGenerator$AES256");

        // Secret key factories exist only for SEED, DES and DESede, so
        // SecretKeyFactory.getInstance for RC2, RC4, ARIA or AES cannot be served by this
        // provider.
        put("SecretKeyFactory.SEED", "com.soltato.jcaos.jce.provider.JCAOSSecretKeyFactory$SEED");
        put("SecretKeyFactory.DES", "com.soltato.jcaos.jce.provider.JCAOSSecretKeyFactory$DES");
        put("SecretKeyFactory.DESede", "com.soltato.jcaos.jce.provider.JCAOSSecretKeyFactory$DESede");
        put("Alg.Alias.SecretKeyFactory.3DES", "DESede");
        put("Alg.Alias.SecretKeyFactory.DESEDE", "DESede");
        put("Alg.Alias.SecretKeyFactory.TripleDES", "DESede");

        put("AlgorithmParameterGenerator.RC2", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$RC2");
        put("AlgorithmParameterGenerator.SEED", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$SEED");
        put("AlgorithmParameterGenerator.DES", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$DES");
        // DESede shares the DES parameter generator class.
        put("AlgorithmParameterGenerator.DESede", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$DES");
        put("Alg.Alias.AlgorithmParameterGenerator.3DES", "DESede");
        put("Alg.Alias.AlgorithmParameterGenerator.DESEDE", "DESede");
        put("Alg.Alias.AlgorithmParameterGenerator.TripleDES", "DESede");
        put("AlgorithmParameterGenerator.ARIA", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$ARIA");
        put("AlgorithmParameterGenerator.AES", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$AES");
        // KCDSA1 is the registered name; the plain and lower-case forms are aliases that all lead
        // back to it.
        put("AlgorithmParameterGenerator.KCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameterGenerator$KCDSA");
        put("Alg.Alias.AlgorithmParameterGenerator.KCDSA",    "KCDSA1");
        put("Alg.Alias.AlgorithmParameterGenerator.kcdsa1",   "KCDSA1");
        put("Alg.Alias.AlgorithmParameterGenerator.kcdsa",    "KCDSA1");
    }

    private void registerMessageDigests() {
        // Each digest gets aliases with and without the hyphen and in lower case, all resolving to
        // one nested class.
        put("MessageDigest.SHA-1", "com.soltato.jcaos.jce.provider.JCAOSMessageDigest$SHA1");
        put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
        put("Alg.Alias.MessageDigest.SHA", "SHA-1");
        put("Alg.Alias.MessageDigest.sha", "SHA-1");
        put("Alg.Alias.MessageDigest.sha1", "SHA-1");
        put("Alg.Alias.MessageDigest.sha-1", "SHA-1");
        put("MessageDigest.SHA-256", "com.soltato.jcaos.jce.provider.JCAOSMessageDigest$SHA256");
        put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
        put("Alg.Alias.MessageDigest.sha-256", "SHA-256");
        put("Alg.Alias.MessageDigest.sha256", "SHA-256");
        put("MessageDigest.SHA-512", "com.soltato.jcaos.jce.provider.JCAOSMessageDigest$SHA512");
        put("Alg.Alias.MessageDigest.SHA512", "SHA-512");
        put("Alg.Alias.MessageDigest.sha-512", "SHA-512");
        put("Alg.Alias.MessageDigest.sha512", "SHA-512");
        put("MessageDigest.MD5", "com.soltato.jcaos.jce.provider.JCAOSMessageDigest$MD5");
        put("Alg.Alias.MessageDigest.md5", "MD5");
        put("MessageDigest.HAS-160", "com.soltato.jcaos.jce.provider.JCAOSMessageDigest$HAS160");
        put("Alg.Alias.MessageDigest.HAS160", "HAS-160");
        put("Alg.Alias.MessageDigest.has160", "HAS-160");
        put("Alg.Alias.MessageDigest.has-160", "HAS-160");
    }

    private void registerMacs() {
        // Each HMAC name gets slash, hyphen and run-together spellings; for example "HmacSHA256"
        // resolves to HMAC-SHA256 and then to the nested SHA256 Mac class.
        put("Mac.HMAC-SHA1", "com.soltato.jcaos.jce.provider.JCAOSMac$SHA1");
        put("Alg.Alias.Mac.HMAC/SHA1", "HMAC-SHA1");
        put("Alg.Alias.Mac.HMAC-SHA-1", "HMAC-SHA1");
        put("Alg.Alias.Mac.HMAC/SHA-1", "HMAC-SHA1");
        put("Alg.Alias.Mac.HMACSHA1", "HMAC-SHA1");
        put("Alg.Alias.Mac.HmacSHA1", "HMAC-SHA1");
        put("Mac.HMAC-SHA256", "com.soltato.jcaos.jce.provider.JCAOSMac$SHA256");
        put("Alg.Alias.Mac.HMAC/SHA256", "HMAC-SHA256");
        put("Alg.Alias.Mac.HMAC-SHA-256", "HMAC-SHA256");
        put("Alg.Alias.Mac.HMAC/SHA-256", "HMAC-SHA256");
        put("Alg.Alias.Mac.HMACSHA256", "HMAC-SHA256");
        put("Alg.Alias.Mac.HmacSHA256", "HMAC-SHA256");
        put("Mac.HMAC-MD5", "com.soltato.jcaos.jce.provider.JCAOSMac$MD5");
        put("Alg.Alias.Mac.HMAC/MD5", "HMAC-MD5");
        put("Alg.Alias.Mac.HMACMD5", "HMAC-MD5");
        put("Alg.Alias.Mac.HmacMD5", "HMAC-MD5");
        put("Mac.HMAC-HAS160", "com.soltato.jcaos.jce.provider.JCAOSMac$HAS160");
        put("Alg.Alias.Mac.HMAC/HAS160", "HMAC-HAS160");
        put("Alg.Alias.Mac.HMAC-HAS-160", "HMAC-HAS160");
        put("Alg.Alias.Mac.HMAC/HAS-160", "HMAC-HAS160");
        put("Alg.Alias.Mac.HMACHAS160", "HMAC-HAS160");
        put("Alg.Alias.Mac.HmacHAS160", "HMAC-HAS160");
        put("Mac.DESMAC", "com.soltato.jcaos.jce.provider.JCAOSMac$DES");
        put("Alg.Alias.Mac.DES", "DESMAC");
        put("Alg.Alias.Mac.DES", "desMAC");
        put("Mac.DESMAC16", "com.soltato.jcaos.jce.provider.JCAOSMac$DES16");
        put("Alg.Alias.Mac.DES16", "DESMAC16");
        put("Alg.Alias.Mac.DES16", "desMAC16");
        put("Mac.DESMAC64", "com.soltato.jcaos.jce.provider.JCAOSMac$DES64");
        put("Alg.Alias.Mac.DES64", "DESMAC64");
        put("Alg.Alias.Mac.DES64", "desMAC64");
    }

    private void registerKeyAndParameterServices() {
        // Plain "RSA" maps to the no-padding class, so Cipher.getInstance("RSA", "JCAOS") yields
        // raw RSA rather than a padded scheme.
        put("Cipher.RSA", "com.soltato.jcaos.jce.provider.JCAOSRSACipher$NoPadding");
        put("Alg.Alias.Cipher.RSA/NOPADDING", "RSA");
        put("Alg.Alias.Cipher.RSA/NoPadding", "RSA");
        put("Alg.Alias.Cipher.RSA/NONE/NOPADDING", "RSA");
        put("Alg.Alias.Cipher.RSA/NONE/NoPadding", "RSA");
        // "RSA/ECB/PKCS1Padding" matches its alias below as a full transformation, resolves to
        // RSA/PKCSV1_5, and loads the PKCS1v1_5Padding class.
        put("Cipher.RSA/PKCSV1_5", "com.soltato.jcaos.jce.provider.JCAOSRSACipher$PKCS1v1_5Padding");
        put("Alg.Alias.Cipher.RSA/PKCSV1_5Padding", "RSA/PKCSV1_5");
        put("Alg.Alias.Cipher.RSA/ECB/PKCSV1_5Padding", "RSA/PKCSV1_5");
        put("Alg.Alias.Cipher.RSA/ECB/PKCSV1_5", "RSA/PKCSV1_5");
        put("Alg.Alias.Cipher.RSA/ECB/PKCS1Padding", "RSA/PKCSV1_5");
        put("Alg.Alias.Cipher.RSA/PKCS1", "RSA/PKCSV1_5");
        // The "RSA/OAEP" forms fix SHA-1 with MGF1 by class choice; SHA-256 OAEP has its own entry
        // and alias.
        put("Cipher.RSA/OAEP", "com.soltato.jcaos.jce.provider.JCAOSRSACipher$OAEPWithSHA1andMGF1Padding");
        put("Alg.Alias.Cipher.RSA/OAEPPadding", "RSA/OAEP");
        put("Alg.Alias.Cipher.RSA/NONE/OAEP", "RSA/OAEP");
        put("Alg.Alias.Cipher.RSA/NONE/OAEPPadding", "RSA/OAEP");
        put("Alg.Alias.Cipher.RSA/NONE/OAEPWithSHA1andMGF1Padding", "RSA/OAEP");
        put("Cipher.RSA/SHA256WithRSAOAEPEncryption", "com.soltato.jcaos.jce.provider.JCAOSRSACipher$OAEPWithSHA256andMGF1Padding");
        put("Alg.Alias.Cipher.RSA/NONE/OAEPWithSHA256andMGF1Padding", "RSA/SHA256WithRSAOAEPEncryption");

        // RSA and KCDSA each get a key pair generator and a key factory; KCDSA is registered as
        // KCDSA1 with the same three aliases used elsewhere.
        put("KeyPairGenerator.RSA", "com.soltato.jcaos.jce.provider.JDKKeyPairGenerator$RSA");
        put("KeyPairGenerator.KCDSA1", "com.soltato.jcaos.jce.provider.JDKKeyPairGenerator$KCDSA");
        put("Alg.Alias.KeyPairGenerator.KCDSA", "KCDSA1");
        put("Alg.Alias.KeyPairGenerator.kcdsa1", "KCDSA1");
        put("Alg.Alias.KeyPairGenerator.kcdsa", "KCDSA1");

        put("KeyFactory.RSA", "com.soltato.jcaos.jce.provider.JDKKeyFactory$RSA");
        put("KeyFactory.KCDSA1", "com.soltato.jcaos.jce.provider.JDKKeyFactory$KCDSA");
        put("Alg.Alias.KeyFactory.KCDSA", "KCDSA1");
        put("Alg.Alias.KeyFactory.kcdsa1", "KCDSA1");
        put("Alg.Alias.KeyFactory.kcdsa", "KCDSA1");

        // SEED, DES, DESede, ARIA and AES all share one IV parameter class; RC2 and KCDSA have
        // their own.
        put("AlgorithmParameters.RC2", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$RC2AlgorithmParameters");
        put("AlgorithmParameters.SEED", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$IVAlgorithmParameters");
        put("AlgorithmParameters.DES", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$IVAlgorithmParameters");
        put("AlgorithmParameters.DESede", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$IVAlgorithmParameters");
        put("Alg.Alias.AlgorithmParameters.3DES", "DESede");
        put("Alg.Alias.AlgorithmParameters.DESEDE", "DESede");
        put("Alg.Alias.AlgorithmParameters.TripleDES", "DESede");
        put("AlgorithmParameters.ARIA", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$IVAlgorithmParameters");
        put("AlgorithmParameters.AES", "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$IVAlgorithmParameters");
        put("AlgorithmParameters.KCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSAlgorithmParameters$KCDSA");
        put("Alg.Alias.AlgorithmParameters.KCDSA",    "KCDSA1");
        put("Alg.Alias.AlgorithmParameters.kcdsa1",   "KCDSA1");
        put("Alg.Alias.AlgorithmParameters.kcdsa",    "KCDSA1");
    }

    private void registerSignatures() {
        // Each digest-with-RSA signature gets six case and spelling variants; "SHA256withRSA"
        // follows its alias to SHA256WithRSAEncryption and then to that nested class.
        put("Signature.MD5WithRSAEncryption",	"com.soltato.jcaos.jce.provider.JCAOSDigestSignature$MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5WITHRSAENCRYPTION",			"MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5withRSAEncryption",			"MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5withRSAencryption",			"MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5WITHRSA",						"MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5withRSA",						"MD5WithRSAEncryption");
        put("Alg.Alias.Signature.MD5WithRSA",						"MD5WithRSAEncryption");
        put("Signature.SHA1WithRSAEncryption",	"com.soltato.jcaos.jce.provider.JCAOSDigestSignature$SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1WITHRSAENCRYPTION",			"SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1withRSAEncryption",			"SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1withRSAencryption",			"SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1WITHRSA",						"SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1withRSA",						"SHA1WithRSAEncryption");
        put("Alg.Alias.Signature.SHA1WithRSA",						"SHA1WithRSAEncryption");
        put("Signature.SHA256WithRSAEncryption", "com.soltato.jcaos.jce.provider.JCAOSDigestSignature$SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256WITHRSAENCRYPTION",			"SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256withRSAEncryption",			"SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256withRSAencryption",			"SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256WITHRSA",						"SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256withRSA",						"SHA256WithRSAEncryption");
        put("Alg.Alias.Signature.SHA256WithRSA",						"SHA256WithRSAEncryption");
        put("Signature.SHA512WithRSAEncryption", "com.soltato.jcaos.jce.provider.JCAOSDigestSignature$SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512WITHRSAENCRYPTION",			"SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512withRSAEncryption",			"SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512withRSAencryption",			"SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512WITHRSA",					"SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512withRSA",					"SHA512WithRSAEncryption");
        put("Alg.Alias.Signature.SHA512WithRSA",					"SHA512WithRSAEncryption");
        // Three PSS entries: a general RSASSA-PSS class and two classes whose digest is fixed by
        // the registered name.
        put("Signature.RSASSA-PSS",	"com.soltato.jcaos.jce.provider.JCAOSPSSSigner$PSSwithRSA");
        put("Alg.Alias.Signature.SHA1withRSAandMGF1",		"RSASSA-PSS");
        put("Signature.SHA1withRSA/PSS", "com.soltato.jcaos.jce.provider.JCAOSPSSSigner$SHA1withRSA");
        put("Alg.Alias.Signature.SHA1withRSAandMGF1",		"SHA1withRSA/PSS");
        put("Signature.SHA256withRSA/PSS", "com.soltato.jcaos.jce.provider.JCAOSPSSSigner$SHA256withRSA");
        put("Alg.Alias.Signature.SHA256withRSAandMGF1",		"SHA256withRSA/PSS");
        // The HAS160-with-KCDSA aliases resolve to this same KCDSA1 entry, while the SHA-based
        // KCDSA names below map to separate classes.
        put("Signature.KCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSKCDSASigner$stdKCDSA1");
        put("Alg.Alias.Signature.KCDSA",    "KCDSA1");
        put("Alg.Alias.Signature.kcdsa1",   "KCDSA1");
        put("Alg.Alias.Signature.kcdsa",    "KCDSA1");
        put("Alg.Alias.Signature.HAS160WithKCDSA",    "KCDSA1");
        put("Alg.Alias.Signature.HAS160withKCDSA",    "KCDSA1");
        put("Alg.Alias.Signature.HAS160WITHKCDSA",    "KCDSA1");
        put("Signature.SHA1WithKCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSKCDSASigner$SHA1WithKCDSA1");
        put("Alg.Alias.Signature.SHA1WITHKCDSA1",   "SHA1WithKCDSA1");
        put("Alg.Alias.Signature.SHA1withKCDSA1",   "SHA1WithKCDSA1");
        put("Alg.Alias.Signature.SHA1WithKCDSA",   "SHA1WithKCDSA1");
        put("Alg.Alias.Signature.SHA1WITHKCDSA",   "SHA1WithKCDSA1");
        put("Alg.Alias.Signature.SHA1withKCDSA",   "SHA1WithKCDSA1");
        put("Signature.SHA256WithKCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSKCDSASigner$SHA256WithKCDSA1");
        put("Alg.Alias.Signature.SHA256WITHKCDSA1",   "SHA256WithKCDSA1");
        put("Alg.Alias.Signature.SHA256withKCDSA1",   "SHA256WithKCDSA1");
        put("Alg.Alias.Signature.SHA256WithKCDSA",   "SHA256WithKCDSA1");
        put("Alg.Alias.Signature.SHA256WITHKCDSA",   "SHA256WithKCDSA1");
        put("Alg.Alias.Signature.SHA256withKCDSA",   "SHA256WithKCDSA1");
        put("Signature.SHA512WithKCDSA1",   "com.soltato.jcaos.jce.provider.JCAOSKCDSASigner$SHA512WithKCDSA1");
        put("Alg.Alias.Signature.SHA512WITHKCDSA1",   "SHA512WithKCDSA1");
        put("Alg.Alias.Signature.SHA512withKCDSA1",   "SHA512WithKCDSA1");
        put("Alg.Alias.Signature.SHA512WithKCDSA",   "SHA512WithKCDSA1");
        put("Alg.Alias.Signature.SHA512WITHKCDSA",   "SHA512WithKCDSA1");
        put("Alg.Alias.Signature.SHA512withKCDSA",   "SHA512WithKCDSA1");
    }


    /**
     * Appends the provider at the lowest preference with no diagnostic output and leaves the
     * custom name arrays as they were.
     */
    public static void installProvider() {
        installProvider(false);
    }

    /**
     * Stores the arrays before installing, so they are set even when a provider named JCAOS is
     * already present and nothing is inserted.
     */
    public static void installProvider(String[] serviceNames, String[] aliasNames) {
        customServiceNames = serviceNames;
        customAliasNames = aliasNames;
        installProvider(false);
    }

    /**
     * Same as the overload above, but inserts at a caller-chosen 1-based position.
     */
    public static void installProviderAt(int position, String[] serviceNames, String[] aliasNames) {
        customServiceNames = serviceNames;
        customAliasNames = aliasNames;
        installProviderAt(position, false);
    }

    public static void installProvider(boolean verbose) {
        // The count plus one always lies past the end; with 10 providers installed the position is
        // 11, so JCAOS is added last and JCA lookups without a provider name consult it after all
        // others.
        installProviderAt(Security.getProviders().length + 1, verbose);
    }

    /**
     * Installs the provider at the given 1-based position unless a provider named "JCAOS" is
     * already registered. In that case nothing is inserted, the position is ignored, and only the
     * optional diagnostic output runs. When verbose is true, JVM properties, the installed providers
     * and every JCAOS property key are printed to standard output.
     */
    public static void installProviderAt(int pos, boolean verbose) {
        // Read once, before any insertion, and then used to decide whether both listing loops
        // force their first pass.
        int loading = JCAOSKeyGenerator.loading;
        // Security.getProvider returns null when nothing with this name is installed, which is the
        // only case that builds and inserts an instance.
        Provider installed = Security.getProvider(providerName);
        if (installed == null) {
            // A fresh instance is built only in this branch, so an already installed provider
            // keeps its own table and is not replaced.
            JCAOSProvider oProvider = new JCAOSProvider();
            if (verbose) {
                System.out.println("oProvider = " + oProvider);
            }

            // Final copies let the anonymous PrivilegedAction capture the provider and position.
            final JCAOSProvider oFinalProvider = oProvider;
            final int FinalProviderPos = pos;
            // doPrivileged makes the insert run with this code's own permissions when a security
            // manager is active, rather than being limited by callers further up the stack.
            AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {

                try {
                    // Providers at and after the given position shift down by one; a position past
                    // the end appends instead.
                    Security.insertProviderAt(oFinalProvider, FinalProviderPos);
                } catch (SecurityException e) {
                    // After a SecurityException, any provider with this name is removed and the
                    // insert retried once; an exception from either retry call is not caught and
                    // leaves both run and installProviderAt.
                    Security.removeProvider(providerName);
                    Security.insertProviderAt(oFinalProvider, FinalProviderPos);
                }

                // PrivilegedAction must return an Object; the result is discarded.
                return null;
            }
            });
        }

        // Runs whether or not an insert happened, so it also reports an instance installed
        // earlier.
        if (verbose) {
            System.out.println("System Infomation...");
            // get returns null for an unset key, and string concatenation prints it as "null".
            Properties properties = System.getProperties();
            System.out.println("java.version  : " + properties.get("java.version"));
            System.out.println("java.compiler : " + properties.get("java.compiler"));
            System.out.println("java.vendor   : " + properties.get("java.vendor"));
            System.out.println("java.home     : " + properties.get("java.home"));
            System.out.println("java.class.version : " + properties.get("java.class.version"));
            System.out.println("java.class.path : " + properties.get("java.class.path"));
            System.out.println("os.name : " + properties.get("os.name"));
            System.out.println("os.arch : " + properties.get("os.arch"));
            System.out.println("os.version: " + properties.get("os.version"));
            System.out.println();
            // Taken after the insert, so the listing includes JCAOS at its actual position.
            Provider ps[] = Security.getProviders();
            System.out.println("\ninstalled Security Providers...");
            // When the flag is set, the first pass runs before the bound is checked.
            int loop = 0;
            for(boolean skipCheck = loading != 0; skipCheck || loop < ps.length; loop++) {
                skipCheck = false;
                // Printing loop+1 makes the numbering 1-based, matching the positions
                // insertProviderAt uses.
                System.out.println((loop+1) + ". " + ps[loop].getName() + " ver" + ps[loop].getVersion());
            }

            // Looked up again by name because the instance built above is scoped to the if block,
            // and when one was already installed that earlier instance is the one listed.
            Provider oProvider = Security.getProvider(providerName);
            Enumeration en = oProvider.propertyNames();
            System.out.println("\nJCAOS Provider Security Attributes...");
            // Each step pulls the next key from the enumeration; the update clause only clears the
            // flag, so progress comes from nextElement.
            for(boolean skipCheck = loading != 0; skipCheck || en.hasMoreElements(); skipCheck = false) {
                String key = (String)en.nextElement();
                // For service entries the value is an implementation class name, and for alias
                // entries it is the name the alias points to.
                System.out.println("key=" + key + "\tvalue=" + oProvider.getProperty(key));
            }
        }
    }
}
