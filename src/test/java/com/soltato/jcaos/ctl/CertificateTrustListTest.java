/*
 * Builds a certificate trust list as a CtlStructure, encodes it and reads it back through
 * CertificateTrustList, then checks its usage, entries, validity period and trust decisions. A
 * certificate is listed by the SHA-256 digest of its encoding, the same algorithm named in the
 * structure, and isTrust must accept the listed certificate and refuse an unlisted one from the
 * same issuer. The last step prepends an explicit version to the same sequence and checks that it
 * is parsed.
 */
package com.soltato.jcaos.ctl;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Date;

import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.d.CtlStructure;
import com.soltato.jcaos.asn1.d.OidList;
import com.soltato.jcaos.asn1.d.TrustedEntries;
import com.soltato.jcaos.asn1.d.TrustedEntry;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Time;
import com.soltato.jcaos.exception.CTLException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.x509.X509Certificate;

public class CertificateTrustListTest {

	@Test
	public void trustsListedRootsWithinValidity() throws Exception {
		JCAOSProvider.installProvider();
		KeyPair root = TestCerts.rsa();
		// The trusted certificate is issued with root's own key; other is issued by root for a
		// fresh key, so the two encodings and their digests differ.
		byte[] trusted = TestCerts.cert(root, root.getPublic());
		byte[] other = TestCerts.cert(root, TestCerts.rsa().getPublic());
		OidList usage = new OidList();
		usage.add("1.3.6.1.5.5.7.3.2");
		TrustedEntries entries = new TrustedEntries();
		// The entry holds the SHA-256 digest of the whole DER certificate, which isTrust has to
		// recompute from the certificate it is given.
		entries.add(new TrustedEntry(MessageDigest.getInstance("SHA-256").digest(trusted)));
		long now = System.currentTimeMillis();
		// Valid from one day ago to one day ahead, so checkValidity with no argument passes and a
		// date two days ahead falls after the end.
		CtlStructure ctl = new CtlStructure(usage, BigInteger.ONE, new Time(new Date(now - TestCerts.DAY)),
				new Time(new Date(now + TestCerts.DAY)), AlgorithmIdentifier.getInstance("SHA256"), entries);

		CertificateTrustList list = CertificateTrustList.getInstance(ctl.getDEREncoded());
		assertEquals("1.3.6.1.5.5.7.3.2", list.getSubjectUsage()[0]);
		assertEquals(1, list.getTrustedSubjects().size());
		list.checkValidity();
		assertTrue(list.isTrust(X509Certificate.getInstance(trusted)));
		assertFalse(list.isTrust(X509Certificate.getInstance(other)));
		try {
			list.checkValidity(new Date(now + 2 * TestCerts.DAY));
			fail("expired list accepted");
		} catch (CTLException e) {
		}

		// a list that carries its version reads back
		ASN1Sequence seq = (ASN1Sequence) ctl.toASN1Object();
		// The version INTEGER goes first, then every element of the version-less sequence in its
		// original order.
		DEREncodableVector v = new DEREncodableVector();
		v.add(new DERInteger(1));
		for (int i = 0; i < seq.size(); i++) {
			v.add(seq.getObjectAt(i));
		}
		assertEquals(1, CertificateTrustList.getInstance(new DERSequence(v).getEncoded()).getVersion());
	}
}
