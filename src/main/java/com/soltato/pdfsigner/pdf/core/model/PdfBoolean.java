package com.soltato.pdfsigner.pdf.core.model;

/**
 * A PDF boolean, as OpenPDF's PdfBoolean.
 */
public class PdfBoolean extends com.lowagie.text.pdf.PdfBoolean {
	/**
	 * Passes the value straight to OpenPDF's PdfBoolean.
	 */
	public PdfBoolean(boolean value) {
		super(value);
	}
}
