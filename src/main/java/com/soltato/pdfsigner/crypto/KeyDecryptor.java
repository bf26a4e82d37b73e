package com.soltato.pdfsigner.crypto;

/**
 * Decrypts a setting value (key password, TSA id/password) with a key class named by the caller.
 * The key class callers name (com.soltato.ws.security.components.crypto.key.IndividualKeyPair)
 * belongs to another product and is not part of this one, so decrypt fails with
 * ClassNotFoundException and callers keep the value as given.
 */
public final class KeyDecryptor {
	private KeyDecryptor() {
	}

	/**
	 * Loads the key class by name and returns its decrypt(value).
	 *
	 * @throws Exception ClassNotFoundException when the key class is absent, or its own failure
	 */
	public static String decrypt(String value, String keyName) throws Exception {
		// The class needs a public no-argument constructor and a public decrypt(String).
		Class<?> key = Class.forName(keyName);
		// A new instance is made per call. Failures inside decrypt arrive wrapped in
		// InvocationTargetException, and a non-String result throws ClassCastException.
		return (String) key.getMethod("decrypt", String.class).invoke(key.getDeclaredConstructor().newInstance(), value);
	}
}
