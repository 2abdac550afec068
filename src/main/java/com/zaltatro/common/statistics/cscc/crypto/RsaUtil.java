/*
 * Encrypts a string with an RSA public key given as Base64 text. The text is decoded to
 * X.509-encoded key bytes and turned into a PublicKey, which is used with PKCS#1 v1.5 padding; any
 * failure is printed and yields null.
 */
package com.zaltatro.common.statistics.cscc.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil
{
    public static byte[] encrypt(String content, String pk) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");   
            // getBytes() with no argument uses the platform default charset.
            byte[] plainText = content.getBytes();
            PublicKey publicKey = loadPublicKey(pk);

            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(plainText);
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        // Null stands for every failure, from a malformed key string to input too long for the key
        // size.
        return null;
    }
    
    public static PublicKey loadPublicKey(String pk) throws Exception {  
        byte[] keyBytes;  
        keyBytes = decodeBase64(pk);  
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);  
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
        // Throws on bad Base64 or on bytes that do not form an RSA public key, and encrypt turns
        // either into a null result.
        return keyFactory.generatePublic(keySpec);
    }  
        
    public static byte[] decodeBase64(String pk) {
    	return Base64.decode(pk, Base64.DEFAULT);
    }  
}
