/*
 * Signs PDF documents: `init` loads a property file into the static `config` and, unless
 * `dic_signature_type` is "2", reads a certificate chain and decrypts a PKCS#8 signing key. Each
 * `Sign` variant reads a PDF, builds a signature field with an image and date box through
 * `setupSignature`, hashes the data stream, and has `buildSignatureDict` obtain a signature or
 * token through `SignatureClient`. That result is copied into a fixed 8000-byte `Contents` value.
 * A separate two-step path has `generateHash` write a prepared PDF into the temp directory and
 * return its Base64 digest, and `sigPKCS7` then patch an external PKCS#7 into that file's
 * zero-filled placeholder. `config`, `licenseVerified`, `tempDir` and `tempMonitor` are static and
 * shared by every instance, while failures set `errCode` and `errMsg` before a `DTException` is
 * thrown.
 */
package com.soltato.pdfsigner;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignedDataGenerator;
import com.soltato.jcaos.jce.provider.JCAOSProvider;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.util.encoders.Hex;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.pdfsigner.pdf.core.PdfRectangle;
import com.soltato.pdfsigner.pdf.core.PdfSignatureException;
import com.soltato.pdfsigner.pdf.core.SignatureImage;
import com.soltato.pdfsigner.pdf.core.model.PdfByteArrayRef;
import com.soltato.pdfsigner.pdf.core.model.PdfDictionary;
import com.soltato.pdfsigner.pdf.core.model.PdfDocumentInfo;
import com.soltato.pdfsigner.pdf.core.model.PdfSignatureField;
import com.soltato.pdfsigner.pdf.core.model.PdfArrayObject;
import com.soltato.pdfsigner.pdf.core.model.PdfBoolean;
import com.soltato.pdfsigner.pdf.core.model.PdfStamperContext;
import com.soltato.pdfsigner.pdf.core.model.PdfStamperWriter;
import com.soltato.pdfsigner.pdf.core.model.PdfStringObject;
import com.soltato.pdfsigner.pdf.core.model.PdfName;
import com.soltato.pdfsigner.pdf.core.model.PdfNumber;
import com.soltato.pdfsigner.pdf.core.model.PdfSigner;
import com.soltato.pdfsigner.pdf.core.model.PdfReader;
import com.soltato.pdfsigner.signing.SignatureClient;
import com.soltato.pdfsigner.crypto.KeyDecryptor;
import com.soltato.pdfsigner.exception.DTException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PDFSigner {
	/**
	 * Loaded once by the first successful `init`; later `init` calls reuse it even when given a
	 * different property path, and every `Sign` variant reads it through `setupSignature` and
	 * `buildSignatureDict`.
	 */
	private static LengthCodec config = null;
	/**
	 * Filled by `init` in the order root, signing certificate, CA certificate, and handed in that
	 * order to `context.sign` and `PdfSigner`.
	 */
	private Certificate[] certificateChain = null;
	private PrivateKey privateKey = null;
	private String pjtNo = null;
	private String pjtDetailNo = null;
	private String companyName = null;
	private String employeeName = null;
	private String serverUrl = null;
	private String errMsg = null;
	private int errCode = 0;
	/**
	 * Set only by `setMwDocPos`; while true, `setupSignature` picks fixed image offsets and
	 * ignores the configured image size and position.
	 */
	private boolean mwDocPosSet = false;
	private double mwX = -1;
	private double mwY = -1;
	private String signerName;
	private String signerPasswd;
	private String signerKey;
	/**
	 * When true, `buildSignatureDict` passes `signerName`, `signerPasswd` and `signerKey` to the
	 * client instead of the `tsa_request_sign_*` properties.
	 */
	private boolean certInfoSet = false;
	/**
	 * These three defaults and any setter values are replaced inside `buildSignatureDict` whenever
	 * the matching `tsa_*` property is present and non-empty, and the replacement stays in the
	 * field for later calls.
	 */
	private int tryCount = 3;
	private int connectTimeout = 10000;
	private int readTimeout = 15000;
	private String grpCode = null;
    private boolean isPerson = false;
    private String idn = null;
    private String authenticateKey = null;
    private String employeeNumber = null;
    private String documentId = null;
    private String projectGroupCode = null;
    private String requesterName = null;
    private String departmentName = null;
    private String documentType = null;
    private String headQuarterName = null;
    private String projectGroupName = null;
    private String headQuarterCode = null;
    private String departmentNumber = null;
    private String signImagePath = null;
    /**
     * Stays -1 unless `setImgNumber` is called; it is handed unchanged to the client's
     * `setSecurityLevel`.
     */
    private int imageNumber = -1;
    /**
     * Static, so one successful check in either `init` or `generateHash` unlocks the `Sign`
     * methods for all instances in the JVM.
     */
    private static boolean licenseVerified = false;
    /**
     * Set at most once through `setTempDir`; `generateHash` refuses to run while it is null, and
     * `tempFilePath` resolves names against it.
     */
    private static String tempDir = null;
    private static TempFileCleaner tempMonitor = null;
    
    private String libraryVersion = "3.0.0.2";
    
    /**
     * Holds the bytes most recently produced by `buildSignatureDict`, readable through
     * `getTSTData` after a `Sign` call.
     */
    private byte[] tstData = null;
    
    static {
    	// Registers the provider once per class load so the `MessageDigest` and `Signature`
    	// lookups that name it by string can succeed.
    	JCAOSProvider.installProvider(false);
    }
    
    public String getLibraryVersion(){
    	return this.libraryVersion;
    }
    
	public void setPjtNo(String pjtNo) {
		this.pjtNo = pjtNo;
	}
	
	public void setPjtDetailNo(String pjtDetailNo) {
		this.pjtDetailNo = pjtDetailNo;
	}
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	
	public void setRequesterName(String requesterName) {
		this.requesterName = requesterName;
	}
	
	public void setSignImgPath(String path){
		this.signImagePath = path;
	}
	
	/**
	 * A non-null URL here takes precedence over the `tsa_url` property in `buildSignatureDict`.
	 */
	public void setURL(String url) {
		serverUrl = url;
	}
	
	public void setCertInfo(String signerName, String signerPasswd, String signerKey) {
		this.certInfoSet = true;
		this.signerName = signerName;
		this.signerPasswd = signerPasswd;
		this.signerKey = signerKey;
	}
	
	/**
	 * Only lasts until a signing call finds a non-empty `tsa_try_count` property, which overwrites
	 * it.
	 */
	public void setTryCount(int cnt) {
		this.tryCount = cnt;
		
	}
	
	public void setConTimeOut(int timeout) {
		connectTimeout = timeout;
		
	}
	
	public void setReadTimeOut(int timeout) {
		readTimeout = timeout;
		
	}

    public void setGrpCode(String grpCode) {
        this.grpCode = grpCode;
    }

    public void setIsPerson(boolean isPerson) {
        this.isPerson = isPerson;
    }

    public void setIDN(String idn) {
        this.idn = idn;
    }

    public void setAuthenticateKey(String authenticateKey){
        this.authenticateKey = authenticateKey;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setDocumentID(String documentId) {
        this.documentId = documentId;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public void setProjectGroupCode(String projectGroupCode) {
        this.projectGroupCode = projectGroupCode;
    }

    public void setHeadQuarterName(String headQuarterName) {
        this.headQuarterName = headQuarterName;
    }

    public void setProjectGroupName(String projectGroupName) {
        this.projectGroupName = projectGroupName;
    }

    public void setHeadQuarterCode(String headQuarterCode) {
        this.headQuarterCode = headQuarterCode;
    }
    
	public void setImgNumber(int imgNum){
		this.imageNumber = imgNum;
	}
	
	/**
	 * Joins the name onto `tempDir`, then canonicalises both the directory and the result; a name
	 * that resolves to the directory itself or outside it, such as "../x.pdf", is rejected. The
	 * joined path, not the canonical one, is what callers get back.
	 */
	private static String tempFilePath(String name) throws IOException {
		String path = tempDir + "/" + name;
		File base = new File(tempDir + "/").getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IOException("invalid file name: " + name);
		}
		return path;
	}
	
	/**
	 * Naive byte search that tries each start position and compares the whole pattern. It returns
	 * -1 as soon as the start index plus pattern length reaches `source.length`, so a reported
	 * match always ends before the last byte of `source`. An empty `source` also gives -1.
	 */
	private static int indexOfBytes(byte[] source, byte[] target) {
		int index = 0;
		boolean found;
		for (index = 0; index < source.length; index++) {
			int i = 0;
			if (((index + target.length) >= source.length)) {
				return -1;
			}
			found = true;
			for (i = 0; i < target.length; i++) {
				if (source[index + i] != target[i]) {
					found = false;
					break;
				}
			}
			if (found) {
				return index;
			}
		}
		return -1;
	}
	
	/**
	 * Same as the four-argument form with no extra file to delete.
	 */
	public void sigPKCS7(String signedData, String inputPath, String outPath) throws DTException {
		sigPKCS7(signedData, null, inputPath, outPath);
	}
	
	/**
	 * Second half of the external signing flow: `inputPath` is the temp-directory name
	 * `generateHash` wrote, and `signedData` is Base64 of a PKCS#7 made over the returned hash.
	 * Once the name resolves, the temp file is removed on every outcome, whether in the validation
	 * catch or the `finally`, while the result goes to `outPath`.
	 */
	public void sigPKCS7(String signedData, String subPath, String inputPath, String outPath) throws DTException {
		String path;
		try {
			path = tempFilePath(inputPath);
		} catch (IOException e) {
			errCode = 320;
			errMsg = "PDF파일 서명 중 에러가 발생하였습니다.\n" + e.toString();
			throw new DTException(errCode, errMsg, e.getStackTrace());
		}
		byte[] decoded;
	
		try {
			// The decoded signature is parsed only as a check, and the parsed object is discarded.
			// A value that is not valid Base64 or not a SignedData structure ends here with code
			// 330.
			decoded = Base64.decode(signedData);
			SignedData.getInstance(decoded);
		} catch (Exception e) {
			errCode = 330;
			errMsg = "서명 데이터 검증 중 에러가 발생하였습니다.\n" + e.toString();
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			throw new DTException(errCode, errMsg, e.getStackTrace());
		}
	
		try {
			// The longer pattern, with its run of zeros, matches only a placeholder that has not
			// been filled yet. The shorter pattern's length, 11 bytes, is the offset from the
			// match to the first hex digit: a match at 500 means writing starts at 511.
			byte[] pattern1 = "/Contents <00000000000".getBytes("utf-8");
			byte[] pattern2 = "/Contents <".getBytes("utf-8");
			
			byte[] pdfData = FileUtil.read(path);
			int index = indexOfBytes(pdfData, pattern1);
			if (index < 0) {
				throw new IOException("/Contents placeholder not found");
			}
			
			index = index + pattern2.length;
			// Hex doubles the size, so n signature bytes become 2n digits. The 8000 zero bytes
			// `generateHash` reserved are 16000 digits, so a signature of up to 8000 bytes fits,
			// and a shorter one leaves the remaining placeholder digits as zeros.
			byte[] sinedDataByHex = Hex.encode(decoded);
			
			// Overwrites in place, so the file length and every offset in it stay unchanged,
			// including the byte ranges the hash was computed over.
			System.arraycopy(sinedDataByHex, 0, pdfData, index, sinedDataByHex.length);

			FileUtil.write(outPath, pdfData);
			
			// `subPath` is deleted only after the signed output has been written successfully.
			if(subPath != null) {
				File f = null;
				f = new File(subPath);
				if(f.exists()) {
					f.delete();
				}
			}
		} catch (Exception e) {
			errCode = 320;
			errMsg = "PDF파일 서명 중 에러가 발생하였습니다.\n" + e.toString();
			throw new DTException(errCode, errMsg, e.getStackTrace());
		} finally {
	
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
		}
	}
	
	/**
	 * Makes a PKCS#7 SignedData over an already computed hash: `content` is the Base64 digest, for
	 * example the one returned by `generateHash`. `certString` and `keyString` are file paths, and
	 * the key file is a PKCS#8 structure opened with `passwd`. The return value is Base64, the
	 * form `sigPKCS7` accepts.
	 */
	public String makeSignData(String certString, String keyString, String passwd, String content) throws DTException {
		String retValue = null;
		try {
			byte[] cert = FileUtil.read(certString);
			byte[] key = FileUtil.read(keyString);
			byte[] hashedContent = null;

			hashedContent = Base64.decode(content);
			
			
			SignedDataGenerator sdG = new SignedDataGenerator("PKCS7");

			sdG.setHashedContent(hashedContent);
			X509Certificate x509Cert = X509Certificate.getInstance(cert);
			PKCS8 pkcs8 = new PKCS8(passwd);

			SignedData signedData = sdG.generate(x509Cert, pkcs8.decrypt(key), "SHA256");

			retValue = new String(Base64.encode(signedData.getEncoded()));

		} catch (Exception e) {
			this.errCode = 340;
			this.errMsg = "서명 데이터 생성 실패.\n" + e.toString();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		}
		return retValue;

	}
	
	/**
	 * A read failure is reported as 240 here; everything else is handled by the byte-array
	 * overload.
	 */
	public String generateHash(String path, String outPath) throws DTException{
		byte[] pdfBytes = null; 
		
		try {
			pdfBytes = FileUtil.read(path);
		} catch (Exception e) { 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(errCode, errMsg, e.getStackTrace());
		}
		
		return generateHash(pdfBytes, outPath);
	}
	
	/**
	 * First half of the external signing flow: it writes the PDF with an empty signature field to
	 * `outPath` inside `tempDir`, then returns the Base64 SHA-256 digest of the stream the context
	 * exposes. The file is left on disk for `sigPKCS7` or for the temp cleaner, and is deleted on
	 * any failure.
	 */
	public String generateHash( byte[] pdfBytes, String outPath) throws DTException{
		if(tempDir == null) {
			throw new DTException(280, "temp directory가 설정되지 않았습니다.");
		}
		
		String path;
		try {
			path = tempFilePath(outPath);
		} catch (IOException e) {
			this.errCode = 220;
			this.errMsg = "PDF처리 중 에러가 발생하였습니다.\n" + e.toString();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		}
		
		// Only a successful decryption of the embedded blob with the built-in password sets the
		// static flag, so later calls in the same JVM skip this block.
		if(!licenseVerified) {
			try {
				String licenseBase64 = "MIIC7jBIBgkqhkiG9w0BBQ0wOzAbBgkqhkiG9w0BBQwwDgQI+SNkxckbvaAGCsUMUApJBTwMGuhJQTLMCDAvI3QSHw2FpmpQV1oBLdoeZVKSsUTeqsj2Zof2NWQ7iVvuzDKLFXvXm+N7MOhw/aJXN5ID+JiEd5h0Rux9qKV1Env42QRX8bysPKqWn0QbW2gpmj+f5+KIZIBHdOCeYGJO6dAS5ddo1pTuS5twxE8wcrZL0klzSv0kjgWKp+xpy3VY3bg17kjx6HpmMgny6LnRKHCrgZ4dEZhYrIqLQffg4VngRx5IYG7OhOtHiBh3w9mKKXs7nV+VHwNBsUtCgo5fl4TQSrqD+wvsKM4slW/2Ko7GnOfhC0aToT2gGlSLugSfy5ivbdsuyfWkrbTmCFuAF3gSAfLUUHWPP5EGddV1Q3LIAfuyH1W9n8Vl0WCT8nEEd1G3d3vMbd2lCJ0PDdhdrxQ4IUpPdch3b9PKKLIpB+cuirJGAIZLpsGm45Z/ycxlMlAV4yB7/j423QN2WdCXu3ZXjI08TMPC/6ICE4EPIxmrEHFMlBAIWuZrUo4+Stm3SF1rRvBnif1BHrEQCpoJPdstZLGJbJaOniIEqs51rJdfct1OR3nPRTX4zMSxqGcFyBFW+NSYmny8IYjdQRWOFfXgHCOPweR/dSkor1F51MKCX22Ulb1WVDgw3YmlN+MmjhbTKYv/ISIYBNExyHOW43JyHNYXqX8YluLbMW5C9+S3odjuKmHEcwoZYATzYPHhJo8ZFTz0IvqB1ekJxChR9dvTwJ/KQtTVES78dhPzicq/Vc2/R0i5A8VyVtjKTferm5FwpeBVGTWJCJEJ3MtC4XJU3yQ+df1we3ZHH/hTD3WdLiaRbNEgwDdZnUJTnpJvx+sMxwrVAoX6KISlQE3wMQN8pkZjFkcPV9OwhhCYTE/sNL+Kzv+5tGu76Ad+U2EvDhEJLytDw1JipyC/0x2MZEeBU3h6I6QD6WHSbgNQWk73zu==";
				byte[] licBytes = Base64.decode(licenseBase64);
				PKCS8 pkcs8 = new PKCS8("<LICENSE_KEY_PASSWORD>");
				pkcs8.decrypt(licBytes);
			} catch (Exception e) {
				throw new DTException(310, "라이센스 파일 검증에 실패하였습니다.\n" + e.toString());
			}
			licenseVerified = true;
		}
		
		PdfReader reader;
		try {
			reader = new PdfReader(pdfBytes);
		} catch (Exception e) { 
			this.errCode = 290;
			this.errMsg = "잘못된 형식의 pdf데이터 입니다.\n" + e.getMessage();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());  
		}
		
		InputStream dataStream = null;
		
		FileOutputStream fo = null;
		
		try {
			fo = new FileOutputStream(path);
	
			// The writer streams its output straight into the temp file through `fo`.
			PdfStamperWriter writer = PdfStamperWriter.create(reader, fo, '\0', null,true);
			
			PdfStamperContext context = writer.getContext();
			
			PdfSignatureField field = new PdfSignatureField(PdfName.FILTER, PdfName.SUB_FILTER);
			// The field's `Contents` points at the context's placeholder, which
			// `setSignatureDictionary` later fills.
			field.setContents(new PdfByteArrayRef(context.getContentsPlaceholder()));
			
			PdfDictionary appDict = new PdfDictionary();
	              
			appDict.put(new PdfName("TrustedMode"), new PdfBoolean(false));
	        appDict.put(PdfName.MAJOR_VERSION, new PdfNumber("1"));
	        appDict.put(PdfName.MINOR_VERSION, new PdfNumber("1"));
	        appDict.put(PdfName.NAME, new PdfName("SoltaTo.PdfSigner"));
	        
	        
	        PdfDictionary pubSecDict = new PdfDictionary();
	        pubSecDict.put(new PdfName("NonEFontNoWarn"), new PdfBoolean(true));
	        
	        PdfDictionary propBuild = new PdfDictionary();
	        propBuild.put(new PdfName("App"), appDict);
	        
	        
	        propBuild.put(new PdfName("PubSec"), pubSecDict);
	        
	        field.put(new PdfName("Prop_Build"), propBuild);
	        
	    	context.addFormField(field);
	    	
	        HashMap<PdfName, Object> options = new HashMap<PdfName, Object>();
	        
	        // Reserves 16002 characters for `Contents`, matching the 8000 bytes of `sigData`
	        // written as 16000 hex digits plus the two delimiters around a hex string.
	        options.put(PdfName.CONTENTS, new Integer(16002));
	        
	        context.setOptions(options);
	    	
	        // The bytes read from this stream are what the returned digest covers, so the external
	        // signature must be made over exactly this hash.
	        dataStream = context.getDataStream();
	        
	        MessageDigest messageDigest = MessageDigest.getInstance("SHA256", "JCAOS");
	        
	        byte[] data = new byte[8192];
	        int len;
	        
	        while ((len = dataStream.read(data)) > 0) {
	        	messageDigest.update(data, 0, len);
	        }
	         
	        byte[] hash = messageDigest.digest();
	        // All zeros on purpose: the written placeholder then starts with the zero run
	        // `sigPKCS7` searches for.
	        byte[] sigData = new byte[8000];	
	        
	        PdfDictionary signatureDict = new PdfDictionary();
	        
	        signatureDict.put(PdfName.CONTENTS,
	        		new PdfStringObject(sigData).toPdfObject(true));
	        
    		// The stream is closed right after the dictionary is set, so the temp file is complete
    		// on disk before the hash is returned.
    		context.setSignatureDictionary(signatureDict);		
			
			try{
				fo.close(); 
			}catch(IOException e){
			}
			
			// Nulling `fo` keeps the error handlers below from closing it a second time.
			fo = null;
			
			// Makes sure the shared cleaner is running, so temp files that never reach `sigPKCS7`
			// are eventually removed.
			startMonitoring();

			return new String(Base64.encode(hash));
		} catch (DTException e) {
			// A `DTException` keeps its own code, while any other exception below becomes 220; in
			// both cases the partial temp file is deleted before rethrowing.
			this.errCode = e.getLastError();
			this.errMsg = e.getMessage();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
				}
			}
			File f = new File(path);
			if(f.exists()) {
				f.delete();
			}
			throw e;

		} catch (Exception ex) {
			this.errCode = 220;
			this.errMsg = "PDF처리 중 에러가 발생하였습니다.\n" + ex.toString();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
				}
			}
			File f = new File(path);
			if(f.exists()) {
				f.delete();
			}
			throw new DTException(this.errCode, this.errMsg, ex.getStackTrace());
		} finally {
			// Runs on every path, including the successful return.
			reader.close();
			if(dataStream != null) {
				try {
					dataStream.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * Lazily starts one cleaner for the whole class under the class lock, so concurrent callers
	 * cannot start two. Max age is 1000*60*60 = 3,600,000 ms, so files older than one hour are
	 * eligible for removal.
	 */
	public void startMonitoring() {
		synchronized(this.getClass()){
			if(tempMonitor == null) {
				tempMonitor = new TempFileCleaner(tempDir);
				tempMonitor.setMaxAge(1000*60*60); //1시간 마다
				tempMonitor.start();
			}
		}
	}
	
	/**
	 * Stops and clears the shared cleaner, which affects every instance; a later `generateHash`
	 * starts a new one.
	 */
	public void stopMonitoring() {
		synchronized(this.getClass()){
			if(tempMonitor != null) {
				tempMonitor.stop();
				tempMonitor = null;
			}
		}
	}
	
	/**
	 * The first non-null directory wins for the lifetime of the class, and later calls are ignored
	 * silently.
	 */
	public void setTempDir(String dir) {
		synchronized(this.getClass()){
			if(tempDir == null) {
				tempDir = dir;
			}
		}
	}
	
	/**
	 * Must run before any `Sign` call, because those read `config` and, outside mode "2", the key
	 * and chain loaded here.
	 */
	public void init(PDFSignerArg arg) throws DTException { 
		// Property loading and the license check happen only on the first call that finds `config`
		// null; certificate and key loading below runs on every call.
		if (config == null) {
			//config 초기화
			try {
				config = new LengthCodec(arg.getPropertyPath());
			} catch (IOException e) { 
				this.errCode = 240;
				this.errMsg = "property 정보 획득에 실패하였습니다.\n" + e.getMessage();
				throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
			}
			//config 초기화끝
			
			//라이센스 체크
			if(!licenseVerified) {
				// A license path from the argument wins over the `license_path` property, and it
				// is passed on only when non-empty.
				String licensePath = arg.getLicPath();
				if(licensePath == null || licensePath.equals("")) {
					licensePath = config.getProperty("license_path");
				} 
				if(licensePath != null && !licensePath.equals("")) {
					Environment.setLicensePath(licensePath);
				}
				try {
					String licenseBase64 = "MIIC7jBIBgkqhkiG9w0BBQ0wOzAbBgkqhkiG9w0BBQwwDgQI+SNkxckbvaAGCsUMUApJBTwMGuhJQTLMCDAvI3QSHw2FpmpQV1oBLdoeZVKSsUTeqsj2Zof2NWQ7iVvuzDKLFXvXm+N7MOhw/aJXN5ID+JiEd5h0Rux9qKV1Env42QRX8bysPKqWn0QbW2gpmj+f5+KIZIBHdOCeYGJO6dAS5ddo1pTuS5twxE8wcrZL0klzSv0kjgWKp+xpy3VY3bg17kjx6HpmMgny6LnRKHCrgZ4dEZhYrIqLQffg4VngRx5IYG7OhOtHiBh3w9mKKXs7nV+VHwNBsUtCgo5fl4TQSrqD+wvsKM4slW/2Ko7GnOfhC0aToT2gGlSLugSfy5ivbdsuyfWkrbTmCFuAF3gSAfLUUHWPP5EGddV1Q3LIAfuyH1W9n8Vl0WCT8nEEd1G3d3vMbd2lCJ0PDdhdrxQ4IUpPdch3b9PKKLIpB+cuirJGAIZLpsGm45Z/ycxlMlAV4yB7/j423QN2WdCXu3ZXjI08TMPC/6ICE4EPIxmrEHFMlBAIWuZrUo4+Stm3SF1rRvBnif1BHrEQCpoJPdstZLGJbJaOniIEqs51rJdfct1OR3nPRTX4zMSxqGcFyBFW+NSYmny8IYjdQRWOFfXgHCOPweR/dSkor1F51MKCX22Ulb1WVDgw3YmlN+MmjhbTKYv/ISIYBNExyHOW43JyHNYXqX8YluLbMW5C9+S3odjuKmHEcwoZYATzYPHhJo8ZFTz0IvqB1ekJxChR9dvTwJ/KQtTVES78dhPzicq/Vc2/R0i5A8VyVtjKTferm5FwpeBVGTWJCJEJ3MtC4XJU3yQ+df1we3ZHH/hTD3WdLiaRbNEgwDdZnUJTnpJvx+sMxwrVAoX6KISlQE3wMQN8pkZjFkcPV9OwhhCYTE/sNL+Kzv+5tGu76Ad+U2EvDhEJLytDw1JipyC/0x2MZEeBU3h6I6QD6WHSbgNQWk73zu==";
					byte[] licBytes = Base64.decode(licenseBase64);
					PKCS8 pkcs8 = new PKCS8("<LICENSE_KEY_PASSWORD>");
					pkcs8.decrypt(licBytes);
				} catch (Exception e) {
					this.errCode = 310;
					this.errMsg = "라이센스 파일 검증에 실패하였습니다.\n" + e.getMessage();
					throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
				}
				licenseVerified = true;
			}
			
		}
		
		//인증서 획득
		if(!config.getProperty("dic_signature_type").equals("2")) {
			try {
				LengthCodec cr = config;
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				java.security.cert.X509Certificate certRoot = (java.security.cert.X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(FileUtil.read(cr.getProperty("rootcert"))));
				java.security.cert.X509Certificate certCA = (java.security.cert.X509Certificate) cf
						.generateCertificate(new ByteArrayInputStream(FileUtil.read(cr.getProperty("signCaCert"))));
				InputStream is = new ByteArrayInputStream(FileUtil.read(cr.getProperty("signCert")));
				java.security.cert.X509Certificate certSiGN = (java.security.cert.X509Certificate) cf.generateCertificate(is);
				is.close();
				
				certificateChain = new Certificate[] { certRoot, certSiGN, certCA };
				
				// The stored password may be encrypted; if decryption throws, the property value
				// is used unchanged as the PKCS#8 password.
				String passwd = config.getProperty("signKeyPasswd");
				try {
					passwd = KeyDecryptor.decrypt(passwd, "com.soltato.ws.security.components.crypto.key.IndividualKeyPair");
				} catch (Exception e) {}
				PKCS8 pkcs8 = new PKCS8(passwd);
				byte[] keyData = FileUtil.read(config.getProperty("signKey"));
				
				// Sets the PBES2 cipher before decrypting the key file.
				pkcs8.setPBES2Algorithm("SEED/CBC");
	
				privateKey = pkcs8.decrypt(keyData).getPrivateKey();
				
			} catch (Exception e) { 
				this.errCode = 240;
				this.errMsg = "개인 서명 인증서 정보 획득에 실패하였습니다.\n" + e.getMessage();
				throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
			}
		}
		
	}
	
	/**
	 * Only the exact pairs (5,5) and (10,10) get their own offsets in `setupSignature`; any other
	 * pair falls into the shared default branch.
	 */
	public void setMwDocPos(double x ,double y) {
		mwDocPosSet = true;
		mwX = x;
		mwY = y;
	}
	
	/**
	 * Signs a password-protected PDF into `outputFile`. Null arguments are rejected with 240
	 * before any file is opened, and on any later failure the partly written output file is
	 * deleted.
	 */
	public void Sign(String inputFile, String pdfPass, String outputFile) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
		
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		FileOutputStream fo = null ;
		if(inputFile == "" || inputFile == null) {
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 경로가 설정되지 않았습니다.\n";
			throw new DTException(this.errCode, this.errMsg);
		}
		
		if(pdfPass == "" || pdfPass == null) {
			this.errCode = 240;
			this.errMsg = "PDF 암호가 설정되지 않았습니다.\n";
			throw new DTException(this.errCode, this.errMsg);
		}
		if(outputFile == "" || outputFile == null) {
			this.errCode = 240;
			this.errMsg = "OUTPUT PDF파일 경로가 설정되지 않았습니다.\n";
			throw new DTException(this.errCode, this.errMsg);
		}
		 
		try {
			byte[] inputFileBytes = FileUtil.read(inputFile);

			// The password is converted with the platform default charset.
			reader = new PdfReader(inputFileBytes, pdfPass.getBytes());
		} catch (Exception e){
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());  
		}
		
		// If the writer cannot be created, the reader and stream are closed and the partial output
		// removed before error 220 is reported.
		try {
			fo = new FileOutputStream(outputFile);
			writer = PdfStamperWriter.create(reader, fo, '\0', null,	true);
		} catch (Exception e) {
			try {
				reader.close();
			} catch (PdfSignatureException | IOException e1) {
				e.printStackTrace();
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			File f = new File(outputFile);
			if (f.exists()) {
				f.delete();
			}
       
            this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		}
		
		try {
			PdfStamperContext context = writer.getContext();
			// The page 1 media box is mutated by `setupSignature` into the image rectangle.
			mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox);
            // Must follow `setupSignature`, because the field, image and `Contents` size set there
            // determine the stream that is hashed and signed.
            context.setSignatureDictionary(buildSignatureDict(context, config));
			
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg = e.getMessage();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			File f = new File(outputFile);
			if (f.exists()) {
				f.delete();
			}
			throw e;
		} catch (Exception e) {
            this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.getMessage();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			File f = new File(outputFile);
			if (f.exists()) {
				f.delete();
			}
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		} finally {
			// Closes the reader on success and on every failure path.
			reader.close();
		}
		
		
		
	}
	
	/**
	 * In-memory form of the password variant: nothing touches the disk, and the signed PDF is
	 * returned as bytes.
	 */
	public byte [] Sign(byte [] buffer, String pdfPass) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
		
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		ByteArrayOutputStream baos = null;
		
		if(buffer == null) {
			this.errCode = 240;
			this.errMsg = "INPUT PDF DATA가 비어 있습니다.\n";
			throw new DTException(this.errCode, this.errMsg);
		}
		
		if(pdfPass == "" || pdfPass == null) {
			this.errCode = 240;
			this.errMsg = "PDF 암호가 설정되지 않았습니다.\n";
			throw new DTException(this.errCode, this.errMsg);
		}
		
		try {
			reader = new PdfReader(buffer, pdfPass.getBytes());
		} catch (Exception e){
			this.errCode = 235;
			this.errMsg = "INPUT PDF 데이터가 잘못되었습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());  
		}
		
		try {
			baos = new ByteArrayOutputStream();
			writer = PdfStamperWriter.create(reader, baos, '\0', null,	true);
		} catch (Exception e) {
			try {
				reader.close();
			} catch (PdfSignatureException | IOException e1) {
				e.printStackTrace();
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

            this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace()); 
		}
		
		try {
			PdfStamperContext context = writer.getContext();
			mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox);
            context.setSignatureDictionary(buildSignatureDict(context, config));

			// The byte array is taken before the `finally` closes the stream, so the returned copy
			// is complete.
			return baos.toByteArray();
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg = e.getMessage();

			throw e;

		} catch (Exception e) {
            this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.getMessage();

			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		} finally {
			reader.close();
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Signs the file in place: output is built in memory, and the original file is rewritten only
	 * after signing succeeds.
	 */
	public void Sign(String inputFile) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
 
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		ByteArrayOutputStream baos = null;
		
		try {
			byte[] inputBytes = FileUtil.read(inputFile);
			reader = new PdfReader(inputBytes);
			
		} catch (Exception e){ 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, errMsg, e.getStackTrace());
 
		}

		try {
			baos = new ByteArrayOutputStream();
 
			writer = PdfStamperWriter.create(reader, baos, '\0', null,	true);
			PdfStamperContext context = writer.getContext();
            mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox); 
			context.setSignatureDictionary(buildSignatureDict(context, config));
			
			FileUtil.write(inputFile, baos.toByteArray());
			
			
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg =e.getMessage();
			
			throw e;
		} catch (Exception e){
			this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.toString();
			
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
 
		} finally {
			reader.close();
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same steps as `Sign(String)`; positions from `setMwDocPos` take effect through the shared
	 * `mwDocPosSet` field, the same way they do for every `Sign` variant.
	 */
	public void SignMw(String inputFile) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
 
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		ByteArrayOutputStream baos = null;
		
		try {
			byte[] inputBytes = FileUtil.read(inputFile);
			reader = new PdfReader(inputBytes);
			
		} catch (Exception e){ 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, errMsg, e.getStackTrace());
 
		}

		try {
			baos = new ByteArrayOutputStream();
 
			writer = PdfStamperWriter.create(reader, baos, '\0', null,	true);
			PdfStamperContext context = writer.getContext();
            mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox); 
			context.setSignatureDictionary(buildSignatureDict(context, config));
			
			FileUtil.write(inputFile, baos.toByteArray());
			
			
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg =e.getMessage();
			
			throw e;
		} catch (Exception e){
			this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.toString();
			
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
 
		} finally {
			reader.close();
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
 
	public static boolean isExistToken(String inputFile) throws DTException {
		byte [] inputData = null;
		try {
			inputData = FileUtil.read(inputFile);
		} catch (Exception e) {
			throw new DTException(240, "pdf 파일 로드에 실패하였습니다.\n" + e.toString());
		}
		return isExistToken(inputData);
	}
	
	/**
	 * Reports whether page 1's dictionary has a `SIG_TOKEN` entry, closing the reader in both
	 * branches.
	 */
	public static boolean isExistToken(byte [] inputData) throws DTException {
		PdfReader reader = null;
		
		try {
			reader = new PdfReader(inputData);
		} catch (IOException e) {
			throw new DTException(240, "pdf 데이터 처리 중 에러가 발생하였습니다.\n" + e.toString());
		}
		
		int pageNum = 1;
		
		PdfDictionary pageDictionary = reader.getPageDict(pageNum);
		
		if(pageDictionary.get(PdfName.SIG_TOKEN) == null){
			reader.close();
			return false;
		} else {
			reader.close();
			return true;
		}
		
	}
	
	/**
	 * Like the password variant but for unencrypted input, with no null checks on the arguments.
	 */
	public void Sign(String inputFile, String outputFile) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
 
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		FileOutputStream fo = null ;
		
		try {
			byte[] inputBytes = FileUtil.read(inputFile);
			reader = new PdfReader(inputBytes);
			
		} catch (Exception e){ 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, errMsg, e.getStackTrace());
 
		}

		try {
			fo = new FileOutputStream(outputFile);
			writer = PdfStamperWriter.create(reader, fo, '\0', null,	true);
			PdfStamperContext context = writer.getContext();
            mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox);
			
			context.setSignatureDictionary(buildSignatureDict(context, config));
			
			try {
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg =e.getMessage();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} 
			File f = new File(outputFile);
			if (f.exists()) {
				f.delete();
			}
			throw e;
		} catch (Exception e){
			this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.toString();
			if (fo != null) {
				try {
					fo.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} 
			File f = new File(outputFile);
			if (f.exists()) {
				f.delete();
			}
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
 
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Returns null only if no signed bytes were produced; otherwise it returns the whole signed
	 * PDF.
	 */
	public byte[] Sign(byte[] inputBytes) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
 
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		ByteArrayOutputStream baos = null;
		byte [] signedBuffer = null;
		
		try { 
            reader = new PdfReader(inputBytes);
			
		} catch (Exception e){ 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, errMsg, e.getStackTrace());
 
		}

		try {
			baos = new ByteArrayOutputStream();
			
			writer = PdfStamperWriter.create(reader, baos, '\0', null,	true);
			PdfStamperContext context = writer.getContext();
            mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox);
	
			context.setSignatureDictionary(buildSignatureDict(context, config));
			signedBuffer = baos.toByteArray();
			
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg =e.getMessage();
			
			throw e;
		} catch (Exception e){
			this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.toString();
			
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
 
		} finally {
			reader.close();
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return signedBuffer;
	}
	
	/**
	 * Copies the signed PDF into the caller's buffer from index 0. The buffer must be at least as
	 * long as the output, or the copy fails and is reported as 220, and the written length is not
	 * returned.
	 */
	public void Sign(byte[] inputBytes, byte[] outputBytes) throws DTException {
		if(!licenseVerified) {
			throw new DTException(310, "license check fail.");
		}
 
		PdfReader reader = null;
		PdfStamperWriter writer = null;
		PdfRectangle mediaBox = null;
		ByteArrayOutputStream baos = null;
		
		try { 
            reader = new PdfReader(inputBytes);
			
		} catch (Exception e){ 
			this.errCode = 240;
			this.errMsg = "INPUT PDF파일 로드에 실패하였습니다.\n" + e.getMessage();
			throw new DTException(this.errCode, errMsg, e.getStackTrace());
 
		}

		try {
			baos = new ByteArrayOutputStream();
			
			writer = PdfStamperWriter.create(reader, baos, '\0', null,	true);
			PdfStamperContext context = writer.getContext();
            mediaBox = reader.getPageSize(1);
            setupSignature(context, config, mediaBox);
	
			context.setSignatureDictionary(buildSignatureDict(context, config));
			byte[] signed = baos.toByteArray();
			System.arraycopy(signed, 0, outputBytes, 0, signed.length);
			
		} catch (DTException e) {
			this.errCode = e.getLastError();
			this.errMsg =e.getMessage();
			
			throw e;
		} catch (Exception e) {
			this.errCode = 220;
			this.errMsg = "PDF파일 처리 중 에러가 발생하였습니다.\n" + e.toString();
			
			throw new DTException(this.errCode, this.errMsg, e.getStackTrace());
		} finally {
			reader.close();
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Both getters report the last failure recorded by this instance; a successful call does not
	 * reset them.
	 */
	public String getErrMsg() {
		return this.errMsg;
	}
	
	public int getErrCode() {
		return this.errCode;
	}

    /**
     * Shared field setup for every `Sign` variant: it adds the signature field with its build
     * properties, optionally an image, and computes the image and date rectangles. It also
     * reserves the `Contents` size before `buildSignatureDict` reads the data stream.
     */
    private void setupSignature(PdfStamperContext context, LengthCodec cr, PdfRectangle mediaBox) throws Exception {

        // The filter comes from `dic_verify_filter`, while the sub-filter is always
        // "adbe.pkcs7.detached".
        PdfSignatureField field = new PdfSignatureField(new PdfName(cr.getProperty("dic_verify_filter")), new PdfName("adbe.pkcs7.detached"));
        // Outside mode "2", the context is given the key and chain loaded by `init`.
        if(!cr.getProperty("dic_signature_type").equals("2")) {
        	context.sign(privateKey, certificateChain, null, PdfStamperContext.SIGN_OPTION);
        }
        field.setContents(new PdfByteArrayRef(context.getContentsPlaceholder()));

        PdfDictionary appDict = new PdfDictionary();

        appDict.put(new PdfName("TrustedMode"), new PdfBoolean(false));
        appDict.put(PdfName.MAJOR_VERSION, new PdfNumber("1"));
        appDict.put(PdfName.MINOR_VERSION, new PdfNumber("1"));
        appDict.put(PdfName.NAME, new PdfName("SoltaTo.PdfSigner"));
        
        // The figure entry is added only when the property is present and non-empty, and it must
        // parse as a number.
        String sigFigure = cr.getProperty("dic_sigFigure");

        if(sigFigure != null && !sigFigure.equals("")){
            appDict.put(PdfName.FIGURE, new PdfNumber(cr.getProperty("dic_sigFigure")));
        }

        PdfDictionary pubSecDict = new PdfDictionary();
        pubSecDict.put(new PdfName("NonEFontNoWarn"), new PdfBoolean(true));
        
        PdfDictionary propBuild = new PdfDictionary();
        propBuild.put(new PdfName("App"), appDict);
        propBuild.put(new PdfName("PubSec"), pubSecDict);
        field.put(new PdfName("Prop_Build"), propBuild);

        context.addFormField(field);

        // An explicit image path from `setSignImgPath` wins over the `dic_signature_image`
        // property; with neither, no image is added.
        if(signImagePath != null && !signImagePath.equals("") ){
        	context.addSignatureImage(SignatureImage.load(FileUtil.read(signImagePath)));
        } else if(cr.getProperty("dic_signature_image") != null) {
        	context.addSignatureImage(SignatureImage.load(FileUtil.read(cr.getProperty("dic_signature_image"))));
        }

        // Defaults: a 60x60 image at offset (0,0), and a 57x57 date box at (17,28).
        float imageWidth = 60;
        float imageHeight = 60;

        float imgPositionX = 0;
        float imgPositionY = 0;

        float datePositionX = 17;
        float datePositionY = 28;

        float dateWidth = 57;
        float dateHeight = 57;
        
        if(mwDocPosSet){// fixed image offsets for the positions given through setMwDocPos

            // Exact double comparison: (5,5) gives offset (13,13), (10,10) gives (27,28), and
            // anything else gives (7,8); the size stays 60x60 in all three cases.
            if(mwX==5&&mwY==5) {
                imgPositionX = 13;
                imgPositionY = 13;
                
                imageWidth = 60;
                imageHeight = 60;
            } else if (mwX==10&&mwY==10) {
                imgPositionX = 27;
                imgPositionY = 28;

                imageWidth = 60;
                imageHeight = 60;
            } else {
                imgPositionX = 7;
                imgPositionY = 8;

                imageWidth = 60;
                imageHeight = 60;
            }

        } else {
            // Each geometry property is "a,b". A value with fewer than two parts is ignored, extra
            // parts are ignored, and a non-numeric part throws, which callers report as 220.
            String imgSize = cr.getProperty("dic_signature_image_size");

            if (imgSize != null) {
                String[] s = imgSize.split(",");

                if (s.length >= 2) {
                    imageWidth = Float.parseFloat(s[0]);
                    imageHeight = Float.parseFloat(s[1]);
                }
            }

            String imgPos = cr.getProperty("dic_signature_image_pos");

            if (imgPos != null) {
                String[] s = imgPos.split(",");

                if (s.length >= 2) {
                    imgPositionX = Float.parseFloat(s[0]);
                    imgPositionY = Float.parseFloat(s[1]);
                }
            }
        }
        
        // The date box settings apply in both positioning modes.
        String datePos = cr.getProperty("dic_signature_date_pos");

        if (datePos != null) {
            String[] s = datePos.split(",");

            if (s.length >= 2) {
                datePositionX = Float.parseFloat(s[0]);
                datePositionY = Float.parseFloat(s[1]);
            }
        }

        String dateSize = cr.getProperty("dic_signature_date_size");

        if (dateSize != null) {
            String[] s = dateSize.split(",");

            if (s.length >= 2) {
                dateWidth = Float.parseFloat(s[0]);
                dateHeight = Float.parseFloat(s[1]);
            }
        }


        // Order matters: `right` uses the already shifted `left`, and `bottom` uses the original
        // `top` before `top` is replaced. With a media box whose top is 842 and left is 0, offset
        // (13,13) and size 60x60 give left 13, right 73, bottom 829 and top 782.
        mediaBox.setLeft(mediaBox.getLeft() + imgPositionX);
        mediaBox.setRight(mediaBox.getLeft() + imageWidth);
        mediaBox.setBottom(mediaBox.getTop() - imgPositionY);
        mediaBox.setTop(mediaBox.getTop() - imageHeight);

        // The date box x range ignores the media box left edge. Its y range is measured down from
        // the new bottom: with bottom 842 and the defaults it spans x 17 to 74 and y 757 to 814.
        context.addSignatureField(mediaBox, 1, "Signature", new PdfRectangle(
                datePositionX,
                mediaBox.getBottom() - dateHeight - datePositionY,
                dateWidth + datePositionX,
                mediaBox.getBottom() - datePositionY));
        
        context.setCertLevel(3);
        context.setFieldName("");
        
        HashMap<PdfName, Object> options = new HashMap<PdfName, Object>();
        // The same 16002-character reserve as in `generateHash`, matching the 8000-byte `tspToken`
        // buffer below.
        options.put(PdfName.CONTENTS, new Integer(16002));
        context.setOptions(options);
    }

    /**
     * Hashes the context's data stream with `hash_algo`. In mode "2" it sends only that hash to
     * the client and keeps the returned bytes. Otherwise it signs locally built signed attributes
     * with the private key and lets `PdfSigner` assemble the signed data together with the client.
     * Either result is zero-padded into an 8000-byte `Contents` dictionary.
     */
    private PdfDictionary buildSignatureDict(PdfStamperContext context, LengthCodec cr) throws Exception {
        PdfSigner signer = null;
        
        if(!cr.getProperty("dic_signature_type").equals("2")) {
        	// The signer is created only outside mode "2"; it stays null in mode "2", where the
        	// branch below never uses it.
        	signer = new PdfSigner(privateKey,
                certificateChain,
                null,
                cr.getProperty("hash_algo"),
                "JCAOS",
                false,
                1);
        }
        
        // The result is copied to the start of this buffer, and the unused tail stays zero; a
        // result longer than 8000 bytes makes the copy below throw.
        byte[] tspToken = new byte[8000];
        PdfDictionary signatureDict = new PdfDictionary();
        
        InputStream dataStream = context.getDataStream();
        byte[] hash = null;
        try { 
            MessageDigest messageDigest = MessageDigest.getInstance(cr.getProperty("hash_algo"), "JCAOS");
            
            byte[] data = new byte[8192];
            int len;
            
            while ((len = dataStream.read(data)) > 0) {
            	messageDigest.update(data, 0, len);
            }
            
            hash = messageDigest.digest();
        } catch (Exception e) {
            throw e;
        } finally {
        	// The stream is closed even when reading or the digest lookup fails.
        	dataStream.close();
        }
        
        SignatureClient client = new SignatureClient();

        // Precedence for the server URL: `setURL`, then a non-empty `tsa_url`; with neither, the
        // client keeps its own default.
        if (serverUrl != null) {
            client.setServerUrl(serverUrl);
        } else {
            if (cr.getProperty("tsa_url") != null && !cr.getProperty("tsa_url").equals("")) {
                client.setServerUrl(cr.getProperty("tsa_url"));
            }
        }
        
        if (cr.getProperty("tsa_try_count") != null && !cr.getProperty("tsa_try_count").equals("")) {
            tryCount = Integer.parseInt(cr.getProperty("tsa_try_count"));
        } 

        if (cr.getProperty("tsa_connect_timeout") != null && !cr.getProperty("tsa_connect_timeout").equals("")) {
            connectTimeout = Integer.parseInt(cr.getProperty("tsa_connect_timeout"));
        } 

        if (cr.getProperty("tsa_read_timeout") != null && !cr.getProperty("tsa_read_timeout").equals("")) {
            readTimeout = Integer.parseInt(cr.getProperty("tsa_read_timeout"));
        } 
 
        client.setRequestCert(true);
        // Each holder field is passed straight through to a client setter with a different name,
        // for example `documentType` to `setUserPassword`, so this pairing is the only record of
        // where each value goes.
        client.setAuthKey(pjtNo);
        client.setTsaAuth(pjtDetailNo);
 
        client.setCompanyName(companyName);
        client.setCustomerCode(employeeName);
        client.setCustomerKey(employeeNumber);
        client.setUserId(documentId);
        client.setUserPassword(documentType);
        client.setServiceId(departmentName);
        client.setServiceSecret(departmentNumber);
        client.setCertProfile(headQuarterName);
        client.setCertPolicy(projectGroupName);
        
        client.setCertIssuer(headQuarterCode);
        client.setCertSubject(projectGroupCode); 
           
        client.setSecurityLevel(imageNumber);
		client.setRequesterName(requesterName);
		client.setHashAlgorithm(cr.getProperty("hash_algo"));
		
		client.setUseSalt(this.isPerson);
		client.setCompanyGroupCode(this.grpCode);
		client.setRequesterId(this.idn);
		client.setCompanyGroupName(this.authenticateKey);
		
		client.setMaxRetries(this.tryCount);
		client.setConnectTimeout(this.connectTimeout);
		client.setReadTimeout(this.readTimeout);
		
		
		// Signer credentials from `setCertInfo` win; otherwise the `tsa_request_sign_*` properties
		// are used only when `tsa_request_sign` is exactly "true".
		if(certInfoSet) {
			client.setSigner(this.signerName, this.signerPasswd, this.signerKey);
		} else {
			if(cr.getProperty("tsa_request_sign") != null && cr.getProperty("tsa_request_sign").equals("true")) {
				client.setSigner(cr.getProperty("tsa_request_sign_cert"), cr.getProperty("tsa_request_sign_key"), cr.getProperty("tsa_request_sign_keypasswd"));
			}
		}

		String policy = cr.getProperty("tsa_req_policy");
		if(policy != null && !policy.equals("")) {
			client.setPolicy(policy);
		}
		
		String clientGwType = cr.getProperty("tsa_gw_type");
		if(clientGwType != null && !clientGwType.equals("")) {
			client.setSigningMode(Integer.parseInt(clientGwType));
		}
		
		// Both values must be non-null to be sent, and empty strings still count as set.
		String cpId = cr.getProperty("tsa_reqeust_id");
		String cpPwd = cr.getProperty("tsa_request_passwd");
		if(cpId != null && cpPwd != null) {
			client.setExtensionOwner(cpId);
			client.setExtensionData(cpPwd);
		}
            
        // In mode "2" the client signs the hash directly, and its result becomes the `Contents`
        // data.
        if(cr.getProperty("dic_signature_type").equals("2")) {  
        	client.setHashedMessage(hash);
        	client.sign(); 
        	this.tstData = client.getSignature();
        } else {
            Calendar cal = Calendar.getInstance();
            // The same `cal` goes into the signed attributes here and into `getSignedData` below,
            // so the signing time matches in both.
            byte[] signedAttribute = signer.getSignedAttributes(hash, cal, null);
            JCAOSProvider.installProvider(false);
            MessageDigest md = MessageDigest.getInstance(cr.getProperty("hash_algo"), "JCAOS");
            md.update(signedAttribute, 0, signedAttribute.length);
            byte[] attrsDigestData = md.digest();

            // The algorithm name is built from the property and the key algorithm: "SHA256" with
            // an RSA key gives "SHA256withRSA".
            Signature sig = Signature.getInstance(cr.getProperty("hash_algo") + "with" + privateKey.getAlgorithm(), "JCAOS");
            sig.initSign(privateKey);
            sig.update(signedAttribute, 0, signedAttribute.length);
            byte[] signatureValue = sig.sign();

            // Passes the attribute signature and the digest of the attributes, so `getSignedData`
            // can use them with the client.
            signer.setSignature(signatureValue, attrsDigestData, privateKey.getAlgorithm());
            
            tstData = signer.getSignedData(hash, cal, client, null);
        }

        System.arraycopy(tstData, 0, tspToken, 0, tstData.length);

        signatureDict.put(PdfName.CONTENTS, new PdfStringObject(tspToken).toPdfObject(true));

        return signatureDict;
    }
    
    /**
     * Rebuilds the signed content of the first signature: `ByteRange` is read as (offset, length)
     * pairs, and each slice is appended in order. For example [0, 1000, 17002, 500] returns bytes
     * 0 to 999 followed by 17002 to 17501, 1500 bytes in all. A file with no signature fails at
     * `names.get(0)`.
     */
    public byte[] getSource(String inputFile) throws IOException, PdfSignatureException {


        PdfReader reader = new PdfReader(inputFile);
        PdfDocumentInfo docInfo = reader.getDocumentInfo();

        List names = docInfo.getSignatureNames();
        
        PdfDictionary sig = docInfo.getSignatureDict((String)names.get(0));
 
    	RandomAccessFile file = new RandomAccessFile(inputFile, "r");
    	
    	PdfArrayObject arr = (PdfArrayObject) PdfReader.getPdfObject(sig.get(PdfName.BYTE_RANGE));
    	ArrayList<PdfNumber> elements = arr.getElements();
    	
    	int lastRead = 0;
    	int len = 0;
		byte[] buff = null;
		
    	boolean next = true;
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	
    	for(int i = 0; i < elements.size(); i++){
    		if(next){//true 이면 처음임
    			lastRead = elements.get(i).intValue();
    			next = false;
    		}else{//false 이면 두번째임
    			len = elements.get(i).intValue();
    			
    			// Each pair is read at its own absolute offset, so the order of the pairs decides
    			// the order of the result.
    			file.seek(lastRead);
    			buff = new byte[len];
    			file.read(buff);
	    		byteArrayOutputStream.write(buff, 0, len);	
    			next = true;
    		}
    	}
    	
    	byte[] result = byteArrayOutputStream.toByteArray();
     

    	
    	reader.close();
    	file.close();
    
    	
    	
        return result;
		        
	}
    
    /**
     * Returns the raw `Contents` bytes of the first signature, including any zero padding after
     * the token.
     */
    public byte[] getTokenOrigin(String inputFile) throws IOException {
        PdfReader reader = new PdfReader(inputFile);
        PdfDocumentInfo docInfo = reader.getDocumentInfo();

        List names = docInfo.getSignatureNames(); 

        PdfDictionary sig = docInfo.getSignatureDict((String)names.get(0));
        
        PdfStringObject obj = (PdfStringObject)PdfReader.getPdfObject(sig.get(PdfName.CONTENTS));
        
        reader.close();
        
        return obj.getBytes();
    }
    
    /**
     * Null until a `Sign` call has reached `buildSignatureDict`; afterwards it holds the unpadded
     * result of the most recent call.
     */
    public byte[] getTSTData(){
    	return tstData;
    }
    
    /**
     * Both getters need `init` to have loaded `config`, and they return the property values as
     * stored.
     */
    public String getReqID() {
    	return config.getProperty("tsa_reqeust_id");
    }
    
    public String getReqPWD() {
    	return config.getProperty("tsa_request_passwd");
    }
    
    /**
     * Because the cleaner is static, releasing any one instance stops temp cleanup for all of
     * them.
     */
    public void release() {
    	stopMonitoring();
    }
}
