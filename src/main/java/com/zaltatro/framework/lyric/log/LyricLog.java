package com.zaltatro.framework.lyric.log;

import com.zaltatro.common.utils.DebugLog;

import java.util.Arrays;

/**
 * 歌词排版的调试日志
 */
public class LyricLog {
	private static final String TAG = "LyricLog";

	/** 每次绘制开始时调用，日志没有跨帧的状态，这里无事可做 */
	public static void resetLog() {
	}

	public static void info(String msg) {
		DebugLog.logInfo(TAG, msg);
	}

	public static void debug(String msg) {
		DebugLog.logDebug(TAG, msg);
	}

	public static void dumpTimes(long[] times) {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.logDebug(TAG, Arrays.toString(times));
		}
	}
}
