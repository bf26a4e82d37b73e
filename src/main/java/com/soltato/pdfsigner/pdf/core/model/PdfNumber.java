package com.soltato.pdfsigner.pdf.core.model;

/**
 * A PDF number, as OpenPDF's PdfNumber (intValue).
 */
public class PdfNumber extends com.lowagie.text.pdf.PdfNumber {
	/**
	 * content is the number's text, as copy passes OpenPDF's toString, e.g. "12" or "0.5".
	 */
	public PdfNumber(String content) {
		super(content);
	}
}
