package com.zaltatro.common.useraccount.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for the account data the app keeps and sends. {@link #key} is this process's public key
 * (Base64, X.509); text encrypted to it decrypts here only, with the matching private key. A
 * text that can't be decrypted gives null.
 */
public class RsaCipher {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final KeyPair KEY_PAIR = generate();

    public static final String key = Base64.encodeToString(KEY_PAIR.getPublic().getEncoded(), Base64.NO_WRAP);

    private static KeyPair generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encrypts the UTF-8 text to a Base64 public key; null if either is unusable. */
    public static String encrypt(String text, String publicKey) {
        if (text == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey pub = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pub);
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Decrypts what was encrypted to this process's key ({@link #key}); null otherwise. */
    public static String decrypt(String cipherText, String publicKey) {
        if (cipherText == null || !key.equals(publicKey)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY_PAIR.getPrivate());
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
