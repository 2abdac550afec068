/*
 * Encodes a string with the default-charset URLEncoder and turns + into %20, so "a b" becomes
 * "a%20b"; null or empty input gives "".
 */
package com.zaltatro.common.network.util;

import java.net.URLEncoder;

public class UrlUtil {
	
	private static boolean isEmpty(CharSequence str) {
		if (str == null || str.length() == 0)
			return true;
		else
			return false;
	}

	public static String encodeUrl(String str)
    {
		if(isEmpty(str))
			return "";
		return URLEncoder.encode(str).replace("+", "%20");
    }

}
