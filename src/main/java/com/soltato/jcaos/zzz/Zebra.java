/*
 * Checks a license file for the jcaos library and caches the result in static fields, so later
 * calls can skip the work. verifyLicenseWithOutput finds the license directory and file name, then
 * calls parseAndCheckLicense. That method decodes an ASN.1 sequence and checks the version,
 * product and expiry date. It also compares the listed host ids, IPs and MAC addresses with those
 * collected from this machine, then verifies an RSA SHA1 signature over the fields it has read.
 * collectHostInfo fills the static address lists and host id on first use, and parseIpAddress and
 * toLong support IP ranges. If a marker file is present in the license directory, a fresh check
 * runs and its outcome is written back as another marker file.
 */
package com.soltato.jcaos.zzz;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.JcaosLogger;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.util.encoders.Hex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class Zebra
{
    /**
     * Values kept in status. Only STATUS_VALID lets a later call return early, and STATUS_CREATED
     * marks a check started by the marker file.
     */
    static final int STATUS_FAILED = 1;
    static final int STATUS_VALID = 2;
    static final int STATUS_CREATED = 4;

    /**
     * Worked out on the first call and kept after that. When both licenseDir and licenseFileName
     * are already set, the environment path and the jar lookup are skipped.
     */
    static String licenseDir;
    static String licenseFileName;
    static String osName;
    /**
     * Null until collectHostInfo runs; parseAndCheckLicense uses null as the sign that host data
     * still has to be collected. Entries are dotted IPv4 strings.
     */
    static ArrayList ipAddresses;
    /**
     * Hex byte pairs joined by hyphens, either from getHardwareAddress or from command output.
     */
    static ArrayList macAddresses;
    /**
     * Raw output of readHostId, possibly with a trailing line break; empty on Windows and mac,
     * which turns off host id matching.
     */
    static String hostId;
    static int status = 0;
    private static boolean debugEnabled = false;
    // cached class used to locate the jcaos library
    static Class jcaosClass;
    
    /**
     * Same as verifyLicenseWithOutput(false): nothing is printed, and any failed check ends in a
     * SecurityException.
     */
    public static void verifyLicense() throws UnsupportedEncodingException, SecurityException, IOException
    {
      verifyLicenseWithOutput(false);
    }


  /**
   * When isOutput is true, the license and system information are printed to standard output with
   * a valid or not-valid verdict.
   */
  public static void verifyLicenseWithOutput(boolean isOutput)
    throws UnsupportedEncodingException, SecurityException, IOException
  {
    String path = "";
    
    //jcaosdebug
    debugEnabled = JcaosLogger.loadConfig();
    if(debugEnabled)
    {
      JcaosLogger.logStart("[VerifyLicense]", "veiryLicense");
    }

    
    // The Version class is looked up once and kept in jcaosClass, so debug logging and path
    // resolution share the same lookup.
    if (debugEnabled)
    {
      Class jcaos = jcaosClass;
      if (jcaos == null) {
        try {
          jcaos = Class.forName("com.soltato.jcaos.Version");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        jcaosClass = jcaos;
      }
      JcaosLogger.logMessage(JcaosLogger.INFO, "[VerifyLicense]", "verifyLicense", "", "path of jcaos : " + jcaos.getProtectionDomain().getCodeSource().getLocation().getPath());
    }

    // Order of choice: the configured license path first, otherwise the folder holding the Version
    // class. The location is URL-decoded so escaped characters such as %20 become plain text, and
    // it is cut after the last slash, e.g. "/opt/app/lib/jcaos.jar" gives "/opt/app/lib/".
    if ((licenseDir == null) || (licenseDir.length() == 0)) {
      if ((Environment.getLicensePath() != null) && (Environment.getLicensePath().length() > 0)) {
        path = Environment.getLicensePath();
      } else {
        Class jcaos = jcaosClass;
        if (jcaos == null) {
          try {
            jcaos = Class.forName("com.soltato.jcaos.Version");
          } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
          }
          jcaosClass = jcaos;
        }
        String jarPath = URLDecoder.decode(jcaos.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
        path = jarPath.substring(0, jarPath.lastIndexOf("/") + 1);
      }
    }
    
    // A path ending in .lic names the file itself: "/etc/x/my.lic" gives directory "/etc/x/" and
    // file "my.lic". Any other path is taken as a directory and the default file name is used.
    if ((licenseDir == null) || (licenseFileName == null))
    {
      if (!path.endsWith(".lic")) {

        licenseDir = path;
        licenseFileName = "jcaos.lic";
      } else {
        licenseDir = path.substring(0, path.lastIndexOf("/") + 1);
        licenseFileName = path.substring(path.lastIndexOf("/") + 1);
      }
    }
    
    if (debugEnabled)
    {
      JcaosLogger.logMessage(JcaosLogger.INFO, "[VerifyLicense]", "verifyLicense", "", "path of lic : " + licenseDir + licenseFileName);
    }

    byte[] checkFileName = { 95, 74, 67, 65, 79, 83, 95, 67, 72, 69, 67, 75, 
      95, 76, 73, 67, 69, 78, 83, 69 };
    // If this marker file exists in the license directory, status becomes created. That forces a
    // full check even after an earlier call succeeded.
    File checkFile = new File(licenseDir + new String(checkFileName));
    if (checkFile.exists()) {
      status = 4;
    }

    // A result already cached as valid returns here without reading the file again.
    if (status == 2) {
      if (debugEnabled)
      {
        JcaosLogger.logMessage(JcaosLogger.INFO, "[VerifyLicense]", "verifyLicense", "", licenseDir + licenseFileName + " is valid.");
        JcaosLogger.logFinish("[VerifyLicense]", "verifyLicense");
      }
      return;
    }
    // Collects the license fields and then the system data; on failure this text goes into the
    // printout, the log or the failure marker.
    StringBuffer info = new StringBuffer();
    try
    {
      parseAndCheckLicense(info);

      // In created mode the trigger marker is replaced by a success marker, whose content is the
      // bytes of its own name.
      if (status == 4) {
        checkFile.delete();
        byte[] okFileName = { 95, 74, 67, 65, 79, 83, 95, 67, 72, 69, 67, 
          75, 95, 76, 73, 67, 69, 78, 83, 69, 95, 79, 75 };
        FileUtil.write(licenseDir + new String(okFileName), okFileName);
      }

      // Set only after parseAndCheckLicense returned without an exception.
      status = 2;
      if (debugEnabled)
      {
        JcaosLogger.logMessage(JcaosLogger.DEBUG, "[VerifyLicense]", "verifyLicense", "", "success ! ");
        JcaosLogger.logFinish("[VerifyLicense]", "verifyLicense");
      }
      
      if ((isOutput) || (debugEnabled)) {
        info.append("-------------------------------\n");
        info.append("The license is valid for this system.\n");

        if (isOutput)
          System.out.println(info.toString()); 
        if (debugEnabled) {
          JcaosLogger.logMessage(JcaosLogger.DEBUG, "[VerifyLicense]", "verifyLicense", "", info.toString());
        }
      }

    }
    catch (Exception exception)
    {
      // In created mode the trigger marker is replaced by a failure marker holding the collected
      // information and the exception text.
      if (status == 4) {
        checkFile.delete();
        byte[] failFileName = { 95, 74, 67, 65, 79, 83, 95, 67, 72, 69, 67, 
          75, 95, 76, 73, 67, 69, 78, 83, 69, 95, 70, 65, 73, 76 };

        String failFilePath = licenseDir + new String(failFileName);
        info.append("------------------------------------------------------\n");
        info.append("ERR>> " + exception);
        FileUtil.write(failFilePath, info.toString().getBytes());
      }

      // In this branch only debug mode throws again. With output alone, the failure is printed
      // along with the stack trace and the method returns normally, leaving status unchanged.
      if ((isOutput) || (debugEnabled)) {
        info.append("-------------------------------\n");
        info.append("The license is not valid for this system.\n");
        info.append("ERR>> " + exception);

        if (isOutput) {
          System.out.println(info.toString());
          exception.printStackTrace();
        } 
        if (debugEnabled) {
          JcaosLogger.logMessage(JcaosLogger.ERROR, "[VerifyLicense]", "verifyLicense", "", info.toString());
          throw new SecurityException(exception.getMessage());
        }
      } else {
        // Marks the failure, but the next call still checks again because only the valid status
        // returns early.
        status = 1;
        if (debugEnabled)
        {
          JcaosLogger.logMessage(JcaosLogger.ERROR, "[VerifyLicense]", "verifyLicense", "", exception.getMessage());
        }
        throw new SecurityException(exception.getMessage());
      }
    }
  }
  
  /**
   * Appends readable license fields to info and returns normally only when every check and the
   * signature pass; any failure surfaces as an exception. licenseDir and licenseFileName must
   * already be set.
   */
  static void parseAndCheckLicense(StringBuffer info) throws SocketException, UnknownHostException, InvocationTargetException, NoSuchMethodException, IllegalAccessException, UnknownHostException, InterruptedException, IOException {
    String licensePath = licenseDir + licenseFileName;

    // Indexes into matches, one for each kind of criterion.
    int ipSlot = 0;
    int macSlot = 1;
    int hostIdSlot = 2;
    // index of the license entry matching this system, per IP, MAC address and host id
    int[] matches = new int[3];
    // 0: single values, 1: lists of values, 2: IP range
    int mode = 0;

    // -1 means no license entry matched for that criterion.
    for (int n = 0; n < matches.length; n++) {
      matches[n] = -1;
    }

    byte[] licenseBytes;
    try {
      // Any read error, including a missing file, is turned into a SecurityException naming the
      // path.
      licenseBytes = FileUtil.read(licensePath);
    } catch (Exception readException) {
      if (debugEnabled)
      {
        JcaosLogger.logMessage(JcaosLogger.ERROR, "[VerifyLicense]", "verifyLicense", "", "Read license file(" + 
          licensePath + ") is failed.");
      }

      throw new SecurityException("Reading license file(" + licensePath + ") is failed.");
    }

    // Base64 encoded license: decode the first line
    if (licenseBytes[0] == 77) {
      // Only the bytes before the first line break are decoded, so any text after the first line
      // is ignored.
      int n = 0;
      while ((n < licenseBytes.length) && 
        (licenseBytes[n] != 10) && (licenseBytes[n] != 13)) n++;
      byte[] encoded = new byte[n];
      System.arraycopy(licenseBytes, 0, encoded, 0, n);
      licenseBytes = Base64.decode(encoded);
    }

    info.append("<<License information>>\n");

    ASN1Sequence sequence;
    // A parse error is reported as a format error; the cast assumes the top-level object is a
    // sequence.
    try { sequence = (ASN1Sequence)new ASN1InputStream(licenseBytes).readObject();
    } catch (IOException ioException) {
      throw new SecurityException("Wrong format. (" + licensePath + ")");
    }

    // number of optional elements besides the eight mandatory ones
    int optionalCount = sequence.size() - 8;

    // Mandatory fields are read in a fixed order: version, software, company, serial number, host
    // id, IP, validity, signature.
    int index = 0;

    ASN1OctetString version = DEROctetString.getInstance(sequence.getObjectAt(index++));
    byte[] versionBytes = version.getOctets();
    info.append("version = " + new String(version.getOctets()) + "\n");
    if (!new String(version.getOctets()).equals("3")) {
      throw new SecurityException("Not supported version. (" + licensePath + ")");
    }
    // The signed data starts with the version bytes, and each field is appended in the order it is
    // read. The bytes checked by the signature therefore depend on this order and on which empty
    // values are skipped.
    byte[] signedData = ByteUtil.concat(versionBytes, (byte[])null);

    ASN1OctetString software = DEROctetString.getInstance(sequence.getObjectAt(index++));
    byte[] softwareBytes = software.getOctets();
    String softwareName = new String(software.getOctets());
    info.append("Software = " + softwareName + "\n");
    if (!softwareName.equals("JCAOS")) {
      throw new SecurityException("Not for JCAOS. (" + licensePath + ")");
    }
    signedData = ByteUtil.concat(signedData, 0, signedData.length, softwareBytes, 0, softwareBytes.length);

    ASN1OctetString company = DEROctetString.getInstance(sequence.getObjectAt(index++));
    String companyName = new String(company.getOctets());
    byte[] companyBytes = company.getOctets();
    info.append("Company = " + companyName + "\n");
    signedData = ByteUtil.concat(signedData, 0, signedData.length, companyBytes, 0, companyBytes.length);

    ASN1OctetString serialNumber = DEROctetString.getInstance(sequence.getObjectAt(index++));
    String serial = new String(serialNumber.getOctets());
    byte[] serialBytes = serialNumber.getOctets();
    info.append("SerialNumber = " + serial + "\n");
    signedData = ByteUtil.concat(signedData, 0, signedData.length, serialBytes, 0, serialBytes.length);

    // The host id is either a single octet string or a sequence. A sequence switches to mode 1,
    // where the host id, IP and MAC lists are matched by position.
    DEREncodable hostIdObject = sequence.getObjectAt(index++);
    String[] hostIds;
    if ((hostIdObject instanceof ASN1OctetString)) {
      hostIds = new String[1];
      hostIds[0] = new String(DEROctetString.getInstance(hostIdObject).getOctets());
      if (hostIds[0].length() > 0) {
        signedData = ByteUtil.concat(signedData, 0, signedData.length, hostIds[0].getBytes(), 0, hostIds[0].getBytes().length);

        info.append("HostID = " + hostIds[0] + "\n");
      }
    } else {
      mode = 1;
      ASN1Sequence hostIdList = DERSequence.getInstance(hostIdObject);
      hostIds = new String[hostIdList.size()];
      for (int n = 0; n < hostIdList.size(); n++) {
        hostIds[n] = new String(DEROctetString.getInstance(hostIdList.getObjectAt(n)).getOctets());
        if (hostIds[n].length() > 0)
          signedData = ByteUtil.concat(signedData, 0, signedData.length, hostIds[n].getBytes(), 0, hostIds[n].getBytes().length);

        info.append((n == 0 ? "HostID = " : "") + hostIds[n] + (n == hostIdList.size() - 1 ? "\n" : ", "));
      }
    }

    // A single IP containing "~" is a range "low~high" and sets mode 2, which wins over mode 1 set
    // by a host id list.
    DEREncodable ipObject = sequence.getObjectAt(index++);
    String[] ips;
    if ((ipObject instanceof ASN1OctetString)) {
      ips = new String[1];
      ips[0] = new String(DEROctetString.getInstance(ipObject).getOctets());
      if (ips[0].indexOf("~") != -1)
        mode = 2;
      if (ips[0].length() > 0) {
        signedData = ByteUtil.concat(signedData, 0, signedData.length, ips[0].getBytes(), 0, ips[0].getBytes().length);

        info.append("IP = " + ips[0] + "\n");
      }
    } else {
      mode = 1;
      ASN1Sequence ipList = DERSequence.getInstance(ipObject);
      // The lists line up by index: entry n of each list describes the same machine, so their
      // lengths must be equal.
      if (hostIds.length != ipList.size()) {
        throw new SecurityException("Invalid format license.(The count of HostID and IP are not same.)");
      }
      ips = new String[ipList.size()];
      for (int n = 0; n < ipList.size(); n++) {
        ips[n] = new String(DEROctetString.getInstance(ipList.getObjectAt(n)).getOctets());
        // Unlike the single-value case, every list entry is added to the signed data, empty ones
        // included.
        signedData = ByteUtil.concat(signedData, 0, signedData.length, ips[n].getBytes(), 0, ips[n].getBytes().length);

        info.append((n == 0 ? "IP = " : "") + ips[n] + (n == ipList.size() - 1 ? "\n" : ", "));
      }
    }

    // The date text is read as year in characters 0-3, month in 5-6 and day in 8-9, so any single
    // separator works. An empty validity means no expiry.
    ASN1OctetString validity = DEROctetString.getInstance(sequence.getObjectAt(index++));
    String validityDate = new String(validity.getOctets());
    byte[] validityBytes = validity.getOctets();
    if (validityDate.length() > 0)
      info.append("Validity = " + validityDate + "\n");
    signedData = ByteUtil.concat(signedData, 0, signedData.length, validityBytes, 0, validityBytes.length);

    if (validityDate.length() != 0) {
      Date today = Calendar.getInstance().getTime();
      int year = new Integer(validityDate.substring(0, 4)).intValue();
      int month = new Integer(validityDate.substring(5, 7)).intValue();
      int day = new Integer(validityDate.substring(8, 10)).intValue();
      Calendar calendar = Calendar.getInstance();
      // Calendar fields year, month (zero-based, hence month - 1), day of month, hour of day,
      // minute and second. The license then expires at 23:59:59 local time on that day.
      calendar.set(1, year);
      calendar.set(2, month - 1);
      calendar.set(5, day);
      calendar.set(11, 23);
      calendar.set(12, 59);
      calendar.set(13, 59);
      Date expiry = calendar.getTime();
      if (today.after(expiry)) {
        throw new SecurityException(licensePath + " is expired. (today = " + today + ", expired = " + expiry + ")");
      }

    }

    // If an optional bit string comes before the signature, it is skipped and the next element is
    // taken instead, using up one optional slot. The signature octets hold hex text, which is
    // decoded to raw bytes.
    DEREncodable signatureObject = sequence.getObjectAt(index++);
    if ((optionalCount > 0) && ((signatureObject instanceof DERBitString))) {
      signatureObject = sequence.getObjectAt(index++);
      optionalCount--;
    }
    byte[] signatureBytes = Hex.decode(DEROctetString.getInstance(signatureObject).getOctets());

    // Tagged elements 0 and 1 are skipped when present and are not part of the signed data. The
    // cast expects every remaining optional element to be tagged.
    if ((optionalCount > 0) && (((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 0)) {
      index++;
      optionalCount--;
    }

    if ((optionalCount > 0) && (((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 1)) {
      index++;
      optionalCount--;
    }

    String[] macs;
    // Tag 2 wraps an explicit sequence of MAC addresses, one for each IP entry, and each one is
    // signed. Without it, a single empty MAC stands for no MAC restriction.
    if ((optionalCount > 0) && (((DERTaggedObject)sequence.getObjectAt(index)).getTagNo() == 2)) {
      ASN1Sequence macList = DERSequence.getInstance((DERTaggedObject)sequence.getObjectAt(index++), true);
      if (ips.length != macList.size()) {
        throw new SecurityException("Invalid format license.(The count of IP and MACAddress are not same.)");
      }

      macs = new String[macList.size()];
      for (int n = 0; n < macList.size(); n++) {
        macs[n] = new String(DEROctetString.getInstance(macList.getObjectAt(n)).getOctets());
        signedData = ByteUtil.concat(signedData, 0, signedData.length, macs[n].getBytes(), 0, macs[n].getBytes().length);

        info.append((n == 0 ? "MACAddress = " : "") + macs[n] + (n == macList.size() - 1 ? "\n" : ", "));
      }

      optionalCount--;
    } else {
      macs = new String[1];
      macs[0] = "";
    }

    // Host data is collected once per process, and os.name must be read first because the
    // collectors branch on it.
    if (ipAddresses == null) {
      osName = System.getProperty("os.name");
      collectHostInfo();
    }
    appendSystemInfo(info);
    // Modes 0 and 1 match entries by index; mode 2 only tests the IP range.
    if (mode <= 1)
    {
      // Host ids are compared as hex numbers, so case, leading zeros and a 0x prefix don't matter:
      // "0x00ab12" and "AB12" both give 43794. trim removes the line break from the command
      // output. An empty license host id stops the search, and the first match wins.
      if (hostId.length() > 0) {
        for (int n = 0; n < hostIds.length; n++) {
          String systemHostId = hostId.toLowerCase().trim();
          if (systemHostId.startsWith("0x")) {
            systemHostId = systemHostId.substring(2);
          }

          if (hostIds[n].length() < 1)
            break;
          BigInteger licenseValue = new BigInteger(hostIds[n].toLowerCase(), 16);
          BigInteger systemValue = new BigInteger(systemHostId, 16);
          if (debugEnabled) {
            JcaosLogger.logMessage(JcaosLogger.INFO, "[VerifyLicense]", "verifyLicense", "", "license hostID long value : " + licenseValue.toString());

            JcaosLogger.logMessage(JcaosLogger.INFO, "[VerifyLicense]", "verifyLicense", "", "system hostID long value : " + systemValue.toString());
          }

          if ((hostIds[n].length() > 0) && 
            (licenseValue.compareTo(systemValue) == 0))
          {
            matches[hostIdSlot] = n;
            break;
          }
        }
      }
      // IPs must match exactly as strings. The break only leaves the inner loop, so the last
      // matching license entry wins.
      for (int n = 0; n < ips.length; n++) {
        for (int p = 0; p < ipAddresses.size(); p++) {
          if ((ips[n].length() > 0) && (ips[n].equals((String)ipAddresses.get(p))))
          {
            matches[ipSlot] = n;
            break;
          }
        }
      }
      // The system MAC has its hyphens removed and is lowercased, so the license MAC must be
      // written as bare hex: "001a2b3c4d5e" matches "00-1A-2B-3C-4D-5E". As with IPs, the last
      // matching entry wins.
      for (int n = 0; n < macs.length; n++) {
        for (int p = 0; p < macAddresses.size(); p++) {
          if ((macs[n].length() > 0) && 
            (macs[n].toLowerCase().equals(normalizeMacAddress((String)macAddresses.get(p))))) {
            matches[macSlot] = n;
            break;
          }
        }
      }
      // The first criterion that matched (IP, then host id, then MAC) chooses the entry. Every
      // other criterion that entry sets must match at the same index, and criteria left empty in
      // the entry are not required.
      if (matches[ipSlot] != -1) {
        if (matches[hostIdSlot] != -1) {
          if (matches[ipSlot] != matches[hostIdSlot]) {
            throw new SecurityException("Not for this system(1-1)! (" + 
              licensePath + ")");
          }
          if (matches[macSlot] != -1) {
            if (matches[ipSlot] != matches[macSlot]) {
              throw new SecurityException("Not for this system(1-2)! (" + 
                licensePath + ")");
            }
          }
          else if (macs[matches[ipSlot]].length() > 0) {
            throw new SecurityException("Not for this system(1-3)! (" + 
              licensePath + ")");
          }
        }
        else {
          if (hostIds[matches[ipSlot]].length() > 0) {
            throw new SecurityException("Not for this system(2-1)! (" + 
              licensePath + ")");
          }
          if (matches[macSlot] != -1)
          {
            if (matches[ipSlot] != matches[macSlot]) throw new SecurityException("Not for this system(2-2)! (" + 
                licensePath + ")");
          }
          else if (macs[matches[ipSlot]].length() > 0) {
            throw new SecurityException("Not for this system(2-3)! (" + 
              licensePath + ")");
          }
        }
      }
      else if (matches[hostIdSlot] != -1) {
        if (ips[matches[hostIdSlot]].length() > 0) {
          throw new SecurityException("Not for this system(3-1)! (" + 
            licensePath + ")");
        }

        if (matches[macSlot] != -1)
        {
          if (matches[hostIdSlot] != matches[macSlot]) throw new SecurityException("Not for this system(3-2)! (" + 
              licensePath + ")");
        }
        else if (macs[matches[hostIdSlot]].length() > 0) {
          throw new SecurityException("Not for this system(3-3)! (" + 
            licensePath + ")");
        }
      }
      else if (matches[macSlot] != -1) {
        if (ips[matches[macSlot]].length() > 0) {
          throw new SecurityException("Not for this system(4-1)! (" + 
            licensePath + ")");
        }
        if (hostIds[matches[macSlot]].length() > 0) {
          throw new SecurityException("Not for this system(4-2)! (" + 
            licensePath + ")");
        }
      }
      else if (!((mode == 0) && (validityDate.length() != 0) && (ips[0].length() == 0) && (hostIds[0].length() == 0) && (macs[0].length() == 0)))
      {
        // Reached when nothing matched. Only a single-value license with no host id, IP or MAC but
        // with a validity date passes here, on any machine until it expires.
        throw new SecurityException("Not for this system(5-1)! (" + 
          licensePath + ")");
      }
    }
    else {
      int separator = ips[0].indexOf("~");
      boolean inRange = false;
      int[] lowAddress = parseIpAddress(ips[0].substring(0, separator), 0);
      int[] highAddress = parseIpAddress(ips[0].substring(separator + 1), 255);
      for (int n = 0; n < ipAddresses.size(); n++) {
        int[] address = parseIpAddress((String)ipAddresses.get(n), 0);
        long low = toLong(lowAddress);
        long high = toLong(highAddress);
        long value = toLong(address);

        if ((low <= value) && (high >= value)) {
          inRange = true;
          break;
        }
      }
      if (!inRange)
        throw new SecurityException("Not for this system(IP). (" + 
          licensePath + ")");
    }

    // placeholder: modulus of the public key that verifies license signatures
    byte[] modulus = new byte[65];

    byte[] exponent = { 1, 0, 1 };
    try
    {
      // The key is built with the library's own provider named "JCAOS". The SHA1withRSA check
      // covers exactly the bytes gathered in signedData, so any changed signed field fails it.
      PublicKey publicKey = KeyFactory.getInstance("RSA", "JCAOS").generatePublic(new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(exponent)));

      Signature verifier = Signature.getInstance("SHA1withRSA", "JCAOS");

      verifier.initVerify(publicKey);
      verifier.update(signedData);

      if (!verifier.verify(signatureBytes))
        throw new SecurityException(licensePath + " Information modified.");
    }
    catch (Exception exception) {
      // Every failure here, including provider or algorithm lookup, becomes a SecurityException
      // that keeps the original message.
      throw new SecurityException(exception.getMessage());
    }
  }

  
  /**
   * Removes hyphens and lowercases, e.g. "00-1A-2B" becomes "001a2b"; other separators such as
   * colons stay in place.
   */
  private static String normalizeMacAddress(String macAddress)
  {
    String result = "";
    String[] parts = macAddress.split("-");
    for (int n = 0; n < parts.length; n++)
      result = result + parts[n].toLowerCase();
    return result;
  }

  /**
   * Packs the octets big-endian, 8 bits each; octets are expected to be 0..255. A long keeps four
   * octets positive: [192,168,0,1] gives 3232235521.
   */
  private static long toLong(int[] octets)
  {
    long value = 0L;

    for (int n = 0; n < octets.length; n++) {
      value <<= 8;
      value |= octets[n];
    }
    return value;
  }
  
  /**
   * Dotted parts fill from the left, and missing trailing octets keep the fill value: "192.168"
   * with fill 255 gives [192,168,255,255]. More than four parts throws
   * ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
   */
  public static int[] parseIpAddress(String address, int fill) {
    int part = 0;
    int[] octets = new int[4];
    for (int n = 0; n < 4; n++) octets[n] = fill;
    for (int start = 0; ; ) {
      int dot = address.indexOf('.', start);
      if (dot == -1) {
        octets[part] = new Integer(address.substring(start)).intValue();
        break;
      }
      octets[part] = new Integer(address.substring(start, dot)).intValue();
      start = dot + 1;
      part++;
    }
    return octets;
  }

  /**
   * Reads the interfaces through reflection. If NetworkInterface is missing, it falls back to
   * resolving the local host name and parsing command output for MACs. Only addresses containing a
   * dot are kept, and a MAC is read for each such address, so an interface with several IPv4
   * addresses adds its MAC several times. osName must be set before this runs.
   */
  public static void collectHostInfo() throws SocketException, UnknownHostException, InvocationTargetException, NoSuchMethodException, IllegalAccessException, UnknownHostException, InterruptedException, IOException
  {
    ipAddresses = new ArrayList();
    macAddresses = new ArrayList();
    try
    {
      Class networkInterfaceClass = Class.forName("java.net.NetworkInterface");

      Enumeration interfaces = (Enumeration)networkInterfaceClass.getMethod("getNetworkInterfaces", null).invoke(networkInterfaceClass, null);

      // set when getHardwareAddress is not available
      boolean noHardwareAddress = false;
      while (interfaces.hasMoreElements())
      {
        Object networkInterface = interfaces.nextElement();

        Enumeration addresses = (Enumeration)networkInterface.getClass().getMethod("getInetAddresses", null).invoke(networkInterface, null);
        while (addresses.hasMoreElements()) {
          String hostAddress = ((InetAddress)addresses.nextElement()).getHostAddress();
          if (hostAddress.indexOf('.') != -1) {
            ipAddresses.add(hostAddress);
            // Once getHardwareAddress proves unavailable, it is not called again, and MACs come
            // from command output after the loop.
            if (!noHardwareAddress) {
              try {
                String macAddress = getMacAddress(networkInterface);
                if (macAddress.length() > 0)
                  macAddresses.add(macAddress);
              }
              catch (NoSuchMethodException noSuchMethodException)
              {
                noHardwareAddress = true;
              }
            }
          }
        }
      }
      if (noHardwareAddress) {
        collectMacAddressesFromCommand();
      }

    }
    catch (ClassNotFoundException classNotFoundException)
    {
      InetAddress[] localAddresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
      for (int n = 0; n < localAddresses.length; n++) {
        if (localAddresses[n].getHostAddress().length() <= 15) {
          ipAddresses.add(localAddresses[n].getHostAddress());
        }
      }
      collectMacAddressesFromCommand();
    }

    hostId = readHostId();
  }

  /**
   * Runs "ipconfig /all" on Windows or "ifconfig" on Linux; on other systems nothing is added. The
   * output is split on runs of six hyphen-joined hex pairs, and each match is recovered from where
   * the split parts fall.
   */
  public static void collectMacAddressesFromCommand()
    throws IOException
  {
    Process process = null;
    if (osName.startsWith("Windows"))
      process = Runtime.getRuntime().exec("ipconfig /all");
    else if (osName.startsWith("Linux")) {
      process = Runtime.getRuntime().exec("ifconfig");
    }
    if (process != null) {
      InputStream stream = new BufferedInputStream(process.getInputStream());

      StringBuffer buffer = new StringBuffer();
      int read;
      while ((read = stream.read()) != -1) {
        buffer.append((char)read);
      }
      String output = buffer.toString();

      stream.close();
      String[] parts = output.split("\\p{XDigit}{2}(-\\p{XDigit}{2}){5}");

      int offset = 0;
      // Each match is 17 characters and starts where the preceding parts end. For "a
      // 00-11-22-33-44-55 b" the first part "a " gives offset 2, so characters 2 to 18 are taken.
      // All-zero addresses are skipped, as are matches followed by another '-', which belong to a
      // longer hyphenated hex run.
      for (int n = 0; n < parts.length - 1; n++) {
        offset += parts[n].length();
        String macAddress = output.substring(offset, offset + 17);
        if ((!macAddress.equals("00-00-00-00-00-00")) && 
          (output.charAt(offset + 17) != '-')) {
          macAddresses.add(macAddress);
        }
        offset += 17;
      }
    }
  }

  /**
   * Throws NoSuchMethodException when the runtime lacks getHardwareAddress, which the caller uses
   * as a signal. A null hardware address, as loopback interfaces may return, gives "", which the
   * caller skips.
   */
  public static String getMacAddress(Object networkInterface)
    throws SocketException, NoSuchMethodException, InvocationTargetException, IllegalAccessException
  {
    String result = "";

    byte[] hardwareAddress = (byte[])networkInterface.getClass().getMethod("getHardwareAddress", null).invoke(networkInterface, null);
    if (hardwareAddress != null) {
      for (int n = 0; n < hardwareAddress.length; n++) {
        // Integer.toHexString sign-extends negative bytes, so byte -100 gives "ffffff9c" and the
        // last two digits are kept. Byte 5 gives "5" and is padded to "05".
        String hex = Integer.toHexString(hardwareAddress[n]);
        if (hex.length() < 2) {
          hex = "0" + hex;
        }
        else if ((hex.length() > 2) && 
          (hex.startsWith("ffffff")))
          hex = hex.substring(6);
        if (n < hardwareAddress.length - 1)
          result = result + hex + "-";
        else
          result = result + hex;
      }
    }
    return result;
  }

  /**
   * Runs "uname -i" on HP-UX and "hostid" on other non-Windows, non-mac systems, and returns
   * stdout unchanged. It does not wait for the process, and parseAndCheckLicense trims the text.
   */
  static String readHostId()
    throws UnknownHostException, IOException, InterruptedException
  {
    if (!osName.startsWith("Windows") && !osName.toLowerCase().startsWith("mac"))
    {
      String[] command;
      if (osName.toLowerCase().startsWith("hp-ux")) {
        command = new String[] { "uname", "-i" };
      }
      else {
        command = new String[] { "hostid" };
      }
      Process process = Runtime.getRuntime().exec(command);
      InputStream stream = new BufferedInputStream(process.getInputStream());

      StringBuffer buffer = new StringBuffer();
      int read;
      while ((read = stream.read()) != -1) {
        buffer.append((char)read);
      }
      stream.close();
      return buffer.toString();
    }
    return "";
  }

  /**
   * Only the first item of each list gets its label, and the rest are joined with commas; an empty
   * list adds no line, and the host id line needs a non-empty value.
   */
  static void appendSystemInfo(StringBuffer info)
  {
    info.append("-------------------------------\n");
    info.append("<<System Information>>\n");
    for (int n = 0; n < ipAddresses.size(); n++) {
      info.append((n == 0 ? "IP = " : "") + (String)ipAddresses.get(n) + (n == ipAddresses.size() - 1 ? "\n" : ", "));
    }

    for (int n = 0; n < macAddresses.size(); n++) {
      info.append((n == 0 ? "MACAddress = " : "") + (String)macAddresses.get(n) + (n == macAddresses.size() - 1 ? "\n" : ", "));
    }

    if ((hostId != null) && (hostId.length() > 0)) {
      info.append("HostID = " + hostId + "\n");
    }
  }
}
