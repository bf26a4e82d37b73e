package com.soltato.pdfsigner.engine.document;

import com.soltato.pdfsigner.pdf.core.SignatureImage;

/**
 * A signature image read from a PDF fragment: the image object found there and the fragment.
 */
public class ParsedSignatureImage extends SignatureImage {
	public final int objectNumber;
	public final int generation;
	/** the object's bytes */
	public final byte[] object;

	/** @param data the whole fragment */
	public ParsedSignatureImage(int objectNumber, int generation, byte[] object, byte[] data) {
		// The superclass holds the whole fragment, while object holds only the image object's
		// bytes. Neither is copied here.
		super(data);
		this.objectNumber = objectNumber;
		this.generation = generation;
		this.object = object;
	}
}
