/*
 * Produces request strings through native functions and encrypts or decrypts text with DES-CBC in
 * Java. getAA, getBB and encryptString reach native code only when NativeLibraryStatus reports the
 * library as loaded, and otherwise return "". The avatar, VIP and pay helpers each pair a fixed
 * 8-byte IV and key with the shared decrypt and encrypt methods. Those methods exchange ciphertext
 * as uppercase hex through hexStringTobyte and byteToHexString. Failures in the Java cipher path
 * return "" instead of throwing.
 */
package com.zaltatro.framework.player;

import com.zaltatro.common.utils.NativeLibraryStatus;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KGKey {	
	
	// placeholder values
	private static byte[] mAvatarIv=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static byte[] mAvatarKey=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	private static byte[] mVIPIv=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static byte[] mVIPKey=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	private static byte[] mPAYIv=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	private static byte[] mPAYKey=new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

	/**
	 * Any Throwable from the native call is caught, including a link error, and yields "" just as
	 * an unloaded library does.
	 */
	public static String getAA(String wh,String locid,String cellid,String version,String plat, String channel, String apiver,
            String imei){
		if (NativeLibraryStatus.isLoaded()) {
			try {
				return getA(wh, locid, cellid, version, plat, channel, apiver, imei);
			} catch (Throwable e) {
			}
		}
		return "";
	}
	
	/**
	 * Has the same guard and fallback as getAA, but passes fewer arguments to the native getB.
	 */
	public static String getBB(String wh,String version,String plat,String channel,String active,String imei){
		if (NativeLibraryStatus.isLoaded()) {
			try {
				return getB(wh, version, plat, channel, active, imei);
			} catch (Throwable e) {
			}
		}
		return "";
	}
	
	private static native String getA(String wh,String locid,String cellid,String version,String plat, String channel, String apiver,
            String imei);
	private static native String getB(String wh,String version,String plat,String channel,String active,String imei);
	private static native String decryptAvatar(String mString);
	
    public static String decryptAvatarInJava(String mString){
    	return decrypt(mString,mAvatarIv,mAvatarKey);
    }
    
    public static String decryptVIP(String mString){
    	return decrypt(mString,mVIPIv,mVIPKey);
    }
    
    public static String encryptVIP(String mString){
    	return encrypt(mString,mVIPIv,mVIPKey);
    }
    
    public static String decryptPAY(String mString){
    	return decrypt(mString,mPAYIv,mPAYKey);
    }
    
    public static String encryptPAY(String mString){
    	return encrypt(mString,mPAYIv,mPAYKey);
    }

    /**
     * Converts hex to bytes, then runs DES/CBC/PKCS5Padding with the given IV and key. Malformed
     * hex throws NumberFormatException, and a length that is not a multiple of 8 bytes or bad
     * padding fails inside the cipher. Each of these is caught, printed and turned into "".
     */
    private static String decrypt(String mString,byte[] mIv,byte[] mKEY) {  
    	try {
    		byte[] bytesrc = hexStringTobyte(mString);
 			IvParameterSpec zeroIv = new IvParameterSpec(mIv);
 			SecretKeySpec key = new SecretKeySpec(mKEY, "DES"); 
 			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
 			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
 			byte[] decryptedData = cipher.doFinal(bytesrc); 
 			return new String(decryptedData);  
 		} catch (Exception e) {  
 			e.printStackTrace();
 		}
    	return "";
    }
    
    /**
     * Encodes the text as UTF-8, encrypts it and returns uppercase hex. A null input or a cipher
     * failure is swallowed silently and returns the initial "".
     */
    private static String encrypt(String mString,byte[] mIv,byte[] mKEY) {  
    	String str="";
    	try {
 			IvParameterSpec zeroIv = new IvParameterSpec(mIv);
 			SecretKeySpec key = new SecretKeySpec(mKEY, "DES"); 
 			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
 			cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
 			byte[] encryptedData = cipher.doFinal(mString.getBytes("UTF-8")); 
 			return byteToHexString(encryptedData);
 		} catch (Exception e) {  
 		}
 		return str;
    }
    
    /**
     * Unlike getAA and getBB, this has no try/catch, so an error thrown by the native call reaches
     * the caller.
     */
    public static String encryptString(String mString){
    	if (NativeLibraryStatus.isLoaded()) {
			return native_encryptString(mString);
		}
		return "";
    }
    
	private native static String native_encryptString(String mString);

    /**
     * Takes two characters per byte and discards a trailing odd character. For example, "0AFF"
     * parses to 10 and 255, and the cast wraps 255 to -1.
     */
    public static byte[] hexStringTobyte(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hexStringIndex = i * 2;
            int resultIndex = i;
            int byte0 = Integer.parseInt(hex.substring(hexStringIndex,hexStringIndex+2),16);
            result[resultIndex] = (byte) byte0;
        }
        return result;
    }
	
    /**
     * Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff". Single digits are
     * padded, so 10 becomes "0a". The result is uppercased, so {10, -1} gives "0AFF".
     */
    public static String byteToHexString(byte[] bytes) {
    	if (bytes==null) {
			return null;
		}
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String str = Integer.toHexString(bytes[i] & 0xFF);
            if (str.length() < 2)
                sb.append(0);
            sb.append(str);
        }
        return sb.toString().toUpperCase();
    }
	
}
