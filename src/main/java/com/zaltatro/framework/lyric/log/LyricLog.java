/*
 * Static wrappers around android.util.Log under one tag. Each message is written only if
 * Log.isLoggable reports its level as enabled for the tag, and this is checked on every call.
 */
package com.zaltatro.framework.lyric.log;

import android.util.Log;

import java.util.Arrays;

/**
 * 歌词排版的调试日志（logcat 的 LyricLog 标签，按 Log.isLoggable 开关）
 */
public class LyricLog {
	private static final String TAG = "LyricLog";

	/** 每次绘制开始时调用，日志没有跨帧的状态，这里无事可做 */
	public static void resetLog() {
	}

	public static void info(String msg) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, msg);
		}
	}

	public static void debug(String msg) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, msg);
		}
	}

	public static void dumpTimes(long[] times) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			// The array is printed with Arrays.toString, for example "[0, 500, 1000]".
			Log.d(TAG, Arrays.toString(times));
		}
	}
}
