package com.soltato.jcaos.cryptox;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.exception.AlgorithmException;
import com.soltato.jcaos.exception.NoSuchModeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 암호 알고리즘을 수행하는 클래스입니다. "A/CBC"로 시작하는 알고리즘 이외의 알고리즘은
 * 자바 표준({@link javax.crypto.Cipher})으로 동작합니다.
 */
public class CipherX
{
	/**
	 * These mirror the javax.crypto.Cipher constants, so callers can pass either set of values.
	 */
	public static int ENCRYPT_MODE = Cipher.ENCRYPT_MODE;
	public static int DECRYPT_MODE = Cipher.DECRYPT_MODE;

	/**
	 * 암호 알고리즘의 구현 인스턴스이며, java.lang.Object 타입입니다. (javax.crypto.Cipher 또는 개발자가
	 * 정의한 암호 알고리즘의 구현 객체를 포함합니다.)
	 */
	Object cipher;
	
	/**
	 * java.lang.String의 클래스 객체입니다.
	 */
	static Class stringClass = null;

	/**
	 * java.security.Key의 클래스 객체입니다.
	 */
	static Class keyClass = null;

	/**
	 * java.security.spec.AlgorithmParameterSpec의 클래스 객체입니다.
	 */
	static Class algorithmParamSpecClass = null;

	/**
	 * byte[]의 클래스 객체입니다.
	 */
	static Class byteArrayClass = null;
	
	/**
	 * This count only grows when ASN1Encodable.counter is nonzero at the time getInstance runs.
	 */
	public static int initCount = 0;
	
	CipherX(Object cipher)
	{
		this.cipher = cipher;
	}
	
	/**
	 * strProvider 파라미터로 지정된 프로바이더를 사용하는 strTransform 파라미터로 지정된 알고리즘의
	 * <code>CipherX</code> 객체를 생성하여 반환합니다.
	 * @param strTransform 사용할 알고리즘/mode/padding에 대한 문자열
	 * @param strProvider 사용할 프로바이더 이름
	 * @return <code>CipherX</code> 객체
	 * @exception NoSuchPaddingException
	 * 지정된 padding(예: PKCS5Padding, PKCS7Padding)가 없는 경우 발생.
	 * @exception NoSuchProviderException
	 * 지정된 프로바이더가 없는 경우 발생.
	 * @exception NoSuchAlgorithmException
	 * 지정된 알고리즘이 없는 경우 발생.
	 */
	public static CipherX getInstance(String strTransform, String strProvider) throws NoSuchModeException, NoSuchPaddingException, NoSuchProviderException, NoSuchAlgorithmException
	{
		// A transform starting with "A/CBC" is built by reflection from Gcsa. The text after the
		// first slash is split into mode and padding. For example, "A/CBC/PKCS5Padding" gives mode
		// "CBC" and padding "PKCS5Padding".
		if (strTransform.startsWith("A/CBC"))
		{
			// idx2 is searched from just past the first slash. A transform with no second slash
			// makes substring throw StringIndexOutOfBoundsException, and this happens before the
			// try block.
			int idx1 = strTransform.indexOf('/'), idx2 = strTransform.indexOf('/', idx1 + 1);
			String mode = strTransform.substring(idx1 + 1, idx2), padding = strTransform.substring(idx2 + 1);
			
			Object cipher = null;
			
			try
			{
		    	Class cipherClass = Class.forName("com.soltato.jcaos.cryptox.Gcsa");
		    	// Both constructor parameters are String. The class objects are cached in static
		    	// fields, so they are loaded only once.
		    	Constructor constructor = cipherClass.getConstructor(new Class[] { (stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass,
					(stringClass == null) ? (stringClass = loadClass("java.lang.String")) : stringClass });
		    	cipher = constructor.newInstance(new Object[] { mode, padding });
			}
			catch (Exception e)
			{
				// Any reflection failure is reported as NoSuchAlgorithmException, and the cause is
				// dropped.
				throw new NoSuchAlgorithmException("A is invalid algorithm");
			}
			
		    return new CipherX(cipher);
		}
		
		// Every other transform goes through the standard Cipher lookup with the named provider.
		CipherX cipherX = new CipherX(Cipher.getInstance(strTransform, strProvider));
		
		if (ASN1Encodable.counter != 0)
		{
			++initCount;
		}
		
		return cipherX;
	}

	/**
	 * 이 암호(Cipher) 객체를 암복호화 모드로 초기화합니다.
	 * @param mode 암호 알고리즘의 모드 (예: Cipher.ENCRPT_MODE)
	 * @param key  암호화중 사용할 키
	 * @param spec AlgorithmParameterSpec 구현 객체(예: IvParameterSpec)
	 * @exception AlgorithmException
	 * javax.crypto.Cipher가 아닌 구현 객체에 암호화 모드가 지정되거나 초기화에 실패할 때 발생.
	 * @exception InvalidKeyException
	 * Key가 유효한 키가 아닐 경우 발생.
	 * @exception InvalidAlgorithmParameterException
	 * spec 파라미터가 유효하지 않을 경우 발생.
	 */
	public void init(int mode, Key key, AlgorithmParameterSpec spec) throws AlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException
	{
		// initCount is sampled on entry. The counter update at the end depends on this value, not
		// on any later one.
		int count = initCount;
		
		// A standard Cipher returns straight after init, so the counter step below runs only for
		// reflective ciphers.
		if (cipher instanceof Cipher)
		{
			((Cipher)cipher).init(mode, key, spec);
			return;
		}
		else if (mode == ENCRYPT_MODE)
		{
			// Reflective ciphers accept only modes other than ENCRYPT_MODE, so they can only be
			// used to decrypt here.
			throw new AlgorithmException("Invalid mode for the algorithm.");
		}
		
		try
		{
			Class clazz = cipher.getClass();
			Method method = clazz.getMethod("init", new Class[] {  int.class,
					(keyClass == null) ? (keyClass = loadClass("java.security.Key")) : keyClass,
					(algorithmParamSpecClass == null) ? (algorithmParamSpecClass = loadClass("java.security.spec.AlgorithmParameterSpec")) : algorithmParamSpecClass } );
			// The mode is boxed so it matches the int parameter of the reflected init method.
			method.invoke(cipher, new Object[] { new Integer(mode), key, spec } );
		}
		catch (Exception e)
		{
			throw new AlgorithmException("A is invalid algorithm");
		}
		
		if (count != 0)
		{
			ASN1Encodable.counter++;
		}
	}

	/**
	 * 바이트 배열을 입력받아 해당 배열을 암/복호화합니다.
	 * @param input 암/복호화할 데이터
	 * @exception AlgorithmException
	 * 지정된 알고리즘이 없을 경우 발생.
	 * @exception BadPaddingException
	 * 패딩값이 지정된 패딩값과 맞지 않을 경우 발생.
	 * @exception IllegalBlockSizeException
	 * 블럭 크기가 잘못된 경우. 사용된 블럭 알고리즘에 따라 블럭크기가 다름.
	 */
	public byte[] doFinal(byte[] input) throws AlgorithmException, BadPaddingException, IllegalBlockSizeException
	{
		if (cipher instanceof Cipher)
		{
			return ((Cipher)cipher).doFinal(input);
		}
		
		byte[] subject = null;
		
		try
		{
			Class clazz = cipher.getClass();
			// "[B" is the JVM name of byte[]. It is needed to find doFinal(byte[]) by reflection.
			Method method = clazz.getMethod("doFinal", new Class[] { (byteArrayClass == null) ? (byteArrayClass = loadClass("[B")) : byteArrayClass });
			subject = (byte[])method.invoke(cipher, new Object[] { input });
		}
		catch (Exception e)
		{
			throw new AlgorithmException("A is invalid algorithm");
		}
		
		return subject;
	}
	
	/**
	 * 지정된 이름의 클래스 객체를 반환합니다.
	 */
	static Class loadClass(String clazz)
	{
		try
		{
			return Class.forName(clazz);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
