package com.soltato.pdfsigner.engine.document.pdf;

import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfObject;

/**
 * A reference ("n g R") to an object written by an ObjectWriter; it keeps the object, so that
 * PdfReader.getPdfObject resolves it without reading the output back.
 */
public class IndirectReference extends PdfIndirectReference {
	private final PdfObject object;

	IndirectReference(int number, int generation, PdfObject object) {
		this.number = number;
		this.generation = generation;
		this.object = object;
		// This is the text written in place of the object. For example, number 12 and generation 0
		// give "12 0 R".
		setContent(number + " " + generation + " R");
	}

	/** @return the object referred to */
	public PdfObject getObject() {
		return object;
	}
}
