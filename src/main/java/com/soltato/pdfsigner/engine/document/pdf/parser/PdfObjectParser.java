package com.soltato.pdfsigner.engine.document.pdf.parser;

import com.soltato.pdfsigner.engine.document.pdf.PdfSource;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the indirect objects ("n g obj" up to the next "endobj") in a PDF fragment.
 */
public class PdfObjectParser {
	private static final Pattern HEADER = Pattern.compile("(\\d+)\\s+(\\d+)\\s+obj\\b");
	private final PdfSource source;
	/**
	 * Objects are keyed by number only; a later object with the same number replaces the earlier
	 * one, whatever its generation.
	 */
	private final Map<Integer, ParsedObject> objects = new HashMap<>();

	public PdfObjectParser(PdfSource source) {
		this.source = source;
	}

	/** @throws IOException if an object has no "endobj" */
	public void parse() throws IOException {
		byte[] b = source.getBytes();
		// ISO-8859-1 maps each byte to exactly one char, so indices in text are byte offsets into
		// b, which copyOfRange relies on.
		String text = new String(b, StandardCharsets.ISO_8859_1);
		Matcher m = HEADER.matcher(text);
		int from = 0;
		// Searching resumes after the last endobj, so text that looks like a header inside an
		// object's body is not taken as a new object.
		while (m.find(from)) {
			int end = text.indexOf("endobj", m.end());
			if (end < 0) {
				throw new IOException("no endobj after " + m.group());
			}
			// A number beyond int range throws NumberFormatException rather than IOException.
			int num = Integer.parseInt(m.group(1));
			// The copy runs from the header through the 6 chars of "endobj". The header length is
			// kept too, e.g. 8 for "12 0 obj".
			objects.put(num, new ParsedObject(num, Integer.parseInt(m.group(2)),
					Arrays.copyOfRange(b, m.start(), end + 6), m.end() - m.start()));
			from = end + 6;
		}
	}

	/** @return the object of that number, or null */
	public ParsedObject getObject(int number) {
		return objects.get(number);
	}

	/** @return the fragment's bytes, a copy when copy is true */
	public byte[] getBytes(boolean copy) {
		// Without copy the caller gets the array source.getBytes returns. With copy, changes to
		// the clone never reach it.
		return copy ? source.getBytes().clone() : source.getBytes();
	}
}
