package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfString;

/**
 * The bytes of a signature's /Contents, written in hex.
 */
public class PdfByteArrayRef extends PdfString {
	public PdfByteArrayRef(byte[] bytes) {
		super(bytes);
		// Hex writing puts /Contents out as <...>, two hex digits per byte.
		setHexWriting(true);
	}
}
