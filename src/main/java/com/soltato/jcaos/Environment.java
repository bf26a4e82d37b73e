/*
 * Holds process-wide static settings: the chosen provider name, a license path and an internal
 * mode number. getJCEProvider maps an algorithm string to the provider that should serve it, using
 * lookup tables built on first use. setLicensePath normalises directory paths so that file names
 * can be appended to them.
 */
package com.soltato.jcaos;

import com.soltato.jcaos.resources.Resource;

import java.security.NoSuchProviderException;
import java.util.Hashtable;

/**
 * JCAOS 환경 설정 정보를 포함한 클래스
 * 
 */
public class Environment {
	
	/**
	 * 
	 * 사용할 JCA Provider명 (JCAOS 또는 MJC)
	 *
	 */
	static String jceProvider;
	/**
	 * Both tables are filled on the first MJC lookup and then reused. Only whether a key is
	 * present matters; the stored Integer values are never read.
	 */
	static Hashtable algorithms = null;
	static Hashtable oaepOptions = null;
	
	/**
	 * License Path
	 */
	static String licensePath;
	
	/**
	 * 내부 동작 모드 (기본값 0)
	 */
	public static int mode;
	
	Environment(){}
	
	/**
	 * JCA Provider를 변경한다. JCAOS 또는 MJC로 지정할 수 있다.
	 * 
	 * @param provider
	 */
	public static void setJCEProvider(String provider) {
		jceProvider = provider;
	}
	
	public static String getJCEProvider(String algorithm) throws NoSuchProviderException {
		
		// A null or JCAOS setting routes every algorithm to JCAOS and never builds the tables.
		if( jceProvider == null
				|| jceProvider.equals("JCAOS") ) {
			return "JCAOS";
		}
		else if( jceProvider.equals("MJC") ) {
			
			if( algorithms == null ) {
				algorithms = new Hashtable();
				algorithms.put("SHA1",   new Integer(1));
				algorithms.put("SHA256", new Integer(1));
				algorithms.put("HAS160", new Integer(1));
				algorithms.put("RSA",    new Integer(1));
				algorithms.put("SEED",   new Integer(1));
				algorithms.put("ARIA",   new Integer(1));
				algorithms.put("SHA1WITHRSA",   new Integer(1));
				algorithms.put("SHA256WITHRSA", new Integer(1));
				algorithms.put("SHA1WITHKCDSA",   new Integer(1));
				algorithms.put("SHA256WITHKCDSA", new Integer(1));
                algorithms.put("HMACSHA1", new Integer(1));
                algorithms.put("HMACSHA256", new Integer(1));
			}
			
			if( oaepOptions == null ) {
				oaepOptions = new Hashtable();
				oaepOptions.put("OAEPWITHSHA1ANDMGF1PADDING", new Integer(2));
				oaepOptions.put("OAEP", new Integer(2));
			}
			
			// Only the first segment selects the table entry, ignoring case. For "RSA/ECB/OAEP"
			// that is RSA, and the third part, OAEP, is checked below. "AES/CBC/PKCS5Padding" has
			// no entry, so it goes to JCAOS.
			String[] classes = algorithm.split("/");
			if( algorithms.get( classes[0].toUpperCase() ) == null )
				return "JCAOS";
			
			// A three-part RSA transformation goes to MJC only with OAEP padding. Plain "RSA" or a
			// two-part form falls through to MJC.
			if( classes[0].toUpperCase().equals("RSA") 
					&& classes.length == 3 ) {
				if( oaepOptions.get( classes[2].toUpperCase() ) != null )
					return "MJC";
				else
					return "JCAOS";
			}
			
			return "MJC";
		}
		else {
			throw new NoSuchProviderException( Resource.getErrMsg_NotSupported(jceProvider) );	
		}
	
	}
	
	/**
	 * 라이센스 디렉토리 또는 .lic 파일 경로 설정.
	 * 
	 * 디렉토리 경로가 '/' 또는 '\'로 끝나지 않으면 '/'를 붙인다.
	 * 
	 * @param path
	 */
	public static void setLicensePath(String path) {
		
		int mode = Environment.mode;
		
		// An empty path makes pathLen -1, so charAt throws. For "/opt/lic" no test matches and
		// "/opt/lic/" is stored. A non-zero mode stores any path unchanged.
		int pathLen = path.length() - 1;
		if( path.endsWith(".lic") 
				|| path.charAt(pathLen) == '/'
				|| path.charAt(pathLen) == '\\'
				|| mode != 0 ) {
			licensePath = path;
		}
		else {
			licensePath = path + "/";
		}
	}
	
	public static String getLicensePath() {
		return licensePath;
	}

}
