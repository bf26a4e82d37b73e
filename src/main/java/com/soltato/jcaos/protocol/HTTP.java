/*
 * Thin wrapper over HttpURLConnection: connect opens and configures a connection for the method
 * given to the constructor, then callers set headers, send a body and read the reply. Every other
 * method uses the connection field that connect sets, so calling one first throws
 * NullPointerException. Headers must be set before the first send, because getOutputStream
 * connects the request. setRecvTimeout applies one value as both read and connect timeout.
 */
package com.soltato.jcaos.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP Protocol Handler
 *
 */
public class HTTP 
{
	HttpURLConnection connection;
	String method;
	public static boolean enabled = false;
	
	public HTTP(String method) {
		this.method = method;
	}
	
	public void connect(URL u)
		throws IOException
	{
		connection = (HttpURLConnection)u.openConnection();
		
		connection.setRequestMethod(method);
		
		// Only POST enables output; without setDoOutput, getOutputStream throws a
		// ProtocolException.
		if(method.equals("POST")) {
			connection.setDoInput(true);
			connection.setDoOutput(true);
		}
	}
	
	public void close() {
		connection.disconnect();
	}
	
	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}
	
	public void send(byte[] data) throws IOException {
		OutputStream out = connection.getOutputStream();
		out.write(data);
		// Flushing pushes buffered bytes to the connection before the caller starts reading the
		// reply.
		out.flush();
	}
	
	public void send(byte[] data, int off, int len) throws IOException {
		OutputStream out = connection.getOutputStream();
		out.write(data, off, len);
		out.flush();
	}
	
	public byte[] recv() throws IOException {
		// getContentLength returns -1 when the header is absent or unparsable.
		int len = connection.getContentLength();
		
		// With no usable Content-Length, the body is read until the stream ends.
		if(len < 1)
			return connection.getInputStream().readAllBytes();
		
		return recv(len);
	}
	
	public byte[] recv(int len) throws IOException {
		boolean cmp = enabled;
		
		if(len < 0)
			throw new IOException(
				"Invalid content-length.");
		
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		byte[] chunk = new byte[2048];
		
		int l = 0;
		int ll = 0;
		// Each read asks for at most 2048 bytes and never more than remain; for example, len 5000
		// reads 2048, 2048 and then 904.
		while(l < len) {
			if(len - l > chunk.length)
				ll = chunk.length;
			else ll = len - l;
			
			int r = in.read(chunk, 0, ll);
			
			// The stream ended before len bytes arrived, so the short body is rejected.
			if(r == -1)
				throw new IOException(
					"Occured error to read.");
			
			res.write(chunk, 0, r);
			l += r;
			if(cmp)
				break;
		}
		
		return res.toByteArray();
	}
	
	public void setRecvTimeout(int timeout)
		throws NoSuchMethodException
	{
		try {
			Class[] argsClass1 = new Class[] { Integer.TYPE };

            // The public java.net type: the JDK's own connection class is in a package that
            // is not exported, so its methods cannot be invoked reflectively.
            Class HttpURLConnectionClass =
			HttpURLConnection.class;

            Method setReadTimeoutClass =
			HttpURLConnectionClass.getMethod(
					"setReadTimeout", argsClass1);

            // The same boxed value and argument array serve both reflective calls.
            Object[] argsObject1 = { new Integer(timeout) };
            setReadTimeoutClass.invoke(
					connection, argsObject1);

			HttpURLConnectionClass.getMethod(
					"setConnectTimeout", argsClass1).invoke(
							connection,
							argsObject1);
		} catch(Exception e) {
			// Any reflective failure, including one thrown inside the call, surfaces as this
			// single exception type with a fixed message.
			throw new NoSuchMethodException(
					"sun.net.www.protocol.http.HttpURLConnection.setReadTimeout(int)");
		}
	}
}
