/*
 * Gathers static helpers for the PDF signer, alongside an instance that loads a properties file
 * once in its constructor and re-decodes each value as UTF-8 in getProperty. The static part grows
 * a row table, skips stream bytes, checks and decodes UTF-16 surrogates, and converts between a
 * HashMap and a PDF name tree. In that conversion encodeMap writes nodes through an ObjectWriter
 * and decodeMap walks Names and Kids recursively. It also parses one object of a PDF source into a
 * SignatureImage, escapes XML and converts ints to and from big-endian bytes. The static helpers
 * share no state.
 */
package com.soltato.pdfsigner;

import com.soltato.pdfsigner.engine.document.pdf.parser.PdfObjectParser;
import com.soltato.pdfsigner.engine.document.pdf.parser.ParsedObject;
import com.soltato.pdfsigner.pdf.core.model.PdfDictionary;
import com.soltato.pdfsigner.engine.document.pdf.TextEncoding;
import com.soltato.pdfsigner.engine.document.pdf.IndirectReference;
import com.soltato.pdfsigner.pdf.core.model.PdfArrayObject;
import com.soltato.pdfsigner.pdf.core.model.PdfStringObject;
import com.soltato.pdfsigner.engine.document.pdf.ObjectWriter;
import com.soltato.pdfsigner.engine.document.pdf.PdfSource;
import com.soltato.pdfsigner.pdf.core.model.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.soltato.pdfsigner.pdf.core.model.PdfReader;
import com.soltato.pdfsigner.engine.document.PdfProcessingException;
import com.soltato.pdfsigner.pdf.core.SignatureImage;
import com.soltato.pdfsigner.engine.document.ParsedSignatureImage;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public class LengthCodec {
	
	/**
	 * Relative default path, resolved by FileInputStream against the working directory.
	 */
	private String propertyPath = "pdfsigner.properties";
	private Properties properties = new Properties();
	
	public LengthCodec(String propertyPath) throws IOException{
		// Null or empty keeps the default path.
		if(propertyPath != null && !propertyPath.equals("")){
			this.propertyPath = propertyPath;
		}
		
		FileInputStream is = null;
		BufferedInputStream bis = null;
		try{
			is = new FileInputStream(this.propertyPath);
			bis = new BufferedInputStream(is);
			properties.load(bis);			
		} catch (IOException e){
			// Open or load failures propagate; only close failures are printed and ignored.
			throw e;
		}finally{
			if (bis != null){
				try{
					// Closing the buffered stream also closes is, so the second close below is
					// then a no-op.
					bis.close();					
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			if (is != null){
				try{
					is.close();					
				} catch (IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public final String getProperty(String name){
		String value = null;
		try{
			value = properties.getProperty(name);
			if (value != null){
				// Properties.load reads an InputStream as ISO-8859-1, one char per byte, so
				// getting those bytes back and decoding them as UTF-8 restores text the file holds
				// in UTF-8; whitespace is trimmed first.
				value = new String(value.trim().getBytes("ISO-8859-1"), "utf-8");
			}
		}catch(Exception e){
			System.out.println(e.toString());
		}
		return value;
	}	
	
	public static Object[][] appendRow(Object[][] oldtable, Object[] row)
    {
        // A null table yields a new one-row table.
        if (oldtable == null) {
            Object[][] newtable = new Object[1][];
            newtable[0] = row;
            return newtable;
        }

        Object[][] newtable = new Object[oldtable.length + 1][];

        // Only the outer array is copied; existing rows are shared with the old table, and every
        // call costs a full copy.
        System.arraycopy(oldtable, 0, newtable, 0, oldtable.length);
        newtable[oldtable.length] = row;

        return newtable;
    }
	
	public static void skipFully(InputStream is, int toskip) throws IOException{
        while (toskip > 0) {
            long skipped = is.skip(toskip);
            // Stops when skip returns 0 or less, for example at end of stream, so fewer than
            // toskip bytes may be skipped without an error.
            if (skipped <= 0)
                break;
            toskip -= skipped;
        }
    }

    public static boolean isHighSurrogate(char ch) {
        return ch >= '\uD800' && ch <= '\uDBFF';
    }

    public static boolean isLowSurrogate(char ch) {
        return ch >= '\uDC00' && ch <= '\uDFFF';
    }

    public static boolean isSurrogatePair(String text, int idx) {
        // Two chars are needed from idx, so idx may be at most length-2; an empty string always
        // gives false.
        if (idx < 0 || idx > text.length() - 2)
            return false;
        return isHighSurrogate(text.charAt(idx))
                && isLowSurrogate(text.charAt(idx + 1));
    }

    public static boolean isSurrogatePair(char[] text, int idx) {
        if (idx < 0 || idx > text.length - 2)
            return false;
        return isHighSurrogate(text[idx]) && isLowSurrogate(text[idx + 1]);
    }

    // idx 위치의 서로게이트 쌍을 코드 포인트로 변환
    public static int toCodePoint(char[] text, int idx) {
        // No range check, so call only after isSurrogatePair; example: high 0xD83D and low 0xDE00
        // give (0x3D << 10) = 0xF400, plus 0x200, plus 0x10000 = 0x1F600.
        int c = (text[idx] - 0xD800) << 10;
        return c + text[idx + 1] - 0xDC00 + 0x10000;
    }

    // idx 위치의 서로게이트 쌍을 코드 포인트로 변환
    public static int toCodePoint(String str, int idx) {
        // Same arithmetic as the char[] version, reading from a String.
        int c = (str.charAt(idx) - 0xD800) << 10;
        return c + str.charAt(idx + 1) - 0xDC00 + 0x10000;
    }

    /**
     * Map을 PDF 이름 트리 사전으로 변환한다.
     * 항목이 64개를 넘으면 Limits와 Kids를 가진 하위 노드로 나누어 기록한다.
     * 
     * @param categoryDictMap
     *            트리로 만들 Map
     * @param oProducer
     *            하위 노드 객체를 기록할 Producer
     * @return 트리의 최상위 사전, Map이 비어 있으면 null
     * @throws IOException
     */
    public static PdfDictionary encodeMap(
            HashMap<String, ? extends PdfObject> categoryDictMap,
            ObjectWriter oProducer)
            throws IOException {
        if (categoryDictMap.isEmpty())
            return null;

        String[] names = new String[categoryDictMap.size()];
        names = categoryDictMap.keySet().toArray(names);

        // Name tree keys must be in order, and each Limits pair is taken from the first and last
        // names of a slice.
        Arrays.sort(names);

        // Up to 64 entries fit in one dictionary, which is returned directly and not written
        // through oProducer.
        if (names.length <= 64) {
            PdfDictionary dict = new PdfDictionary();

            PdfArrayObject namesArray = new PdfArrayObject();
            for (int idx = 0; idx < names.length; ++idx) {
                namesArray.add(new PdfStringObject(names[idx], null));
                // Each key is followed by the map's own value object, giving the key/value pairs
                // of the Names array.
                namesArray.add(categoryDictMap.get(names[idx]));
            }
            dict.put(PdfName.NAMES, namesArray);
            return dict;
        }

        // Ceiling division: 100 names give 2 leaves, holding names 0-63 and 64-99.
        int leafs = (names.length + 64 - 1) / 64;
        IndirectReference[] kids = new IndirectReference[leafs];
        int per = 64;

        for (int k = 0; k < leafs; ++k) {
            int skip = k * per;
            int end = Math.min(skip + per, names.length);

            PdfDictionary leaf = new PdfDictionary();
            PdfArrayObject lim = new PdfArrayObject();

            lim.add(new PdfStringObject(names[skip], null));
            lim.add(new PdfStringObject(names[end - 1], null));
            leaf.put(PdfName.LIMITS, lim);

            PdfArrayObject leafNames = new PdfArrayObject();
            for (int idx = skip; idx < end; ++idx) {
                leafNames.add(new PdfStringObject(names[idx], null));
                leafNames.add(categoryDictMap.get(names[idx]));
            }
            leaf.put(PdfName.NAMES, leafNames);

            // Each leaf is written as its own object, and kids keeps its reference in sorted
            // order.
            kids[k] = oProducer.addObject(leaf).getReference();
        }

        int productCnt = leafs;
        // While more than 64 nodes remain, groups of 64 go under a new level; per grows by a
        // factor of 64 to the number of names one node at that level spans, 4096 after the first
        // pass.
        while (productCnt > 64) {
            per <<= 6;
            leafs = (names.length + per - 1) / per;

            for (int k = 0; k < leafs; ++k) {
                // skip is never less than k, so writing kids[k] only overwrites slots that have
                // already been read.
                int skip = k * 64;
                int end = Math.min(skip + 64, productCnt);

                PdfDictionary node = new PdfDictionary();
                PdfArrayObject nodeLimits = new PdfArrayObject();

                // With 5000 names: 79 leaves, then per 4096 gives 2 nodes, node 0 spanning names
                // 0-4095 over kids 0-63 and node 1 spanning names 4096-4999 over kids 64-78.
                nodeLimits.add(new PdfStringObject(names[k * per], null));
                nodeLimits.add(new PdfStringObject(
                        names[Math.min((k + 1) * per, names.length) - 1], null));
                node.put(PdfName.LIMITS, nodeLimits);

                PdfArrayObject nodeKids = new PdfArrayObject();
                for (int j = skip; j < end; ++j)
                    nodeKids.add(kids[j]);

                node.put(PdfName.KIDS, nodeKids);

                kids[k] = oProducer.addObject(node).getReference();
            }
            productCnt = leafs;
        }

        // The root holds only Kids, with no Limits, and is returned for the caller to write.
        PdfArrayObject rootKids = new PdfArrayObject();
        for (int k = 0; k < productCnt; ++k) {
            rootKids.add(kids[k]);
        }

        PdfDictionary top = new PdfDictionary();
        top.put(PdfName.KIDS, rootKids);

        return top;
    }

    /**
     * 이름 트리 사전을 재귀적으로 탐색하여 항목을 모음
     * 
     * @param oTrees
     *            사전 객체
     * @param objs
     *            찾은 항목을 저장할 Map 객체
     */
    private static void collectEntries(PdfDictionary oTrees, HashMap<String, PdfObject> objs) {
        PdfArrayObject names = (PdfArrayObject) PdfReader.getPdfObject(oTrees
                .get(PdfName.NAMES));
        // A Names array wins over Kids; a node with neither adds nothing.
        if (names != null) {
            for (int k = 0; k < names.size();) {
                // Entries are read in pairs: the key is resolved to a string object and passed
                // through TextEncoding.decode, while the value is stored as it appears in the
                // array, unresolved.
                String oName = ((PdfStringObject) PdfReader.getPdfObject(names.get((k++))))
                        .getValue();
                objs.put(TextEncoding.decode(oName, null), names.get((k++)));
            }
            return;
        }

        PdfArrayObject kids = (PdfArrayObject) PdfReader.getPdfObject(
                oTrees.get(PdfName.KIDS));
        if (kids != null) {
            for (int k = 0; k < kids.size();) {
                PdfDictionary kid = (PdfDictionary) PdfReader
                        .getPdfObject(kids.get((k++)));
                // Recursion follows each kid down to the leaves; a later duplicate key replaces
                // the earlier entry in the map.
                collectEntries(kid, objs);
            }
            return;
        }
    }

    // 이름 트리 사전의 항목을 Map으로 변환, 사전이 null이면 빈 Map
    public static HashMap<String, PdfObject> decodeMap(PdfDictionary oTrees) {
        HashMap<String, PdfObject> objs = new HashMap<String, PdfObject>();
        // A null root yields an empty map, never null.
        if (oTrees != null)
            collectEntries(oTrees, objs);
        return objs;
    }
    
    // matchObjnum 번호의 객체를 읽는다
    public static SignatureImage parseSignature(PdfSource stream, int matchObjnum){
    	try{
    		// The whole source is parsed before the requested object number is looked up.
    		PdfObjectParser parser = new PdfObjectParser(stream);
    		parser.parse();
    		ParsedObject curObj = parser.getObject(matchObjnum);
	   		return new ParsedSignatureImage(
	   				curObj.objectNumber, curObj.generation, 
	   				curObj.getBytes(true),
	   				parser.getBytes(true));
   		} catch (Exception e){
   			// Any failure, checked or not, is rethrown wrapped in PdfProcessingException.
   			throw new PdfProcessingException(e);
   		}		
    }
    
    public static String escapeXml(String string, boolean isAsciiReport){
        char[] chars = string.toCharArray();
        int size = chars.length;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < size; i++)
        {
            char now = chars[i];

            // The five markup characters become entity references; any other char is kept only
            // inside the listed ranges, so control chars other than tab, LF and CR, chars
            // 0xD800-0xDFFF and 0xFFFE/0xFFFF are dropped.
            switch(now)
            {
                case '<':
                    sb.append("&lt;");
                    break;

                case '>':
                    sb.append("&gt;");
                    break;

                case '&':
                    sb.append("&amp;");
                    break;

                case '"':
                    sb.append("&quot;");
                    break;

                case '\'':
                    sb.append("&apos;");
                    break;

                default:
                {
                    boolean xml11Char = ((now == 0x9) || (now == 0xA) || (now == 0xD))
                              || ((now >= 0x20)   && (now <= 0xD7FF))
                              || ((now >= 0xE000) && (now <= 0xFFFD))
                              || ((now >= 0x10000)&& (now <= 0x10FFFF));
                    if( xml11Char )
                    {
                        sb.append( now );
                    }

                    break;
                }
            }
        }
        return sb.toString();
    }
    
    public static byte[] intToBytes(int n) 
    { 
    	byte[] b = new byte[4]; 
    	// Big-endian: 0x01020304 becomes {1, 2, 3, 4}.
    	b[3] = (byte) (n & 0xff); 
    	b[2] = (byte) (n >> 8 & 0xff); 
    	b[1] = (byte) (n >> 16 & 0xff); 
    	b[0] = (byte) (n >> 24 & 0xff); 
    	return b; 
    }
    
    public static int bytesToInt(byte[] bytes)
    {
        // Inverse of intToBytes, reading the first 4 bytes; masking with 0xFF stops sign
        // extension, so {0, 0, 0, (byte)0xFF} gives 255 rather than -1.
        return (((bytes[0] & 0xFF) << 24) +
            ((bytes[1] & 0xFF) << 16) +
            ((bytes[2] & 0xFF) << 8) +
            (bytes[3] & 0xFF));
    }
}
