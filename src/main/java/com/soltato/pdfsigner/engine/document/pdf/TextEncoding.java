package com.soltato.pdfsigner.engine.document.pdf;

import com.lowagie.text.pdf.PdfEncodings;
import com.lowagie.text.pdf.PdfObject;

/**
 * Decodes PDF text strings.
 */
public final class TextEncoding {
	private TextEncoding() {
	}

	/**
	 * @param raw      a PDF string's bytes, one char per byte
	 * @param encoding the bytes' encoding; null for a PDF text string: UTF-16BE after the FE FF
	 *                 mark, else PDFDocEncoding
	 */
	public static String decode(String raw, String encoding) {
		// With a null encoding, each char becomes its low byte, undoing the one-char-per-byte
		// form.
		byte[] b = PdfEncodings.convertToBytes(raw, null);
		if (encoding == null) {
			// Only the big-endian mark FE FF is recognised. FF FE, or no mark, falls back to
			// PDFDocEncoding.
			boolean utf16 = b.length >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF;
			encoding = utf16 ? PdfObject.TEXT_UNICODE : PdfObject.TEXT_PDFDOCENCODING;
		}
		return PdfEncodings.convertToString(b, encoding);
	}
}
