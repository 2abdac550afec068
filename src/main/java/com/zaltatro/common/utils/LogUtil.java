package com.zaltatro.common.utils;

/**
 * The cloud and download code's names for DebugLog's logs.
 */
public class LogUtil {

	private LogUtil() {
	}

	public static void logDebug(String tag, String msg) {
		DebugLog.logDebug(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		DebugLog.logInfo(tag, msg);
	}

	public static void logError(String tag, String msg) {
		DebugLog.logError(tag, msg);
	}
}
