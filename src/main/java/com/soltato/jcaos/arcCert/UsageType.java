/*
 * Holds an integer of usage bit flags and tests it against three masks.
 */
package com.soltato.jcaos.arcCert;

public class UsageType {
    int value;

    public static int Online       = 0x0080; 
    public static int Mobile       = 0x0040;
    public static int PaperEnable  = 0x0020;

    UsageType(int value) {
        this.value = value;
    }

    /** 
     * Creates an instance for the given usage bits.
     *
     * @param value int
     * @return UsageType
     */
    public static UsageType getInstance(int value) {
        return new UsageType(value);
    }

    /**
     * Any value with bit 0x80 set counts as online, whatever other bits are set.
     */
    public boolean isOnline() {
        if( (this.value & Online) != 0 ) return true;
        return false;
    }

    public boolean isMobile() {
        if( (this.value & Mobile) != 0 ) return true;
        return false;
    }

    public boolean isPaperEnable() {
        if( (this.value & PaperEnable) != 0 ) return true;
        return false;
    }

    /**
     * Returns the raw value, including any bits outside the three masks.
     */
    public int toInt() {
        return this.value;
    }

    /**
     * With no known bit set, returns an empty string.
     */
    public String toString() {
        // Each known flag is appended with a trailing comma and space, and the last pair is cut
        // off at the end; for 0xA0, online and paperEnable match, giving "online, paperEnable".
        StringBuffer sb = new StringBuffer();
        if (isOnline()) sb.append("online, ");
        if (isMobile()) sb.append("mobile, ");
        if (isPaperEnable()) sb.append("paperEnable, ");

        if (sb.length() == 0) return "";
        return sb.substring(0, sb.length() - 2);
    }
}
