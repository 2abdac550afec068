/*
 * Static relay for log messages: until setCallback installs a LogCallback, info, debug and error
 * drop their messages; afterwards each call goes straight to it on the caller's thread.
 */
package com.zaltatro.common.network.util;

public class Logger2 {
	private static LogCallback callback;
	public static void setCallback(LogCallback log){
		callback = log;
	}
	public static void info(String tag, String msg){
		if(callback != null)
			callback.onInfo(tag, msg);
	}
	public static void debug(String tag,String msg){
		if(callback != null)
			callback.onDebug(tag, msg);
	}
	public static void error(String tag,String msg, Throwable tr){
		if(callback != null)
			callback.onError(tag, msg, tr);
	}
	public interface LogCallback{
		public void onInfo(String tag, String msg);
		public void onError(String tag, String msg, Throwable tr);
		public void onDebug(String tag, String msg);
	}
}
