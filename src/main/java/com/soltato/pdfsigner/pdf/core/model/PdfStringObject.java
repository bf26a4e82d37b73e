package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfEncodings;
import com.lowagie.text.pdf.PdfString;

/**
 * A PDF string, as OpenPDF's PdfString (getBytes gives its bytes).
 */
public class PdfStringObject extends PdfString {
	public PdfStringObject(byte[] bytes) {
		// The bytes are kept as given, with no encoding applied.
		super(bytes);
	}

	/**
	 * @param encoding the encoding of the bytes written; null for a PDF text string: PDFDocEncoding
	 *                 where it can, else UTF-16BE after the FE FF mark
	 */
	public PdfStringObject(String value, String encoding) {
		// TEXT_UNICODE is OpenPDF's marker for the text-string rule described above.
		super(value, encoding == null ? TEXT_UNICODE : encoding);
	}

	/** @return the bytes written, one char per byte */
	public String getValue() {
		return PdfEncodings.convertToString(getBytes(), null);
	}

	/** @return this string, written in hex when hex is true */
	public PdfString toPdfObject(boolean hex) {
		// setHexWriting changes this string and returns it; no new object is made.
		return setHexWriting(hex);
	}
}
