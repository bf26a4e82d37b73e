/*
 * Sends a time-stamp request by HTTP POST and parses the reply. After hexEncode, the request goes
 * out as hex text and the reply is hex-decoded before parsing. Calls follow connect, optional
 * setRecvTimeout, sendAndRecv, close.
 */
package com.soltato.jcaos.protocol;

import com.soltato.jcaos.tsp.TimeStampReq;
import com.soltato.jcaos.tsp.TimeStampResp;
import com.soltato.jcaos.util.encoders.Hex;

import java.io.IOException;
import java.net.URL;

/**
 * TSP Protocol Handler
 *
 */
public class TSP 
{
	HTTP http;
	boolean hexEncoding;
	
	public TSP() {
		http = new HTTP("POST");
		hexEncoding = false;
	}
	
	public void hexEncode() {
		this.hexEncoding = true;
	}
	
	public void setRecvTimeout(int timeout)
		throws NoSuchMethodException
	{
		http.setRecvTimeout(timeout);
	}
	
	public void connect(URL u) 
		throws IOException 
	{
		http.connect(u);
	}
	
	public void close() {
		http.close();
	}
	
	public TimeStampResp sendAndRecv(TimeStampReq req)
		throws IOException
	{
		// Properties must be set before send, which opens the output stream and starts the
		// request.
		http.setRequestProperty(
			"Content-Type", "application/timestamp-query");
		http.setRequestProperty(
			"User-Agent", "TSAClient/1.0");
		
		if(hexEncoding) {
			http.send(Hex.encode(req.getEncoded()));
		
			if(HTTP.enabled)
				http.send(req.getEncoded());
		}
		else
			http.send(req.getEncoded());
		
		byte[] r = http.recv();
		
		// The same flag governs both directions, so a hex request expects a hex reply.
		if(hexEncoding)
			return TimeStampResp.getInstance(Hex.decode(r));
		else return TimeStampResp.getInstance(r);
	}
}
