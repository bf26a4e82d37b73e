/*
 * Tests the jcaos ASN.1 classes: a sequence holding each basic type is encoded, decoded and
 * re-encoded unchanged, a few values are compared with fixed DER bytes, and malformed input must
 * fail with an IOException carrying a message.
 */
package com.soltato.jcaos.asn1;

import static org.junit.Assert.*;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class ASN1Test {

	/**
	 * Decodes exactly one object; the second readObject must return null, which proves no bytes
	 * trail the first.
	 */
	private static DERObject decode(byte[] der) throws IOException {
		ASN1InputStream in = new ASN1InputStream(der);
		DERObject o = in.readObject();
		assertNull(in.readObject());
		return o;
	}

	@Test
	public void encodesAndDecodesEveryBaseType() throws Exception {
		Date when = new Date(1700000000000L);
		// Its 300 bytes push the sequence content above 255, so the length takes two bytes after
		// 0x82.
		byte[] big = new byte[300];
		Arrays.fill(big, (byte) 7);
		DEREncodableVector set = new ASN1EncodableVector();
		set.add(new DERInteger(300));
		set.add(new DERBoolean(true));
		DEREncodableVector v = new ASN1EncodableVector();
		v.add(new DERInteger(-129));
		v.add(new DERInteger(new BigInteger("123456789012345678901234567890")));
		v.add(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.47"));
		v.add(new DEROctetString(big));
		v.add(new DERBitString(new byte[] { (byte) 0xa0 }, 5));
		// Tag 0 without a flag is explicit; tags 33 and 2 below are implicit, so they are read
		// back with getInstance(..., false).
		v.add(new DERTaggedObject(0, new DERUTF8String("한글")));
		v.add(new DERTaggedObject(false, 33, new DERInteger(5)));
		v.add(new DERTaggedObject(false, 2, new DERSequence(new DERIA5String("a@b"))));
		v.add(new DERSet(set));
		v.add(new DERGeneralizedTime(when));
		v.add(new UTCTime(when));
		v.add(new DERNull());
		v.add(DERBoolean.FALSE);
		v.add(new DEREnumerated(3));
		byte[] der = new DERSequence(v).getDEREncoded();
		assertEquals(0x82, der[1] & 0xff); // long form length

		ASN1Sequence seq = ASN1Sequence.getInstance(decode(der));
		assertEquals(14, seq.size());
		assertEquals(-129, DERInteger.getInstance(seq.getObjectAt(0)).getValue().intValue());
		assertEquals("123456789012345678901234567890", DERInteger.getInstance(seq.getObjectAt(1)).getValue().toString());
		assertEquals(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.47"), seq.getObjectAt(2));
		assertArrayEquals(big, ASN1OctetString.getInstance(seq.getObjectAt(3)).getOctets());
		DERBitString bits = DERBitString.getInstance(seq.getObjectAt(4));
		assertEquals(5, bits.getPadBits());
		assertEquals(0xa0, bits.intValue());
		DERTaggedObject explicit = (DERTaggedObject) seq.getObjectAt(5);
		assertEquals(0, explicit.getTagNo());
		assertEquals("한글", DERUTF8String.getInstance(explicit.getObject()).getString());
		DERTaggedObject implicit = (DERTaggedObject) seq.getObjectAt(6);
		assertEquals(33, implicit.getTagNo());
		assertEquals(5, DERInteger.getInstance(implicit, false).getValue().intValue());
		ASN1Sequence inner = ASN1Sequence.getInstance((DERTaggedObject) seq.getObjectAt(7), false);
		assertEquals("a@b", DERIA5String.getInstance(inner.getObjectAt(0)).getString());
		ASN1Set decodedSet = ASN1Set.getInstance(seq.getObjectAt(8));
		assertTrue(decodedSet.getObjectAt(0) instanceof DERBoolean); // DER order: 01 before 02
		assertTrue(decodedSet instanceof EncodableSet);
		assertEquals(when, DERGeneralizedTime.getInstance(seq.getObjectAt(9)).getDate());
		assertEquals(when, UTCTime.getInstance(seq.getObjectAt(10)).getDate());
		assertTrue(seq.getObjectAt(11) instanceof ASN1Null);
		assertFalse(DERBoolean.getInstance(seq.getObjectAt(12)).isTrue());
		assertEquals(3, DEREnumerated.getInstance(seq.getObjectAt(13)).getValue().intValue());
		// Re-encoding the decoded sequence must give the very same bytes.
		assertArrayEquals(der, seq.getDEREncoded());
	}

	@Test
	public void knownEncodings() throws Exception {
		assertArrayEquals(new byte[] { 6, 3, 0x55, 0x1d, 0x0f }, new DERObjectIdentifier("2.5.29.15").getDEREncoded());
		// First arcs 2 and 999 give 2*40+999 = 1079 = 0x437, which base 128 splits into 0x88 0x37,
		// the high bit set on all but the last byte.
		assertArrayEquals(new byte[] { 6, 3, (byte) 0x88, 0x37, 0x03 }, new DERObjectIdentifier("2.999.3").getDEREncoded());
		assertEquals("2.999.3", DERObjectIdentifier.getInstance(decode(new byte[] { 6, 3, (byte) 0x88, 0x37, 0x03 })).getId());
		// 128 has its top bit set, so DER prefixes a zero byte to keep it positive.
		assertArrayEquals(new byte[] { 2, 2, 0, (byte) 0x80 }, new DERInteger(128).getDEREncoded());
		// Tag 33 exceeds 30, so the identifier is 0x9f (context class, primitive, 0x1f marker)
		// followed by 33 = 0x21.
		assertArrayEquals(new byte[] { (byte) 0x9f, 0x21, 1, 5 }, new DERTaggedObject(false, 33, new DERInteger(5)).getDEREncoded());
		// named bits: digitalSignature|keyEncipherment = 0xa0 with 5 unused bits
		assertArrayEquals(new byte[] { 3, 2, 5, (byte) 0xa0 }, new DERBitString(DERBitString.getBytes(0xa0), DERBitString.getPadBits(0xa0)).getDEREncoded());
	}

	@Test
	public void malformedInputFailsWithMessage() {
		// In turn: a sequence claiming 5 content bytes with 2 present, an indefinite-length
		// sequence, an INTEGER with no content bytes, and a lone high-tag-number identifier.
		byte[][] bad = { { 0x30, 0x05, 0x02, 0x01 }, { 0x30, (byte) 0x80, 0, 0 }, { 0x02, 0x00 }, { 0x1f } };
		for (byte[] b : bad) {
			try {
				new ASN1InputStream(b).readObject();
				fail("accepted " + Arrays.toString(b));
			} catch (IOException e) {
				assertNotNull(e.getMessage());
				// The message must be real text, not a failed lookup of a message resource.
				assertFalse(e.getMessage().contains("Can't find resource"));
			}
		}
	}
}
