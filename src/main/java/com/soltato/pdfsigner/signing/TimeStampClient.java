/*
 * Sends a time-stamp request to a gateway and decodes the reply into a TimeStampToken, over plain
 * HTTP, HTTPS or a raw TCP socket. Callers set the metadata and options through the setters, open
 * a channel with openHttpConnection, openHttpsConnection or connectSocket, call requestTimeStamp,
 * and finally call disconnect. requestTimeStamp picks the channel by which connection field is
 * non-null: HTTP before HTTPS, and HTTPS before the socket. The metadata travels as request
 * headers on HTTP(S), or as key=value items in a DataBuffer placed ahead of the request on the
 * framed socket path. Failures are rethrown as DTException with a numeric code such as 250, 251,
 * 260 or 290, or with the code the gateway returned.
 */
package com.soltato.pdfsigner.signing;

import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.pdfsigner.LengthCodec;
import com.soltato.pdfsigner.message.DataBuffer;
import com.soltato.pdfsigner.exception.DTException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * 타임 스탬프 서명 객체를 발급받기 위한 클라이언트 클래스.
 */
public final class TimeStampClient {

	/**
	 * These three fields are set independently, and disconnect clears all of them; if several are
	 * open at once, requestTimeStamp uses only the first by its HTTP, HTTPS, socket order.
	 */
	private HttpURLConnection httpConnection = null;
	private HttpsURLConnection httpsConnection = null;
	private Socket socket = null;

	/**
	 * A metadata field left null is simply omitted from the HTTP headers and from the framed
	 * socket header.
	 */
	private String employeeName;
	private String employeeNumber;
	private String documentId;
	private String documentType;
	private String departmentName;
	private String departmentNumber;
	private String headQuarterName;
	private String projectGroupName;
	private String headQuarterCode;
	private String projectGroupCode;

	private String companyName;
	/**
	 * projectNo and projectDetailNo are sent only on the HTTP(S) paths, as PJTNO and PJTDETAILNO;
	 * the socket paths ignore them.
	 */
	private String projectNo = null;
	private String projectDetailNo = null;
	/**
	 * Only values above zero are sent, and only on the framed socket path, so the default -1 and
	 * also 0 mean "not sent".
	 */
	private int imageNumber = -1;

	// transport mode
	private int transportMode = 2;
	/**
	 * Both values are in milliseconds and are read only when a channel is opened, so they must be
	 * set before the open call to take effect.
	 */
	private int connectTimeout = 10000;
	private int readTimeout = 15000;

	// authentication key
	String authenticateKey = null;
	/**
	 * These package-private fields have no setter in this class; when non-null they are sent
	 * URL-encoded on both HTTP(S) paths in every transport mode.
	 */
	String groupCode = null;

	// basic authentication
	private String userId = null;
	/**
	 * Used only by transport modes 5 and 6 to build the Basic Authorization header; a null value
	 * is concatenated as the text "null".
	 */
	private String password = null;

	/**
	 * 아이디를 설정한다.
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 비밀번호를 설정한다.
	 */
	public final void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 사용자 이름을 설정한다.
	 */
	public final void setEmployeeName(String name) {
		this.employeeName = name;
	}

	/**
	 * 사용자 번호를 설정한다.
	 */
	public final void setEmployeeNumber(String number) {
		this.employeeNumber = number;
	}

	/**
	 * 문서 번호를 설정한다.
	 */
	public final void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	/**
	 * 문서 타입을 설정한다.
	 */
	public final void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	/**
	 * 조직 이름을 설정한다.
	 */
	public final void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * 조직 번호를 설정한다.
	 */
	public final void setDepartmentNumber(String departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	/**
	 * 상위 조직 이름을 설정한다.
	 */
	public final void setHeadQuarterName(String headQuarterName) {
		this.headQuarterName = headQuarterName;
	}

	/**
	 * 프로젝트 이름을 설정한다.
	 */
	public final void setProjectGroupName(String projectGroupName) {
		this.projectGroupName = projectGroupName;
	}

	/**
	 * 상위 조직 코드를 설정한다.
	 */
	public final void setHeadQuarterCode(String headQuarterCode) {
		this.headQuarterCode = headQuarterCode;
	}

	/**
	 * 프로젝트 코드를 설정한다.
	 */
	public final void setProjectGroupCode(String projectGroupCode) {
		this.projectGroupCode = projectGroupCode;
	}

	/**
	 * 이미지 번호를 설정한다.
	 */
	public final void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	/**
	 * 회사명을 설정한다.
	 */
	public final void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * 프로젝트 번호를 설정한다.
	 */
	public final void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}

	/**
	 * 프로젝트 상세번호를 설정한다.
	 */
	public final void setProjectDetailNo(String projectDetailNo) {
		this.projectDetailNo = projectDetailNo;
	}

	/**
	 * 전송모드를 설정한다. 기본값은 2 이다.
	 */
	public final void setTransportMode(int transportMode) {
		// Values the code acts on: 1 sends PJTNO/PJTDETAILNO unencoded with a distinct content
		// type, 4 selects unframed socket messages, 5 and 6 add Basic authentication on HTTP(S);
		// any other value uses the defaults.
		this.transportMode = transportMode;
	}

	/**
	 * 연결 시간 초과를 설정한다. miliseconds 단위.
	 */
	public final void setConnectTimeout(int connectTimeout) {
		// Takes effect only for channels opened after this call.
		this.connectTimeout = connectTimeout;
	}

	/**
	 * 응답 대기 타임아웃을 설정한다. miliseconds 단위.
	 */
	public final void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * 게이트웨이 서버와의 HTTP 연결을 설정한다.
	 */
	public final void openHttpConnection(URL url) throws Exception {
		try {
			// HTTPS URLs also yield an HttpURLConnection subclass, so they pass this cast; a
			// non-HTTP scheme fails it and is reported as code 250.
			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setConnectTimeout(connectTimeout);
			httpConnection.setReadTimeout(readTimeout);
			// Output must be enabled for the request body to be written later through
			// getOutputStream, which also makes the request a POST.
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
		} catch (Exception ex) {
			// Every setup failure, including a bad cast, becomes code 250 and carries the original
			// stack trace.
			throw new DTException(
					250,
					"게이트웨이 서버와 연결 설정 중 에러가 발생하였습니다.\n" + ex.toString(),
					ex.getStackTrace());
		}
	}

	public final void connectSocket(String ip, int port) throws Exception {
		try {
			// The socket is created unconnected so the read timeout can be applied before
			// connecting; connect itself is bounded by connectTimeout.
			socket = new Socket();

			// SO_TIMEOUT bounds each blocking read, so a gateway that never ends its reply
			// produces a SocketTimeoutException, which the request methods report as code 260.
			socket.setSoTimeout(readTimeout);
			InetSocketAddress t_addr = new InetSocketAddress(ip, port);

			socket.connect(t_addr, connectTimeout);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DTException(
					251,
					"게이트웨이 서버와 연결중 에러가 발생하였습니다.\n" + ex.toString(),
					ex.getStackTrace());
		}
	}

	/**
	 * Sends [4-byte length][DataBuffer of optional header item plus request] and expects a reply
	 * framed the same way, whose DataBuffer holds a return code at item 0 and a token or an error
	 * text at item 1.
	 */
	private TimeStampToken requestFramedTimeStamp(byte[] timeStampRequest)
			throws Exception {
		TimeStampToken token = null;

		OutputStream request = null;
		InputStream response = null;
		ByteArrayOutputStream temp = null;

		try {
			// head gathers each present field as its own UTF-8 key=value item, always in the fixed
			// order below; msg is the outer buffer that is actually sent.
			DataBuffer head = new DataBuffer();
			DataBuffer msg = new DataBuffer();

			if (companyName != null) {
				String t_str = "company-name=" + companyName;
				head.add(t_str.getBytes("utf-8"));
			}
			if (employeeName != null) {
				String t_str = "employee-name=" + employeeName;
				head.add(t_str.getBytes("utf-8"));
			}
			if (employeeNumber != null) {
				String t_str = "employee-number=" + employeeNumber;
				head.add(t_str.getBytes("utf-8"));
			}
			if (departmentName != null) {
				String t_str = "department-name=" + departmentName;
				head.add(t_str.getBytes("utf-8"));
			}
			if (departmentNumber != null) {
				String t_str = "department-number=" + departmentNumber;
				head.add(t_str.getBytes("utf-8"));
			}
			if (documentId != null) {
				String t_str = "document-id=" + documentId;
				head.add(t_str.getBytes("utf-8"));
			}
			if (documentType != null) {
				String t_str = "document-type=" + documentType;
				head.add(t_str.getBytes("utf-8"));
			}
			if (headQuarterName != null) {
				String t_str = "head-quarter-name=" + headQuarterName;
				head.add(t_str.getBytes("utf-8"));
			}
			if (projectGroupName != null) {
				String t_str = "project-group-name=" + projectGroupName;
				head.add(t_str.getBytes("utf-8"));
			}
			if (headQuarterCode != null) {
				String t_str = "head-quarter-code=" + headQuarterCode;
				head.add(t_str.getBytes("utf-8"));
			}
			if (projectGroupCode != null) {
				String t_str = "project-group-code=" + projectGroupCode;
				head.add(t_str.getBytes("utf-8"));
			}
			if (imageNumber > 0) {
				String t_str = "image-number=" + imageNumber;
				head.add(t_str.getBytes("utf-8"));
			}

			// The header item is skipped when DataBuffer reports a zero length for it, so a
			// request with no metadata carries only the time-stamp request.
			if (DataBuffer.getLength(head.toByteArray()) > 0)
				msg.add(head.toByteArray());

			msg.add(timeStampRequest);

			byte[] commMsg = msg.toByteArray();

			// The length prefix counts only the message, not itself: a 120-byte message is sent as
			// 124 bytes with 120 encoded in the first 4, and only the first 4 bytes of the codec
			// output are copied.
			byte[] lengthBytes = LengthCodec.intToBytes(commMsg.length);

			// 4-byte length header followed by the message
			byte[] t_param = new byte[commMsg.length + 4];

			System.arraycopy(lengthBytes, 0, t_param, 0, 4);
			System.arraycopy(commMsg, 0, t_param, 4, commMsg.length);

			// Closing this stream in the finally block also closes the socket, so connectSocket
			// must be called again before each further socket request.
			request = socket.getOutputStream();

			request.write(t_param);
			request.flush();

			response = socket.getInputStream();

			int bread = 0;
			byte[] obuf = new byte[2048];
			temp = new ByteArrayOutputStream();

			// Reads until end of stream, so the gateway must close its side after replying; the
			// 2048-byte buffer only sets the chunk size, not a limit.
			while ((bread = response.read(obuf)) > 0)
				temp.write(obuf, 0, bread);

			byte[] recvMsg = temp.toByteArray();

			lengthBytes = new byte[4];
			// A reply shorter than 4 bytes makes this copy throw an
			// ArrayIndexOutOfBoundsException, which is not an IOException and so passes through
			// unwrapped.
			System.arraycopy(recvMsg, 0, lengthBytes, 0, 4);

			int len = LengthCodec.bytesToInt(lengthBytes);

			// The declared length must match the received bytes exactly: 300 bytes received with
			// 296 encoded passes, and anything else is code 290.
			if (len + 4 != recvMsg.length)
				throw new DTException(
						290,
						"응답 데이터의 길이가 잘못되었습니다.");

			commMsg = new byte[len];
			System.arraycopy(recvMsg, 4, commMsg, 0, len);

			msg = new DataBuffer();

			// The return code is decimal text decoded with the platform charset; text that is not
			// a number throws NumberFormatException, which passes through unwrapped.
			byte[] t_retCode = DataBuffer.getItem(commMsg, 0);
			int ret = Integer.parseInt(new String(t_retCode));
			byte[] t_data = DataBuffer.getItem(commMsg, 1);

			// Only 200 means success; any other code is reused as the DTException code, with item
			// 1 decoded as UTF-8 for the message.
			if (ret == 200) {
				token = new TimeStampToken();
				token.decode(t_data);
			} else {
				throw new DTException(ret, new String(t_data, "utf-8"));
			}
		} catch (DTException t_ex) {
			throw t_ex;
		} catch (IOException ioe) {
			throw new DTException(
					260,
					"게이트웨이와 통신중 에러가 발생하였습니다.\n" + ioe.toString(),
					ioe.getStackTrace());
		} finally {
			// Each stream is closed in its own try so that one failure cannot skip the others, and
			// close errors are ignored.
			try {
				if (temp != null)
					temp.close();
			} catch (IOException ioex) {
			}

			try {
				if (response != null)
					response.close();
			} catch (IOException ioex) {
			}

			try {
				if (request != null)
					request.close();
			} catch (IOException ioex) {
			}
		}

		return token;
	}

	public final void openHttpsConnection(URL url) throws DTException {
		try {
			// The custom trust manager and hostname verifier both receive this client; the
			// connection then uses this context's socket factory instead of the JVM default one.
			TrustManager[] trustManagers = { new TrustManagerImpl(this) };

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());

			// A plain http URL yields a non-HTTPS connection, so this cast fails and is reported
			// as code 250.
			httpsConnection = (HttpsURLConnection) url.openConnection();

			httpsConnection.setSSLSocketFactory(context.getSocketFactory());
			httpsConnection
					.setHostnameVerifier(new HostnameVerifierImpl(this));

			// set option
			httpsConnection.setConnectTimeout(connectTimeout);
			httpsConnection.setReadTimeout(readTimeout);
			httpsConnection.setDoInput(true);
			httpsConnection.setDoOutput(true);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new DTException(
					250,
					"게이트웨이 서버와 연결 설정 중 에러가 발생하였습니다.\n" + ex.toString(),
					ex.getStackTrace());
		}
	}

	/**
	 * 타임 스탬프를 요청한다.
	 */
	public final TimeStampToken requestTimeStamp(byte[] timeStampRequest)
			throws Exception {
		// The order of these checks decides which channel is used when more than one field is set.
		if (httpConnection != null) {
			return requestHttpTimeStamp(timeStampRequest);
		} else if (httpsConnection != null) {
			return requestHttpsTimeStamp(timeStampRequest);
		} else if (socket != null) {
			// Only mode 4 uses the unframed socket format; the default 2 and every other mode use
			// the framed one.
			if (transportMode == 4) {
				return requestRawTimeStamp(timeStampRequest);
			} else {
				return requestFramedTimeStamp(timeStampRequest);
			}
		} else { // disconnected
			// Reached before any open call or after disconnect.
			throw new DTException(
					260,
					"게이트웨이 서버와 연결이 되어있지 않습니다.");
		}
	}

	private TimeStampToken requestRawTimeStamp(byte[] timeStampRequest)
			throws Exception {
		TimeStampToken token = null;

		OutputStream request = null;
		InputStream response = null;
		ByteArrayOutputStream temp = null;

		try {
			// Frame layout: a 4-byte length, one 0x00 byte, then the request; a 100-byte request
			// gives a length field of 101 and 105 bytes in total.
			byte[] t_param = new byte[timeStampRequest.length + 5];

			int offset = 0;
			byte[] lengthBytes = LengthCodec.intToBytes(timeStampRequest.length + 1);

			System.arraycopy(lengthBytes, 0, t_param, offset,
					lengthBytes.length);
			offset += lengthBytes.length;

			// This byte is counted in the length written above, which is why that length is the
			// request length plus 1.
			t_param[offset++] = 0x00;

			System.arraycopy(timeStampRequest, 0, t_param, offset,
					timeStampRequest.length);

			request = socket.getOutputStream();

			request.write(t_param);
			request.flush();

			response = socket.getInputStream();

			int bread = 0;
			byte[] obuf = new byte[2048];
			temp = new ByteArrayOutputStream();

			// As on the framed path, this reads until the gateway closes its output, and closing
			// the streams in finally closes the socket.
			while ((bread = response.read(obuf)) > 0)
				temp.write(obuf, 0, bread);

			byte[] recvMsg = temp.toByteArray();
			// skip the length header and the flag byte
			byte[] plainTemp = new byte[recvMsg.length - 5];

			System.arraycopy(recvMsg, 5, plainTemp, 0, plainTemp.length);

			token = new TimeStampToken();
			token.decode(plainTemp);
			System.out.println("TimeStamp token length is "
					+ plainTemp.length);
		} catch (IOException ioea) {
			throw new DTException(
					260,
					"서버와 통신중 에러가 발생하였습니다.\n" + ioea.toString(),
					ioea.getStackTrace());
		} finally {
			try {
				if (temp != null)
					temp.close();
			} catch (IOException ioex) {
			}

			try {
				if (response != null)
					response.close();
			} catch (IOException ioex) {
			}

			try {
				if (request != null)
					request.close();
			} catch (IOException ioex) {
			}
		}

		return token;
	}

	/**
	 * Every header must be set before getOutputStream opens the connection, since request
	 * properties cannot be changed once connected; each connection therefore serves one request.
	 */
	private TimeStampToken requestHttpTimeStamp(byte[] timeStampRequest)
			throws Exception {
		// Free-text values are URL-encoded as UTF-8, but employee-number, department-number and
		// document-type are sent raw and must already be header-safe.
		if (companyName != null) {
			httpConnection.setRequestProperty("company-name",
					URLEncoder.encode(companyName, "utf-8"));
		}
		if (employeeName != null) {
			httpConnection.setRequestProperty("employee-name",
					URLEncoder.encode(employeeName, "utf-8"));
		}
		if (employeeNumber != null) {
			httpConnection.setRequestProperty("employee-number", employeeNumber);
		}
		if (departmentName != null) {
			httpConnection.setRequestProperty("department-name",
					URLEncoder.encode(departmentName, "utf-8"));
		}
		if (departmentNumber != null) {
			httpConnection.setRequestProperty("department-number",
					departmentNumber);
		}
		if (documentId != null) {
			httpConnection.setRequestProperty("document-id",
					URLEncoder.encode(documentId, "utf-8"));
		}
		if (documentType != null) {
			httpConnection.setRequestProperty("document-type", documentType);
		}
		if (headQuarterName != null) {
			httpConnection.setRequestProperty("head-quarter-name",
					URLEncoder.encode(headQuarterName, "utf-8"));
		}
		if (projectGroupName != null) {
			httpConnection.setRequestProperty("project-group-name",
					URLEncoder.encode(projectGroupName, "utf-8"));
		}
		if (headQuarterCode != null) {
			httpConnection.setRequestProperty("head-quarter-code",
					URLEncoder.encode(headQuarterCode, "utf-8"));
		}
		if (projectGroupCode != null) {
			httpConnection.setRequestProperty("project-group-code",
					URLEncoder.encode(projectGroupCode, "utf-8"));
		}
		if (projectNo != null) {
			// Mode 1 sends the project numbers raw; every other mode URL-encodes them.
			if (transportMode == 1)
				httpConnection.setRequestProperty("PJTNO", projectNo);
			else
				httpConnection.setRequestProperty("PJTNO",
						URLEncoder.encode(projectNo, "utf-8"));
		}
		if (projectDetailNo != null) {
			if (transportMode == 1)
				httpConnection.setRequestProperty("PJTDETAILNO",
						projectDetailNo);
			else
				httpConnection.setRequestProperty("PJTDETAILNO",
						URLEncoder.encode(projectDetailNo, "utf-8"));
		}

		if (transportMode == 1) {
			httpConnection.setRequestProperty("Content-Encoding", "identity");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-timestamp-query-with-signeddata");
		} else if (transportMode == 5) {
			httpConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");
			httpConnection.setRequestProperty("Host", InetAddress
					.getLocalHost().getHostAddress());
			// The credentials are Base64 of "userId:password" in the platform charset: for "a" and
			// "b" the header is "Basic YTpi"; mode 6 builds the same value.
			httpConnection.setRequestProperty("Authorization", "Basic "
					+ new String(Base64.encode((this.userId + ":"
							+ this.password).getBytes())).trim());
			httpConnection.setRequestProperty("Content-Transfer-Encoding",
					"binary");
			httpConnection.setRequestProperty("Content-Length",
					String.valueOf(timeStampRequest.length));
		} else if (transportMode == 6) {
			httpConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");

			String credentialString = userId + ":" + password;
			httpConnection.setRequestProperty("Authorization", "Basic "
					+ new String(Base64.encode(credentialString.getBytes()))
							.trim());
			httpConnection.setRequestProperty("Content-Length",
					String.valueOf(timeStampRequest.length));
		} else {
			httpConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");
		}

		// These two headers are added after the mode-specific ones and do not depend on the mode.
		if (authenticateKey != null) {
			httpConnection.setRequestProperty("authenticate-key",
					URLEncoder.encode(authenticateKey, "utf-8"));
		}

		if (groupCode != null) {
			httpConnection.setRequestProperty("group-code",
					URLEncoder.encode(groupCode, "utf-8"));
		}

		OutputStream request = null;
		InputStream response = null;

		TimeStampToken token = null;

		try {
			try {
				// This is the point where the connection is actually made, so a failure here is
				// reported as a connect failure, code 251, rather than 260.
				request = httpConnection.getOutputStream();
			} catch (Exception ex) {
				throw new DTException(
						251,
						"서버와 연결에 실패하였습니다.\n" + ex.toString(),
						ex.getStackTrace());
			}

			request.write(timeStampRequest);
			request.flush();

			// For an HTTP error status this throws IOException, which becomes code 260 below.
			response = httpConnection.getInputStream();

			int bread = 0;
			int tread = 0;
			byte[] obuf = new byte[2048];
			ByteArrayOutputStream temp = null;

			temp = new ByteArrayOutputStream();

			// tread totals the bytes read so that an empty body can be told apart from a real
			// reply; an empty body is reported as code 260.
			while ((bread = response.read(obuf, 0, 2048)) > 0) {
				temp.write(obuf, 0, bread);
				tread += bread;
			}

			if (tread > 0) {
				// The parameter is reused to hold the response body from here on.
				timeStampRequest = temp.toByteArray();

				// RETCODE is optional: when absent the body is decoded as a token, when present
				// and not 200 the body becomes the error text, and a non-numeric value throws
				// NumberFormatException.
				String t_rts = httpConnection.getHeaderField("RETCODE");

				if (t_rts != null) {
					int res = Integer.parseInt(t_rts);
					if (res != 200)
						throw new DTException(res, new String(timeStampRequest,
								"utf-8"));
				}

				System.out.println("TimeStamp token length is "
						+ timeStampRequest.length);
				token = new TimeStampToken();
				token.decode(timeStampRequest);
			} else {
				throw new DTException(
						260,
						"게이트 웨이로 부터 응답 메시지 수신에 실패하였습니다.");
			}
		} catch (DTException t_ex) {
			throw t_ex;
		} catch (IOException ioe) {
			throw new DTException(
					260,
					"게이트웨이와 통신중 에러가 발생하였습니다.\n" + ioe.toString(),
					ioe.getStackTrace());
		} finally {
			// Only the streams are closed here; the connection object stays set until disconnect
			// is called.
			if (response != null) {
				try {
					response.close();
				} catch (IOException ex2) {
				}
			}
			if (request != null) {
				try {
					request.close();
				} catch (IOException ex) {
				}
			}
		}

		return token;
	}

	/**
	 * Mirrors requestHttpTimeStamp step for step over the HTTPS connection, so any change to the
	 * headers or the reply handling needs to be made in both.
	 */
	private TimeStampToken requestHttpsTimeStamp(byte[] timeStampRequest)
			throws Exception {
		if (companyName != null) {
			httpsConnection.setRequestProperty("company-name",
					URLEncoder.encode(companyName, "utf-8"));
		}
		if (employeeName != null) {
			httpsConnection.setRequestProperty("employee-name",
					URLEncoder.encode(employeeName, "utf-8"));
		}
		if (employeeNumber != null) {
			httpsConnection
					.setRequestProperty("employee-number", employeeNumber);
		}
		if (departmentName != null) {
			httpsConnection.setRequestProperty("department-name",
					URLEncoder.encode(departmentName, "utf-8"));
		}
		if (departmentNumber != null) {
			httpsConnection.setRequestProperty("department-number",
					departmentNumber);
		}
		if (documentId != null) {
			httpsConnection.setRequestProperty("document-id",
					URLEncoder.encode(documentId, "utf-8"));
		}
		if (documentType != null) {
			httpsConnection.setRequestProperty("document-type", documentType);
		}
		if (headQuarterName != null) {
			httpsConnection.setRequestProperty("head-quarter-name",
					URLEncoder.encode(headQuarterName, "utf-8"));
		}
		if (projectGroupName != null) {
			httpsConnection.setRequestProperty("project-group-name",
					URLEncoder.encode(projectGroupName, "utf-8"));
		}
		if (headQuarterCode != null) {
			httpsConnection.setRequestProperty("head-quarter-code",
					URLEncoder.encode(headQuarterCode, "utf-8"));
		}
		if (projectGroupCode != null) {
			httpsConnection.setRequestProperty("project-group-code",
					URLEncoder.encode(projectGroupCode, "utf-8"));
		}
		if (projectNo != null) {
			if (transportMode == 1)
				httpsConnection.setRequestProperty("PJTNO", projectNo);
			else
				httpsConnection.setRequestProperty("PJTNO",
						URLEncoder.encode(projectNo, "utf-8"));
		}
		if (projectDetailNo != null) {
			if (transportMode == 1)
				httpsConnection.setRequestProperty("PJTDETAILNO",
						projectDetailNo);
			else
				httpsConnection.setRequestProperty("PJTDETAILNO",
						URLEncoder.encode(projectDetailNo, "utf-8"));
		}

		// Same mode handling as the HTTP path: 1 for the signed-data content type, 5 and 6 for
		// Basic authentication.
		if (transportMode == 1) {
			httpsConnection.setRequestProperty("Content-Encoding", "identity");
			httpsConnection.setRequestProperty("Content-Type",
					"application/x-timestamp-query-with-signeddata");
		} else if (transportMode == 5) {
			httpsConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");
			httpsConnection.setRequestProperty("Host", InetAddress
					.getLocalHost().getHostAddress());
			httpsConnection.setRequestProperty("Authorization", "Basic "
					+ new String(Base64.encode((this.userId + ":"
							+ this.password).getBytes())).trim());
			httpsConnection.setRequestProperty("Content-Transfer-Encoding",
					"binary");
			httpsConnection.setRequestProperty("Content-Length",
					String.valueOf(timeStampRequest.length));
		} else if (transportMode == 6) {
			httpsConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");

			String credentialString = userId + ":" + password;
			httpsConnection.setRequestProperty("Authorization", "Basic "
					+ new String(Base64.encode(credentialString.getBytes()))
							.trim());
			httpsConnection.setRequestProperty("Content-Length",
					String.valueOf(timeStampRequest.length));
		} else {
			httpsConnection.setRequestProperty("Content-Type",
					"application/timestamp-query");
		}

		if (authenticateKey != null) {
			httpsConnection.setRequestProperty("authenticate-key",
					URLEncoder.encode(authenticateKey, "utf-8"));
		}

		if (groupCode != null) {
			httpsConnection.setRequestProperty("group-code",
					URLEncoder.encode(groupCode, "utf-8"));
		}

		OutputStream request = null;
		InputStream response = null;

		TimeStampToken token = null;

		try {
			try {
				// Connecting here also runs the TLS handshake with the trust manager set in
				// openHttpsConnection, so a handshake failure is reported as code 251.
				request = httpsConnection.getOutputStream();
			} catch (Exception ex) {
				throw new DTException(
						251,
						"서버와 연결에 실패하였습니다.\n" + ex.toString(),
						ex.getStackTrace());
			}

			request.write(timeStampRequest);
			request.flush();

			response = httpsConnection.getInputStream();

			int bread = 0;
			int tread = 0;
			byte[] obuf = new byte[2048];
			ByteArrayOutputStream temp = null;

			temp = new ByteArrayOutputStream();

			while ((bread = response.read(obuf, 0, 2048)) > 0) {
				temp.write(obuf, 0, bread);
				tread += bread;
			}

			if (tread > 0) {
				timeStampRequest = temp.toByteArray();

				// Same RETCODE rule as the HTTP path: the header is optional and only a value
				// other than 200 is treated as an error.
				String t_rts = httpsConnection.getHeaderField("RETCODE");

				if (t_rts != null) {
					int res = Integer.parseInt(t_rts);
					if (res != 200)
						throw new DTException(res, new String(timeStampRequest,
								"utf-8"));
				}

				System.out.println("TimeStamp token length is "
						+ timeStampRequest.length);
				token = new TimeStampToken();
				token.decode(timeStampRequest);
			} else {
				throw new DTException(
						260,
						"게이트 웨이로 부터 응답 메시지 수신에 실패하였습니다.");
			}
		} catch (DTException t_ex) {
			throw t_ex;
		} catch (IOException ioe) {
			throw new DTException(
					260,
					"게이트웨이와 통신중 에러가 발생하였습니다.\n" + ioe.toString(),
					ioe.getStackTrace());
		} finally {
			// As on the HTTP path, the connection itself is released only by disconnect.
			if (response != null) {
				try {
					response.close();
				} catch (IOException ex2) {
				}
			}
			if (request != null) {
				try {
					request.close();
				} catch (IOException ex) {
				}
			}
		}

		return token;
	}

	/**
	 * 게이트웨이 서버와 연결을 종료한다.
	 */
	public final void disconnect() {
		// Each channel is released independently and its field is nulled, so a later
		// requestTimeStamp reports code 260 until a channel is opened again.
		if (httpConnection != null) {
			httpConnection.disconnect();

			// clear variable
			httpConnection = null;
		}

		if (httpsConnection != null) {
			httpsConnection.disconnect();

			// clear variable
			httpsConnection = null;
		}

		if (socket != null) {
			try {
				// A close failure is only printed; the field is cleared either way, so the client
				// can be reconnected.
				socket.close();
			} catch (IOException io) {
				io.printStackTrace();
			}

			socket = null;
		}
	}
}
