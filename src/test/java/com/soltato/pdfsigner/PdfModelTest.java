/*
 * Checks the project's PDF model against PDFs produced by OpenPDF. pdf builds a one-page document,
 * optionally marking page 1 with a SIG_TOKEN entry. signAndReadBack goes from stamper context
 * through field, image and reserved Contents to the ByteRange data. It signs that data as detached
 * CMS, writes the padded signature back, and verifies the result with both the project's reader
 * and OpenPDF. The last test expects KeyDecryptor to fail with ClassNotFoundException for the
 * given key class name.
 */
package com.soltato.pdfsigner;

import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.soltato.jcaos.TestCerts;
import com.soltato.pdfsigner.crypto.KeyDecryptor;
import com.soltato.pdfsigner.pdf.core.PdfRectangle;
import com.soltato.pdfsigner.pdf.core.SignatureImage;
import com.soltato.pdfsigner.pdf.core.model.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import javax.imageio.ImageIO;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/** The PDF model's hand-on to OpenPDF, on PDFs that OpenPDF makes here. */
public class PdfModelTest {

	static byte[] pdf(boolean token) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter.getInstance(doc, out);
		doc.open();
		doc.add(new Paragraph("test"));
		doc.close();
		if (!token) {
			return out.toByteArray();
		}
		com.lowagie.text.pdf.PdfReader r = new com.lowagie.text.pdf.PdfReader(out.toByteArray());
		r.getPageN(1).put(PdfName.SIG_TOKEN, new PdfStringObject("t", null));
		// The buffer is reused: the PdfStamper output replaces the first PDF.
		out.reset();
		new PdfStamper(r, out).close();
		return out.toByteArray();
	}

	@Test
	public void signAndReadBack() throws Exception {
		KeyPair kp = TestCerts.rsa();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(TestCerts.cert(kp, kp.getPublic())));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This PdfReader is the project's own; the OpenPDF one is written with its full name.
		PdfStamperContext ctx = PdfStamperWriter.create(new PdfReader(pdf(false)), out, '\0', null, true).getContext();
		ctx.sign(kp.getPrivate(), new Certificate[] { cert }, null, PdfStamperContext.SIGN_OPTION);
		PdfSignatureField field = new PdfSignatureField(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
		field.setContents(new PdfByteArrayRef(ctx.getContentsPlaceholder()));
		ctx.addFormField(field);
		// A 4x4 PNG made above serves as the signature image.
		ctx.addSignatureImage(SignatureImage.load(png.toByteArray()));
		ctx.addSignatureField(new PdfRectangle(50, 700, 110, 760), 1, "Signature", new PdfRectangle(50, 640, 110, 690));
		ctx.setCertLevel(3);
		// The field read back is still named "Signature", as passed to addSignatureField, despite
		// the empty name here.
		ctx.setFieldName("");
		HashMap<PdfName, Object> options = new HashMap<PdfName, Object>();
		// Room for 8000 bytes as hex plus the two brackets.
		options.put(PdfName.CONTENTS, 16002);
		ctx.setOptions(options);
		byte[] data = ctx.getDataStream().readAllBytes();

		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert));
		g.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		// copyOf pads the DER CMS with zeros to exactly the 8000 reserved bytes.
		byte[] contents = Arrays.copyOf(g.generate(new CMSProcessableByteArray(data), false).getEncoded(), 8000);
		PdfDictionary update = new PdfDictionary();
		update.put(PdfName.CONTENTS, new PdfStringObject(contents).toPdfObject(true));
		ctx.setSignatureDictionary(update);
		// The buffer holds the complete signed PDF only after setSignatureDictionary.
		byte[] signed = out.toByteArray();

		assertEquals(Collections.singletonList("Signature"), new PdfReader(signed).getDocumentInfo().getSignatureNames());
		assertTrue(new com.lowagie.text.pdf.PdfReader(signed).getAcroFields().verifySignature("Signature").verify());
	}

	@Test(expected = ClassNotFoundException.class)
	public void keyDecryptorNeedsItsKeyClass() throws Exception {
		KeyDecryptor.decrypt("secret", "com.soltato.ws.security.components.crypto.key.IndividualKeyPair");
	}
}
