package com.zaltatro.common.statistics.cscc.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) for the CSCC statistics channel. The cipher key is the MD5 of the key
 * text, so any key text (the session's dynamic key, a request's random key) gives a 128-bit key.
 */
public class AesUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Md5Util.md5(key.getBytes("UTF-8")), "AES"));
        return cipher;
    }

    public static byte[] encrypt(String key, byte[] data) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    public static String decrypt(String key, byte[] data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("AES decryption failed", e);
        }
    }
}
