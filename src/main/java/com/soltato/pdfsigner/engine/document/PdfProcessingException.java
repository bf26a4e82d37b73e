package com.soltato.pdfsigner.engine.document;

/**
 * A failure in processing PDF data, wrapping its cause. Unchecked.
 */
public class PdfProcessingException extends RuntimeException {
	/**
	 * Unchecked, so it passes through methods without a throws clause. The cause carries the
	 * original failure.
	 */
	public PdfProcessingException(Throwable cause) {
		super(cause);
	}
}
