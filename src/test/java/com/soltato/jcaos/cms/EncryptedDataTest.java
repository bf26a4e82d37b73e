/*
 * Checks that SEED-CBC EncryptedData made through the JCAOS provider decrypts only with the key it
 * was made with.
 */
package com.soltato.jcaos.cms;

import static org.junit.Assert.*;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class EncryptedDataTest {

	@Test
	public void decryptsWithTheSameKeyOnly() throws Exception {
		JCAOSProvider.installProvider();
		byte[] content = "symmetrically encrypted content".getBytes();
		KeyGenerator kg = KeyGenerator.getInstance("SEED", "JCAOS");
		SecretKey key = kg.generateKey();
		EncryptedDataGenerator gen = new EncryptedDataGenerator();
		// A 16-byte IV, the SEED block size.
		gen.setSecretKey(key, new IvParameterSpec(new byte[16]));
		gen.setContent(content);
		EncryptedData ed = EncryptedData.getInstance(gen.generate().getEncoded());
		assertEquals("SEED/CBC", ed.getContentEncryptionAlgorithm());
		assertEquals(0, ed.getVersion());
		assertArrayEquals(content, ed.decrypt(key));
		byte[] wrong;
		// A wrong key either fails the padding check, leaving wrong null, or yields other bytes;
		// both make the comparison below false.
		try {
			wrong = ed.decrypt(kg.generateKey());
		} catch (javax.crypto.BadPaddingException e) {
			wrong = null;
		}
		assertFalse(java.util.Arrays.equals(content, wrong));
	}
}
