/*
 * Converts KCDSA keys between key specs and key objects; the RSA factory simply inherits
 * BouncyCastle's behaviour. Specs become key objects either from explicit values (y or x with p, q
 * and g) or from X.509 and PKCS#8 bytes, which KCDSAKeys.decode parses. Keys become specs from the
 * value and parameters exposed by the key interfaces. engineTranslateKey chains the two
 * directions: it extracts a DSA spec and builds a new key from it.
 */
package com.soltato.jcaos.jce.provider;

import com.soltato.jcaos.jce.key.KeyParameters;
import com.soltato.jcaos.jce.key.ParameterizedPrivateKey;
import com.soltato.jcaos.jce.key.ParameterizedPublicKey;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Key factories of the JCAOS provider.
 */
public class JDKKeyFactory {

	/** RSA through BouncyCastle's key factory. */
	public static class RSA extends org.bouncycastle.jcajce.provider.asymmetric.rsa.KeyFactorySpi {
	}

	/**
	 * KCDSA keys from a DSAPublicKeySpec or DSAPrivateKeySpec (y or x with p, q and g), or from
	 * their X.509 or PKCS#8 encodings; and back.
	 */
	public static class KCDSA extends KeyFactorySpi {

		protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
			if (spec instanceof DSAPublicKeySpec) {
				DSAPublicKeySpec s = (DSAPublicKeySpec)spec;
				return new KCDSAKeys.PublicKeyImpl(s.getY(), s.getP(), s.getQ(), s.getG());
			}
			if (spec instanceof X509EncodedKeySpec) {
				// decode accepts only SubjectPublicKeyInfo whose algorithm is id_kcdsa1, and it
				// reports any parse failure as InvalidKeySpecException.
				return (PublicKey)KCDSAKeys.decode(((X509EncodedKeySpec)spec).getEncoded(), true);
			}
			throw new InvalidKeySpecException("unsupported key spec " + spec);
		}

		protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
			if (spec instanceof DSAPrivateKeySpec) {
				DSAPrivateKeySpec s = (DSAPrivateKeySpec)spec;
				return new KCDSAKeys.PrivateKeyImpl(s.getX(), s.getP(), s.getQ(), s.getG());
			}
			if (spec instanceof PKCS8EncodedKeySpec) {
				return (PrivateKey)KCDSAKeys.decode(((PKCS8EncodedKeySpec)spec).getEncoded(), false);
			}
			throw new InvalidKeySpecException("unsupported key spec " + spec);
		}

		protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
			if (key instanceof ParameterizedPublicKey) {
				KeyParameters k = ((ParameterizedPublicKey)key).getParameters();
				// The DSA check runs first, so a request for KeySpec.class, which matches both
				// branches, yields a DSAPublicKeySpec rather than the encoding.
				if (type.isAssignableFrom(DSAPublicKeySpec.class)) {
					return type.cast(new DSAPublicKeySpec(((ParameterizedPublicKey)key).getPublicValue(), k.getP(), k.getQ(), k.getG()));
				}
				if (type.isAssignableFrom(X509EncodedKeySpec.class)) {
					// The spec wraps whatever the key's own getEncoded returns.
					return type.cast(new X509EncodedKeySpec(key.getEncoded()));
				}
			}
			else if (key instanceof ParameterizedPrivateKey) {
				KeyParameters k = ((ParameterizedPrivateKey)key).getParameters();
				if (type.isAssignableFrom(DSAPrivateKeySpec.class)) {
					return type.cast(new DSAPrivateKeySpec(((ParameterizedPrivateKey)key).getPrivateValue(), k.getP(), k.getQ(), k.getG()));
				}
				if (type.isAssignableFrom(PKCS8EncodedKeySpec.class)) {
					return type.cast(new PKCS8EncodedKeySpec(key.getEncoded()));
				}
			}
			// Reached for keys of other types, or for spec types not offered for this kind of key,
			// such as PKCS8EncodedKeySpec requested for a public key.
			throw new InvalidKeySpecException("unsupported key or key spec " + type);
		}

		protected Key engineTranslateKey(Key key) throws InvalidKeyException {
			try {
				if (key instanceof ParameterizedPublicKey) {
					// Any ParameterizedPublicKey comes out as this package's PublicKeyImpl with
					// the same value and parameters.
					return engineGeneratePublic(engineGetKeySpec(key, DSAPublicKeySpec.class));
				}
				if (key instanceof ParameterizedPrivateKey) {
					return engineGeneratePrivate(engineGetKeySpec(key, DSAPrivateKeySpec.class));
				}
			}
			catch (InvalidKeySpecException e) {
				// Only the message of the spec error is carried over into the key error.
				throw new InvalidKeyException(e.getMessage());
			}
			throw new InvalidKeyException("not a KCDSA key");
		}
	}
}
