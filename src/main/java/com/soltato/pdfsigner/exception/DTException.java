package com.soltato.pdfsigner.exception;

import java.io.IOException;

/**
 * An error of the PDF signer: a code and a message (e.g. 240 settings or input, 310 licence,
 * 330 signature data).
 * An IOException, so that PDFSigner can catch it together with I/O failures (PdfReader.close throws
 * it) and the TSA clients can catch it before their IOException clauses.
 */
public class DTException extends IOException {
	private final int code;

	public DTException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	/** Keeps the stack trace of the failure that caused this error. */
	public DTException(int code, String msg, StackTraceElement[] trace) {
		this(code, msg);
		// The given trace replaces the one filled in here, so the error points at where its cause
		// was thrown.
		setStackTrace(trace);
	}

	/** @return the error code */
	public int getLastError() {
		return code;
	}
}
