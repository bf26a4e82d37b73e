package com.soltato.pdfsigner.pdf.core;

/**
 * A failure in reading or making a PDF signature. Unchecked: PDFSigner names it beside
 * IOException in a multi-catch and in throws clauses where only DTException may be thrown.
 */
public class PdfSignatureException extends RuntimeException {
}
