/*
 * Holds the inputs for X.509 path validation: the validation date, trust anchors, initial policy
 * identifiers and three policy flags. Setters store the given objects without copying, and getters
 * return those same references. Date, trust anchors and initial policies stay null until set.
 */
package com.soltato.jcaos.x509;

import java.util.ArrayList;
import java.util.Date;

public class X509ValidatorParameters {
	Date						date; //날짜
	ArrayList				trustAnchors; //신뢰된 앵커
	String[]				initialPolicies; //기본 정책
	boolean					policyMappingInhibited=false; //정책 매핑 불가
	boolean					anyPolicyInhibited=false; //모든 정책 불가
	/**
	 * Starts true, while both inhibit flags start false, so policy mapping and anyPolicy are
	 * allowed by default.
	 */
	boolean					explicitPolicyRequired=true; //명시적 정책
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setTrustAnchors(ArrayList trustAnchors) {
		this.trustAnchors = trustAnchors;
	}
	
	public void setInitialPolicies(String[] initialPolicies) {
		this.initialPolicies = initialPolicies;
	}
	
	public void setPolicyMappingInhibited(boolean policyMappingInhibited) {
		this.policyMappingInhibited = policyMappingInhibited;
	}
	
	public void setAnyPolicyInhibited(boolean anyPolicyInhibited) {
		this.anyPolicyInhibited = anyPolicyInhibited;
	}
	
	public void setExplicitPolicyRequired(boolean explicitPolicyRequired) {
		this.explicitPolicyRequired = explicitPolicyRequired;
	}
	
	public Date getDate() {
		return date;
	}
	
	public ArrayList getTrustAnchors() {
		return trustAnchors;
	}
	
	public String[] getInitialPolicies() {
		return initialPolicies;
	}
	
	public boolean isPolicyMappingInhibited() {
		return policyMappingInhibited;
	}
	
	public boolean isAnyPolicyInhibited() {
		return anyPolicyInhibited;
	}
	
	public boolean isExplicitPolicyRequired() {
		return explicitPolicyRequired;
	}
}
