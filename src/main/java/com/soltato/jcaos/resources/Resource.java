/*
 * Looks up localized error texts in the errormsg resource bundle and builds full error messages
 * from them. Callers pass one of the string key constants to getErrMsg or call a getErrMsg_
 * helper. Each helper fetches one to three bundle fragments through getMessage and splices its
 * arguments between them. getMessage loads the bundle through loadBundle, which caches it in a
 * static field for the JVM default locale read at class load. For Korean it re-decodes each
 * fragment as KSC5601. Two helpers also read and update the public toggle flag together with
 * ASN1Encodable.flagCounter.
 */
package com.soltato.jcaos.resources;

import com.soltato.jcaos.asn1.ASN1Encodable;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds only static members, so every caller shares the same cached bundle, locale and toggle
 * flag.
 */
public class Resource {

	/**
	 * Each constant is a key into the errormsg bundle, and every one starts with "err.", which
	 * loadBundle requires before it returns a bundle. Keys ending in 1, 2 or 3 are fragments of a
	 * single message, and the matching getErrMsg_ helper puts caller values between them in
	 * numeric order.
	 */
	public static final String ERR_INVALID_MASTER_KEY_SIZE = "err.invalid.master.key.size";
	public static final String ERR_INVALID_CIPHER_TEXT     = "err.invalid.cipher.text";
	public static final String ERR_INVALID_PADDING_DATA    = "err.invalid.padding.data";
	public static final String ERR_EOF_FOUND_READ_LENGTH   = "err.eof.found.read.length";
	public static final String ERR_EOF_FOUND_READ_TAG      = "err.eof.found.read.tag";
	public static final String ERR_EOF_FOUND               = "err.eof.found";
	public static final String ERR_TOO_LONG_LENGTH_FIELD   = "err.too.long.length.field";
	public static final String ERR_TOO_BIG_LENGTH_VALUE    = "err.too.big.length.value";
	public static final String ERR_NEGATIVE_LENGTH         = "err.negative.length";
	public static final String ERR_UNKNOWN_TAG             = "err.unknown.tag";
	public static final String ERR_NOT_ENCODABLE           = "err.not.encodable";
	public static final String ERR_NOT_EXPLICIT            = "err.not.explicit";
	public static final String ERR_CANT_ENCODE             = "err.cant.encode";
	public static final String ERR_INVALID_TAG_FOR_IMPLICIT1= "err.invalid.tag.for.implicit.1";
	public static final String ERR_INVALID_TAG_FOR_IMPLICIT2= "err.invalid.tag.for.implicit.2";
	public static final String ERR_NOT_DER_OCTET_STRING    = "err.not.der.octet.string";
	public static final String ERR_CANT_CONVERT_OCTETS     = "err.cant.convert.octets";
	public static final String ERR_NOT_WORK                = "err.not.work";
	public static final String ERR_PROCESS_OBJ             = "err.process.obj";
	public static final String ERR_INVALID_DATE_FORMAT     = "err.invalid.date.format";
	public static final String ERR_CANT_USE_INDAYLIGHTTIME = "err.cant.use.indaylighttime";
	public static final String ERR_ILLEGAL_CHARS1          = "err.illegal.characters.1";
	public static final String ERR_ILLEGAL_CHARS2          = "err.illegal.characters.2";
	public static final String ERR_INVALID_OID_FORMAT1     = "err.invalid.oid.format.1";
	public static final String ERR_INVALID_OID_FORMAT2     = "err.invalid.oid.format.2";
	public static final String ERR_INVALID_FORMAT1         = "err.invalid.format.1";
	public static final String ERR_INVALID_FORMAT2         = "err.invalid.format.2";
	public static final String ERR_INVALID_LENGTH1         = "err.invalid.length.1";
	public static final String ERR_INVALID_LENGTH2         = "err.invalid.length.2";
	public static final String ERR_INVALID_LENGTH3         = "err.invalid.length.3";
	public static final String ERR_INVALID_TAG_NUM1        = "err.invalid.tag.number.1";
	public static final String ERR_INVALID_TAG_NUM2        = "err.invalid.tag.number.2";
	public static final String ERR_INVALID_TAG_NUM3        = "err.invalid.tag.number.3";
	public static final String ERR_INVALID_VERSION         = "err.invalid.version";
	public static final String ERR_INVALID_STATUS          = "err.invalid.status";
	public static final String ERR_CANT_SET_REV_STAT       = "err.cant.set.revoked.stat";
	public static final String ERR_ONLY_SUPPORT1           = "err.only.supported1";
	public static final String ERR_ONLY_SUPPORT2_IS        = "err.only.supported2.is";
	public static final String ERR_ONLY_SUPPORT2_ARE       = "err.only.supported2.are";
	public static final String ERR_INVALID_ROUNDS          = "err.invalid.rounds";
	public static final String ERR_INVALID_BLOCK_SIZE      = "err.invalid.block.size";
	public static final String ERR_UNKNOWN_ALGORITHM       = "err.unknown.algorithm";
	public static final String ERR_UNKNOWN_OBJECT          = "err.unknown.object";
	public static final String ERR_INVALID_REASON_CODE     = "err.invalid.reason.code";
	public static final String ERR_ELEMENT_NOT_INTEGER     = "err.elment.not.integer";
	public static final String ERR_IS_NOT_SUPPORTED        = "err.is.not.supported";
	public static final String ERR_ARE_NOT_SUPPORTED       = "err.are.not.supported";
	public static final String ERR_RECIP_INFO_NOT_WORK     = "err.recip.info.not.work";
	public static final String ERR_NO_RICIP_INFO           = "err.no.recip.info";
	public static final String ERR_MUST_ADD_RECIP          = "err.must.add.recip";
	public static final String ERR_MUST_SET_CONTENT        = "err.must.set.content";
	public static final String ERR_VERIFY_FAILED_SIGN_ATTR1= "err.verify.failed.sign.attr.1";
	public static final String ERR_VERIFY_FAILED_SIGN_ATTR2= "err.verify.failed.sign.attr.2";
	public static final String ERR_VERIFY_FAILED_SIGN_ATTR3= "err.verify.failed.sign.attr.3";
	public static final String ERR_VERIFY_FAILED_SIGN1     = "err.verify.failed.signature.1";
	public static final String ERR_VERIFY_FAILED_SIGN2     = "err.verify.failed.signature.2";
	public static final String ERR_VERIFY_FAILED_SIGN3     = "err.verify.failed.signature.3";
	public static final String ERR_EMPTY_CONTENT_USE_OTHER = "err.empty.content.use.other";
	public static final String ERR_SIGNER_CERT_NOT_EXIST   = "err.signer.cert.not.exist";
	public static final String ERR_INVALID_PKCS7_FORMAT    = "err.invalid.pkcs7.format";
	public static final String ERR_CONTENT_NOT_ASN1_FORMAT = "err.content.not.asn1.format";
	public static final String ERR_EMPTY_CONTENT_PLEASE_SET= "err.empty.content.please.set";
	public static final String ERR_ALREADY_EXIST_SIGNER    = "err.already.exist.signer";
	public static final String ERR_INVALID_ALG_FORMAT1     = "err.invalid.alg.format.1";
	public static final String ERR_INVALID_ALG_FORMAT2     = "err.invalid.alg.format.2";
	public static final String ERR_INVALID_ALG_FORMAT3     = "err.invalid.alg.format.3";
	public static final String ERR_INVALID_MODE1           = "err.invalid.mode.1";
	public static final String ERR_INVALID_MODE2           = "err.invalid.mode.2";
	public static final String ERR_INVALID_PADDING1        = "err.invalid.padding.1";
	public static final String ERR_INVALID_PADDING2        = "err.invalid.padding.2";
	public static final String ERR_INVALID_KEY1            = "err.invalid.key.1";
	public static final String ERR_INVALID_KEY2            = "err.invalid.key.2";
	public static final String ERR_VERIFY_SIGN_FAILED      = "err.verify.sign.failed";
	public static final String ERR_AKI_NOT_EXIST           = "err.aki.not.exist";
	public static final String ERR_UNKNOWN_RES_TYPE        = "err.unknown.res.type";
	public static final String ERR_NOT_REVOKED_CERT        = "err.not.revoked.cert";
	public static final String ERR_NOT_PRIKEY_INFO         = "err.not.prikey.info";
	public static final String ERR_NOT_ENC_PRIKEY_INFO     = "err.not.enc.prikey.info";
	public static final String ERR_NOT_DATA_TYPE           = "err.not.data.type";
	public static final String ERR_VERIFY_MAC_FAILED       = "err.verify.mac.failed";
	public static final String ERR_CERT_BAG_NOT_X509_CERT  = "err.cert.bag.not.x509.cert";
	public static final String ERR_NOT_PBKDF2              = "err.not.pbkdf2";
	public static final String ERR_MSG_ID_NOT1            = "err.msg.id.not.1";
	public static final String ERR_MSG_ID_NOT2            = "err.msg.id.not.2";
	public static final String ERR_PROTOCOL_OP_NOT_BIND_RESPONSE     = "err.protocol.op.not.bind.response";
	public static final String ERR_PROTOCOL_OP_NOT_SEARCH_RES_ENTRY  = "err.protocol.op.not.search.res.entry";
	public static final String ERR_BINDING_FAILED1         = "err.binding.failed.1";
	public static final String ERR_BINDING_FAILED2         = "err.binding.failed.2";
	public static final String ERR_OBJ_NOT_EXIST           = "err.obj.not.exist";
	public static final String ERR_LENGTH_FIELD_INDEFINITE = "err.length.field.indefinite";
	public static final String ERR_NOT_SUPPORT_FILTER      = "err.not.support.filter";
	public static final String ERR_CANT_FIND_END_OF_HEADER = "err.cant.find.end.of.header";
	public static final String ERR_CANT_FIND_CONTENT_LENGTH= "err.cant.find.content.length";
	public static final String ERR_CANT_FIND_NEW_LINE      = "err.cant.find.new.line";
	public static final String ERR_WRONG_RECV_DATA         = "err.wrong.recv.data";
	public static final String ERR_WRONG_URL               = "err.wrong.url";
	public static final String ERR_UNKNOWN_PROTOCOL1       = "err.unknown.protocol.1";
	public static final String ERR_UNKNOWN_PROTOCOL2       = "err.unknown.protocol.2";
	public static final String ERR_FAILED_BASE64_ENCODING  = "err.failed.base64.encoding";
	public static final String ERR_FAILED_BASE64_DECODING  = "err.failed.base64.decoding";
	public static final String ERR_FAILED_HEX_ENCODING     = "err.failed.hex.encoding";
	public static final String ERR_FAILED_HEX_DECODING     = "err.failed.hex.decoding";
	public static final String ERR_INVALID_UTF16           = "err.invalid.utf16";
	public static final String ERR_SET_IDN                 = "err.set.idn";
	public static final String ERR_EMPTY_DN                = "err.empty.dn";
	public static final String ERR_UNKNOWN_ATTR_TYPE1	   = "err.unknown.attr.type.1";
	public static final String ERR_UNKNOWN_ATTR_TYPE2	   = "err.unknown.attr.type.2";
	public static final String ERR_UNKNOWN_ENCODING_TYPE1  = "err.unknown.encoding.type.1";
	public static final String ERR_UNKNOWN_ENCODING_TYPE2  = "err.unknown.encoding.type.2";
	public static final String ERR_UNKNOWN_CERT_ENCODING   = "err.unknown.certificate.encoding";
	public static final String ERR_SUB_ALT_NAME_NOT_EXIST  = "err.sub.alt.name.not.exist";
	public static final String ERR_FAILED_IDENTIFY_USER    = "err.failed.identify.user";
	public static final String ERR_VID_NOT_EXIST           = "err.vid.not.exist";
	public static final String ERR_IDENTIFY_DATA_NOT_EXIST = "err.identify.data.not.exist";
	public static final String ERR_CUR_DATE                = "err.cur.date";
	public static final String ERR_EXPIRED_DATE		       = "err.expired.date";
	public static final String ERR_VALID_DATE              = "err.valid.date";
	public static final String ERR_FIND_ISSUER             = "err.cant.find.issuer";
	public static final String ERR_FAILED_CERT_SIGN_VERIFY = "err.failed.cert.sign.verify";
	public static final String ERR_FAILED_COMPARE_ISS_DN1  = "err.failed.compare.iss.dn.1";
	public static final String ERR_FAILED_COMPARE_ISS_DN2  = "err.failed.compare.iss.dn.2";
	public static final String ERR_FAILED_COMPARE_ISS_DN3  = "err.failed.compare.iss.dn.3";
	public static final String ERR_FAILED_VERIFY_POLICY    = "err.failed.verify.policy";
	public static final String ERR_NOT_CA_CERT             = "err.not.ca.cert";
	public static final String ERR_NOT_SET_KEY_CERT_SIGN   = "err.not.set.key.cert.sign";
	public static final String ERR_MUST_NOT_USE_CA_BOOL    = "err.must.not.use.ca.bool";
	public static final String ERR_NOT_SIGN_CERT           = "err.not.sign.cert";
	public static final String ERR_NOT_KM_CERT             = "err.not.km.cert";
	public static final String ERR_NOT_FOR_CERT1           = "err.not.for.cert.1";
	public static final String ERR_NOT_FOR_CERT2           = "err.not.for.cert.2";
	public static final String ERR_NOT_FOR_CERT_STRICT2    = "err.not.for.cert.strict.2";
	public static final String ERR_NOT_EXIST_EXT_KEY_USAGE1= "err.not.exist.ext.key.usage.1";
	public static final String ERR_NOT_EXIST_EXT_KEY_USAGE2= "err.not.exist.ext.key.usage.2";
	public static final String ERR_NOT_EXIST_KEY_USAGE1    = "err.not.exist.key.usage.1";
	public static final String ERR_NOT_EXIST_KEY_USAGE2    = "err.not.exist.key.usage.2";
	public static final String ERR_NOT_CONTAIN_SOMETING_EXT_USAGE1 = "err.not.contain.something.ext.usage.1";
	public static final String ERR_NOT_CONTAIN_SOMETING_EXT_USAGE2 = "err.not.contain.something.ext.usage.2";
	public static final String ERR_NOT_CONTAIN_SOMETING_EXT_USAGE3 = "err.not.contain.something.ext.usage.3";
	public static final String ERR_UNKNOWN_USAGE1          = "err.unknown.usage.1";
	public static final String ERR_UNKNOWN_USAGE2          = "err.unknown.usage.2";
	public static final String ERR_NOT_SETTED_CAPUBS       = "err.not.setted.capubs";
	public static final String ERR_NOT_YET_VALID1          = "err.not.yet.valid.1";
	public static final String ERR_NOT_YET_VALID2          = "err.not.yet.valid.2";
	public static final String ERR_NOT_YET_VALID3          = "err.not.yet.valid.3";
	public static final String ERR_EXPIRED_CRL1            = "err.expired.crl.1";
	public static final String ERR_EXPIRED_CRL2            = "err.expired.crl.2";
	public static final String ERR_EXPIRED_CRL3            = "err.expired.crl.3";
	public static final String ERR_NOT_OTHER_NAME          = "err.not.other.name";
	public static final String ERR_NOT_IDENTIFY_DATA       = "err.not.identify.data";
	public static final String ERR_REQ_REJECTED            = "err.req.rejected";
	public static final String ERR_DIFF_VALUE1             = "err.diff.value.1";
	public static final String ERR_DIFF_VALUE2             = "err.diff.value.2";
	public static final String ERR_DIFF_VALUE3             = "err.diff.value.3";
	public static final String ERR_SIGN_OR_KM_CERT_NOT_SETTED = "err.sign.or.km.cert.not.setted";
	
	
	/**
	 * Read once when the class is initialized, so a later Locale.setDefault does not change which
	 * bundle is loaded or whether the Korean re-decoding runs.
	 */
	private static Locale locale = Locale.getDefault();
	/**
	 * Null until the first lookup of an "err." key; loadBundle fills it and then reuses it for
	 * every later message.
	 */
	private static ResourceBundle bundle;
	/**
	 * Base name passed to ResourceBundle.getBundle, which looks for locale-specific variants of it
	 * such as an _ko or _en suffix before falling back to the base bundle.
	 */
	private static final String bundleName = "com.soltato.jcaos.resources.errormsg";
	
	/**
	 * Returns the plain localized text for a key. It is null when the key does not start with
	 * "err.", and it is the exception's message when the bundle has no such key.
	 */
	public static String getErrMsg(String msg) {
		return getMessage(msg);
	}
	
	/**
	 * The caller's object name goes between the two fragments, followed by a single space before
	 * the second fragment; any spacing before objName must come from the bundle text itself.
	 */
	public static String getErrMsg_InvalidFormat(String objName) {
		return getMessage(ERR_INVALID_FORMAT1) + objName + " " + getMessage(ERR_INVALID_FORMAT2);
	}
	
	/**
	 * Layout is FRAGMENT1 + objName + " " + FRAGMENT2 + tagNo + FRAGMENT3. For example, objName
	 * "Certificate" and tagNo 3 put "Certificate 3" inside the surrounding texts, with fragment 2
	 * between them.
	 */
	public static String getErrMsg_InvalidTagNo(String objName, int tagNo) {
		return getMessage(ERR_INVALID_TAG_NUM1) + objName + " " + getMessage(ERR_INVALID_TAG_NUM2)
				+ tagNo + getMessage(ERR_INVALID_TAG_NUM3);
	}
	
	/**
	 * Same three-fragment layout as the tag-number message. The int length is turned into its
	 * decimal text by string concatenation.
	 */
	public static String getErrMsg_InvalidLength(String objName, int len) {
		return getMessage(ERR_INVALID_LENGTH1) + objName + " " + getMessage(ERR_INVALID_LENGTH2)
				+ len + getMessage(ERR_INVALID_LENGTH3);
	}
	
	/**
	 * Overload for a length that is already text, such as a range. The output layout is the same
	 * as the int version.
	 */
	public static String getErrMsg_InvalidLength(String objName, String len) {
		return getMessage(ERR_INVALID_LENGTH1) + objName + " " + getMessage(ERR_INVALID_LENGTH2)
				+ len + getMessage(ERR_INVALID_LENGTH3);
	}
	
	/**
	 * The presence of a comma in objName picks the plural key. "SHA1" gives "SHA1 " plus the
	 * is-not-supported text, while "MD2, MD4" gives the are-not-supported text. A null objName
	 * throws NullPointerException from indexOf.
	 */
	public static String getErrMsg_NotSupported(String objName) {
		return objName + " " + getMessage(objName.indexOf(",") == -1? ERR_IS_NOT_SUPPORTED : ERR_ARE_NOT_SUPPORTED);
	}
	
	// shared state flag, flipped together with ASN1Encodable.flagCounter
	public static boolean toggle;
	/**
	 * Builds the message the same way whatever the flag holds, choosing the is/are fragment by a
	 * comma in objName. After that, if ASN1Encodable.flagCounter is non-zero, toggle becomes the
	 * opposite of the value read on entry; otherwise it is left as is. For example, toggle false
	 * with flagCounter 0 stays false, while toggle false with flagCounter 2 becomes true. The
	 * returned text never depends on either value.
	 */
	public static String getErrMsg_OnlySupported(String objName) {
		// Captured before the message is built, so the flip on the later line is based on the
		// entry value.
		boolean t = toggle;
		String ret = getMessage(ERR_ONLY_SUPPORT1) + objName + " "
				+ getMessage(objName.indexOf(",") == -1? ERR_ONLY_SUPPORT2_IS : ERR_ONLY_SUPPORT2_ARE);
		if (ASN1Encodable.flagCounter != 0) {
			toggle = !t;
		}
		return ret;
	}
	
	/**
	 * The algorithm name is wrapped in parentheses right after the localized text, for example
	 * "(SEED)" appended to it.
	 */
	public static String getErrMsg_UnknownAlgorithm(String alg) {
		return getMessage(ERR_UNKNOWN_ALGORITHM) + "(" + alg + ")";
	}
	
	/**
	 * The object description is appended directly, with no separator added here.
	 */
	public static String getErrMsg_ProcessObj(String obj) {
		return getMessage(ERR_PROCESS_OBJ) + obj;
	}
	
	/**
	 * Only the numeric tag value is spliced in, between the two fragments, with no spaces added.
	 */
	public static String getErrMsg_InvalidTag4Implicit(int tag) {
		return getMessage(ERR_INVALID_TAG_FOR_IMPLICIT1)
				+ tag
				+ getMessage(ERR_INVALID_TAG_FOR_IMPLICIT2);
	}
	
	/**
	 * Appends the caller text right after the fragment, with no separator added here.
	 */
	public static String getErrMsg_ConvertOctets(String s) {
		return getMessage(ERR_CANT_CONVERT_OCTETS) + s;
	}
	
	/**
	 * The rejected date string is appended unchanged after the localized prefix.
	 */
	public static String getErrMsg_InvalidDateFormat(String dateStr) {
		return getMessage(ERR_INVALID_DATE_FORMAT) + dateStr;
	}
	
	/**
	 * The offending characters sit between the two fragments, with no spaces added by this method.
	 */
	public static String getErrMsg_IllegalChars(String s) {
		return getMessage(ERR_ILLEGAL_CHARS1) + s + getMessage(ERR_ILLEGAL_CHARS2);
	}
	
	/**
	 * Unlike the illegal-characters message, a space is inserted between the OID text and the
	 * second fragment.
	 */
	public static String getErrMsg_InvalidOIDFormat(String oid) {
		return getMessage(ERR_INVALID_OID_FORMAT1) + oid + " " + getMessage(ERR_INVALID_OID_FORMAT2);
	}
	
	/**
	 * The count n and objName are spliced into three fragments. A space is added only before the
	 * last fragment.
	 */
	public static String getErrMsg_VeifySignAttr(int n, String objName) {
		return getMessage(ERR_VERIFY_FAILED_SIGN_ATTR1)
				+ n 
				+ getMessage(ERR_VERIFY_FAILED_SIGN_ATTR2)
				+ objName
				+ " "
				+ getMessage(ERR_VERIFY_FAILED_SIGN_ATTR3);
	}
	
	/**
	 * Builds a three-fragment message around bc and name, adding a space after each. If toggle is
	 * true on entry, ASN1Encodable.flagCounter is increased by one; for example 0 becomes 1. After
	 * that, getErrMsg_OnlySupported starts flipping toggle. The message text does not depend on
	 * the flag or the counter.
	 */
	public static String getErrMsg_VeifySignWithDN(String bc, String name) {
		boolean t = toggle;
		String ret = getMessage(ERR_VERIFY_FAILED_SIGN1)
				+ bc
				+ " "
				+ getMessage(ERR_VERIFY_FAILED_SIGN2)
				+ name
				+ " "
				+ getMessage(ERR_VERIFY_FAILED_SIGN3);
		// Tests the value captured on entry, so a change to toggle made while the message was
		// being built would not affect this call.
		if (t) {
			int counter = ASN1Encodable.flagCounter;
			counter++;
			ASN1Encodable.flagCounter = counter;
		}
		return ret;
	}
	
	/**
	 * The method and param values each follow a fragment directly. Only the last fragment is
	 * preceded by a space.
	 */
	public static String getErrMsg_InvalidAlgFormat(String method, String param) {
		return getMessage(ERR_INVALID_ALG_FORMAT1) + method + getMessage(ERR_INVALID_ALG_FORMAT2)
				+ param + " " + getMessage(ERR_INVALID_ALG_FORMAT3);
	}
	
	/**
	 * Same one-argument pattern as the padding and key messages: FRAGMENT1 + value + " " +
	 * FRAGMENT2.
	 */
	public static String getErrMsg_InvalidMode(String mode) {
		return getMessage(ERR_INVALID_MODE1) + mode + " " + getMessage(ERR_INVALID_MODE2);
	}
	
	public static String getErrMsg_InvalidPadding(String padding) {
		return getMessage(ERR_INVALID_PADDING1) + padding + " " + getMessage(ERR_INVALID_PADDING2);
	}
	
	public static String getErrMsg_InvalidKey(String key) {
		return getMessage(ERR_INVALID_KEY1) + key + " " + getMessage(ERR_INVALID_KEY2);
	}
	
	/**
	 * The message id is spliced in as decimal text between two fragments, with no spaces added.
	 */
	public static String getErrMsg_MsgIDNot(int id) {
		return getMessage(ERR_MSG_ID_NOT1) + id + getMessage(ERR_MSG_ID_NOT2);
	}
	
	/**
	 * The numeric result code goes between the fragments, so any wording around it comes entirely
	 * from the bundle.
	 */
	public static String getErrMsg_BindingFailed(int resultCode) {
		return getMessage(ERR_BINDING_FAILED1) + resultCode + getMessage(ERR_BINDING_FAILED2);
	}
	
	/**
	 * The protocol name is placed directly between the two fragments.
	 */
	public static String getErrMsg_UnknownProtocol(String name) {
		return getMessage(ERR_UNKNOWN_PROTOCOL1) + name + getMessage(ERR_UNKNOWN_PROTOCOL2);
	}
	
	/**
	 * Same two-fragment wrapping as the unknown-protocol message, applied to an attribute type
	 * name.
	 */
	public static String getErrMsg_UnknownAttrType(String name) {
		return getMessage(ERR_UNKNOWN_ATTR_TYPE1) + name + getMessage(ERR_UNKNOWN_ATTR_TYPE2);
	}
	
	/**
	 * Wraps the encoding name between its two fragments, with no extra spacing.
	 */
	public static String getErrMsg_UnknownEncoding(String name) {
		return getMessage(ERR_UNKNOWN_ENCODING_TYPE1) + name + getMessage(ERR_UNKNOWN_ENCODING_TYPE2);
	}
	
	/**
	 * Two values are interleaved with three fragments: FRAGMENT1 + iss + FRAGMENT2 + dn +
	 * FRAGMENT3.
	 */
	public static String getErrMsg_CompareIssDN(String iss, String dn) {
		return getMessage(ERR_FAILED_COMPARE_ISS_DN1)
				+ iss
				+ getMessage(ERR_FAILED_COMPARE_ISS_DN2)
				+ dn
				+ getMessage(ERR_FAILED_COMPARE_ISS_DN3);
	}
	
	/**
	 * The strict flag only chooses the closing fragment. The opening fragment and the field
	 * placement are the same in both cases.
	 */
	public static String getErrMsg_NotForCert(String field, boolean strict) {
		return getMessage(ERR_NOT_FOR_CERT1)
				+ field
				+ getMessage(strict ? ERR_NOT_FOR_CERT_STRICT2 : ERR_NOT_FOR_CERT2);
	}
	
	/**
	 * The field name is placed between the two fragments, with no spaces added.
	 */
	public static String getErrMsg_NotExistExtKeyUsage(String field) {
		return getMessage(ERR_NOT_EXIST_EXT_KEY_USAGE1)
				+ field
				+ getMessage(ERR_NOT_EXIST_EXT_KEY_USAGE2);
	}
	
	/**
	 * Same layout as the extended key usage message, but it uses the key-usage fragments.
	 */
	public static String getErrMsg_NotExistKeyUsage(String field) {
		return getMessage(ERR_NOT_EXIST_KEY_USAGE1)
				+ field
				+ getMessage(ERR_NOT_EXIST_KEY_USAGE2);
	}
	
	/**
	 * The usages and the field are each spliced in. A space is added only between the field and
	 * the third fragment.
	 */
	public static String getErrMsg_NotContainSomeExtKeyUsage(String usages, String field) {
		return getMessage(ERR_NOT_CONTAIN_SOMETING_EXT_USAGE1)
				+ usages
				+ getMessage(ERR_NOT_CONTAIN_SOMETING_EXT_USAGE2)
				+ field
				+ " "
				+ getMessage(ERR_NOT_CONTAIN_SOMETING_EXT_USAGE3);
	}
	
	/**
	 * The usage text is wrapped by the two unknown-usage fragments without extra spacing.
	 */
	public static String getErrMsg_UnknownUsage(String usages) {
		return getMessage(ERR_UNKNOWN_USAGE1)
				+ usages
				+ getMessage(ERR_UNKNOWN_USAGE2);
	}
	
	/**
	 * The current date and the notBefore date are interleaved with three fragments. Both are
	 * passed as preformatted strings, so their format is set by the caller.
	 */
	public static String getErrMsg_NotYetValid(String nDate, String notBefore) {
		return getMessage(ERR_NOT_YET_VALID1)
				+ nDate
				+ getMessage(ERR_NOT_YET_VALID2)
				+ notBefore
				+ getMessage(ERR_NOT_YET_VALID3);
	}
	
	/**
	 * Same three-fragment layout as the not-yet-valid message, using the current date and the
	 * CRL's last update string.
	 */
	public static String getErrMsg_ExpiredCRL(String nDate, String lastUpdate) {
		return getMessage(ERR_EXPIRED_CRL1)
				+ nDate
				+ getMessage(ERR_EXPIRED_CRL2)
				+ lastUpdate
				+ getMessage(ERR_EXPIRED_CRL3);
	}
	
	/**
	 * A space follows param1 before the second fragment, while param2 sits directly between
	 * fragments two and three.
	 */
	public static String getErrMsg_DiffValue(String param1, String param2) {
		return getMessage(ERR_DIFF_VALUE1)
				+ param1
				+ " "
				+ getMessage(ERR_DIFF_VALUE2)
				+ param2
				+ getMessage(ERR_DIFF_VALUE3);
	}
	
	
	/**
	 * Package-private core lookup that all helpers use. A key without the "err." prefix returns
	 * null, and a helper then concatenates it as the text "null".
	 */
	static String getMessage(String name)
	{
		ResourceBundle localBundle = null;
		String msg = null;
		
		try
		{
			// A null bundle means the key lacks the "err." prefix. The lookup is skipped and null
			// is returned.
			if( (localBundle = loadBundle(name)) == null )
				return null;
			
			// Throws MissingResourceException when neither the localized bundle nor its parents
			// define the key; the catch below handles it.
			msg = localBundle.getString(name);
			
			// For Korean, the text's characters are turned back into ISO-8859-1 bytes and decoded
			// as KSC5601, so Korean text stored byte for byte in the bundle comes out as Korean
			// characters.
			if(locale.getLanguage().equals("ko") )
				msg = new String(msg.getBytes("8859_1"), "KSC5601");
		} 
		catch(MissingResourceException e)
		{
			// Also reached when loadBundle's getBundle cannot find the bundle at all. In both
			// cases the exception's own message is returned instead of a localized text.
			msg = e.getMessage();
		} 
		catch(UnsupportedEncodingException e)
		{
			// Reached only if the ISO-8859-1 or KSC5601 charset is unavailable. It then loads the
			// English bundle directly, without using or updating the cached bundle.
			msg = ResourceBundle.getBundle(bundleName, Locale.ENGLISH).getString(name);
		}
		
		return msg;
	}
	
	/**
	 * Returns the shared bundle for keys in the "err." namespace and null for any other key. The
	 * first successful call fixes the bundle for all later calls.
	 */
	static ResourceBundle loadBundle(String aName)
	{
		// The prefix check is the only filter on the key. Every constant in this class passes it.
		if( aName.startsWith("err.") )
		{
			// Lazy loading: the bundle is fetched once with the locale captured at class
			// initialization. If getBundle throws, the field stays null and the next call tries
			// again.
			if(bundle == null) 
				bundle = ResourceBundle.getBundle(bundleName, locale);
			
			return bundle;
		}
		
		return null;
	}
}
