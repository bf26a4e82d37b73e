package com.soltato.jcaos.arcCert;

import com.soltato.jcaos.asn1.arcc.DigestInfo;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * HashedIDN(Hash(idN||perturbationData)) 를 생성하는 클래스
 */
public class HashedIDNInfoGenerator {
	String hashAlgorithm;

	/**
	 * default Generator<br>
	 * This class is using SHA1 for hashing.
	 */
	public HashedIDNInfoGenerator() {
		// SHA1 is the algorithm used when none is given.
		this.hashAlgorithm = "SHA1";
	}

	/**
	 *
	 * @param algOID Hash Algorithm for PerturbationData
	 */
	public HashedIDNInfoGenerator(String algOID) {
		this.hashAlgorithm = algOID;
	}

	/**
	 * Wraps an already computed value without hashing it again.
	 */
	public HashedIDNInfo generate(byte[] hashedIDN) throws IOException {
		return HashedIDNInfo.getInstance(new DigestInfo(AlgorithmIdentifier.getInstance(this.hashAlgorithm), hashedIDN));
	}

	/**
	 * 식별자정보번호를 이용하여 HashedIDNInfo를 생성한다.
	 * @param idN 사용자 식별정보번호
	 * @return com.soltato.jcaos.arcCert.HashedIDNInfo
	 */
	public HashedIDNInfo generate(String idN) throws NoSuchAlgorithmException, NoSuchProviderException, IOException {
		return generate(idN, null);
	}

	/**
	 * 식별자정보번호와 난수 데이터를 이용하여 HashedIDNInfo를 생성한다.
	 * @param idN 사용자 식별정보번호
	 * @param perturbationData 식별정보번호 원본에 첨가되는 난수값
	 * @return com.soltato.jcaos.arcCert.HashedIDNInfo
	 */
	public HashedIDNInfo generate(String idN, byte[] perturbationData) throws NoSuchAlgorithmException, NoSuchProviderException, IOException {
		byte[] originData = null;
		if(perturbationData != null) {
			// idN.getBytes() uses the platform default charset, so the generator and checker must
			// run with the same encoding.
			originData = ByteUtil.concat(idN.getBytes(), perturbationData);
		} else {
			originData = idN.getBytes();
		}
		MessageDigest md = MessageDigest.getInstance(this.hashAlgorithm, "JCAOS");

		// Hashes twice, hash(hash(idN||perturbation)), the same as HashedIDNInfo.checkHashedIDN.
		return HashedIDNInfo.getInstance(new DigestInfo(AlgorithmIdentifier.getInstance(this.hashAlgorithm), md.digest(md.digest(originData))));
	}
}
