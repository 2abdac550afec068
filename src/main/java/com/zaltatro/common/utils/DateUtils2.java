package com.zaltatro.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text: format with a SimpleDateFormat pattern, and parse the servers'
 * "yyyy-MM-dd HH:mm:ss" form into milliseconds.
 */
public class DateUtils2 {

	private DateUtils2() {
	}

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text; IllegalArgumentException on any other form. */
	public static long parseDateTime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
