/*
 * Turns standard Base64 text (A–Z, a–z, 0–9, '+', '/', '=' padding) into bytes, reading four
 * characters per step and writing up to three bytes each time. A null input yields an empty array.
 */
package com.zaltatro.framework.mymusic.cloud.cloudsync.crypto;

public class Base64Decoder {
    /**
     * 将字符串转为字节数组
     *
     */
    public static byte[] decode(String rawData) {
        byte[] result = null;
        if (rawData != null) {
            int j = 0;
            // Counts the trailing '=' padding characters, which become the number of bytes dropped
            // from the output length.
            for (int i = rawData.length() - 1; rawData.charAt(i) == '='; --i) {
                ++j;
            }
            // Every four characters carry three bytes, less the padding: "TWE=" has length 4 and
            // one '=', so 6*4/8 - 1 = 2 bytes.
            result = new byte[(6 * rawData.length() / 8) - j];
            int k = 0;
            for (int i = 0; i < rawData.length(); i += 4) {
                // Packs the four 6-bit values into one 24-bit group, first character in the
                // highest bits; each step reads i+1 to i+3, so the input length is expected to be
                // a multiple of four.
                int sixBit = (sixBitValue(rawData.charAt(i)) << 18)
                        + (sixBitValue(rawData.charAt(i + 1)) << 12)
                        + (sixBitValue(rawData.charAt(i + 2)) << 6)
                        + (sixBitValue(rawData.charAt(i + 3)));
                // The bound on result.length stops the last group from writing the bytes that
                // stand for padding.
                for (int m = 0; (m < 3) && (k + m < result.length); ++m) {
                    result[(k + m)] = (byte) ((sixBit >> (2 - m) * 8) & 0xFF);
                }

                k += 3;
            }
        } else {
            result = new byte[0];
        }
        return result;
    }

    protected static int sixBitValue(char ch) {
        if ((ch >= 'A') && (ch <= 'Z'))
            return (ch - 'A');
        if ((ch >= 'a') && (ch <= 'z'))
            return (ch - 'a' + 26);
        if ((ch >= '0') && (ch <= '9'))
            return (ch - '0' + 52);
        if (ch == '+')
            return 62;
        if (ch == '/') {
            return 63;
        }

        // Padding maps to 0 so it adds no bits to the group; any character outside the alphabet
        // gives -1.
        return ((ch == '=') ? 0 : -1);
    }
}
