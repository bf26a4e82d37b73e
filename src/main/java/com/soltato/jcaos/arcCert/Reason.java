package com.soltato.jcaos.arcCert;

/**
 * A bit set; a value may combine several flags, such as 0xC0 for user and ARC request.
 */
public class Reason {
    int value;

    public final static int UserRequest=0x80;
    public final static int ArcRequest=0x40;
    public final static int Expired=0x20;

    Reason(int value) {
        this.value = value;
    }

    /**
     * Creates an instance for the given reason bits.
     *
     * @param value int
     * @return Reason
     */
    public static Reason getInstance(int value) {
        return new Reason(value);
    }

    public boolean isUserRequest() {
        return hasFlag(UserRequest);
    }

    public boolean isArcRequest() {
        return hasFlag(ArcRequest);
    }

    public boolean isExpired() {
        return hasFlag(Expired);
    }

    /**
     * checks whether any of the given bits is set.
     *
     * @return		boolean
     */
    boolean hasFlag(int f) {
        if( (value & f) != 0 )
            return true;
        return false;
    }

    public int toInt() {
        return this.value;
    }

    /**
     * With no known bit set, an empty string is returned.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (isUserRequest()) sb.append("userRequest, ");
        if (isArcRequest()) sb.append("arcRequest, ");
        if (isExpired()) sb.append("expired, ");

        if (sb.length() == 0) return "";
        return sb.substring(0, sb.length() - 2);
    }
}
