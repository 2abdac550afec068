package com.zaltatro.fanxing.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {
	/**
	 * Debug output is printed only while this is 1 or lower; error output ignores it.
	 */
	private static int logLevel = 1;

    /**
     * 显示Debug日志
     * @param tag 	String
     * @param msg	String 需要输出的日志内容
     */
    public static void logDebug(String tag, String msg) {
        // Null or empty messages are dropped, and a null or empty tag falls back to "Fxlog".
        if (!TextUtils.isEmpty(msg)) {
            if (TextUtils.isEmpty(tag)) {
            	tag = "Fxlog";
            }
            if (logLevel <= 1) {
                Log.d(tag, msg);
            }
        }
    }
    
	/**
     * 显示Error日志
     * @param tag 	String
     * @param msg   String 需要输出的日志内容
     */
    public static void logError(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (TextUtils.isEmpty(tag)) {
            	tag = "Fxlog";
            }
            Log.e(tag, msg);
        }
    }
}
