package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.AcroFields;
import java.util.Comparator;
import java.util.List;

/**
 * The signatures of a document, as OpenPDF's AcroFields reads them.
 */
public class PdfDocumentInfo {
	private final AcroFields fields;

	PdfDocumentInfo(AcroFields fields) {
		this.fields = fields;
	}

	/** @return the names of the signed signature fields, in document order (by revision) */
	public List<String> getSignatureNames() {
		List<String> names = fields.getSignedFieldNames();
		// Sorts the list AcroFields returned in place, so the earliest signed revision comes
		// first.
		names.sort(Comparator.comparingInt(fields::getRevision));
		return names;
	}

	/** @return the signature dictionary (/V) of the named field, or null */
	public PdfDictionary getSignatureDict(String name) {
		// copy converts the dictionary to this package's type. A null from AcroFields passes
		// through copy as null.
		return (PdfDictionary) PdfReader.copy(fields.getSignatureDictionary(name));
	}
}
