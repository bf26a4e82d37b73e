/*
 * Round-trip tests for DigestInfo, checked against the JDK's SHA-256, and for ContentInfo built
 * around an OCTET STRING.
 */
package com.soltato.jcaos.cms;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.Test;

import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.jce.provider.JCAOSProvider;

public class DigestAndContentInfoTest {

	@Test
	public void digestInfoChecksTheData() throws Exception {
		JCAOSProvider.installProvider();
		byte[] data = "digest me".getBytes();
		DigestInfo di = DigestInfo.getInstance(new DigestInfoGenerator("SHA256").generate(data).getEncoded());
		// The reader names the algorithm SHA256, unlike the JDK's SHA-256 used below.
		assertEquals("SHA256", di.getDigestAlgorithm());
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), di.getDigest());
		assertTrue(di.checkDigest(data));
		// A one-letter change must make checkDigest fail.
		assertFalse(di.checkDigest("digest mE".getBytes()));
	}

	@Test
	public void contentInfoReadsBack() throws Exception {
		byte[] inner = new DEROctetString("payload".getBytes()).getDEREncoded();
		// 1.2.840.113549.1.7.1 is the PKCS#7 data content type; the inner bytes must come back
		// unchanged from getContent.
		ContentInfo ci = new ContentInfoGenerator("1.2.840.113549.1.7.1", inner).generate();
		assertEquals("1.2.840.113549.1.7.1", ci.getContentType());
		assertArrayEquals(inner, ci.getContent());
		assertArrayEquals(ci.getEncoded(), ContentInfo.getInstance(ci.getEncoded()).getEncoded());
	}
}
