package com.soltato.pdfsigner.pdf.core;

/**
 * The image shown in a visible signature field: the bytes of an image file (PNG, JPEG, GIF, BMP,
 * TIFF) that OpenPDF reads when the field is drawn.
 */
public class SignatureImage {
	private final byte[] data;

	protected SignatureImage(byte[] data) {
		this.data = data;
	}

	/** @return an image of the given file bytes */
	public static SignatureImage load(byte[] data) {
		// Keeps the array itself, unchecked. Bytes OpenPDF can't read fail only in
		// PdfStamperContext.addSignatureImage.
		return new SignatureImage(data);
	}

	/** @return the image bytes */
	public byte[] getData() {
		return data;
	}
}
