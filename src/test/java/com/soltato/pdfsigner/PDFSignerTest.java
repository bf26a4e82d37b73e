/*
 * Tests PDFSigner's public jobs. The first test runs each job up to its licence refusal and
 * asserts the DTException code each one reports. prepared builds a signing-ready PDF and the bytes
 * its ByteRange covers. The second test signs those bytes with BouncyCastle, hands the CMS to
 * sigPKCS7, and reads the source and token back. The third checks isExistToken on bytes and on a
 * file. All tests share one temporary folder, and each file name in it is created only once.
 */
package com.soltato.pdfsigner;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.soltato.jcaos.TestCerts;
import com.soltato.pdfsigner.exception.DTException;
import com.soltato.pdfsigner.pdf.core.PdfRectangle;
import com.soltato.pdfsigner.pdf.core.model.*;

/**
 * PDFSigner's jobs: those behind its licence check up to the refusal, the ones without it on PDFs
 * prepared here. Runs in name order: the first test needs the temp directory still unset.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PDFSignerTest {

	/**
	 * One folder for the whole class; tmp.newFile throws if a name already exists, so names are
	 * not reused across tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	interface Job {
		void run() throws Exception;
	}

	/**
	 * fail throws AssertionError, which is not a DTException and so escapes. The return after it
	 * is needed only for the compiler.
	 */
	static int error(Job job) throws Exception {
		try {
			job.run();
			fail("no error");
			return 0;
		} catch (DTException e) {
			return e.getLastError();
		}
	}

	/**
	 * The PDF with a 8000-byte zero /Contents placeholder, prepared as generateHash does (in a field
	 * of the given name, or OpenPDF's when null), and its ByteRange data.
	 */
	static byte[][] prepared(byte[] pdf, String name) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfStamperContext ctx = PdfStamperWriter.create(new PdfReader(pdf), out, '\0', null, true).getContext();
		PdfSignatureField field = new PdfSignatureField(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
		// The field's Contents points at the context's placeholder, which setSignatureDictionary
		// fills last.
		field.setContents(new PdfByteArrayRef(ctx.getContentsPlaceholder()));
		ctx.addFormField(field);
		// Without a name, the field gets the default name; in the signing test that is
		// "Signature1", the name OpenPDF verifies.
		if (name != null) {
			ctx.addSignatureField(new PdfRectangle(50, 700, 110, 760), 1, name, null);
			ctx.setFieldName(name);
		}
		HashMap<PdfName, Object> options = new HashMap<PdfName, Object>();
		// 16002 reserves room for 8000 bytes written as hex: 2 × 8000 digits plus the two angle
		// brackets.
		options.put(PdfName.CONTENTS, 16002);
		ctx.setOptions(options);
		// The ByteRange data must be read before setSignatureDictionary, which finishes writing
		// out.
		byte[] data = ctx.getDataStream().readAllBytes();
		PdfDictionary dict = new PdfDictionary();
		// 8000 bytes fill the reserved space exactly, leaving a zero Contents for sigPKCS7 to
		// overwrite.
		dict.put(PdfName.CONTENTS, new PdfStringObject(new byte[8000]).toPdfObject(true));
		ctx.setSignatureDictionary(dict);
		return new byte[][] { out.toByteArray(), data };
	}

	/**
	 * Expected codes, in order: 240 for a missing properties file and 310 once it exists. Every
	 * Sign variant and SignMw give 310. generateHash gives 280 before setTempDir and 310 after, so
	 * the order of those calls matters.
	 */
	@Test
	public void a_jobsStopAtLicenceCheck() throws Exception {
		PDFSigner signer = new PDFSigner();
		PDFSignerArg arg = new PDFSignerArg();
		arg.setPropertyPath(new File(tmp.getRoot(), "missing.properties").getPath());
		assertEquals(240, error(() -> signer.init(arg)));
		File props = tmp.newFile("pdfsigner.properties");
		Files.write(props.toPath(), "dic_signature_type=1\n".getBytes());
		arg.setPropertyPath(props.getPath());
		assertEquals(310, error(() -> signer.init(arg)));

		File pdf = tmp.newFile("in.pdf");
		Files.write(pdf.toPath(), PdfModelTest.pdf(false));
		String in = pdf.getPath(), out = new File(tmp.getRoot(), "out.pdf").getPath();
		assertEquals(310, error(() -> signer.Sign(in, "pw", out)));
		assertEquals(310, error(() -> signer.Sign(PdfModelTest.pdf(false), "pw")));
		assertEquals(310, error(() -> signer.Sign(in)));
		assertEquals(310, error(() -> signer.Sign(in, out)));
		assertEquals(310, error(() -> signer.Sign(PdfModelTest.pdf(false))));
		assertEquals(310, error(() -> signer.Sign(PdfModelTest.pdf(false), new byte[0])));
		assertEquals(310, error(() -> signer.SignMw(in)));
		assertEquals(280, error(() -> signer.generateHash(in, "prepared.pdf")));
		signer.setTempDir(tmp.getRoot().getPath());
		assertEquals(310, error(() -> signer.generateHash(in, "prepared.pdf")));

		// The certificate is self-signed with the pair's own key. The private key is written in
		// its default encoding from getEncoded.
		KeyPair kp = TestCerts.rsa();
		File cert = tmp.newFile("cert.der"), key = tmp.newFile("key.der");
		Files.write(cert.toPath(), TestCerts.cert(kp, kp.getPublic()));
		Files.write(key.toPath(), kp.getPrivate().getEncoded());
		try {
			signer.makeSignData(cert.getPath(), key.getPath(), "pw", Base64.getEncoder().encodeToString(new byte[32]));
			fail("licence check passed");
		} catch (DTException e) {
			// Code 340, with SecurityException in the message, shows makeSignData also reaches the
			// licence check.
			assertEquals(340, e.getLastError());
			assertTrue(e.getMessage(), e.getMessage().contains("SecurityException"));
		}
	}

	@Test
	public void sigPKCS7PatchesContentsThenSourceAndToken() throws Exception {
		PDFSigner signer = new PDFSigner();
		signer.setTempDir(tmp.getRoot().getPath());
		byte[][] prepared = prepared(PdfModelTest.pdf(false), null);
		KeyPair kp = TestCerts.rsa();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new java.io.ByteArrayInputStream(TestCerts.cert(kp, kp.getPublic())));
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert));
		g.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// false makes the CMS detached: the signed content is the ByteRange data, prepared[1], not
		// stored inside it.
		byte[] pkcs7 = g.generate(new CMSProcessableByteArray(prepared[1]), false).getEncoded("DER");

		File in = new File(tmp.getRoot(), "prepared.pdf");
		Files.write(in.toPath(), prepared[0]);
		String out = new File(tmp.getRoot(), "signed.pdf").getPath();
		// The input is named relative to the temp directory set above, and sigPKCS7 deletes it
		// afterwards.
		signer.sigPKCS7(Base64.getEncoder().encodeToString(pkcs7), "prepared.pdf", out);
		assertFalse(in.exists());

		byte[] source = signer.getSource(out);
		assertArrayEquals(prepared[1], source);
		byte[] token = signer.getTokenOrigin(out);
		// Only a prefix is compared, because the token is the whole reserved Contents: the CMS
		// followed by zero padding.
		assertArrayEquals(pkcs7, Arrays.copyOf(token, pkcs7.length));
		// The CMS is checked by BouncyCastle against the extracted source and, as a whole PDF, by
		// OpenPDF.
		SignerInformation si = new CMSSignedData(new CMSProcessableByteArray(source), pkcs7).getSignerInfos().iterator().next();
		assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		assertTrue(new com.lowagie.text.pdf.PdfReader(out).getAcroFields().verifySignature("Signature1").verify());

		// signed again as "Second": source and token stay the first signature's
		File twice = new File(tmp.getRoot(), "twice.pdf");
		// Only the PDF of the second preparation is kept; its new "Second" field still has a zero
		// Contents.
		Files.write(twice.toPath(), prepared(Files.readAllBytes(new File(out).toPath()), "Second")[0]);
		assertArrayEquals(source, signer.getSource(twice.getPath()));
		assertArrayEquals(token, signer.getTokenOrigin(twice.getPath()));

		// Two bad inputs: text that is not Base64, and Base64 of bytes that are not CMS. Each
		// yields 330.
		for (String bad : new String[] { "@@not base64@@", Base64.getEncoder().encodeToString("not CMS".getBytes()) }) {
			// Rewritten on each pass because the previous call deleted it, as the assertion below
			// checks.
			Files.write(in.toPath(), prepared[0]);
			assertEquals(330, error(() -> signer.sigPKCS7(bad, "prepared.pdf", out + ".bad")));
			assertFalse(in.exists());
		}
	}

	@Test
	public void tokenOnFirstPage() throws Exception {
		byte[] with = PdfModelTest.pdf(true), without = PdfModelTest.pdf(false);
		File f = tmp.newFile("token.pdf");
		Files.write(f.toPath(), with);
		assertTrue(PDFSigner.isExistToken(f.getPath()));
		assertTrue(PDFSigner.isExistToken(with));
		assertFalse(PDFSigner.isExistToken(without));
	}
}
