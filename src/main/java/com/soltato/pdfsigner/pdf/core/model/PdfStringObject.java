package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfString;

/**
 * A PDF string, as OpenPDF's PdfString (getBytes gives its bytes).
 */
public class PdfStringObject extends PdfString {
	public PdfStringObject(byte[] bytes) {
		super(bytes);
	}

	/** @param encoding the encoding of the bytes written; null writes each char as one byte */
	public PdfStringObject(String value, String encoding) {
		super(value, encoding);
	}

	/** @return the string as given, or for bytes one char per byte */
	public String getValue() {
		return value;
	}

	/** @return this string, written in hex when hex is true */
	public PdfString toPdfObject(boolean hex) {
		return setHexWriting(hex);
	}
}
