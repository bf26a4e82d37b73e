package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfString;
import com.soltato.pdfsigner.engine.document.pdf.IndirectReference;
import com.soltato.pdfsigner.exception.DTException;
import com.soltato.pdfsigner.pdf.core.PdfRectangle;
import java.io.IOException;

/**
 * Reads a PDF through OpenPDF's PdfReader. Dictionaries, arrays, strings and numbers it hands out
 * are copied into this package's types; indirect references in them stay as read.
 */
public class PdfReader {
	/**
	 * Package-private so PdfStamperWriter can hand the OpenPDF reader to
	 * PdfStamper.createSignature.
	 */
	final com.lowagie.text.pdf.PdfReader reader;

	public PdfReader(byte[] pdf) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(pdf);
	}

	public PdfReader(byte[] pdf, byte[] ownerPassword) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(pdf, ownerPassword);
	}

	public PdfReader(String path) throws IOException {
		reader = new com.lowagie.text.pdf.PdfReader(path);
	}

	/** @return the size of page n (from 1), without rotation */
	public PdfRectangle getPageSize(int n) {
		Rectangle r = reader.getPageSize(n);
		// Rebuilt from the four edges, so callers get this package's rectangle type.
		return new PdfRectangle(r.getLeft(), r.getBottom(), r.getRight(), r.getTop());
	}

	/** @return the dictionary of page n (from 1) */
	public PdfDictionary getPageDict(int n) {
		// The copy takes the entries only; values inside stay OpenPDF's own objects.
		return (PdfDictionary) copy(reader.getPageN(n));
	}

	/** @return the document's signatures */
	public PdfDocumentInfo getDocumentInfo() {
		return new PdfDocumentInfo(reader.getAcroFields());
	}

	/**
	 * Closes the reader. Declares DTException, an IOException, because PDFSigner calls it both
	 * where only DTException may be thrown and inside a catch of IOException.
	 */
	public void close() throws DTException {
		reader.close();
	}

	/**
	 * @return the object, resolved when it is an indirect reference: an IndirectReference to its
	 *         object, one read from a PDF by OpenPDF
	 */
	public static PdfObject getPdfObject(PdfObject obj) {
		// This project's references resolve through their own getObject, and the result is
		// returned without copy.
		if (obj instanceof IndirectReference) {
			return ((IndirectReference) obj).getObject();
		}
		// OpenPDF resolves its own references; copy then converts the result.
		return copy(com.lowagie.text.pdf.PdfReader.getPdfObject(obj));
	}

	/** Copies an OpenPDF dictionary, array (and its direct elements), string or number into this package's type. */
	static PdfObject copy(PdfObject obj) {
		// The negated instanceof checks return objects already of this package's types unchanged,
		// so copy can be applied twice.
		if (obj instanceof PdfString && !(obj instanceof PdfStringObject)) {
			// Only the raw bytes carry over; the hex-writing setting does not.
			return new PdfStringObject(obj.getBytes());
		} else if (obj instanceof com.lowagie.text.pdf.PdfNumber && !(obj instanceof PdfNumber)) {
			return new PdfNumber(obj.toString());
		} else if (obj instanceof PdfArray && !(obj instanceof PdfArrayObject)) {
			PdfArrayObject a = new PdfArrayObject();
			// Elements go through copy too, so nested arrays are converted at every depth.
			// References inside stay as read.
			for (PdfObject e : ((PdfArray) obj).getElements()) {
				a.add(copy(e));
			}
			return a;
		} else if (obj != null && obj.isDictionary() && !(obj instanceof PdfDictionary)) {
			PdfDictionary d = new PdfDictionary();
			// A shallow copy: the entries are shared, not converted.
			d.putAll((com.lowagie.text.pdf.PdfDictionary) obj);
			return d;
		}
		// null, names, booleans, references and already converted objects come back as given.
		return obj;
	}
}
