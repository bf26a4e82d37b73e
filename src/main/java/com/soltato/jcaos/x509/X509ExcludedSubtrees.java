/*
 * Collects excluded-subtree bases per name type through the union methods, which only append, and
 * checks a name against every stored base of its type. A validate call throws on the first base
 * the name falls within and returns normally otherwise. With no bases of a type, no name of that
 * type is rejected. Matching uses the static helpers of X509PermittedSubtrees.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.ValidateNameConstraintsException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 인증서 경로 검증에서 NameConstraints 의 excludedSubtrees 를 모아(합집합) 이름을 검사한다.
 * X509PermittedSubtrees 와 같은 비교 규칙으로, 제외된 하위 트리 중 하나에 드는 이름을 거부한다.
 */
public class X509ExcludedSubtrees {

	/**
	 * One list per name form; duplicates are kept, which only repeats the same test.
	 */
	List<String> rfc822Names = new ArrayList<String>();
	List<String> dnsNames = new ArrayList<String>();
	List<String> uriNames = new ArrayList<String>();
	List<String> ipAddresses = new ArrayList<String>();
	List<X500Principal> directoryNames = new ArrayList<X500Principal>();

	public void unionRfc822Name(String name) {
		rfc822Names.add(name);
	}

	public void unionDNSName(String name) {
		dnsNames.add(name);
	}

	public void unionUniformResourceIdentifier(String name) {
		uriNames.add(name);
	}

	public void unionIPAddress(String name) {
		ipAddresses.add(name);
	}

	public void unionDirectoryName(X500Principal name) {
		directoryNames.add(name);
	}

	public void validateRFC822Name(String name) throws ValidateNameConstraintsException {
		for (String c : rfc822Names) {
			// The last argument to isWithin is true here, but false in the DNS and URI checks.
			check(X509PermittedSubtrees.isWithin(name, c, true));
		}
	}

	public void validateDNSName(String name) throws ValidateNameConstraintsException {
		for (String c : dnsNames) {
			check(X509PermittedSubtrees.isWithin(name, c, false));
		}
	}

	/**
	 * URI 의 호스트만 검사한다.
	 */
	public void validateUniformResourceIdentifier(String name) throws ValidateNameConstraintsException {
		for (String c : uriNames) {
			// Only the host part returned by getUriHost is matched against the stored bases.
			check(X509PermittedSubtrees.isWithin(X509PermittedSubtrees.getUriHost(name), c, false));
		}
	}

	/**
	 * X509PermittedSubtrees 처럼 문자열 포함으로 비교한다.
	 */
	public void validateIPAddress(String name) throws ValidateNameConstraintsException {
		for (String c : ipAddresses) {
			check(name.indexOf(c) != -1);
		}
	}

	public void validateDirectoryName(X500Principal name) throws IOException, ParsingException, ValidateNameConstraintsException {
		for (X500Principal c : directoryNames) {
			// include is called on the name with the stored base as argument, and a true result
			// rejects the name.
			check(name.include(c));
		}
	}

	// Throws when the name lies within an excluded subtree.
	private static void check(boolean excluded) throws ValidateNameConstraintsException {
		if (excluded) {
			throw new ValidateNameConstraintsException("The name is in the excluded subtrees.");
		}
	}
}
