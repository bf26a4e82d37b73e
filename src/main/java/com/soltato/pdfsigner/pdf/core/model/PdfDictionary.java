package com.soltato.pdfsigner.pdf.core.model;

/**
 * A PDF dictionary, as OpenPDF's PdfDictionary (put, get).
 */
public class PdfDictionary extends com.lowagie.text.pdf.PdfDictionary {
}
