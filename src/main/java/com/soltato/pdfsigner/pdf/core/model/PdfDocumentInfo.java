package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.pdf.AcroFields;
import java.util.List;

/**
 * The signatures of a document, as OpenPDF's AcroFields reads them.
 */
public class PdfDocumentInfo {
	private final AcroFields fields;

	PdfDocumentInfo(AcroFields fields) {
		this.fields = fields;
	}

	/** @return the names of the signed signature fields */
	public List<String> getSignatureNames() {
		return fields.getSignedFieldNames();
	}

	/** @return the signature dictionary (/V) of the named field, or null */
	public PdfDictionary getSignatureDict(String name) {
		return (PdfDictionary) PdfReader.copy(fields.getSignatureDictionary(name));
	}
}
