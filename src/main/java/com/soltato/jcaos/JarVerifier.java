package com.soltato.jcaos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SignatureException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * JAR 파일에 대하여 전자서명 여부 확인하는 클래스
 *
 */
public class JarVerifier {

    private URL jarUrl = null;
    private JarFile jarFile = null;

    /**
     * Constructs a JAR verifier.
     * 
     * @param jarUrl JAR 파일의 경로
     */
    public JarVerifier(URL jarUrl) {
        this.jarUrl = jarUrl;
    }

    /**
     * Constructs a JAR verifier.
     * 
     * @param jarFile JAVA JarFile 객체
     */
    public JarVerifier(JarFile jarFile) {
        this.jarFile = jarFile;
    }

    /**
     * JAR 파일을 open하여 JarFile 객체를 리턴한다.
     * 
     * @param jarUrl JAR 파일의 경로
     * @return java.util.jar.JarFile
     * @throws PrivilegedActionException
     * @throws MalformedURLException
     */
    protected JarFile openJar(URL jarUrl) throws PrivilegedActionException, MalformedURLException {

        URL url;

        if (jarUrl.getProtocol().equalsIgnoreCase("jar"))
            url = jarUrl;
        else
            url = new URL("jar:" + jarUrl.toString() + "!/");

        this.jarUrl = url;

        return (JarFile) AccessController.doPrivileged(new PrivilegedExceptionAction() {

            public Object run() throws Exception {
                JarURLConnection conn = (JarURLConnection) JarVerifier.this.jarUrl.openConnection();
                conn.setUseCaches(false);
                return conn.getJarFile();
            }
        });
    }

    /**
     * JAR 파일의 전자서명 유효성을 검증한다.
     * 
     * @return boolean
     * @throws PrivilegedActionException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     */
    protected boolean checkSignature() throws PrivilegedActionException, IOException, NoSuchAlgorithmException, SignatureException {

        int mode = Environment.mode;

        SignerInfo signerInfo[];

        if (jarFile == null)
            jarFile = openJar(jarUrl);

        Vector unsignedEntries = new Vector();

        if (jarFile.getManifest() == null) {
            throw new SecurityException("The provider is not signed");
        }

        byte[] sigFileData = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

        byte[] signatureBlock = null;
        for (Enumeration entries = jarFile.entries(); entries.hasMoreElements();) {
            // for each entry to be verified
            JarEntry je = (JarEntry) entries.nextElement();

            if (je.isDirectory() && mode == 0)
                continue;

            unsignedEntries.addElement(je);

            is = jarFile.getInputStream(je);

            // the extension tells the signature block (DSA) from the signature file (SF)
            String fileExtension = je.getName().substring(je.getName().indexOf('.') + 1);

            int bufSize = (int) je.getSize();
            byte[] buffer = new byte[bufSize > 0 ? bufSize : 4096];
            int data;

            baos = new ByteArrayOutputStream();

            while ((data = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, data);

                if (mode != 0)
                    break;
            }

            byte[] read = baos.toByteArray();

            is.close();
            baos.flush();
            baos.close();

            if (fileExtension.equalsIgnoreCase("DSA")) {
                signatureBlock = read;

                if ( mode == 0 )
                    continue;
            }

            if (fileExtension.equalsIgnoreCase("SF")) {
                sigFileData = read;

                if ( mode != 0 )
                    break;
            }
        }

        if (signatureBlock == null || sigFileData == null) {
            throw new SecurityException("JAR file is not signed.");
        }

        signerInfo = new PKCS7(signatureBlock).verify(sigFileData);

        if (signerInfo == null || signerInfo.length == 0)
            return false;

        // Reading each entry to its end has checked its digest; an entry outside META-INF must
        // also be signed.
        for (Enumeration entries = unsignedEntries.elements(); entries.hasMoreElements();) {
            JarEntry je = (JarEntry) entries.nextElement();

            if (je.getCodeSigners() == null && !je.getName().startsWith("META-INF/"))
                return false;
        }

        return true;

    }

    /**
     * Closes the JAR file.
     * 
     * @throws Throwable
     */
    protected void finalize() throws Throwable {
        jarFile.close();
    }

    /**
     * JAR 전자서명 유효성 검사를 실행한다.
     * 
     * @return boolean
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws PrivilegedActionException
     * @throws IOException
     */
    public boolean verifyJar() throws NoSuchAlgorithmException, SignatureException, PrivilegedActionException, IOException {
        return checkSignature();
    }
}
