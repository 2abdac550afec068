package com.zaltatro.framework.mymusic.cloud.cloudsync.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the bodies of the cloud playlist requests and decrypts their answers: AES in CBC mode
 * with PKCS#5 padding, the key and the iv being the bytes of the request's 16-character key and iv
 * strings.
 */
public class CloudCrypto {

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}

	public static byte[] encrypt(String text, String charset, String key, String iv) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(charset));
	}

	public static String decrypt(byte[] content, String charset, String key, String iv) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(content), charset);
	}
}
