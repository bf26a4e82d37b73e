package com.soltato.pdfsigner;

import static org.junit.Assert.*;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfNameTree;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfWriter;
import com.soltato.pdfsigner.engine.document.ParsedSignatureImage;
import com.soltato.pdfsigner.engine.document.PdfProcessingException;
import com.soltato.pdfsigner.engine.document.pdf.ObjectWriter;
import com.soltato.pdfsigner.engine.document.pdf.PdfSource;
import com.soltato.pdfsigner.engine.document.pdf.TextEncoding;
import com.soltato.pdfsigner.pdf.core.model.PdfDictionary;
import com.soltato.pdfsigner.pdf.core.model.PdfName;
import com.soltato.pdfsigner.pdf.core.model.PdfNumber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import org.junit.Test;

public class LengthCodecTest {

	@Test
	public void propertiesReadAsUtf8() throws Exception {
		File f = File.createTempFile("pdfsigner", ".properties");
		f.deleteOnExit();
		Files.write(f.toPath(), "name =  서명 \nhash_algo=SHA256\n".getBytes(StandardCharsets.UTF_8));
		LengthCodec c = new LengthCodec(f.getPath());
		assertEquals("서명", c.getProperty("name"));
		assertNull(c.getProperty("tsa_url"));
		try {
			new LengthCodec(f.getPath() + ".missing");
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void nameTreeRoundTrip() throws Exception {
		Document doc = new Document();
		PdfWriter w = PdfWriter.getInstance(doc, new ByteArrayOutputStream());
		doc.open();
		ObjectWriter out = new ObjectWriter(w);
		assertNull(LengthCodec.encodeMap(new HashMap<String, PdfObject>(), out));
		// 3 names: one Names array; 200: four leaves under the root; 5000: 79 leaves, two upper nodes
		for (int n : new int[] { 3, 200, 5000 }) {
			HashMap<String, PdfObject> map = new HashMap<>();
			for (int i = 0; i < n; i++) {
				map.put("name" + i, new PdfNumber(Integer.toString(i)));
			}
			PdfDictionary tree = LengthCodec.encodeMap(map, out);
			assertEquals(n <= 64, tree.get(PdfName.NAMES) != null);
			assertEquals(map, LengthCodec.decodeMap(tree));
		}
		assertTrue(LengthCodec.decodeMap(null).isEmpty());
	}

	@Test
	public void nameTreeKoreanKeys() throws Exception {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Document doc = new Document();
		PdfWriter w = PdfWriter.getInstance(doc, pdf);
		doc.open();
		doc.add(new Paragraph("x"));
		// 3 keys: one Names array; 100: two leaves. Keys are written as UTF-16BE text strings.
		HashMap<Integer, HashMap<String, PdfObject>> written = new HashMap<>();
		for (int n : new int[] { 3, 100 }) {
			HashMap<String, PdfObject> map = new HashMap<>();
			for (int i = 0; i < n; i++) {
				map.put("문서" + i + "번", new PdfNumber(Integer.toString(i)));
			}
			PdfDictionary tree = LengthCodec.encodeMap(map, new ObjectWriter(w));
			assertEquals(map, LengthCodec.decodeMap(tree));
			w.getExtraCatalog().put(new PdfName("T" + n), w.addToBody(tree).getIndirectReference());
			written.put(n, map);
		}
		doc.close();
		com.lowagie.text.pdf.PdfReader r = new com.lowagie.text.pdf.PdfReader(pdf.toByteArray());
		for (Map.Entry<Integer, HashMap<String, PdfObject>> e : written.entrySet()) {
			HashSet<String> keys = new HashSet<>();
			for (String raw : PdfNameTree.readTree(r.getCatalog().getAsDict(new PdfName("T" + e.getKey()))).keySet()) {
				keys.add(TextEncoding.decode(raw, null));
			}
			assertEquals(e.getValue().keySet(), keys);
		}
	}

	@Test
	public void parseSignatureReadsTheNamedObject() {
		String obj = "2 0 obj\n<< /Type /XObject /Subtype /Image /Length 3 >>\nstream\nabc\nendstream\nendobj";
		byte[] fragment = ("%PDF-1.4\n1 0 obj\n(x)\nendobj\n" + obj + "\n").getBytes(StandardCharsets.ISO_8859_1);
		ParsedSignatureImage img = (ParsedSignatureImage) LengthCodec.parseSignature(new PdfSource(fragment), 2);
		assertEquals(2, img.objectNumber);
		assertEquals(0, img.generation);
		assertEquals(obj, new String(img.object, StandardCharsets.ISO_8859_1));
		assertArrayEquals(fragment, img.getData());
		try {
			LengthCodec.parseSignature(new PdfSource("2 0 obj (x) endobj".getBytes()), 1);
			fail();
		} catch (PdfProcessingException expected) {
		}
	}

	@Test
	public void textAndByteHelpers() throws Exception {
		assertEquals("&lt;a b=&quot;x&quot;&gt;&apos;&amp;&apos;é", LengthCodec.escapeXml("<a b=\"x\">'&'\u0001é\uD83D\uDE00", false));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, LengthCodec.intToBytes(0x01020304));
		assertEquals(-2, LengthCodec.bytesToInt(LengthCodec.intToBytes(-2)));
		Object[] row = { "a" };
		Object[][] table = LengthCodec.appendRow(LengthCodec.appendRow(null, row), new Object[] { "b" });
		assertEquals(2, table.length);
		assertSame(row, table[0]);
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 5 });
		LengthCodec.skipFully(in, 4);
		assertEquals(4, in.read());
		LengthCodec.skipFully(in, 100);
		assertEquals(-1, in.read());
	}
}
