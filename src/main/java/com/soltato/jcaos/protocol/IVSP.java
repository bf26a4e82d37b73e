package com.soltato.jcaos.protocol;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.ivs.IVSResMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

/**
 * IVS(Identity Verification Service) Protocol Handler
 *
 */
public class IVSP 
{
	TCP transport;
	String host;
	int port;
	
	public IVSP() {
		transport = new TCP();
	}
	
	public void setTimeOut(int timeout) {
		transport.setTimeOut(timeout);
	}

	/**
	 * host and port are kept only to fill the Host and Port header lines in sendAndRecv.
	 */
	public void connect(String ip, int port)
		throws IOException, UnknownHostException
	{
		transport.connect(ip, port);
		this.host = ip;
		this.port = port;
	}
	
	public void close()
		throws IOException
	{
		transport.close();
	}
	
	public IVSResMsg sendAndRecv(byte[] req)
		throws IOException
	{
		boolean cmp = HTTP.enabled;
		// Lines end with a bare '\n', and the header ends with an empty line. TCP.getContentLen
		// scans the reply for the same two consecutive '\n', passing over a '\r' before each.
		StringBuffer head = new StringBuffer();
		head.append("POST /IVSReq HTTP/1.0\n");
		head.append("Content-Type: application/IVS-query\n");
		head.append("User-Agent: IVSClient/1.0\n");
		head.append("Host: ");
		head.append(host);
		head.append("\n");
		head.append("Port: ");
		head.append(String.valueOf(port));
		head.append("\n");
		head.append("Content-Length: ");
		// The length is the request's byte count; the request bytes follow the header unchanged.
		head.append(String.valueOf(req.length));
		head.append("\n");
		head.append("Connection: Close\n");
		head.append("Pragma: no-cache\n\n");
		
		ByteArrayOutputStream full = new ByteArrayOutputStream();
		full.write(head.toString().getBytes());
		full.write(req);
		
		transport.send(full.toByteArray());
		
		// The reply header must be consumed first, so the body read that follows starts at the
		// first body byte.
		int len = transport.getContentLen();
		byte[] r = transport.recv(len);
		IVSResMsg ivs = IVSResMsg.getInstance(r);
		if(ASN1Encodable.counter != 0)
			HTTP.enabled = !cmp;
		return ivs;
	}
}
