package com.soltato.jcaos.protocol;

import com.soltato.jcaos.ocsp.OCSPRequest;
import com.soltato.jcaos.ocsp.OCSPResponse;

import java.io.IOException;
import java.net.URL;

/**
 * OCSP Protocol Handler
 *
 */
public class OCSP 
{
	HTTP http;

	/**
	 * Always POST, so the request body goes out through send.
	 */
	public OCSP() {
		http = new HTTP("POST");
	}
	
	/**
	 * OCSP 응답을 기다리는 시간을 설정합니다.
	 * @param timeout 응답을 기다리는 최대 시간(millisecond 단위)
	 * @异常 NoSuchMethodException - 설정이 불가능할 경우
	 */
	public void setRecvTimeout(int timeout)
		throws NoSuchMethodException
	{
		http.setRecvTimeout(timeout);
	}
	
	/**
	 * OCSP 응답 서버와 연결합니다.
	 * @param u URL
	 * @异常 IOException - 연결을 할수 없는 경우
	 */
	public void connect(URL u) throws IOException {		
		http.connect(u);
	}
	
	/**
	 * OCSP 응답 서버와의 연결을 닫습니다.
	 */
	
	public void close() {
		http.close();
	}
	
	/**
	 * OCSP 요청을 전송하고 응답을 받는다.<br>
	 * @param req OCSP request structure
	 * @return OCSP Response Structure
	 * @异常 IOException - HTTP 연결에 문제가 있는 경우
	 */
	public OCSPResponse sendAndRecv(OCSPRequest req)
		throws IOException
	{
		// Must come before send, because the first write sends the request headers.
		http.setRequestProperty("Content-Type", "application/ocsp-request");

		http.send(req.getEncoded());
		
		// Without a Content-Length, HTTP.recv reads the body until the stream ends.
		byte[] r = http.recv();
		
		return OCSPResponse.getInstance(r);
	}
}
