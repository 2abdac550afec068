/*
 * Routes tagged log messages to the console and to per-tag, per-process files through DebugLog.
 * log drops ignored tags first, then, with the level fixed at consoleAndLogfile, calls both
 * logToConsole and writeToFile. Because the method is static synchronized, calls from different
 * threads run one at a time.
 */
package com.zaltatro.framework.service.log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.AppInfoUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;

public class Logger2 {
	
	private static final LogLevel level = LogLevel.consoleAndLogfile;
	
	private static String logDir = StoragePaths.ShiquLogDir;
	private static String processName = AppInfoUtils.getProcessName(KGCommonApplication.getAppContext());
	
	private static HashMap<String, Object> tagValues = new HashMap<String, Object>();
	
	private static String[] ignoreTags = {"reloadSong","ringtone"};
	
	private static String[] showTags = {"playcallstack"};
	
	private static enum LogLevel{
		toconsole,
		tologfile,
		consoleAndLogfile
	}
	
	
	public static synchronized void log(String tag, String msg){
		if(isIgnored(tag)){
			return;
		}
		switch(level){
		case toconsole:
			logToConsole(tag,msg);
			break;
		case tologfile:
			writeToFile(tag,msg);
			break;
		case consoleAndLogfile:
			logToConsole(tag, msg);
			writeToFile(tag,msg);
			break;
		}
	}
	
	private static void writeToFile(String tag, String msg){
		// For tag "net" the file is logDir + "net-" + the process name + ".log", so each process
		// writes its own file per tag.
		DebugLog.writeDatedLog(logDir + tag + "-" + processName + ".log", msg);
	}
	
	private static void logToConsole(String tag, String msg){
		
		// Only tags in showTags reach the console; a message containing "error" in any letter case
		// is logged as an error, others and null messages as info.
		boolean isShow = false;
		for(String showtag : showTags){
			if(showtag.equals(tag)){
				isShow = true;
				break;
			}
		}
		
		if(isShow){
			if(msg != null && msg.toLowerCase().contains("error")){
				DebugLog.logError(tag, msg);
			}else{
				DebugLog.logInfo(tag, msg);
			}
		}
	}
	
	/**
	 * Exact, case-sensitive match against ignoreTags; a null tag is never ignored.
	 */
	private static boolean isIgnored(String tag){
		boolean ignore = false;
		for(String deadtag : ignoreTags){
			if(deadtag.equals(tag)){
				ignore = true;
				return ignore;
			}
		}
		return ignore;
	}
}
