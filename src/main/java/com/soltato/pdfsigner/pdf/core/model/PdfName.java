package com.soltato.pdfsigner.pdf.core.model;

/**
 * A PDF name, as OpenPDF's PdfName; OpenPDF's own constants (FILTER, NAME, NAMES, KIDS, LIMITS)
 * are inherited.
 */
public class PdfName extends com.lowagie.text.pdf.PdfName {
	/** Declared with this type, so that it serves as a key of a HashMap of PdfName. */
	public static final PdfName CONTENTS = new PdfName("Contents");
	/**
	 * Each constant is a new instance of this subclass, not OpenPDF's constant of the same name.
	 */
	public static final PdfName SUB_FILTER = new PdfName("SubFilter");
	public static final PdfName BYTE_RANGE = new PdfName("ByteRange");
	public static final PdfName MAJOR_VERSION = new PdfName("MajorVersion");
	public static final PdfName MINOR_VERSION = new PdfName("MinorVersion");
	public static final PdfName FIGURE = new PdfName("Figure");
	/** The page dictionary key that marks a page carrying a signature token. */
	public static final PdfName SIG_TOKEN = new PdfName("SIG_TOKEN");

	/**
	 * name is given without the leading slash, e.g. "Contents" for /Contents.
	 */
	public PdfName(String name) {
		super(name);
	}
}
