package com.zaltatro.common.utils;

/**
 * The kind of native support library the startup statistics report: 0, none here.
 */
public class CsoUtils {

	private CsoUtils() {
	}

	public static int getCsoType() {
		return 0;
	}
}
