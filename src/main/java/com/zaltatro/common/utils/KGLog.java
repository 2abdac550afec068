package com.zaltatro.common.utils;

/**
 * The database code's short names for DebugLog's logs.
 */
public class KGLog {

	private KGLog() {
	}

	public static void d(String tag, String msg) {
		DebugLog.logDebug(tag, msg);
	}

	public static void i(String tag, String msg) {
		DebugLog.logInfo(tag, msg);
	}
}
