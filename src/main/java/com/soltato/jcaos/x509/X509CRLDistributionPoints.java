package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.DistributionPointName;
import com.soltato.jcaos.asn1.x509.GeneralNames;

import java.io.IOException;
import java.util.ArrayList;

/**
 * CRL 배포 지점 확장
 * <pre>
 * CRLDistributionPoints ::= SEQUENCE SIZE (1..MAX) OF DistributionPoint
 *
 * DistributionPoint ::= SEQUENCE {
 *     distributionPoint       [0]     DistributionPointName OPTIONAL,
 *     reasons                 [1]     ReasonFlags OPTIONAL,
 *     cRLIssuer               [2]     GeneralNames OPTIONAL }
 * </pre>
 */
public class X509CRLDistributionPoints {

	ASN1Sequence points;

	/**
	 * @param encoded 확장 값 (CRLDistributionPoints 의 DER)
	 */
	public X509CRLDistributionPoints(byte[] encoded) throws IOException {
		// Only the outer sequence is parsed here; each point is decoded when asked for.
		points = ASN1Sequence.getInstance(new ASN1InputStream(encoded).readObject());
	}

	public int size() {
		return points.size();
	}

	/**
	 * @return index 번째 배포 지점의 fullName (X509GeneralName 의 목록), 없으면 null
	 */
	public ArrayList getDistributionPoint(int index) {
		ASN1Sequence point = ASN1Sequence.getInstance(points.getObjectAt(index));
		// Every field is optional. An empty point, or one starting with reasons or cRLIssuer, has
		// no name. Each field is cast as tagged.
		if (point.size() == 0 || ((DERTaggedObject) point.getObjectAt(0)).getTagNo() != 0) {
			return null;
		}
		// true means explicit tagging, since DistributionPointName is a CHOICE and a CHOICE tag
		// can't be implicit.
		DistributionPointName name = DistributionPointName.getInstance((DERTaggedObject) point.getObjectAt(0), true);
		// nameRelativeToCRLIssuer also gives null; only fullName is returned.
		if (!(name.getPointName() instanceof GeneralNames)) {
			return null;
		}
		GeneralNames names = (GeneralNames) name.getPointName();
		ArrayList list = new ArrayList();
		for (int i = 0; i < names.size(); i++) {
			list.add(new X509GeneralName(names.get(i)));
		}
		return list;
	}
}
