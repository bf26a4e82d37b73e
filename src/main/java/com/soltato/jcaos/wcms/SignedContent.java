package com.soltato.jcaos.wcms;

import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * WAP Signed content
 * <pre>
 * struct {
 *   uint8 version;                                        -- 1
 *   uint8 algorithm; opaque signature&lt;0..2^16-1&gt;;        -- algorithm 0: no signature
 *   opaque signerInfos&lt;0..2^16-1&gt;;                        -- uint8 type, then
 *       keyHash[20] (1) | x509Certificate&lt;0..2^16-1&gt; (3) | certificateURL&lt;0..2^8-1&gt; (5)
 *   uint8 contentType; uint16 characterSet; uint8 contentPresent; opaque content&lt;0..2^16-1&gt;;
 *   opaque authenticatedAttribute&lt;0..2^8-1&gt;;              -- uint8 type, gmtUTCTime[12] | nonce[8]
 * } SignedContent;
 * </pre>
 * The signature is made over {@link #makeSignTarget(byte[], byte[])}.
 */
public class SignedContent {
	byte[] data;
	byte[] signature;
	int signerInfoType;
	byte[] signerInfo;
	byte[] content;
	byte[] nonce;

	/**
	 * Fields are read in their fixed order. A length running past the buffer makes readFully throw
	 * EOFException. Bytes after the attribute are ignored.
	 */
	SignedContent(byte[] buffer) throws ParsingException, IOException {
		// The buffer is kept without copying, and getEncoded returns this same array.
		data = buffer;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
		if (in.readUnsignedByte() != 1)
			throw new ParsingException("The version of SignedContent is not 1.");
		// Algorithm 0 has no signature length field, so signature stays null.
		if (in.readUnsignedByte() != 0)
			signature = read(in, in.readUnsignedShort());
		// signerInfos is read as its own block, so only its first entry is parsed and the rest are
		// skipped. An empty block throws EOFException.
		DataInputStream si = new DataInputStream(new ByteArrayInputStream(read(in, in.readUnsignedShort())));
		signerInfoType = si.readUnsignedByte();
		// Type 1 is a fixed 20 bytes, type 5 has a one-byte length, and any other type has a
		// two-byte length.
		signerInfo = read(si, signerInfoType == 1 ? 20 : signerInfoType == 5 ? si.readUnsignedByte() : si.readUnsignedShort());
		in.readUnsignedByte(); // content type
		in.readUnsignedShort(); // character set
		// When contentPresent is 0, content stays null.
		if (in.readUnsignedByte() != 0)
			content = read(in, in.readUnsignedShort());
		// The attribute starts with a type byte, which subBytes from offset 1 leaves out. That
		// type is not kept.
		nonce = ByteUtil.subBytes(read(in, in.readUnsignedByte()), 1);
	}

	static byte[] read(DataInputStream in, int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		return b;
	}

	/**
	 * Gets SignedContent instance from buffer.
	 *
	 * @param buffer encoded SignedContent
	 * @throws ParsingException wrong version
	 * @throws IOException      the buffer ends too early
	 */
	public static SignedContent getInstance(byte[] buffer) throws ParsingException, IOException {
		return new SignedContent(buffer);
	}

	/**
	 * The data that is signed: the content followed by the authenticated attribute value.
	 */
	public static byte[] makeSignTarget(byte[] content, byte[] nonce) {
		// The order must match the signer's: content first, then nonce.
		return ByteUtil.concat(content, nonce);
	}

	public byte[] getEncoded() {
		return data;
	}

	public byte[] getSignature() {
		return signature;
	}

	/**
	 * @return 1 keyHash, 3 certificate, 5 certificateURL
	 */
	public int getSignerInfoType() {
		return signerInfoType;
	}

	/**
	 * @return the key hash, the certificate or the URL
	 */
	public byte[] getSignerInfo() {
		return signerInfo;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * @return the time (YYMMDDHHMMSS) or the random nonce
	 */
	public byte[] getNonce() {
		return nonce;
	}
}
