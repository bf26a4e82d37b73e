package com.soltato.pdfsigner.engine.document.pdf;

/**
 * PDF bytes to be parsed.
 */
public class PdfSource {
	private final byte[] data;

	/**
	 * The array is not copied, so changes by the caller show through getBytes.
	 */
	public PdfSource(byte[] data) {
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}
}
