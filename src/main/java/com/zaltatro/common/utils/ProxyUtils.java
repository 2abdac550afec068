package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Whether the device sends its traffic through an HTTP proxy (the system's http.proxyHost).
 */
public class ProxyUtils {

	private ProxyUtils() {
	}

	public static boolean hasProxy(Context context) {
		return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
	}
}
