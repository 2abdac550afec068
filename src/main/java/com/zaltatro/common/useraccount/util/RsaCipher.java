package com.zaltatro.common.useraccount.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher SSOService seals a calling app's package name with before it asks for a third-party
 * token: DES with the 8-byte key the caller derives from its app key, the result in Base64.
 */
public class RsaCipher {

    public String encrypt(String text, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
