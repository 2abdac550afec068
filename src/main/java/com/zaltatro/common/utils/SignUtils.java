/*
 * Builds a request signature. Parameters are sorted by key and joined as key then value with no
 * separators, then the secret key is appended, then the post_body value if one is present. The
 * whole string goes to Md5Encoder.encode. For {b=2, a=1}, key K and no body, the input is "a1b2K".
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SignUtils {
	
	public static String signSalt = "YOUR_SIGN_SALT";

	private static String buildSignString(Hashtable<String, Object> paramMap) {
		LinkedHashMap<String, Object> sortParams = sortParams(paramMap);
		StringBuilder builder = new StringBuilder();

		String key;
		for (Iterator<String> iterator = sortParams.keySet().iterator(); iterator
				.hasNext(); builder.append(key).append(sortParams.get(key)))
			key = iterator.next();

		return builder.toString();
	}

	private static LinkedHashMap<String, Object> sortParams(
			Hashtable<String, Object> params) {
		// Keys sort in natural String order, so uppercase letters come before lowercase ones.
		ArrayList<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		LinkedHashMap<String, Object> sortParams = new LinkedHashMap<String, Object>();

		for (String key: keys) {
			sortParams.put(key, params.get(key));
		}

		return sortParams;
	}

	/**
	 * 
	 * @param secretkey
	 * @param params
	 *            all non-file parameters
	 * @return
	 */
	public static String sign(String secretkey,
			Hashtable<String, Object> params) {
		String str = null;
		if (params.containsKey("post_body")) {
			str = new String();
			str = String.copyValueOf((params.get("post_body").toString())
					.toCharArray());
			// post_body is removed from the caller's table, so it is signed once, after the
			// secret, and is gone from params when sign returns.
			params.remove("post_body");
		}

		StringBuilder token = new StringBuilder();
		token.append(buildSignString(params)).append(secretkey);

		if (str != null && !TextUtils.isEmpty(str)) {
			token.append(str);
		}
		
		Md5Encoder md5 = new Md5Encoder();
		return md5.encode(token.toString());
	}
}
