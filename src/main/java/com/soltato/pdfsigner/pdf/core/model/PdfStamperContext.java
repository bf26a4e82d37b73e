package com.soltato.pdfsigner.pdf.core.model;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.soltato.pdfsigner.pdf.core.PdfRectangle;
import com.soltato.pdfsigner.pdf.core.SignatureImage;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * One signature being made in a PdfStamperWriter, through OpenPDF's PdfSignatureAppearance:
 * set up the field, reserve space (setOptions), read the signed byte ranges (getDataStream),
 * then write the signature's /Contents (setSignatureDictionary).
 */
public class PdfStamperContext {
	/** The filter passed with the signing key (Adobe.PPKLite). */
	public static final com.lowagie.text.pdf.PdfName SIGN_OPTION = PdfSignatureAppearance.SELF_SIGNED;

	private final PdfSignatureAppearance sap;

	PdfStamperContext(PdfSignatureAppearance sap) {
		this.sap = sap;
	}

	/** Sets the signer's key and certificates (the first certificate names the signer). */
	public void sign(PrivateKey key, Certificate[] chain, CRL[] crls, com.lowagie.text.pdf.PdfName filter) {
		// Call this and the other setters before setOptions, which writes the document with what
		// has been set so far.
		sap.setCrypto(key, chain, crls, filter);
	}

	/** @return empty: OpenPDF reserves the /Contents space itself when setOptions is called */
	public byte[] getContentsPlaceholder() {
		return new byte[0];
	}

	/** Sets the signature dictionary written at the field's /V. */
	public void addFormField(PdfSignatureField field) {
		sap.setCryptoDictionary(field);
	}

	/** Sets the image drawn in the signature field. */
	public void addSignatureImage(SignatureImage image) throws IOException {
		// The image format is read from the bytes, so bytes OpenPDF can't read fail here.
		sap.setImage(Image.getInstance(image.getData()));
	}

	/**
	 * Makes the signature visible in rect on the page, in a new field of the given name. OpenPDF
	 * writes the signing date in the field's text; dateRect has no counterpart there and is not used.
	 */
	public void addSignatureField(PdfRectangle rect, int page, String name, PdfRectangle dateRect) {
		sap.setVisibleSignature(rect, page, name);
	}

	/** @param level a certification level (0 none, 1 no changes, 2 form filling, 3 also annotations) */
	public void setCertLevel(int level) {
		// 0 leaves a plain signature with no certification.
		sap.setCertificationLevel(level);
	}

	/** Sets the text written in the signature field; empty leaves only the image. */
	public void setFieldName(String text) {
		sap.setLayer2Text(text);
	}

	/**
	 * Writes the document except the values of the given keys, for which it reserves the given
	 * number of bytes (for /Contents: twice the signature size plus 2).
	 */
	public void setOptions(HashMap<PdfName, Object> options) throws IOException {
		// Keys widen to OpenPDF's PdfName. Each value must be an Integer, or the cast throws
		// ClassCastException. A signature of 8192 bytes needs 2 * 8192 + 2 = 16386.
		Map<com.lowagie.text.pdf.PdfName, Integer> sizes = new HashMap<>();
		for (Map.Entry<PdfName, Object> e : options.entrySet()) {
			sizes.put(e.getKey(), (Integer) e.getValue());
		}
		// After this the covered bytes are fixed; only the reserved values can still change.
		sap.preClose(sizes);
	}

	/** @return the bytes the signature covers (its /ByteRange), after setOptions */
	public InputStream getDataStream() throws IOException {
		// Read the stream to its end before setSignatureDictionary, which finishes the document.
		return sap.getRangeStream();
	}

	/** Writes the values of the reserved keys and finishes the document. */
	public void setSignatureDictionary(PdfDictionary dict) throws IOException {
		// Each value must fit the space setOptions reserved for its key.
		sap.close(dict);
	}
}
