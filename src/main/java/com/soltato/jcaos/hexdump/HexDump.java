/*
 * Renders byte arrays as hex dumps: toHex builds fixed-width uppercase hex digits, dumpRange
 * writes 16-byte rows of offset, hex and printable ASCII to a stream, and the print helpers buffer
 * that output for standard output.
 */
package com.soltato.jcaos.hexdump;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 헥사-덤프.
 */
public class HexDump {
    private HexDump() {
    }
    
    /**
     * Emits exactly requiredLength digits, lowest first, dropping higher ones; 0x1A with length 2
     * gives 'A' then '1', so "1A".
     */
    public static String toHex(long num, int requiredLength) {
        String ret = "";
        
        for (int i=0; i < requiredLength; i++) {
            int t = (int) ((num & 0xFFL) % 16);
            if (t < 10) {
                ret = (char) ('0' + t) + ret;
            } else {
                ret = (char) ('A' + t - 10) + ret;
            }
            
            num /= 16;
        }
        
        return ret;
    }
    
    public static String toHex(byte b) {
        // Masking turns a negative byte such as -1 into 255, giving "FF".
        return toHex(b & 0xFF, 2);
    }
    
    public static void dump(byte[] data, OutputStream os) throws IOException {
        dumpRange(data, 0, data.length, os);
    }
    
    public static void dumpRange(byte[] data, long start, long len, OutputStream os) throws IOException {
        String s = "";
        String ascii = "";
        
        for (long i=start; i < start+len; i++) {
            if ((i-start) % 16 == 0) {
                // The offset shown is the absolute index i, not counted from start.
                s += toHex(i, 6) + "-";
            }
            
            s += toHex(data[(int) i]) + " ";
            
            // AscII 표현
            if ((data[(int) i] & 0xff) < 0x20 || (data[(int) i] & 0xff) >= 0x7F) {
                ascii += ".";
            } else {
                ascii += (char) (data[(int) i] & 0xFF);
            }
            
            // 16바이트 단위로 출력
            if ((i-start) % 16 == 15) {
                os.write((s + " | " + ascii + "\n").getBytes());
                s = "";
                ascii = "";
            }
        }
        
        // 16바이트 단위가 아닌 나머지 처리
        if (s != "") {
            // Three spaces per missing byte keep the ASCII column aligned; a 20-byte range leaves
            // 4 bytes, so 12 slots are padded.
            int rem = 16 - (int) (len % 16);
            
            for (int i=0; i < rem; i++) {
                s += "   ";
            }
            
            os.write((s + " | " + ascii + "\n").getBytes());
        }
    }
    
    public static void printRange(byte[] data, long start, long len) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        dumpRange(data, start, len, baos);
        // println adds one blank line after the final row.
        System.out.println(new String(baos.toByteArray()));
    }
    
    public static void print(byte[] data) throws IOException {
        printRange(data, 0, data.length);
    }
}
