/*
 * Command-line entry point that installs the X.509 provider and, if a first argument is given,
 * sets it as the license path. It then calls the static method verifyLicenseWithOutput(true) on
 * Zebra by reflection. Every failure is printed as a single message instead of a stack trace, and
 * a missing Zebra class is reported as not being for server.
 */
package com.soltato.jcaos;

import com.soltato.JCAOSProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 전달된 파라미터를 이용하여 라이센스 정보를 체크 
 *
 */
public class LicenseUtil {

	/**
	 * LicenseUtil Main 메소드
	 * 
	 * @param args
	 * @throws Exception
	 */
    public static void main(String[] args)
            throws Exception {

        try {
            JCAOSProvider.installProvider();
			
			Class clazz = Class.forName("com.soltato.jcaos.zzz.Zebra");
			
			// An empty first argument leaves any earlier path unchanged, and it also keeps
			// setLicensePath from failing on an empty string.
			if( args.length != 0 && args[0].length() != 0 ) {
				Environment.setLicensePath(args[0]);
			}
			
			Method m = clazz.getMethod("verifyLicenseWithOutput", new Class[] {Boolean.TYPE});
			// The target method is static, so the receiver passed to invoke is ignored.
			m.invoke(clazz, new Object[] { new Boolean(true) } );

        }
        catch (ClassNotFoundException e) {
            System.out.println("This module is not for server.");
        }
        catch (InvocationTargetException e) {
            // Exceptions thrown inside the invoked method arrive wrapped; unwrapping them prints
            // the verifier's own message.
            System.out.println(e.getTargetException().getMessage());
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

}
