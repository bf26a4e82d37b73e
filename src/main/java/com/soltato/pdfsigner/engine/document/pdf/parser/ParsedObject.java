package com.soltato.pdfsigner.engine.document.pdf.parser;

import java.util.Arrays;

/**
 * An indirect object found by PdfObjectParser: "n g obj ... endobj".
 */
public class ParsedObject {
	public final int objectNumber;
	public final int generation;
	private final byte[] bytes;
	private final int headerLength;

	/**
	 * bytes must start with headerLength bytes of header and end exactly with "endobj".
	 */
	ParsedObject(int objectNumber, int generation, byte[] bytes, int headerLength) {
		this.objectNumber = objectNumber;
		this.generation = generation;
		this.bytes = bytes;
		this.headerLength = headerLength;
	}

	/** @return the object's bytes, with "n g obj" and "endobj" when whole, else only what lies between */
	public byte[] getBytes(boolean whole) {
		// The 6 is the length of "endobj". Both branches return copies, so callers can't change
		// the stored bytes.
		return whole ? bytes.clone() : Arrays.copyOfRange(bytes, headerLength, bytes.length - 6);
	}
}
