package com.soltato.pdfsigner.engine.document.pdf;

import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfWriter;
import com.soltato.pdfsigner.pdf.core.model.PdfDictionary;
import java.io.IOException;

/**
 * Writes objects into the body of a PDF being written by OpenPDF's PdfWriter (open document).
 */
public class ObjectWriter {
	private final PdfWriter writer;

	public ObjectWriter(PdfWriter writer) {
		this.writer = writer;
	}

	/** Writes the dictionary as an indirect object. */
	public Written addObject(PdfDictionary dict) throws IOException {
		// addToBody writes the object at once with the next object number, so the document must be
		// open.
		PdfIndirectReference ref = writer.addToBody(dict).getIndirectReference();
		// The dictionary is kept with its number and generation, so it resolves without reading
		// the output.
		return new Written(new IndirectReference(ref.getNumber(), ref.getGeneration(), dict));
	}

	/** An object written by addObject. */
	public static final class Written {
		private final IndirectReference reference;

		Written(IndirectReference reference) {
			this.reference = reference;
		}

		public IndirectReference getReference() {
			return reference;
		}
	}
}
