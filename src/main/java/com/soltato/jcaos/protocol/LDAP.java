package com.soltato.jcaos.protocol;

import com.soltato.jcaos.protocol.ldap.LdapClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * LDAP Protocol Handler
 *
 */
public class LDAP 
{
	LdapClient client = null;
	/**
	 * Milliseconds. It is reapplied before every search, so a value from setSearchTimeout persists
	 * across searches.
	 */
	int timeout = 10000;
	
	/** CA certificate attribute */
	public static final String ATTR_CA_CERT = "cacertificate";
	/** End Entity certificate attribute */
	public static final String ATTR_USER_CERT = "usercertificate";
	/** ARL attribute */
	public static final String ATTR_ARL = "authorityrevocationlist";
	/** CRL attribute */
	public static final String ATTR_CRL = "certificaterevocationlist";
	/** CTL attribute */
	public static final String ATTR_CTL = "certificatetrustlist";
	/** GPKI Sign certificate attribute */
	public static final String ATTR_GPKI_SIGN_CERT = "signcertificate";
	
	public LDAP() {
		client = new LdapClient();
	}
	
	/**
	 * 입력된 IP/port로 LDAP Server와 접속합니다.
	 * @param host - LDAP Server IP
	 * @param port - LDAP Server port
	 * @異常 IOException - LDAP 연결에 문제가 생길 경우
	 */
	public void connect(String host, int port) throws IOException {
		client.connect(host, port);
	}
	
	/**
	 * LDAP Server와의 연결을 닫습니다.
	 * @異常 IOException - LDAP 연결에 문제가 생길 경우
	 */
	public void close() throws IOException {
		client.close();
	}
	
	/**
	 * LDAP 검색의 타임아웃을 설정합니다.<br> 
	 * 기본적으로 10초로 설정되며, 타임아웃은 밀리 초로 설정합니다.
	 * @param timeout - LDAP Server attribute search timeout 
	 */
	public void setSearchTimeout(int timeout) {
		this.timeout = timeout;
		
		client.setTimeout(timeout);
	}
	
	/**
	 * LDAP Server에서 attribute를 검색합니다.
	 * @param dn - Distinguished Name
	 * @param attr - the name of attribute
	 * @異常 IOException - LDAP 연결에 문제가 생길 경우
	 */
	public void search(String dn, String attr)
		throws IOException
	{
		client.setTimeout(timeout);
		// Results are not returned here; getObject must be called afterwards to fetch them.
		client.search(dn, 0, 3, 0, 0, 
				false, "objectclass=*", attr);
	}
	
	/**
	 * search()한 attribute를 ArrayList로 가져옵니다.
	 * @return 검색한 attribute들의 ArrayList 값
	 * @異常 IOException - LDAP 연결에 문제가 생길 경우
	 */
	public ArrayList getObject()
		throws IOException
	{
		return client.getResults();
	}
}
