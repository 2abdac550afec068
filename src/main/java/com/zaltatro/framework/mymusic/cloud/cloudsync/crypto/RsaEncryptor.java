/*
 * Encrypts short strings with an RSA public key given as Base64 text. loadPublicKey decodes the
 * text through Base64Decoder into an X.509 key spec and stores the resulting key, and encrypt
 * applies RSA with PKCS#1 v1.5 padding. encryptString chains these two steps and then turns the
 * ciphertext into text with ByteConverter, returning an empty string whenever a step throws.
 */
package com.zaltatro.framework.mymusic.cloud.cloudsync.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {
    /**
     * Stays null until loadPublicKey succeeds.
     */
    private RSAPublicKey publicKey;

    /**
     * 获取加密公钥
     */
    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Library exceptions are rethrown as plain Exceptions carrying a short message, so callers see
     * only the message text and not the original cause.
     */
    public void loadPublicKey(String publickey) throws Exception {
        try {
            byte[] key = Base64Decoder.decode(publickey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
    }

    /**
     * Uses the key argument rather than the stored field, so any RSA public key can be passed.
     */
    public byte[] encrypt(RSAPublicKey key, byte[] data) throws Exception {
        if (key == null) {
            throw new Exception("加密公钥为空, 请设置");
        }

        Cipher cipher = null;
        try {
            // With PKCS#1 v1.5 padding the input may be at most the key size in bytes minus 11:
            // for a 2048-bit key that is 256 - 11 = 245 bytes. Longer input reaches the
            // IllegalBlockSizeException branch.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] output = cipher.doFinal(data);

            return output;
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此加密算法");
        } catch (NoSuchPaddingException e) {
            // Unlike the other failures, a missing padding scheme returns null instead of
            // throwing.
            e.printStackTrace();
            return null;
        } catch (InvalidKeyException e) {
            throw new Exception("加密公钥非法,请检查");
        } catch (IllegalBlockSizeException e) {
            throw new Exception("明文长度非法");
        } catch (BadPaddingException e) {
            throw new Exception("明文数据已损坏");
        }
    }

    public static String encryptString(String str, String publicKey) {
        RsaEncryptor rsaEncrypt = new RsaEncryptor();
        try {
            // A failed key load is only printed. The stored key then stays null, so encrypt throws
            // in the next block and the method returns "".
            rsaEncrypt.loadPublicKey(publicKey);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {

            // getBytes() uses the platform default charset, so the ciphertext depends on that
            // encoding of the string.
            byte[] en_content = str.getBytes();
            byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), en_content);
            // Removes every space from ByteConverter's text form of the ciphertext, then trims the
            // ends.
            str = ByteConverter.bytesToString(cipher).replace(" ", "");
            str = str.trim();
        } catch (Exception exception) {
            exception.printStackTrace();
            str = "";
        }
        return str;
    }
}
