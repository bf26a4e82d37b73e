package com.soltato.jcaos;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 저작권 문구를 제공하고 CMP 모듈 구성에 따라 Zebra 검사를 실행하는 클래스
 *
 */
public final class ModuleGuard {

	// avoid instantiate
	private ModuleGuard() {}

    public static final String copyrightHeader() {
        StringBuffer sb = new StringBuffer();

        sb.append("/***************************************************************************\n");
        sb.append("* Copyright (c) 2007-2015, Examplesoft co., Ltd. All rights reserved.      *\n");
        sb.append("*                                                                          *\n");
        sb.append("* 본 암호 라이브러리의 일부 또는 전체를 (주)Examplesoft의 동의없이   복사, 수정, 역컴파일      *\n");
        sb.append("* 다른 언어로의 변환, 사용 및 배포하는것을  금지합니다.                               *\n");
        sb.append("/***************************************************************************\n");



        return sb.toString();
    }

	/**
	 * Synchronized on the class, so concurrent callers run the probe and the check one at a time.
	 */
	public synchronized static void checkModules() throws SecurityException {
		
		// Zebra 검사는 두 CMP 클래스가 모두 없을 때만 실행된다.
		int missingModules = 0;

		// Each missing class sets its own bit: 1 for the message generator and 2 for the protocol
		// class, so 3 means both are absent.
		try {
			Class.forName (
					"com.soltato.jcaos.cmp.PKIMessageGenerator");
		} catch(ClassNotFoundException cnfe) {
			missingModules |= 1;
		}

		try {
			Class.forName (
					"com.soltato.jcaos.protocol.CMP");
		} catch(ClassNotFoundException cnfe) {
			missingModules |= 2;
		}

		// If either class loads the check is skipped; for example, with only the protocol class
		// present the value is 1 and the method returns normally.
		if (missingModules == 3) {
			try {

				Class cls = Class.forName("com.soltato.jcaos.zzz.Zebra");
				// A null parameter list selects the static verifyLicense that takes no arguments.
				Method m = cls.getMethod("verifyLicense", null);            
				m.invoke(cls, null);

			} catch(InvocationTargetException ite) {
				// Unwraps the exception thrown by verifyLicense itself, so its message, not the
				// reflection wrapper's, reaches the caller.
				throw new SecurityException(ite.getTargetException().getMessage());
			} catch(Exception ex) {
				throw new SecurityException(ex.getMessage());
			}
		}
	}

}
