/*
 * Turns each byte into two lowercase hex digits, high nibble first.
 */
package com.zaltatro.common.statistics.cscc.crypto;

/**
 * Bytes as lowercase hex text.
 */
public class HexUtil {

    /** Null for null. */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign extension, so byte -1 (0xff) gives 'f' then 'f'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
