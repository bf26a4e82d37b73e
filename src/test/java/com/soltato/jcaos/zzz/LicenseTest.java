/*
 * Runs LicenseUtil.main against a temporary directory twice and checks its captured output: first
 * with no jcaos.lic there, then with a readable but forged one, which must still be reported as
 * not valid. It then expects ModuleGuard.checkModules to throw SecurityException.
 */
package com.soltato.jcaos.zzz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

import com.soltato.jcaos.LicenseUtil;
import com.soltato.jcaos.ModuleGuard;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;

/**
 * 라이센스 검사는 언제나 거부한다 (검증 키가 자리 표시자이다).
 */
public class LicenseTest {

	/**
	 * Captures what main prints by swapping System.out for a buffer. The finally block restores
	 * the real stream even when main throws, so later output is not lost.
	 */
	private static String run(String dir) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			LicenseUtil.main(new String[] { dir });
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	@Test
	public void licenceIsRefused() throws Exception {
		File dir = Files.createTempDirectory("lic").toFile();
		// With both fields cleared, the expected message names jcaos.lic inside the directory
		// passed to main.
		Zebra.licenseDir = null;
		Zebra.licenseFileName = null;
		String missing = run(dir.getPath());
		assertTrue(missing, missing.contains("Reading license file(" + dir.getPath() + "/jcaos.lic) is failed."));
		assertTrue(missing.contains("The license is not valid for this system."));

		// Eight fields, each a DER octet string in one sequence, make a file that parses. The run
		// gets past reading and must still fail validation.
		String[] fields = { "3", "JCAOS", "Example", "0001", "", "", "2099-12-31", "00" };
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (String f : fields) {
			v.add(new DEROctetString(f.getBytes()));
		}
		Files.write(new File(dir, "jcaos.lic").toPath(), new DERSequence(v).getDEREncoded());
		String forged = run(dir.getPath());
		assertTrue(forged, forged.contains("The license is not valid for this system."));
		assertFalse(forged.contains("Reading license file"));
		// Reaching fail means the module check accepted the licence. Only a SecurityException with
		// a message counts as refusal.
		try {
			ModuleGuard.checkModules();
			fail("licence check passed");
		} catch (SecurityException e) {
			assertNotNull(e.getMessage());
		}
	}
}
