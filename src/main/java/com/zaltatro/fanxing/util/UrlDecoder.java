/*
 * Percent-decodes a string with java.net.URLDecoder, which also turns '+' into a space, but only
 * when the string contains '%'.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

import java.net.URLDecoder;

public class UrlDecoder {
    private static String lastText = null;
    private static int lastCode = -1;

    // 不含'%'时返回null；解码失败时原样返回
    public static String decodeUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("%")) {
            try {
                url = URLDecoder.decode(url);
            } catch (IllegalArgumentException ex) {
            }
        } else {
            url = null;
        }
        return url;
    }

}
