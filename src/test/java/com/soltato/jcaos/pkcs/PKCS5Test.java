/*
 * Checks the PKCS5 key derivation against published PBKDF2 vectors and BouncyCastle's PBKDF1
 * generator. A helper runs KDF and joins the derived key and IV into one array, so each case
 * compares a prefix or a slice of it. PBKDF2 with HmacSHA1 is used under "V2.0", and PBKDF1 under
 * "V1.5" for DES with MD5 and for SEED with SHA1, where the IV comes from a further hash. A last
 * case checks that CipherX refuses one algorithm name.
 */
package com.soltato.jcaos.pkcs;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.cryptox.CipherX;
import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class PKCS5Test {

	@BeforeClass
	public static void provider() {
		// Installed once so PKCS5 and CipherX can find the JCAOS algorithms.
		JCAOSProvider.installProvider();
	}

	/** key || IV */
	static byte[] kdf(String version, String pw, byte[] salt, int iter, String scheme, String digest) throws Exception {
		// KDF must run before getKey and getParameter, and the parameter is cast to
		// IvParameterSpec, so every scheme used here has to yield an IV. Example: DESede/CBC gives
		// 24 key bytes followed by 8 IV bytes, 32 in all.
		PKCS5 p = new PKCS5();
		p.KDF(version, pw, salt, iter, scheme, digest);
		byte[] k = p.getKey().getEncoded(), iv = ((IvParameterSpec) p.getParameter()).getIV();
		byte[] r = Arrays.copyOf(k, k.length + iv.length);
		System.arraycopy(iv, 0, r, k.length, iv.length);
		return r;
	}

	@Test
	public void pbkdf2Rfc6070() throws Exception {
		// DESede/CBC asks for 24 + 8 bytes; the RFC gives the first 20 or 25
		String[][] v = { { "password", "salt", "1", "0c0420aeb2698345cf5eac70bf2d83c965ad8ee6" },
				{ "password", "salt", "2", "ea600e44311f192490414fa62d3027f05da0c066" },
				{ "password", "salt", "4096", "4b26e5f19ecd8cad1b1bff6b7839d8b12183b633" },
				{ "passwordPASSWORDpassword", "saltSALTsaltSALTsaltSALTsaltSALTsalt", "4096",
						"3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038" } };
		for (String[] t : v) {
			byte[] dk = kdf("V2.0", t[0], t[1].getBytes(), Integer.parseInt(t[2]), "DESede/CBC", "HmacSHA1");
			// Only as many leading bytes as the expected hex holds are compared: 40 hex digits
			// give 20 bytes, and the last vector's 50 digits give 25, both within the 32 bytes
			// derived.
			assertEquals(t[3], Hex.toHexString(dk, 0, t[3].length() / 2));
		}
	}

	@Test
	public void pbkdf1AndSeedVariant() throws Exception {
		byte[] salt = Hex.decode("78578e5a5d63cb06");
		PKCS5S1ParametersGenerator g = new PKCS5S1ParametersGenerator(new MD5Digest());
		g.init("pass".getBytes(), salt, 1000);
		// Asking for 64 key bits and 64 IV bits makes BouncyCastle split one 16-byte MD5 PBKDF1
		// output into a DES key and IV, matching bytes 0 to 8 and 8 to 16 of the helper's result.
		ParametersWithIV p = (ParametersWithIV) g.generateDerivedParameters(64, 64);
		byte[] dk = kdf("V1.5", "pass", salt, 1000, "DES/CBC", "MD5");
		assertArrayEquals(((KeyParameter) p.getParameters()).getKey(), Arrays.copyOf(dk, 8));
		assertArrayEquals(p.getIV(), Arrays.copyOfRange(dk, 8, 16));

		// SEED: 20-byte SHA1 PBKDF1 output, key = DK[0..16], IV = SHA1(DK[16..20])
		g = new PKCS5S1ParametersGenerator(new SHA1Digest());
		g.init("pass".getBytes(), salt, 1000);
		// 160 bits is the whole SHA1 output, so t holds the full 20-byte derived key that the SEED
		// split is checked against.
		byte[] t = ((KeyParameter) g.generateDerivedMacParameters(160)).getKey();
		dk = kdf("V1.5", "pass", salt, 1000, "SEED/CBC", "SHA1");
		assertArrayEquals(Arrays.copyOf(t, 16), Arrays.copyOf(dk, 16));
		byte[] iv = MessageDigest.getInstance("SHA1").digest(Arrays.copyOfRange(t, 16, 20));
		// The IV is the first 16 bytes of the 20-byte SHA1 of DK[16..20], placed after the 16-byte
		// key at positions 16 to 32.
		assertArrayEquals(Arrays.copyOf(iv, 16), Arrays.copyOfRange(dk, 16, 32));
	}

	/** Gcsa ("A") is left out; other transforms are used by PKCS8Test */
	@Test
	public void cipherXLeavesOutA() throws Exception {
		try {
			// Looking up "A" must throw NoSuchAlgorithmException with exactly this message;
			// returning a cipher or throwing anything else fails the test.
			CipherX.getInstance("A/CBC/PKCS5Padding", "JCAOS");
			fail();
		} catch (java.security.NoSuchAlgorithmException e) {
			assertEquals("A is invalid algorithm", e.getMessage());
		}
	}
}
