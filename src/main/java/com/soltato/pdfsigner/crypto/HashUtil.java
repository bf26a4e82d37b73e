package com.soltato.pdfsigner.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import com.soltato.jcaos.Environment;

/**
 * Message digests through the JCAOS provider.
 */
public final class HashUtil {
	/**
	 * @param alg digest name as the provider knows it (SHA1, SHA256, ...)
	 */
	public static byte[] hash(byte[] data, String alg) throws NoSuchAlgorithmException, NoSuchProviderException {
		// An unknown name throws before anything is hashed. The whole array is hashed in one call.
		return MessageDigest.getInstance(alg, Environment.getJCEProvider(alg)).digest(data);
	}
}
