/*
 * Checks X500Principal against bcpkix X500Name in both directions: strings encode in reverse RDN
 * order, and DER keeps its exact bytes. It also covers equality that ignores RDN order, the
 * include relation, and how X500DNTokenizer splits types and values.
 */
package com.soltato.jcaos.x509;

import static org.junit.Assert.*;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Test;

public class X500PrincipalTest {

	/** DER made by bcpkix; its string lists the RDNs in encoded order */
	private static byte[] der(String dn) throws Exception {
		return new X500Name(dn).getEncoded();
	}

	@Test
	public void fromStringEncodesInReverseOrder() throws Exception {
		// The string lists cn first, but the DER starts with c=KR, so bcpkix, which prints in
		// encoded order, shows the reverse.
		X500Principal p = new X500Principal("cn=Hong Gildong,ou=people,o=Gov,c=KR");
		assertEquals("cn=Hong Gildong,ou=people,o=Gov,c=KR", p.getName());
		assertEquals(new X500Name("C=KR,O=Gov,OU=people,CN=Hong Gildong"), X500Name.getInstance(p.getEncoded()));
	}

	@Test
	public void fromDerReadsNameAndKeepsEncoding() throws Exception {
		byte[] der = der("C=KR,O=Gov,OU=people,CN=Hong Gildong,E=hong@example.com");
		X500Principal p = new X500Principal(der);
		// Read from DER, the name comes out in reverse order with lower-case types, while
		// getEncoded returns the original bytes unchanged.
		assertEquals("e=hong@example.com,cn=Hong Gildong,ou=people,o=Gov,c=KR", p.getName());
		assertArrayEquals(der, p.getEncoded());
	}

	@Test
	public void equalsIgnoresOrder() throws Exception {
		X500Principal fromString = new X500Principal("cn=Hong,o=Gov,c=kr");
		// Equal despite the other RDN order and kr against KR. equals also accepts a string with
		// spaces after the commas.
		assertTrue(fromString.equals(new X500Principal(der("CN=Hong,C=KR,O=Gov"))));
		assertTrue(fromString.equals("C=KR, CN=Hong, O=Gov"));
		assertFalse(fromString.equals(new X500Principal(der("C=KR,O=Gov,CN=Kim"))));
		// Lacking the c RDN, this name does not match.
		assertFalse(fromString.equals("cn=Hong,o=Gov"));
	}

	@Test
	public void includeNeedsEveryRdnOfTheOther() throws Exception {
		X500Principal user = new X500Principal(der("C=KR,O=Gov,OU=people,CN=Hong"));
		X500Principal base = new X500Principal("o=Gov,c=KR");
		// include holds when every RDN of the argument is found here: user has o=Gov and c=KR, but
		// base lacks user's ou and cn.
		assertTrue(user.include(base));
		assertFalse(base.include(user));
		assertFalse(user.include(new X500Principal("o=Other,c=KR")));
	}

	@Test
	public void tokenizerSplitsTypesAndValues() {
		// "b" has no "=" after it, so its comma is expected to stay in the value "a,b". The inner
		// run of spaces in "x  y" becomes one space, and the outer spaces are trimmed.
		X500DNTokenizer st = new X500DNTokenizer("cn=a,b, o=x  y ,c=KR");
		assertEquals("cn", st.nextTokenType());
		assertEquals("a,b", st.nextTokenValue());
		assertEquals("o", st.nextTokenType());
		assertEquals("x y", st.nextTokenValue());
		assertTrue(st.hasMoreTokens());
		assertEquals("c", st.nextTokenType());
		assertEquals("KR", st.nextTokenValue());
		assertFalse(st.hasMoreTokens());
	}
}
