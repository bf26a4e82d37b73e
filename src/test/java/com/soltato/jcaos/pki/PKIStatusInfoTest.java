/*
 * Checks PKIStatusInfo parsing against structures built with BouncyCastle's CMP classes: each
 * status value, status texts, failure bits and their names, and byte-exact re-encoding. It also
 * reads the same structure through ARCErrorNotice and checks that a plain String is refused.
 */
package com.soltato.jcaos.pki;

import static org.junit.Assert.*;

import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.junit.Test;

public class PKIStatusInfoTest {

	/**
	 * Indexed by status number, so NAMES[i] is the expected toString of status i, for 0 through 6.
	 */
	static final String[] NAMES = { "accepted", "grantedWithMods", "rejection", "waiting", "revocationWarning",
			"revocationNotification", "keyUpdateWarning" };

	@Test
	public void eachStatusWithoutTextOrFailInfo() throws Exception {
		for (int i = 0; i < NAMES.length; i++) {
			// Each status is encoded alone, with no text and no failInfo, so both of those getters
			// must return null.
			PKIStatusInfo info = PKIStatusInfo.getInstance(
					new org.bouncycastle.asn1.cmp.PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIStatus.getInstance(
							new org.bouncycastle.asn1.ASN1Integer(i))).getEncoded());
			assertEquals(i, info.getStatus().toInt());
			assertEquals(NAMES[i], info.getStatus().toString());
			// getInstance(i) must return an object equal to the parsed status.
			assertEquals(PKIStatus.getInstance(i), info.getStatus());
			assertNull(info.getStatusString());
			assertNull(info.getFailInfo());
		}
	}

	@Test
	public void statusStringAndFailureBits() throws Exception {
		// OR-ing three BouncyCastle failure flags gives one bit string, in which only these three
		// checks may read true.
		int bits = org.bouncycastle.asn1.cmp.PKIFailureInfo.badAlg | org.bouncycastle.asn1.cmp.PKIFailureInfo.certRevoked
				| org.bouncycastle.asn1.cmp.PKIFailureInfo.duplicateCertReq;
		byte[] der = new org.bouncycastle.asn1.cmp.PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIStatus.rejection,
				new PKIFreeText(new String[] { "bad algorithm", "두번째" }), new org.bouncycastle.asn1.cmp.PKIFailureInfo(bits)).getEncoded();
		// The byte array is passed as an Object, and getInstance must still take it as DER.
		PKIStatusInfo info = PKIStatusInfo.getInstance((Object) der);
		assertEquals(PKIStatus.Rejection, info.getStatus());
		assertArrayEquals(new String[] { "bad algorithm", "두번째" }, info.getStatusString());
		// The CMP variant must give the same two strings, including the non-ASCII second entry.
		assertArrayEquals(new String[] { "bad algorithm", "두번째" }, info.getStatusStringForCMP());
		PKIFailureInfo fail = info.getFailInfo();
		assertTrue(fail.isBadAlg() && fail.isCertRevoked() && fail.isDuplicateCertReq());
		assertFalse(fail.isBadRequest() || fail.isSystemFailure() || fail.isUnAuthorized());
		// toString lists the set bits by name, comma separated, in this order.
		assertEquals("badAlg, certRevoked, duplicateCertReq", fail.toString());
		// Re-encoding must reproduce the input DER byte for byte.
		assertArrayEquals(der, info.getEncoded());

		// a failInfo with no bit set reads as no failure
		info = PKIStatusInfo.getInstance(new org.bouncycastle.asn1.cmp.PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIStatus.rejection,
				null, new org.bouncycastle.asn1.cmp.PKIFailureInfo(0)).getEncoded());
		// The empty failInfo is still returned as an object, but every flag reads false and its
		// name list is the empty string.
		assertFalse(info.getFailInfo().isBadAlg());
		assertEquals("", info.getFailInfo().toString());
	}

	@Test
	public void arcErrorNoticeCarriesTheSameStatusInfo() throws Exception {
		// The sequence holds a status info followed by a GeneralName; ARCErrorNotice must expose
		// the first element as its transaction status.
		byte[] der = new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				new org.bouncycastle.asn1.cmp.PKIStatusInfo(org.bouncycastle.asn1.cmp.PKIStatus.waiting),
				new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.dNSName, "arc.example") }).getEncoded();
		assertEquals(PKIStatus.Waiting, com.soltato.jcaos.arcCert.ARCErrorNotice.getInstance(der).getTransactionStatus().getStatus());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownObjectIsRefused() throws Exception {
		// A String is neither DER bytes nor an ASN.1 object, so getInstance throws
		// IllegalArgumentException.
		PKIStatusInfo.getInstance("granted");
	}
}
