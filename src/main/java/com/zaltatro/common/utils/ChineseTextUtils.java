/*
 * Normalizes song-title text for searching. toT9Digits turns pinyin letters into keypad digits and
 * toHalfWidth folds full-width characters to ASCII. toPinyinSegments and toPinyin hand text to
 * PinyinConverter; toPinyinSegments first folds to half width when the text has a non-ASCII
 * character. getPinyin and toDigits forward under other names.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class ChineseTextUtils {
    
    /**
     * 转换成T9的键入
     * @param data  拼音对应的char数组
     * @return  拼音对应的T9键
     */
    public static String toT9Digits(char[] data) {
        if(data == null || data.length == 0)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        // Only lowercase a–z are mapped, on the keypad layout with pqrs on 7 and wxyz on 9. Any
        // other character, including uppercase letters and digits, is appended unchanged, so "ni3"
        // becomes "643".
        for (char c : data) {
            switch (c) {
            case 'a':
            case 'b':
            case 'c':
                sb.append('2');
                break;
            case 'd':
            case 'e':
            case 'f':
                sb.append('3');
                break;
            case 'g':
            case 'h':
            case 'i':
                sb.append('4');
                break;
            case 'j':
            case 'k':
            case 'l':
                sb.append('5');
                break;
            case 'm':
            case 'n':
            case 'o':
                sb.append('6');
                break;
            case 'p':
            case 'q':
            case 'r':
            case 's':
                sb.append('7');
                break;
            case 't':
            case 'u':
            case 'v':
                sb.append('8');
                break;
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                sb.append('9');
                break;
            default:
                if (c < 0 && c > 9)
                    break;
                sb.append(c);
                break;
            }
        }
        return sb.toString();
    }
    
    /**
     * 汉字全角转半角 ABCD１２３４５６７８＠ｈｉ -> ABCD12345678@hi
     * @param input 输入字符串
     * @return 转为半角后的字符串
     */
    public static String toHalfWidth(String input) {
        if(TextUtils.isEmpty(input)) {
            return "";
        }
        char[]  data = input.toCharArray();
        
        // 12288 is the ideographic space U+3000. 65281–65374 (U+FF01–U+FF5E) are the full-width
        // forms of ASCII 33–126, and subtracting 65248 (0xFEE0) maps each to its ASCII twin: '１'
        // (65297) becomes '1' (49).
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 12288) { // 特殊的空格
                data[i] = (char) 32;
            } else if (data[i] > 65280
                    && data[i] < 65375) { // 其他ASCII转换
                data[i] = (char) (data[i] - 65248);
            }
        }
        return new String(data);
    }
    
    /**
     * 获取一串歌名的分段拼音.
     * @param chines 需要转换分段拼音的拼音歌名
     * @return 返回首字拼音与拼音两种类型.
     */
    public static String[] toPinyinSegments(String chines){
    	if(TextUtils.isEmpty(chines))
    	{
    		// Empty input yields two empty strings, so the empty case keeps the two-entry shape.
    		return new String[]{"","",};
    	}
    	if (containsMultiByte(chines)) {
			chines = toHalfWidth(chines);
		}
    	
		return PinyinConverter.toPinyinSegments(chines);
    }
    
    /**
     * 获取拼音.
     * @param chines 需要转换拼音的歌名
     * @return 拼音.
     */
    public static String toPinyin(String chines){
    	if(TextUtils.isEmpty(chines))
    	{
    		return "";
    	}    	
		return PinyinConverter.toPinyin(chines);
    }

    public static boolean containsDoubleByteGbk(String words) {
        if(TextUtils.isEmpty(words))
        {
            return false;
        }
        try {
            // In GBK the lead byte of every double-byte character has its high bit set and is
            // therefore negative as a Java byte, while ASCII bytes never are. So any negative byte
            // means non-ASCII text. An unsupported charset returns false.
            byte[] nativeLyric = words.getBytes("GBK");
            for (int i = 0; i < nativeLyric.length; i++) {
                if ((nativeLyric[i] < 0)) {
                    return true;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean containsMultiByte(String str){
    	if(TextUtils.isEmpty(str))
    	{
    		return false;
    	}
    	int charLength = str.length();
    	// getBytes uses the platform default charset (UTF-8 on Android), where every non-ASCII
    	// character takes two or more bytes, so a length mismatch means at least one such
    	// character.
    	int byteLength = str.getBytes().length;
    	
    	if(byteLength != charLength){
    		return true;
    	}
    	else{
    		return false;
    	}
    }

    // The names the scanner and the song lists call.
    public static String[] getPinyin(String chines) {
        return toPinyinSegments(chines);
    }

    public static String toDigits(char[] data) {
        return toT9Digits(data);
    }
}
