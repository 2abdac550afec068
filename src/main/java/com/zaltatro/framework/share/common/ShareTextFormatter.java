package com.zaltatro.framework.share.common;

import android.text.TextUtils;

import java.text.MessageFormat;

/**
 * Fills a configured share text template: {0} is the name shared, {1} its link. With no template
 * the name and the link are joined by a space.
 */
public class ShareTextFormatter {

	public static String format(String template, String name, String url) {
		if (TextUtils.isEmpty(template)) {
			return name + " " + url;
		}
		return MessageFormat.format(template, name, url);
	}
}
