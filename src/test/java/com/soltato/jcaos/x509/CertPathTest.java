/*
 * Builds a small PKI with a root, a subordinate CA, a decoy carrying the subordinate's name under
 * another key, two users and a root of the same name under another key. It then exercises the path
 * builder, trust anchor matching and the verifier. An LDAP stub holds root and sub, so the
 * verifier can fetch the user's issuer through the caIssuers URL and store it under a temp cache
 * directory. Both validate and verify are expected to end in a SecurityException whose top frame
 * is in ModuleGuard.
 */
package com.soltato.jcaos.x509;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x509.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.UseOrderException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.stubs.LdapStub;

/**
 * Path building, root trust and validation up to the licence check, and the verifier's CA
 * certificates from setCaPubs and from the authority information access over LDAP.
 */
public class CertPathTest {

	/**
	 * Taken once, so every certificate here is valid from NOW minus to NOW plus TestCerts.DAY of
	 * the same instant.
	 */
	static final long NOW = System.currentTimeMillis();
	static final String ROOT = "C=KR,O=JCAOS,CN=Root CA", SUB = "C=KR,O=JCAOS,CN=Sub CA";
	static KeyPair rootKey, subKey;
	static X509Certificate root, sub, otherSub, user, userByName, otherRoot;
	static LdapStub dir;

	@BeforeClass
	public static void make() throws Exception {
		JCAOSProvider.installProvider();
		rootKey = TestCerts.rsa();
		subKey = TestCerts.rsa();
		// Directory stub whose port goes into the user's LDAP URL; it is stopped after all tests.
		dir = new LdapStub(0, "c=KR");
		root = cert(ROOT, rootKey, ROOT, rootKey.getPublic(), ca(Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 1 })));
		// sub's authority key identifier {1} matches root's subject key identifier {1}, just as
		// user's {2} matches sub's.
		sub = cert(ROOT, rootKey, SUB, subKey.getPublic(), ca(Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 2 }),
				Extension.authorityKeyIdentifier, new AuthorityKeyIdentifier(new byte[] { 1 })));
		// the same name under another key: passed over by key identifier or by signature
		otherSub = cert(ROOT, rootKey, SUB, TestCerts.rsa().getPublic(), ca(Extension.subjectKeyIdentifier, new SubjectKeyIdentifier(new byte[] { 3 })));
		// user has an authority key identifier and an LDAP caIssuers URL for the Sub CA entry.
		// userByName has neither, so its issuer can only be found by name and signature.
		user = cert(SUB, subKey, "C=KR,O=JCAOS,CN=User", TestCerts.rsa().getPublic(), Extension.keyUsage, new KeyUsage(KeyUsage.digitalSignature),
				Extension.authorityKeyIdentifier, new AuthorityKeyIdentifier(new byte[] { 2 }), Extension.authorityInfoAccess,
				new AuthorityInformationAccess(AccessDescription.id_ad_caIssuers, new GeneralName(GeneralName.uniformResourceIdentifier,
						"ldap://127.0.0.1:" + dir.port() + "/cn=Sub CA,o=JCAOS,c=KR?cACertificate")));
		userByName = cert(SUB, subKey, "C=KR,O=JCAOS,CN=User 2", TestCerts.rsa().getPublic());
		KeyPair other = TestCerts.rsa();
		// Same name as root but a different key, so a trust check by name alone could not tell the
		// two apart.
		otherRoot = cert(ROOT, other, ROOT, other.getPublic(), ca());
		dir.put(root.getEncoded());
		dir.put(sub.getEncoded());
	}

	@AfterClass
	public static void stop() {
		dir.stop();
	}

	/**
	 * Returns type/value pairs for a CA: basicConstraints cA=true and keyUsage keyCertSign|cRLSign
	 * in the first four slots, then any extra pairs. Example: ca(X, Y) gives [basicConstraints,
	 * bc, keyUsage, ku, X, Y].
	 */
	static Object[] ca(Object... more) {
		Object[] exts = Arrays.copyOf(new Object[] { Extension.basicConstraints, new BasicConstraints(true), Extension.keyUsage,
				new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign) }, 4 + more.length);
		// copyOf has already padded the array with nulls to 4 + more.length, and this fills those
		// slots.
		System.arraycopy(more, 0, exts, 4, more.length);
		return exts;
	}

	static X509Certificate cert(String issuer, KeyPair issuerKey, String subject, PublicKey key, Object... exts) throws Exception {
		return X509Certificate.getInstance(TestCerts.cert(issuer, issuerKey.getPrivate(), subject, key, new Date(NOW - TestCerts.DAY),
				new Date(NOW + TestCerts.DAY), exts));
	}

	/**
	 * Returns a mutable raw ArrayList, the form the builder, the path and the parameters take.
	 */
	static ArrayList list(X509Certificate... certs) {
		return new ArrayList(Arrays.asList(certs));
	}

	/**
	 * Compares certificate by certificate by encoding, in path order.
	 */
	static void assertPath(X509CertPath path, X509Certificate... expected) throws Exception {
		assertEquals(expected.length, path.getCertificates().size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i].getEncoded(), ((X509Certificate) path.getCertificates().get(i)).getEncoded());
		}
	}

	@Test
	public void buildsByKeyIdentifierAndByName() throws Exception {
		// otherSub comes first in the list, yet for user its subject key identifier {3} does not
		// match user's {2}. The expected path starts at root and ends at the user.
		assertPath(new X509CertPathBuilder(list(otherSub, root, sub), user).build(), root, sub, user);
		// userByName has no key identifiers, so otherSub has to be rejected by its signature
		// check.
		assertPath(new X509CertPathBuilder(list(otherSub, root, sub), userByName).build(), root, sub, userByName);
		// BUILD_TO_ISSUER ends the path at the user's issuer, so root is left out.
		assertPath(new X509CertPathBuilder(list(root, otherSub, sub), user).build(X509CertPathBuilder.BUILD_TO_ISSUER), sub, user);
		try {
			// Without sub, no certificate in the list signed user.
			new X509CertPathBuilder(list(root, otherSub), user).build();
			fail();
		} catch (BuildCertPathException e) {
			assertEquals("Can't find an issuer.", e.getMessage());
		}
	}

	@Test(timeout = 10000)
	public void crossCertifiedAuthoritiesEndTheSearch() throws Exception {
		KeyPair a = TestCerts.rsa(), b = TestCerts.rsa();
		X509Certificate aRoot = cert("CN=A", a, "CN=A", a.getPublic(), ca()), aByB = cert("CN=B", b, "CN=A", a.getPublic(), ca()),
				bByA = cert("CN=A", a, "CN=B", b.getPublic(), ca()), leaf = cert("CN=A", a, "CN=Leaf", TestCerts.rsa().getPublic());
		assertPath(new X509CertPathBuilder(list(aByB, bByA, aRoot), leaf).build(), aRoot, bByA, aByB, leaf);
	}

	@Test
	public void trustsTheAnchorAndValidatesUpToTheLicenceCheck() throws Exception {
		X509CertPath path = new X509CertPath(list(root, sub, user));
		X509ValidatorParameters params = new X509ValidatorParameters();
		X509CertPathValidator validator = new X509CertPathValidator(params, path);
		try {
			validator.trustRoot();
			fail();
		} catch (UseOrderException e) {
			// no trust anchors set
		}
		// otherRoot has root's name but not its key, so this anchor alone must not be trusted.
		params.setTrustAnchors(list(otherRoot));
		assertFalse(validator.trustRoot());
		params.setTrustAnchors(list(otherRoot, root));
		assertTrue(validator.trustRoot());
		try {
			// The path is trusted by now, yet validate is expected to throw a SecurityException
			// from ModuleGuard rather than return.
			validator.validate("sign");
			fail("licence check passed");
		} catch (SecurityException e) {
			assertEquals("com.soltato.jcaos.ModuleGuard", e.getStackTrace()[0].getClassName());
		}
	}

	@Test
	public void verifierGathersThePathAndStopsAtTheLicenceCheck() throws Exception {
		// A fresh temp directory, so the cache file checked below can only come from this call.
		File cache = Files.createTempDirectory("capubs").toFile();
		X509CertVerifier verifier = new X509CertVerifier(cache.getPath());
		verifier.setTimeOut(5000);
		// from the authority information access, over LDAP, then kept in the cache
		assertPath(verifier.obtainCertPath(user), sub, root);
		// The cache file is named after the DN in the LDAP URL plus ".cpb", under cache/capubs.
		assertTrue(new File(cache, "cache/capubs/cn=Sub CA,o=JCAOS,c=KR.cpb").isFile());

		X509CertPath caPubs = new X509CertPath(list(otherSub, root, sub));
		verifier.setCaPubs(caPubs);
		// Once setCaPubs is called, obtainCertPath returns that very object instead of building a
		// new one.
		assertSame(caPubs, verifier.obtainCertPath(userByName));
		// Even with root set as the trusted anchor, verify is expected to stop with the
		// ModuleGuard SecurityException.
		verifier.setTrustedAnchors(list(root));
		try {
			verifier.verify(userByName);
			fail("licence check passed");
		} catch (SecurityException e) {
			assertEquals("com.soltato.jcaos.ModuleGuard", e.getStackTrace()[0].getClassName());
		}
	}
}
