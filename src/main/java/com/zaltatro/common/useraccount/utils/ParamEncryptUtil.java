package com.zaltatro.common.useraccount.utils;

import android.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts the parameters of an account request (a JSON text) with the config's key, as
 * CipherUtil decrypts: AES over the key's MD5, as Base64. Null when the key is missing.
 */
public class ParamEncryptUtil {

    public static String encrypt(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            return Base64.encodeToString(CipherUtil.cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
