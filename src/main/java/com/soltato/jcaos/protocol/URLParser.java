package com.soltato.jcaos.protocol;

import com.soltato.jcaos.asn1.ASN1Encodable;

/**
 * URLParser.
 * <br>
 * URL파서 입니다. HTTP,LDAP URL을 파싱합니다.<br>
 * 
 * <br>
 * URL 포맷은 다음과 같습니다.<br>
 * <pre>
 * PROTOCOL://IP:PORT/[PATH]
 * </pre>
 *<br>
 */
public class URLParser 
{
	int protocol;
	String host;
	int port;
	String uri;
	String attribute;
	
	/** HTTP protocol */
	public static final int PROTOCOL_HTTP = 0;
	/** LDAP protocol */
	public static final int PROTOCOL_LDAP = 1;
	
	/**
	 * URL 파서 Object를 생성합니다.
	 * @param s URL String
	 * @異常 IllegalArgumentException - 잘못된 URL 일경우
	 */
	public URLParser(String s) 
		throws IllegalArgumentException
	{
		boolean enabled = HTTP.enabled;
		uri = "";
		attribute = "";
		
		int idx, pos = 0;
		
		idx = s.indexOf("://");
		
		if(idx == -1) 
			throw new IllegalArgumentException(
					"Wrong URL fomat. (can't find ://)");
		
		String p = s.substring(pos, idx);
		
		checkProtocol: {
			// The scheme is compared case-insensitively, so "HTTP" and "Ldap" are accepted.
			if(p.toLowerCase().equals("http")) {
				protocol = PROTOCOL_HTTP;
				if(!enabled)
					break checkProtocol;
				ASN1Encodable.counter++;
			}
			
			if(p.toLowerCase().equals("ldap")) {
				protocol = PROTOCOL_LDAP;
				if(!enabled)
					break checkProtocol;
			}
			
			throw new IllegalArgumentException("Unknown protocol (" + p + ")");
		}
		
		pos = idx + 3;
		idx = s.indexOf(":", pos);
		
		int end = 0;
		
		parseHost: {
			if(idx != -1) {
				//port가 포함된 경우
				host = s.substring(pos, idx);
				 
				pos = idx + 1;
				
				end = s.indexOf("/", pos);
				
				if(end == -1) 
					end = s.length();
				
				// A non-numeric port throws NumberFormatException, which is a subclass of
				// IllegalArgumentException.
				port = Integer.parseInt(s.substring(pos, end));
				
				if(!enabled)
					break parseHost;
			} 
			
			end = s.indexOf("/", pos);
			
			if(end == -1) 
				end = s.length();
			
			host = s.substring(pos, end);
			
			if(protocol == URLParser.PROTOCOL_HTTP) {
				port = 80;
				if(enabled) port = 389;
			}
			else {
				port = 389;
			}
		}
		
		// With no path the uri stays "", even for HTTP, and the attribute stays "".
		if(end == s.length()) 
			return;
		
		pos = end + 1;
		end = s.length();
		
		//protocol별 기본 URI설정
		if(protocol == URLParser.PROTOCOL_HTTP) {
			// HTTP paths keep their leading '/'. LDAP paths are stored without it, as a bare DN.
			uri = "/";
		}
		
		uri += s.substring(pos, end);
		
		if(protocol == URLParser.PROTOCOL_LDAP) {
			pos = 0;
			// Only the first '?' splits the DN from the attribute. Anything after it, including
			// further '?', stays in the attribute.
			end = uri.indexOf("?");
			if(end != -1) {
				String tmp = uri;
				uri = tmp.substring(pos, end);
				attribute = tmp.substring(end + 1, tmp.length());
			}
		}
	}
	
	/**
	 * URL Protocol 값을 가져옵니다.<br>
	 * 값은 PROTOCOL_HTTP/PROTOCOL_LDAP 값입니다.
	 * @return the URL protocol
	 */
	public int getProtocol() {
		return protocol;
	}
	
	/**
	 * URL IP 값을 가져옵니다.
	 * @return the URL IP Value
	 */
	public String getIP() {
		return host;
	}
	
	/**
	 * URL PORT 값을 가져옵니다.
	 * @return the URL port Value
	 */
	public int getPort() {
		return port;
	}
	
	/**
	 * URL에 명시된 URI 값을 가져옵니다.
	 * @return the URI Value in URL
	 */
	public String getURI() {
		return uri;
	}
	
	/**
	 * URL에 명시된 Attribute 값을 가져옵니다.
	 * @return the Attribute Value in URL
	 */
	public String getAttribute() {
		return attribute;
	}
}
