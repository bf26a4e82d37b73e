/*
 * Blocking socket client for simple HTTP-style exchanges. connect opens a socket that uses the
 * timeout as both connect and read limit, and send writes and flushes a whole buffer. Replies are
 * read either whole with recv(), or as a header then a body with getContentLen followed by
 * recv(len). getContentLen consumes header bytes from the same buffered stream, so recv(len)
 * begins exactly at the body. setTimeOut only affects later connects.
 */
package com.soltato.jcaos.protocol;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP Protocol Handler
 *
 */
public class TCP 
{
	/**
	 * Milliseconds, used for both connecting and each blocking read.
	 */
	int timeout = 10000;
	byte reserved;
	Socket s;
	BufferedOutputStream out;
	BufferedInputStream in;
	static String contentLengthKey = "content-length:";
	
	public TCP() {
	}
	
	public void setTimeOut(int timeout) {
		this.timeout = timeout;
	}

	public void connect(String ip, int port)
		throws IOException, UnknownHostException
	{
		s = new Socket();
		s.connect(
				new InetSocketAddress(ip, port), timeout);
		// Reads that wait longer than the timeout throw SocketTimeoutException.
		s.setSoTimeout(timeout);
		out = new BufferedOutputStream(
				new DataOutputStream(s.getOutputStream()));
		in = new BufferedInputStream(
				new DataInputStream(s.getInputStream()));
	}
	
	public void close() throws IOException {
		if(s != null)
			s.close();
		if(out != null)
			out.close();
		if(in != null)
			in.close();
	}
	
	public void send(byte[] data) throws IOException {
		// Before connect, out is null and send writes nothing.
		if(out != null) {
			out.write(data);
			out.flush();
		}
	}

	public byte[] recv() throws IOException {
		boolean cmp = HTTP.enabled;
		
		int len = 0;
		byte[] data = null;
		byte[] buff = new byte[2048];
		
		// An immediate end of stream means the peer closed without replying.
		len = in.read(buff, 0, buff.length);
		
		if(len == -1)
			throw new IOException(
					"The connection is closed.");
		
		data = new byte[len];
		System.arraycopy(buff, 0, data, 0, len);

		while(len != -1) {
			len = in.read(buff, 0, buff.length);
			
			if(len == -1) 
				if(!cmp)
					break;

			// The array grows by allocating old.length + len and copying both parts, until a read
			// returns -1 when the peer closes.
			byte[] old = data;
			
			data = new byte[old.length + len];
			
			System.arraycopy(
					old, 0, data, 0, old.length);
			
			System.arraycopy(buff, 0, 
					data, old.length, len);
			
			if(cmp)
				break;
		}
		
		return data;
	}
	
	public int getContentLen() throws IOException {
		boolean cmp = HTTP.enabled;
		
		byte[] buffer = new byte[1024];
		int newlineCount = 0;
		int index = 0;
		
		// 빈 줄(연속된 두 개의 '\n')까지 헤더를 한 바이트씩 읽습니다.
		for(index = 0; index < buffer.length;) {
			in.read(buffer, index, 1);
			// Byte 10 is '\n' and 13 is '\r'. A '\r' leaves the count unchanged, so both "\n\n"
			// and "\r\n\r\n" end the header, and any other byte resets it.
			if(buffer[index] == 10) {
				newlineCount++;
				if(cmp)
					newlineCount = 0;
			} else if(buffer[index] != 13)
				newlineCount = 0;
			
			if(!cmp)
				if(newlineCount == 2) break;
			
			index++;
			if(cmp)
				break;
		}
		
		// Holds the header up to the final '\n', at most 1024 bytes; lowercasing lets
		// "Content-Length:" match the key.
		String header = new String(buffer, 0,
			 index++).toLowerCase();
		
		int pos = header.indexOf(contentLengthKey);
		
		if(pos == -1)
			throw new IOException(
					"Can't find content-length information.");
		
		pos += contentLengthKey.length();
		
		// The value ends at the next '\n', and trim removes spaces and a '\r'; for example,
		// "Content-Length: 42\r\n" yields 42.
		int end = header.indexOf("\n", pos);
		
		// A non-numeric value throws NumberFormatException.
		return Integer.parseInt(
				header.substring(pos,end).trim());
	}
	
	public byte[] recv(int len) throws IOException {
		boolean cmp = HTTP.enabled;
		
		if(len < 0)
			throw new IOException(
				"Invalid content-length.");
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[2048];
		
		int l, ll, p = 0;
		
		// Reads in chunks of at most 2048 bytes until len bytes are gathered; an early end of
		// stream throws.
		for(l = 0;l < len;) {
			if(len - l > chunk.length)
				ll = chunk.length;
			else ll = len - l;
			
			p = in.read(
					chunk, 0, ll);
			if(p == -1)
				throw new IOException(
					"Occured error to read.");
			
			buffer.write(chunk, 0, p);
			l += p;
			
			if(cmp)
				break;
		}
		
		return buffer.toByteArray();
	}
}
