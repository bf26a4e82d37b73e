/*
 * Reads an optional control file named _JCAOS_DO_LOG to decide whether and how to log. It then
 * formats level-tagged lines and writes them to a dated file or to the console. loadConfig fills
 * the static logType, logPath and logLevel that write depends on; until it succeeds, logLevel
 * stays 0 and nothing is written. The first write emits a banner and sets headerPrinted, after
 * which loadConfig returns at once. Environment.mode changes both where the control file is looked
 * for and where output goes.
 */
package com.soltato.jcaos;

import com.soltato.jcaos.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * 
 * JCAOS Logger
 * 
 *
 */
public class JcaosLogger {

    /**
     * Set once the banner is out; it also short-circuits loadConfig, so configuration is fixed
     * after the first written line.
     */
    static boolean headerPrinted = false;

    static boolean enabled = false;
    static String logPath = "";
    static String logType = "";
    /**
     * Stays zero until a config is loaded, so write drops every message, since every level is at
     * least 1.
     */
    static int logLevel = 0;

    /**
     * Levels are single bits with DEBUG the largest. write compares them numerically, so a
     * logLevel of WARN (4) passes WARN, ERROR and FATAL but not INFO (8) or DEBUG (16).
     */
    public static int DEBUG = 0x10;
    public static int INFO = 0x8;
    public static int WARN = 0x4;
    public static int ERROR = 0x2;
    public static int FATAL = 0x1;

    /**
     * Cached class whose code-source location gives the directory searched for the control file.
     */
    static Class callerClass;

    private JcaosLogger() {
    }

    public static boolean loadConfig() {

        int mode = Environment.mode;

        // check header
        if (headerPrinted)
            return true;

        String path = "";
        // A configured license path is used only in mode 0. Otherwise the location that Version
        // was loaded from is used, replaced by /sdcard/ on Android or when the mode is non-zero.
        if (Environment.getLicensePath() != null && Environment.getLicensePath().length() > 0 && mode == 0) {
            path = Environment.getLicensePath();
        }
        else {
            path = "";

            try {
                if (System.getProperty("java.vendor").toLowerCase().indexOf("android") < 0) {
                    path = (String) AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            if (callerClass == null)
                                callerClass = loadClass("com.soltato.jcaos.Version");
                            return callerClass.getProtectionDomain().getCodeSource().getLocation().getPath();
                        }
                    });
                    // Code-source paths are URL-encoded, so a space appears as %20 and must be
                    // decoded before the path is used as a file path.
                    path = URLDecoder.decode(path, "UTF-8");

                    if( mode != 0 )    path = "/sdcard/";
                }
                else {
                    // for android
                    path = "/sdcard/";
                }
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Keeps everything up to the last slash. "/app/lib/x.jar" becomes "/app/lib/", and a
        // license path without a trailing slash loses its last segment. A path with no slash
        // becomes empty, which points at the working directory.
        path = path.substring(0, path.lastIndexOf("/") + 1);

        final String tmp = path + "_JCAOS_DO_LOG";

        // Runs the existence check privileged, so it is judged by this library's permissions
        // rather than the caller's.
        Boolean exists = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                File f = new File(tmp);
                return new Boolean(f.exists());
            }
        });

        File f = new File(tmp);

        if (exists.booleanValue()) {

            try {
                FileInputStream fis = new FileInputStream(f);
                byte[] buf = new byte[fis.available()];
                if (fis.read(buf) < 0)
                    return false;

                Properties props = new Properties();
                props.load(new ByteArrayInputStream(buf));

                // LOG_LEVEL and LOG_TYPE are both required; LOG_PATH is optional.
                String temp = props.getProperty("LOG_LEVEL");
                logType = props.getProperty("LOG_TYPE");
                logPath = props.getProperty("LOG_PATH");
                if (temp == null || temp.length() == 0) {
                    enabled = false;
                    return false;
                }

                if (logType == null || logType.length() == 0) {
                    enabled = false;
                    return false;
                }

                // An unrecognised level name parses to 0, which suppresses all output just as a
                // missing config does.
                logLevel = parseLevel(temp);

                // For file output without LOG_PATH, logs go to the directory that holds the
                // control file. That directory has no trailing slash here; write adds one later.
                if (logType.equals("FILE")) {
                    if (logPath == null)
                        logPath = tmp.substring(0, tmp.lastIndexOf("/"));
                }

                enabled = true;

            }
            catch (Exception e) {
                // Read or parse failures are only printed, and the method still returns true
                // because the file exists.
                e.printStackTrace();
            }
        }

        return exists.booleanValue();
    }

    private static int parseLevel(String levelStr) {

        int level = 0;

        if (levelStr.equals("DEBUG"))
            level = DEBUG;
        else if (levelStr.equals("INFO"))
            level = INFO;
        else if (levelStr.equals("WARN"))
            level = WARN;
        else if (levelStr.equals("ERROR"))
            level = ERROR;
        else if (levelStr.equals("FATAL"))
            level = FATAL;

        return level;

    }

    /**
     * Matches exact values only, so an unknown or combined value gives an empty tag.
     */
    static String levelName(int level) {

        if (level == DEBUG)
            return "DEBUG";

        if (level == INFO)
            return "INFO";

        if (level == WARN)
            return "WARN";

        if (level == ERROR)
            return "ERROR";

        if (level == FATAL)
            return "FATAL";

        return "";
    }

    public static String formatSource(Class clazz, String method) {
        String className = clazz.getName();

        // For a class in the default package lastIndexOf gives -1, so pos becomes 0 and the name
        // is kept whole. com.a.Foo becomes Foo.
        int pos = className.lastIndexOf('.');
        pos++;
        if (pos > 0) {
            className = className.substring(pos);
        }

        return "[" + className + ".java]" + "[" + method + "]";

    }

    public static void logStart(Object clazz, String method) {
        logMessage(DEBUG, clazz, method, "", "<<< START ... ");
    }

    public static void logFinish(Object clazz, String method) {
        logMessage(DEBUG, clazz, method, "", "<<< FINISH ... ");
    }

    public static void logMessage(int level, Object clazz, String method, String title, String message) {
        String data;

        // A Class is shortened to its simple name and a String is used as given. Any other type
        // fails the cast with ClassCastException.
        if (clazz instanceof Class) {
            data = formatSource((Class) clazz, method);
        }
        else {
            data = (String) clazz + "[" + method + "]";
        }

        // The text is turned into bytes with the platform default charset and is not hex-encoded.
        write(level, data, title, message.getBytes(), false);
    }

    public static void logBytes(int level, Object clazz, String method, String title, byte[] message) {
        String data;

        if (clazz instanceof Class) {
            data = formatSource((Class) clazz, method);
        }
        else {
            data = (String) clazz + "[" + method + "]";
        }

        // write hex-encodes these bytes, but the logged length is the byte count before encoding.
        write(level, data, title, message, true);
    }

    private static String processIdLabel() {
        // Every path returns the label "pid"; no process number is looked up.
        String vers = "pid";
        try {
            String temp = System.getProperty("java.version");
            if (temp.startsWith("1.3") || temp.startsWith("1.4")) {
                vers = "pid";
            }
        }
        catch (Exception e) {
            vers = "pid";
        }
        return vers;
    }

    private static String banner() {

        StringBuffer sb = new StringBuffer();

        sb.append("------------------------------------------------------------------------------").append("\n");
        sb.append("\t\t JCAOS Version 1.4.7.7 (last update : 2016.01.05)").append("\n");
        sb.append("------------------------------------------------------------------------------").append("\n");

        return sb.toString();

    }

    /**
     * One file per day, named jcaos_ plus yyyyMMdd. The name is chosen at the first write only, so
     * a process running past midnight keeps the first day's file.
     */
    private static String logFileName() {

        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd");

        // Create Filename
        StringBuffer fileName = new StringBuffer();
        fileName.append("jcaos_");
        fileName.append(dateFmt.format(new Date()));
        fileName.append(".log");

        return fileName.toString();

    }

    /**
     * The length in parentheses appears only when a title is given. For title "key" and 16 bytes
     * the prefix ends "key(16) : ", and the message follows directly.
     */
    private static String formatLine(int level, String source, String title, int length) {

        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        StringBuffer sb = new StringBuffer();

        // date/time
        sb.append("[" + dateFmt.format(new Date()) + "]");

        // log level
        sb.append("[" + levelName(level) + "]");

        // source
        sb.append(source);

        // process id, thread
        sb.append("[" + processIdLabel());
        sb.append(":" + Thread.currentThread().getName() + "]");

        sb.append(title);

        if (title.length() > 0)
            sb.append("(" + length + ") : ");

        return sb.toString();

    }

    static void write(int level, String source, String title, byte[] message, boolean flagHex) {

        int mode = Environment.mode;

        // A message passes only when its bit value is not above the configured level.
        if (logLevel < level)
            return;

        try {

            // The original length is kept because hex encoding doubles the array size.
            int bytesLength = message.length;
            if (flagHex) {
                message = Hex.encode(message);
            }

            String logLine = formatLine(level, source, title, bytesLength);

            // file output
            if (logType.equals("FILE")) {

                // logPath holds a directory until the first write, which appends the dated file
                // name to it in place. Later writes reuse the full file path.
                if (!headerPrinted) {
                    String logFileName = logFileName();
                    if (!logPath.endsWith("/"))
                        logPath += "/";
                    logPath += (logFileName);
                }

                // Opened in append mode and closed after each line, so nothing stays open between
                // calls.
                FileOutputStream fos = new FileOutputStream(logPath, true);
                if (!headerPrinted) {
                    fos.write(banner().getBytes());
                    headerPrinted = true;
                }

                fos.write(logLine.getBytes());
                fos.write(message);
                fos.write("\r\n".getBytes());
                fos.close();

                // In mode 0 the file is the only destination; otherwise the line is also echoed to
                // the console below.
                if( mode == 0 )
                    return;
            }

            // When logging to the console, the banner goes to stdout before the first line.
            if (!headerPrinted) {
                System.out.println(banner());
                headerPrinted = true;
            }

            // ERROR lines go to stderr, and in mode 0 only there. Every other level, including
            // FATAL, goes to stdout.
            if (level == JcaosLogger.ERROR) {
                System.err.println(logLine + new String(message));
                
                if( mode == 0 ) 
                    return;
            }

            System.out.println(logLine + new String(message));

        }
        catch (FileNotFoundException fe) {
            // I/O failures are printed and the message is dropped; the caller never sees an
            // exception.
            fe.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError so it can leave the privileged action, whose
     * run method cannot throw checked exceptions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
