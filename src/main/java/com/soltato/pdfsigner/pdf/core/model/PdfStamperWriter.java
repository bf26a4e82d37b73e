package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.PdfStamper;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a signed copy of a PDF, as OpenPDF's PdfStamper.createSignature.
 */
public class PdfStamperWriter {
	private final PdfStamper stamper;

	private PdfStamperWriter(PdfStamper stamper) {
		this.stamper = stamper;
	}

	/**
	 * @param pdfVersion the PDF version digit, '\0' to keep the reader's
	 * @param tempFile   a file to build the copy in, null to build it in memory
	 * @param append     true to append the signature as an incremental update
	 */
	public static PdfStamperWriter create(PdfReader reader, OutputStream os, char pdfVersion, File tempFile,
			boolean append) throws IOException {
		// append leaves the bytes already signed unchanged, so earlier signatures keep covering
		// them. '\0' keeps the reader's version.
		return new PdfStamperWriter(PdfStamper.createSignature(reader.reader, os, pdfVersion, tempFile, append));
	}

	/** @return the signature being made */
	public PdfStamperContext getContext() {
		// A new wrapper each call, over what getSignatureAppearance returns; the wrapper keeps no
		// state of its own.
		return new PdfStamperContext(stamper.getSignatureAppearance());
	}
}
