/*
 * Round-trips the ARC certificate structures through their DER encodings: hashed identity numbers,
 * certificate requests, peer and package information, operation records and responses. Each test
 * fills a generator or constructor, encodes the result, parses it back with getInstance and
 * compares each field. make installs the provider and issues a certificate with a subject key
 * identifier, which the request test uses for its nominee certificate references. IDN and T are
 * the identity number and time shared by all tests.
 */
package com.soltato.jcaos.arcCert;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.soltato.jcaos.TestCerts;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.arcc.BitFlagsFour;
import com.soltato.jcaos.asn1.arcc.CertInfo;
import com.soltato.jcaos.asn1.arcc.CertRequest;
import com.soltato.jcaos.asn1.arcc.DistributionPointName;
import com.soltato.jcaos.asn1.arcc.ExtChoice;
import com.soltato.jcaos.asn1.arcc.NamedFlagPair;
import com.soltato.jcaos.asn1.arcc.PolicyInformation;
import com.soltato.jcaos.asn1.arcc.PublicKeyInfo;
import com.soltato.jcaos.asn1.arcc.SubjectName;
import com.soltato.jcaos.asn1.arcc.TbsCertificate;
import com.soltato.jcaos.asn1.arcc.ValidityTime;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.oid.ArcCertObjectIdentifiers;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.CertPolicyId;
import com.soltato.jcaos.asn1.x509.CertificatePolicies;
import com.soltato.jcaos.asn1.x509.Extension;
import com.soltato.jcaos.asn1.x509.Extensions;
import com.soltato.jcaos.asn1.x509.GeneralName;
import com.soltato.jcaos.asn1.x509.GeneralNames;
import com.soltato.jcaos.exception.IdentifyException;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;

public class ArcCertTest {

	/**
	 * The checks also use this number with its last digit changed, to show that a different IDN is
	 * refused.
	 */
	static final String IDN = "8001011234567";
	/**
	 * The time has no millisecond part, so Date equality after a round trip does not depend on
	 * whether the encoding keeps fractions of a second.
	 */
	static final Date T = new Date(1700000000000L);
	static KeyPair ca, user;
	static X509Certificate cert;

	@BeforeClass
	public static void make() throws Exception {
		// The provider is installed before any X509Certificate is parsed.
		JCAOSProvider.installProvider();
		ca = TestCerts.rsa();
		user = TestCerts.rsa();
		// The subject key identifier {4, 5} is what the second qualification's nominee-cert
		// reference must carry back.
		cert = X509Certificate.getInstance(TestCerts.cert(ca, user.getPublic(),
				org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier, new org.bouncycastle.asn1.x509.SubjectKeyIdentifier(new byte[] { 4, 5 })));
	}

	/**
	 * Casts a parsed general name and reads the real name from its otherName identify data; the
	 * entry must be an X509GeneralName holding such data.
	 */
	static String name(Object generalName) throws Exception {
		return ((X509GeneralName) generalName).getOtherName().getIdentifyData().getRealName();
	}

	@Test
	public void hashedIdnIsChecked() throws Exception {
		// The info is encoded and parsed back before checking, so the hash algorithm name and hash
		// bytes must survive DER.
		HashedIDNInfo info = HashedIDNInfo.getInstance(new HashedIDNInfoGenerator("SHA256").generate(IDN, new byte[] { 1, 2 }).getEncoded());
		assertEquals("SHA256", info.getHashAlg());
		// The check throws on a mismatch, so passing the same IDN and perturbation {1, 2} without
		// an exception is the success case.
		info.checkHashedIDN(IDN, new byte[] { 1, 2 });
		try {
			// Without the perturbation the recomputed hash differs, so IdentifyException is
			// expected.
			info.checkHashedIDN(IDN);
			fail("hash without the perturbation accepted");
		} catch (IdentifyException e) {
		}
		try {
			// The no-argument generator and an IDN one digit off must also fail.
			new HashedIDNInfoGenerator().generate(IDN).checkHashedIDN("8001011234568");
			fail("another IDN accepted");
		} catch (IdentifyException e) {
		}
	}

	@Test
	public void requestFieldsParseBack() throws Exception {
		HashedIDNInfo hashed = new HashedIDNInfoGenerator().generate(IDN);
		ARCCertRequestGenerator gen = new ARCCertRequestGenerator();
		// The two setRequester calls add requesters in order: the first carries hashed IDN info
		// and the second only a name, read back as entries 0 and 1.
		gen.setRequester("홍길동", hashed);
		gen.setRequester("Kim");
		gen.setRequestTime(T);
		gen.setPolicy(new String[] { "1.2.410.200032.9.1", "1.2.410.200032.9.2" });
		gen.setNominee("Lee", hashed);
		gen.setNomineeCert(ARCCertRequestGenerator.NOMINEE_CERT_ISSUER_AND_SERIALNUM, cert);
		// Per the checks below, each addQualification closes one qualification from the nominee
		// and nominee cert set before it: the first gets Lee, an issuer-and-serial reference and
		// two roles, the second only a key identifier reference and ReadDocument.
		gen.addQualification(NomineeRole.OnlyForNominee | NomineeRole.DownloadDocument);
		gen.setNomineeCert(ARCCertRequestGenerator.NOMINEE_CERT_SUBJECT_KEY_IDENTIFIER, cert);
		gen.addQualification(NomineeRole.ReadDocument);
		gen.setUsageType(UsageType.Online | UsageType.PaperEnable);
		gen.setDateOfExpiration(new Date(T.getTime() + 1000), false);
		gen.setCertifiedTime(T);
		// The true flag makes this extension critical, as the isCritical check below confirms,
		// while the expiry date above is set non-critical.
		gen.setCertUsage("전자문서 보관", true);
		gen.setDocContentInfoFlag(DocContentInfoFlag.Title | DocContentInfoFlag.Description);
		gen.setTargetRecord(BigInteger.valueOf(77), OperationType.Transfer);

		// A record target yields version 1, checked next.
		ARCCertRequest req = ARCCertRequest.getInstance(gen.generate().getEncoded());
		assertEquals(1, req.getVersion());
		ArrayList requester = req.getRequester();
		assertEquals("홍길동", name(requester.get(0)));
		assertEquals("Kim", name(requester.get(1)));
		// The hashed IDN inside the first requester's otherName is checked against IDN without a
		// perturbation, matching how it was generated.
		HashedIDNInfo.getInstance(((X509GeneralName) requester.get(0)).getOtherName().getIdentifyData().getHashedIDNInfo()).checkHashedIDN(IDN);
		assertEquals(T, req.getRequestTime());
		assertArrayEquals(new String[] { "1.2.410.200032.9.1", "1.2.410.200032.9.2" }, req.getPolicy());
		ArrayList quals = req.getQualifications();
		Qualification q = (Qualification) quals.get(0);
		assertEquals("Lee", name(q.getNominee().get(0)));
		assertEquals(cert.getSerialNumber(), q.getNomineeCert().getSerialNum());
		assertEquals(cert.getIssuerDN().getName(), q.getNomineeCert().getIssuer().getName());
		assertTrue(q.getNomineeRole().isOnlyForNominee() && q.getNomineeRole().isDownloadDocument() && !q.getNomineeRole().isReadDocument());
		q = (Qualification) quals.get(1);
		assertNull(q.getNominee());
		// The key identifier reference carries no serial number, unlike the issuer-and-serial
		// reference of the first qualification.
		assertArrayEquals(new byte[] { 4, 5 }, q.getNomineeCert().getSubjectKeyIdentifier());
		assertNull(q.getNomineeCert().getSerialNum());
		assertTrue(q.getNomineeRole().isReadDocument() && !q.getNomineeRole().isOnlyForNominee());
		assertTrue(req.getUsageType().isOnline() && req.getUsageType().isPaperEnable() && !req.getUsageType().isMobile());
		assertEquals(new Date(T.getTime() + 1000), req.getDateOfExpiration());
		assertEquals(T, req.getCertifiedTime());
		assertEquals("전자문서 보관", req.getCertUsage());
		// isCritical accepts the OID both as a dotted string and as an identifier object.
		assertTrue(req.isCritical(ArcCertObjectIdentifiers.id_kiec_certUsage.getId()));
		assertFalse(req.isCritical(ArcCertObjectIdentifiers.id_kiec_usageType));
		DocContentInfoFlag flag = req.getDocContentInfoFlag();
		assertTrue(flag.isTitle() && flag.isDescription() && !flag.isKeyword());
		TargetRecord rec = (TargetRecord) req.getTarget();
		assertEquals(BigInteger.valueOf(77), rec.getSerialNo());
		assertEquals(OperationType.Transfer.toInt(), rec.getOpType().toInt());

		// the other two kinds of target; a hashed target makes version 2
		gen.setTargetHashByData("SHA256", "data".getBytes());
		// generate(true) is passed straight to getInstance, whereas generate() returns an object
		// whose getEncoded gives the bytes.
		HashedDataInfo h = (HashedDataInfo) ARCCertRequest.getInstance(gen.generate(true)).getTarget();
		assertEquals("SHA256", h.getHashAlg());
		// The stored hash is SHA-256 over the raw data, not over any encoding of it.
		assertArrayEquals(java.security.MessageDigest.getInstance("SHA-256").digest("data".getBytes()), h.getHashedData());
		TargetDocInfoGenerator tg = new TargetDocInfoGenerator();
		tg.setPackageID("pkg-1");
		tg.setDocID("doc-1");
		tg.setFileIDs(new String[] { "a.pdf", "b.pdf" });
		tg.setIssuedDocOriginal(true);
		// Setting a doc-info target replaces the hashed target on the same generator, and it too
		// yields version 2.
		gen.setTargetDocInfo(tg.generate());
		req = ARCCertRequest.getInstance(gen.generate().getEncoded());
		assertEquals(2, req.getVersion());
		// the third request still carries the qualifications extension once
		String qualOid = new String(ArcCertObjectIdentifiers.id_kiec_qualifications.getDEREncoded(), "ISO-8859-1");
		// ISO-8859-1 maps each byte to one char, so splitting the encoding on the OID's DER bytes
		// with limit -1 gives occurrences plus one pieces; 2 means exactly one occurrence after
		// three generate calls.
		assertEquals(2, new String(req.getEncoded(), "ISO-8859-1").split(java.util.regex.Pattern.quote(qualOid), -1).length);
		TargetDocInfo doc = (TargetDocInfo) req.getTarget();
		assertEquals("pkg-1", doc.getPackageID());
		assertEquals("doc-1", doc.getDocID());
		assertArrayEquals(new String[] { "a.pdf", "b.pdf" }, doc.getFileIDs());
		assertTrue(doc.getIssuedDocOriginal());

		// the signed request is behind the licence check
		try {
			gen.generate(cert, new PKCS8PrivateKeyInfo(user.getPrivate()), "SHA256");
			fail("licence check passed");
		} catch (SecurityException e) {
			// The top stack frame must belong to ModuleGuard, so the exception comes from the
			// guard itself and not from a later signing step.
			assertEquals("com.soltato.jcaos.ModuleGuard", e.getStackTrace()[0].getClassName());
		}
	}

	/**
	 * Builds package info whose id appears in the package ID, doc ID and file name, with a 32-byte
	 * zero hash under SHA256, so tests tell packages apart by id alone.
	 */
	static PackageDocumentInfo pkg(String id) throws Exception {
		PackageDocumentInfoGenerator g = new PackageDocumentInfoGenerator();
		g.setPackageID(id);
		g.setDocid("doc-" + id);
		g.setFileIDs(new String[] { id + ".hwp" });
		g.setDocHash("SHA256", new byte[32]);
		g.setDocContentInfo("title", "key", "desc");
		return g.generate();
	}

	@Test
	public void operationRecordRoundTrip() throws Exception {
		HashedIDNInfo hashed = new HashedIDNInfoGenerator().generate(IDN);
		PeerARCInfoGenerator pg = new PeerARCInfoGenerator();
		pg.setPeerARC("Peer ARC", hashed);
		pg.setPeerARCPackageID("peer-pkg");
		// The peer info is read from its encoding, so the record below embeds a parsed instance.
		PeerARCInfo peer = PeerARCInfo.getInstance(pg.generate().getEncoded());
		assertEquals("peer-pkg", peer.getPeerARCPackageID());
		assertEquals("Peer ARC", name(peer.getPeerARC().get(0)));

		PackageDocumentInfo p = PackageDocumentInfo.getInstance(pkg("org").getEncoded());
		assertEquals("org", p.getPackageID());
		assertEquals("doc-org", p.getDocID());
		assertArrayEquals(new String[] { "org.hwp" }, p.getDocFileIDs());
		assertEquals("SHA256", p.getDocHashAlg());
		assertArrayEquals(new byte[32], p.getDocHash());
		assertEquals("title", p.getTitle());
		assertEquals("key", p.getKeyword());
		assertEquals("desc", p.getDescription());

		OperationRecordGenerator og = new OperationRecordGenerator();
		og.setSerialNum(BigInteger.TEN);
		og.setOpRequesterInfo("홍길동", hashed);
		og.setOpRequestTime(T);
		og.setOpTime(new Date(T.getTime() + 2000));
		og.setOpType(OperationType.Issue);
		og.setOrgDocInfo(p);
		og.setIssuedDocInfo(pkg("issued"));
		og.setPeerARCInfo(peer);
		// Reason flags are combined with bitwise OR, and each flag is read back separately.
		og.setReason(Reason.getInstance(Reason.UserRequest | Reason.Expired));
		OperationRecord rec = OperationRecord.getInstance(og.generate().getEncoded());
		assertEquals(BigInteger.TEN, rec.getSerialNo());
		assertEquals("홍길동", name(rec.getOpRequesterInfo().get(0)));
		assertEquals(T, rec.getOpRequestTime());
		assertEquals(new Date(T.getTime() + 2000), rec.getOpTime());
		assertEquals(OperationType.Issue.toInt(), rec.getOpType().toInt());
		assertEquals("org", rec.getOrgDocInfo().getPackageID());
		assertEquals("issued", rec.getIssuedDocInfo().getPackageID());
		assertEquals("peer-pkg", rec.getPeerARCInfo().getPeerARCPackageID());
		assertTrue(rec.getReason().isUserRequest() && rec.getReason().isExpired() && !rec.getReason().isArcRequest());
		// With no flags set, toString of both flag types returns an empty string.
		assertEquals("", Reason.getInstance(0).toString());
		assertEquals("", UsageType.getInstance(0).toString());
	}

	@Test
	public void responseCarriesCertInfoOrErrorNotice() throws Exception {
		ARCCertRequestGenerator gen = new ARCCertRequestGenerator();
		gen.setRequester("홍길동");
		gen.setRequestTime(T);
		gen.setPolicy(new String[] { "1.2.410.200032.9.1" });
		gen.setTargetRecord(BigInteger.ONE, OperationType.Register);
		// The request is reparsed as the lower-level CertRequest so that it can be embedded in
		// each CertInfo's SubjectName.
		CertRequest creq = CertRequest.getInstance(new ASN1InputStream(gen.generate().getEncoded()).readObject());

		OperationRecordGenerator og = new OperationRecordGenerator();
		og.setSerialNum(BigInteger.ONE);
		og.setOpRequestTime(T);
		og.setOpTime(T);
		og.setOpType(OperationType.Register);
		og.setOrgDocInfo(pkg("org"));
		// The operation record's encoding, read with TbsCertificate.fromObject, is the first
		// ExtChoice alternative and parses back as an OperationRecord target.
		TbsCertificate rec = TbsCertificate.fromObject(new ASN1InputStream(og.generate().getEncoded()).readObject());

		ASN1EncodableVector exts = new ASN1EncodableVector();
		exts.add(new Extension(ArcCertObjectIdentifiers.id_kiec_usageType, false, new BitFlagsFour(UsageType.Mobile)));
		// Extension order here fixes the ID order checked later: usage type first, then the
		// critical certified time.
		exts.add(new Extension(ArcCertObjectIdentifiers.id_kiec_certifiedTime, true, new DERGeneralizedTime(T)));
		ASN1EncodableVector pols = new ASN1EncodableVector();
		pols.add(new CertPolicyId("1.2.410.200032.9.1"));
		// the certified target is one of three kinds
		ExtChoice[] holders = { new ExtChoice(rec), new ExtChoice(new NamedFlagPair(pkg("org").toASN1Object(), pkg("issued").toASN1Object(), true)),
				new ExtChoice(new PublicKeyInfo(AlgorithmIdentifier.getInstance("SHA256"), new byte[32])) };
		for (ExtChoice holder : holders) {
			CertInfo info = new CertInfo(1, BigInteger.valueOf(5), new GeneralNames(new GeneralName(2, "arc.example")), T,
					new ValidityTime(new DERGeneralizedTime(new Date(T.getTime() + 5000))), new CertificatePolicies(pols),
					new SubjectName(creq), holder, new Extensions(exts));
			// Cert info wrapped in DistributionPointName parses as a response with cert info and
			// no error notice.
			ARCCertResponse resp = ARCCertResponse.getInstance(new DistributionPointName(info).getDEREncoded());
			assertNull(resp.getArcErrorNotice());
			ARCCertInfo ci = resp.getArcCertInfo();
			TargetToCertify target = ci.getTarget();
			// Tag1 is set for the flag-pair holder and tag2 for the hash holder; only the record
			// case checks the header fields, which are built the same for all three.
			if (holder.getTag1() != null) {
				assertEquals("issued", ((OriginalAndIssuedDocumentInfo) target).getIssuedDocInfo().getPackageID());
				assertTrue(((OriginalAndIssuedDocumentInfo) target).isIssuedDocOriginal());
			} else if (holder.getTag2() != null) {
				assertArrayEquals(new byte[32], ((HashedDataInfo) target).getHashedData());
			} else {
				assertEquals(BigInteger.ONE, ((OperationRecord) target).getSerialNo());
				assertEquals(1, ci.getVersion());
				assertEquals(BigInteger.valueOf(5), ci.getSerialNumber());
				assertEquals("arc.example", ((X509GeneralName) ci.getIssuer().get(0)).getStringName());
				assertEquals(T, ci.getDateOfIssue());
				assertEquals(new Date(T.getTime() + 5000), ci.getDateOfExpiration());
				assertEquals("1.2.410.200032.9.1", ci.getPolicy().getPolicyIdentifier(0));
				assertArrayEquals(new String[] { ArcCertObjectIdentifiers.id_kiec_usageType.getId(), ArcCertObjectIdentifiers.id_kiec_certifiedTime.getId() },
						ci.getExtensionIDs());
				assertEquals("홍길동", name(ci.getRequestInfo().getRequester().get(0)));
				assertTrue(ci.getUsageType().isMobile());
				assertEquals(T, ci.getCertifiedTime());
				assertTrue(ci.isCritical(ArcCertObjectIdentifiers.id_kiec_certifiedTime));
			}
		}
		// extensions are optional
		CertInfo bare = new CertInfo(1, BigInteger.ONE, new GeneralNames(new GeneralName(2, "arc.example")), T, new ValidityTime(),
				new CertificatePolicies(pols), new SubjectName(creq), holders[2], null);
		assertEquals(0, ARCCertResponse.getInstance(new DistributionPointName(bare).getDEREncoded()).getArcCertInfo().getExtensionIDs().length);

		// The error notice is a Bouncy Castle sequence of a rejection status and a DNS general
		// name, read as PolicyInformation and wrapped like cert info.
		byte[] notice = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				new org.bouncycastle.asn1.cmp.PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIStatus.rejection),
				new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, "arc.example") }).getEncoded();
		ARCCertResponse resp = ARCCertResponse.getInstance(new DistributionPointName(PolicyInformation.getInstance(
				new ASN1InputStream(notice).readObject())).getDEREncoded());
		assertNull(resp.getArcCertInfo());
		// PKIStatus rejection has the integer value 2.
		assertEquals(2, resp.getArcErrorNotice().getTransactionStatus().getStatus().toInt());
		assertEquals("arc.example", resp.getArcErrorNotice().getTransactionIdentifier().getStringName());
	}
}
