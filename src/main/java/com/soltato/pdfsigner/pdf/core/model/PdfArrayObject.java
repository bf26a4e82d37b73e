package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfObject;
import java.util.ArrayList;

/**
 * A PDF array, as OpenPDF's PdfArray (add, size).
 */
public class PdfArrayObject extends PdfArray {
	/** @return the element at idx, not resolved */
	public PdfObject get(int idx) {
		// An indirect reference comes back as the reference; PdfReader.getPdfObject resolves it.
		return getPdfObject(idx);
	}

	/** @return a copy of the elements, raw, so that a caller can read it as a list of its element type */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public ArrayList getElements() {
		// A new list each call, so adding to or removing from it leaves this array unchanged.
		return new ArrayList(super.getElements());
	}
}
