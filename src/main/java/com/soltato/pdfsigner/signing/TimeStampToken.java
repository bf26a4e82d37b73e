package com.soltato.pdfsigner.signing;

import java.io.IOException;

import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.pki.PKIStatusInfo;
import com.soltato.jcaos.tsp.TimeStampResp;

/**
 * A time-stamp response as TimeStampClient receives it (RFC 3161):
 * <pre>
 * TimeStampResp ::= SEQUENCE {
 *     status          PKIStatusInfo,
 *     timeStampToken  TimeStampToken OPTIONAL }
 * </pre>
 */
final class TimeStampToken {
	private int status;
	private String statusString;
	private SignedData signedData;

	/**
	 * Reads the response; the token is read only when the status grants it (0 or 1).
	 */
	void decode(byte[] encoded) throws IOException {
		TimeStampResp response = TimeStampResp.getInstance(encoded);
		PKIStatusInfo info = response.getStatus();
		// PKIStatus as an int: 0 granted, 1 granted with modifications, higher values carry no
		// token.
		status = info.getStatus().toInt();
		String[] texts = info.getStatusString();
		// Null strings become "", so after decode getStatusString never returns null.
		statusString = texts == null ? "" : String.join("\n", texts);
		// For status 2 and above the token is not read.
		if (status <= 1)
			signedData = response.getTimeStampToken();
	}

	/**
	 * @return the PKIStatus, 0 (granted) when the token is there
	 */
	int getStatus() {
		return status;
	}

	/**
	 * @return the status strings joined by new lines, or "" when there are none
	 */
	String getStatusString() {
		return statusString;
	}

	SignedData getSignedData() {
		return signedData;
	}
}
