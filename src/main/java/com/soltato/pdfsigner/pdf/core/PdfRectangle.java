package com.soltato.pdfsigner.pdf.core;

import com.lowagie.text.Rectangle;

/**
 * A rectangle in PDF user space (lower left, upper right), as OpenPDF's Rectangle.
 */
public class PdfRectangle extends Rectangle {
	/**
	 * Corners as in Rectangle: lower-left x and y, then upper-right x and y.
	 */
	public PdfRectangle(float llx, float lly, float urx, float ury) {
		super(llx, lly, urx, ury);
	}
}
