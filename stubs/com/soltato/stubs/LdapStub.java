/*
 * Stand-in for an LDAP directory of a CA (the server protocol.LDAP and X509CertVerifier read), a
 * server this machine lacks. An UnboundID in-memory server on 127.0.0.1, anonymous, without schema
 * checks, holding the certificates and CRLs it is given: a certificate as cACertificate;binary of
 * the entry named by its subject, a CRL as certificateRevocationList;binary and
 * authorityRevocationList;binary of the entry named by its issuer. Missing entries on the way
 * down from the base DN are made.
 *
 * Start: java -cp <test classpath> com.soltato.stubs.LdapStub PORT BASE_DN [FILE ...]
 * (FILE: a DER certificate or CRL; e.g. BASE_DN c=KR.)
 */
package com.soltato.stubs;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

public class LdapStub {

	final InMemoryDirectoryServer server;

	public LdapStub(int port, String baseDN) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDN);
		// With schema checks off, entries carrying only objectClass top are accepted, where a
		// directory enforcing the standard schema rejects an entry lacking a structural object
		// class.
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		server = new InMemoryDirectoryServer(config);
		server.add("dn: " + baseDN, "objectClass: top");
		server.startListening();
	}

	public int port() {
		return server.getListenPort();
	}

	public void stop() {
		server.shutDown(true);
	}

	/** Puts a DER certificate or CRL in the entry its subject or issuer names. */
	public void put(byte[] der) throws Exception {
		try {
			X509CertificateHolder cert = new X509CertificateHolder(der);
			put(cert.getSubject().getEncoded(), der, "cACertificate;binary");
		} catch (Exception notCert) {
			put(new X509CRLHolder(der).getIssuer().getEncoded(), der, "certificateRevocationList;binary",
					"authorityRevocationList;binary");
		}
	}

	void put(byte[] name, byte[] der, String... attrs) throws Exception {
		DN dn = new DN(new X500Principal(name).getName(X500Principal.RFC2253));
		entry(dn);
		for (String attr : attrs) {
			server.modify(dn.toString(), new Modification(ModificationType.ADD, attr, der));
		}
	}

	void entry(DN dn) throws Exception {
		if (server.getEntry(dn.toString()) == null) {
			entry(dn.getParent());
			server.add("dn: " + dn, "objectClass: top");
		}
	}

	public static void main(String[] args) throws Exception {
		LdapStub s = new LdapStub(Integer.parseInt(args[0]), args[1]);
		for (int i = 2; i < args.length; i++) {
			s.put(Files.readAllBytes(Paths.get(args[i])));
		}
		System.out.println("LDAP directory on ldap://127.0.0.1:" + s.port() + "/" + args[1]);
	}
}
