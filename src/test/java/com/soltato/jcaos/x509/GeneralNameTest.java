/*
 * Encodes the project's GeneralNames with an otherName, an rfc822 name, an ObjectDigestInfoHolder
 * and an IP address. It reads them back with bcpkix and with the project's own parsers. It also
 * reads bcpkix-made names as strings and runs bcpkix NameConstraints through X509PermittedSubtrees
 * and X509ExcludedSubtrees, expecting ValidateNameConstraintsException for each name that is
 * refused.
 */
package com.soltato.jcaos.x509;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.bouncycastle.asn1.DERUTF8String;
import org.junit.Test;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.oid.VIDObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfo;
import com.soltato.jcaos.asn1.x509.ObjectDigestInfoHolder;
import com.soltato.jcaos.asn1.x509.OtherName;
import com.soltato.jcaos.exception.ValidateNameConstraintsException;

public class GeneralNameTest {

	/**
	 * Builds a bcpkix subtree holding only a base name, with the GeneralName tags used below: 1
	 * rfc822Name, 2 dNSName, 4 directoryName.
	 */
	private static org.bouncycastle.asn1.x509.GeneralSubtree subtree(int tag, String name) {
		return new org.bouncycastle.asn1.x509.GeneralSubtree(new org.bouncycastle.asn1.x509.GeneralName(tag, name));
	}

	@Test
	public void generalNamesRoundTripThroughX509GeneralName() throws Exception {
		String oid = VIDObjectIdentifiers.id_kisa_identifyData.getId();
		GeneralNames names = new GeneralNames(new GeneralName(new OtherName(VIDObjectIdentifiers.id_kisa_identifyData,
				new com.soltato.jcaos.asn1.DERUTF8String("홍길동"))));
		names.add(new GeneralName(GeneralName.RFC822_NAME_TAG, "hong@example.com"));
		// Wraps an ObjectDigestInfo parsed from an X.500 name's DER; bcpkix reads this entry back
		// as a directory name.
		names.add(new GeneralName(new ObjectDigestInfoHolder(ObjectDigestInfo.getInstance(
				new ASN1InputStream(new X500Principal("cn=Hong,c=KR").getEncoded()).readObject()))));
		names.add(new GeneralName(GeneralName.IP_ADDRESS_TAG, "10.0.0.1"));
		// The names keep the order they were added in, so the bc indexes 0 to 3 follow that order.
		byte[] der = names.getDEREncoded();

		// bcpkix reads the same names from the encoding
		org.bouncycastle.asn1.x509.GeneralName[] bc = org.bouncycastle.asn1.x509.GeneralNames.getInstance(der).getNames();
		org.bouncycastle.asn1.x509.OtherName bcOther = org.bouncycastle.asn1.x509.OtherName.getInstance(bc[0].getName());
		assertEquals(oid, bcOther.getTypeID().getId());
		assertEquals("홍길동", DERUTF8String.getInstance(bcOther.getValue()).getString());
		assertEquals("hong@example.com", bc[1].getName().toString());
		// bcpkix prints the RDNs in encoded order, which reverses the project's string form.
		assertEquals("C=KR,CN=Hong", bc[2].getName().toString());
		assertEquals("#0a000001", bc[3].getName().toString());

		GeneralNames read = GeneralNames.getInstance(new ASN1InputStream(der).readObject());
		// Re-encoding the parsed names must give back identical bytes.
		assertArrayEquals(der, read.getDEREncoded());
		X509GeneralName other = X509GeneralName.getInstance(read.get(0).getDEREncoded());
		// Type 0 is the otherName choice.
		assertEquals(0, other.getType());
		assertEquals(oid, other.getOtherName().getTypeId());
		// getValue returns the DER of the value, not the decoded string.
		assertArrayEquals(new com.soltato.jcaos.asn1.DERUTF8String("홍길동").getDEREncoded(), other.getOtherName().getValue());
		assertEquals("hong@example.com", X509GeneralName.getInstance(read.get(1)).getStringName());
		// equals is expected to match regardless of RDN order.
		assertTrue(X509GeneralName.getInstance(read.get(2)).getDirectoryName().equals("c=KR,cn=Hong"));
		assertEquals("10.0.0.1", X509GeneralName.getInstance(read.get(3)).getStringName());
	}

	@Test
	public void bcpkixNamesReadAsStrings() throws Exception {
		org.bouncycastle.asn1.x509.GeneralName[] bc = {
				new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, "www.example.com"),
				new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, "http://ca.example.com/crl"),
				new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.iPAddress, "10.0.0.1") };
		GeneralNames names = GeneralNames.getInstance(new ASN1InputStream(new org.bouncycastle.asn1.x509.GeneralNames(bc).getEncoded()).readObject());
		assertEquals("www.example.com", new X509GeneralName(names.get(0)).getStringName());
		assertEquals("http://ca.example.com/crl", new X509GeneralName(names.get(1)).getUniformResourceIdentifier());
		assertEquals("10.0.0.1", new X509GeneralName(names.get(2)).getStringName());
		// An IP-address name has no directory form, so the getter gives null.
		assertNull(new X509GeneralName(names.get(2)).getDirectoryName());
	}

	@Test
	public void nameConstraintsPermitAndExclude() throws Exception {
		// Permitted: DNS ".example.com" and directory "C=KR,O=Gov". Excluded: DNS
		// "bad.example.com" and rfc822 "evil.com".
		byte[] der = new org.bouncycastle.asn1.x509.NameConstraints(
				new org.bouncycastle.asn1.x509.GeneralSubtree[] { subtree(2, ".example.com"), subtree(4, "C=KR,O=Gov") },
				new org.bouncycastle.asn1.x509.GeneralSubtree[] { subtree(2, "bad.example.com"), subtree(1, "evil.com") }).getEncoded();
		X509NameConstraints nc = X509NameConstraints.getInstance(der);
		assertArrayEquals(der, nc.getEncoded());

		X509PermittedSubtrees permitted = new X509PermittedSubtrees();
		for (Object o : nc.getPermittedSubtrees()) {
			X509GeneralName base = ((X509GeneralSubtree) o).getBase();
			// Type 2 is dNSName; the only other permitted base here is the directory name.
			if (base.getType() == 2) {
				permitted.intersectDNSName(base.getStringName());
			} else {
				permitted.intersectDirectoryName(base.getDirectoryName());
			}
		}
		// a second certificate in the path permits the same subtree
		permitted.intersectDNSName(".example.com");
		X509ExcludedSubtrees excluded = new X509ExcludedSubtrees();
		ArrayList ex = nc.getExcludedSubtrees();
		// The excluded list keeps DER order: index 0 is the DNS name and index 1 the rfc822 name.
		excluded.unionDNSName(((X509GeneralSubtree) ex.get(0)).getBase().getStringName());
		excluded.unionRfc822Name(((X509GeneralSubtree) ex.get(1)).getBase().getStringName());

		// These four calls must pass without throwing; the four assertRefused calls after them
		// must each throw.
		permitted.validateDNSName("www.example.com");
		excluded.validateDNSName("www.example.com");
		permitted.validateDirectoryName(new X500Principal("cn=Hong,o=Gov,c=KR"));
		excluded.validateRFC822Name("hong@example.com");
		assertRefused(() -> permitted.validateDNSName("www.other.org"));
		assertRefused(() -> permitted.validateDirectoryName(new X500Principal("cn=Hong,o=Other,c=KR")));
		assertRefused(() -> excluded.validateDNSName("bad.example.com"));
		assertRefused(() -> excluded.validateRFC822Name("mallory@evil.com"));
	}

	/**
	 * Like Runnable, but allowed to throw checked exceptions, so the lambdas can call the
	 * validators.
	 */
	interface Check {
		void run() throws Exception;
	}

	/**
	 * Passes only if ValidateNameConstraintsException is thrown; any other exception escapes and
	 * fails the test.
	 */
	private static void assertRefused(Check c) throws Exception {
		try {
			c.run();
			fail("not refused");
		} catch (ValidateNameConstraintsException e) {
			// refused
		}
	}
}
