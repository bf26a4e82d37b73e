/*
 * Checks that JarVerifier accepts a freshly signed jar and rejects the same jar once an unsigned
 * entry has been appended. The helper write builds both test jars. First it writes an unsigned jar
 * holding a manifest and one entry, which the JDK JarSigner then signs. It then copies the signed
 * jar and appends an extra entry, so verification is run on both the signed and the tampered copy.
 */
package com.soltato.jcaos;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdk.security.jarsigner.JarSigner;

public class JarVerifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes the entries of from, or a manifest where from is null, and one more entry. */
	static void write(File jar, ZipFile from, String extra) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
			if (from == null) {
				out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
				out.write("Manifest-Version: 1.0\r\n\r\n".getBytes());
			}
			// With from null the loop runs over an empty enumeration, so only the manifest and the
			// extra entry are written; otherwise every entry of from, including its signature
			// files, is copied with its bytes.
			for (Enumeration<? extends ZipEntry> e = from == null ? Collections.emptyEnumeration() : from.entries(); e.hasMoreElements();) {
				ZipEntry z = e.nextElement();
				out.putNextEntry(new ZipEntry(z.getName()));
				out.write(from.getInputStream(z).readAllBytes());
			}
			out.putNextEntry(new ZipEntry(extra));
			// The extra entry's content is its own name, so p/b.txt holds the bytes of the string
			// p/b.txt.
			out.write(extra.getBytes());
		}
	}

	@Test
	public void refusesAnEntryAddedAfterSigning() throws Exception {
		File dir = tmp.getRoot();
		File plain = new File(dir, "plain.jar"), signed = new File(dir, "signed.jar"), added = new File(dir, "added.jar");
		write(plain, null, "p/a.txt");
		KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
		g.initialize(2048);
		KeyPair dsa = g.generateKeyPair();
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		// The DSA private key signs the jar, while the certificate over the DSA public key comes
		// from TestCerts.cert with a fresh RSA key pair as its first argument.
		JarSigner signer = new JarSigner.Builder(dsa.getPrivate(), cf.generateCertPath(Collections.singletonList(
				cf.generateCertificate(new ByteArrayInputStream(TestCerts.cert(TestCerts.rsa(), dsa.getPublic())))))).build();
		try (ZipFile in = new ZipFile(plain); FileOutputStream out = new FileOutputStream(signed)) {
			signer.sign(in, out);
		}
		assertTrue(new JarVerifier(signed.toURI().toURL()).verifyJar());

		try (ZipFile in = new ZipFile(signed)) {
			write(added, in, "p/b.txt");
		}
		// p/b.txt is listed nowhere in the signed manifest, so verifyJar must return false for
		// this copy.
		assertFalse(new JarVerifier(added.toURI().toURL()).verifyJar());
	}
}
