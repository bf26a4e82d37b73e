package com.soltato.jcaos.protocol.ldap;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * LDAP v3 client over the JDK's JNDI: an anonymous connection, searches whose results are the
 * values of one attribute, each as a byte array.
 */
public class LdapClient {
	/**
	 * Indexed by the deref argument of search: 0 to 3. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static final String[] DEREF = { "never", "searching", "finding", "always" };

	InitialDirContext context;
	int timeout;
	ArrayList results = new ArrayList();

	/**
	 * Connects to the LDAP server at host:port.
	 * @throws IOException if the server can't be reached
	 */
	public void connect(String host, int port) throws IOException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
		// The timeout is read here as well, as the connect timeout in milliseconds, so setTimeout
		// must come before connect.
		env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(timeout));
		try {
			context = new InitialDirContext(env);
		} catch (NamingException e) {
			throw new IOException(e.toString(), e);
		}
	}

	public void close() throws IOException {
		try {
			if (context != null)
				context.close();
		} catch (NamingException e) {
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * @param timeout milliseconds a search may take; 0 is no limit
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Searches and keeps the values of attr of every entry found; getResults returns them.
	 * @param scope 0 base object, 1 one level, 2 subtree
	 * @param deref 0 never, 1 in searching, 2 in finding the base, 3 always
	 * @param sizeLimit the most entries returned; 0 is no limit
	 * @param timeLimit milliseconds; 0 takes the timeout
	 * @param typesOnly true to keep no values
	 * @throws IOException if the search fails
	 */
	public void search(String base, int scope, int deref, int sizeLimit, int timeLimit, boolean typesOnly,
			String filter, String attr) throws IOException {
		// A new list each time, so a list returned earlier keeps the older values. On failure it
		// holds what was read before the error.
		results = new ArrayList();
		try {
			context.addToEnvironment("java.naming.ldap.derefAliases", DEREF[deref]);
			// Asks JNDI to return this attribute's values as byte[] rather than String.
			context.addToEnvironment("java.naming.ldap.attributes.binary", attr);
			SearchControls controls = new SearchControls(scope, sizeLimit, timeLimit != 0 ? timeLimit : timeout,
					new String[] { attr }, false, false);
			// A filter without outer parentheses is wrapped in them, for example "cn=a" becomes
			// "(cn=a)".
			NamingEnumeration found = context.search(base, filter.startsWith("(") ? filter : "(" + filter + ")",
					controls);
			while (found.hasMore()) {
				// only attr was asked for; a server may return it with an option such as ";binary"
				NamingEnumeration attrs = ((SearchResult) found.next()).getAttributes().getAll();
				while (attrs.hasMore()) {
					Attribute values = (Attribute) attrs.next();
					for (int i = 0; !typesOnly && i < values.size(); i++) {
						Object value = values.get(i);
						// A value that still arrives as text is stored as its UTF-8 bytes.
						results.add(value instanceof byte[] ? value : value.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		} catch (NamingException e) {
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * @return the byte[] values found by the last search
	 */
	public ArrayList getResults() {
		return results;
	}
}
