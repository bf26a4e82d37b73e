package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfSignature;

/**
 * A signature dictionary (the field's /V), as OpenPDF's PdfSignature.
 */
public class PdfSignatureField extends PdfSignature {
	public PdfSignatureField(com.lowagie.text.pdf.PdfName filter, com.lowagie.text.pdf.PdfName subFilter) {
		super(filter, subFilter);
	}

	public void setContents(PdfByteArrayRef contents) {
		// Replaces any /Contents already set, since a key holds one value.
		put(PdfName.CONTENTS, contents);
	}
}
