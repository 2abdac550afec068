/*
 * Static logging front end that writes to logcat, to a rolling file through FileLogger, or to
 * dated plain-text files, depending on bit flags. Bit 1 of debugFlags turns logcat on and bit 2
 * turns file logging on. setDebugFlags derives both booleans from the flags and initializes the
 * log file. toggleDebugFlag persists changes in PreferenceStore2 and sends them to the background
 * service, whose handleDebugIntent applies them without resending. applyDebugFlagsAsync restores
 * the stored flags. Stack-trace and assertion helpers follow the fixed logcatEnabledDefault
 * instead of the runtime flags.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.preferences.PreferenceStore2;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

@SuppressWarnings({"unchecked", "rawtypes"})
public class DebugLog {


    // Set to the log directory by initLogFile; stays null until file logging is first initialized.
    public static String logDirectory;

    private static boolean logcatEnabledDefault = true;

    private static boolean logEnabledFlag = false;
    // The eq log and the file output of logErrorRemote follow the build type rather than
    // debugFlags.
    private static boolean eqLogEnabled = AppInfoUtils.isDebugBuild();
    private static boolean remoteLogEnabled = AppInfoUtils.isDebugBuild();
	
	private static String kugouLogPath = StoragePaths.ShiquLogDir + "kugou.log";
	
    private static String eqLogPath = StoragePaths.FeedbackAttachmentDirAlias + "kugou.log";
    private static String networkLogPath = StoragePaths.ShiquLogDir + "network.log";
    
    // Counts the entries written by logEqDatetime, which stops writing once the count passes 300.
    public static int eqLogCount = 0;
	
    private static boolean logcatEnabled = logcatEnabledDefault;
    
    private static boolean logFileEnabled = false;
    
    // Bit 1 is logcat and bit 2 is file logging, so 3 enables both; the static block starts it at
    // 1 because logcatEnabledDefault is true.
    private static int debugFlags = 0;

    static {
    	if(logcatEnabledDefault){
    		debugFlags = 1;
    	}
    }
    
    // Set by initLogFile; lets logErrorRemote initialize the file logger lazily on first use.
    static boolean logFileInitialized = false;
    
    // Action and extra key shared by the intent that setDebugFlags sends and the intent
    // handleDebugIntent accepts.
    private static String debugAction = "kglog_actition";
    private static String debugExtraKey = "kglog_enable_flag";
    
    private static long lastCheckTime = 0;

    public static void clearLogFile(){
        FileUtils.deletePathRecursively(eqLogPath);
    }
    

    public static void logDebugDefault(String msg){
    	// Empty or null messages are skipped here, while logDebug prints a null message as the
    	// text null.
    	if ( logcatEnabled && !TextUtils.isEmpty(msg) ){
    		Log.d("KGLog", msg);
    	}
    }
    
    public static void logDebug(String tag, String msg) {
        if (logcatEnabled) {
            Log.d(tag, ""+msg);
        }
    }
	
	public static void logDebugWithStack(String tag, String msg) {
		// Gated by the fixed default rather than logcatEnabled; the message goes out at error
		// level, followed by the call stack from logCallStack.
		if (logcatEnabledDefault) {
			logError(tag, msg);
			logCallStack(tag);
		}
	}
    
    public static void logErrorDefault(String msg){
    	if ( logcatEnabled ){
    		Log.e("KGLog", msg);
    	}
    }
	
    public static void logError(String tag, String msg) {
        if (logcatEnabled) {
        	// Null becomes an empty string because Log.e needs a non-null message.
        	if(msg == null)
        		msg = "";
            Log.e(tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        if (logcatEnabled) {
            Log.w(tag, msg == null ? "" : msg);
        }
    }

    public static void logInfoDefault(String msg){
    	if ( logcatEnabled ){
    		Log.i("KGLog", msg);
    	}
    }
	
	public static void logInfo(String tag, String msg) {
        if (logcatEnabled) {
        	// Empty messages are dropped, so a null message never reaches Log.i.
        	if (!TextUtils.isEmpty(msg)) {
        		Log.i(tag, msg);
        	}
        }
    }
	
	/**
	 * 输出堆栈位置
	 * @param tag
	 */
	public static void logStack(String tag) {
        // Starting at frame 2 skips logStackTrace and logStack, so the trace begins at the caller
        // of logStack.
        logStackTrace(tag, 2, "stack");
    }
	
	/**
	 * 输出堆栈位置
	 * @param tag tag
	 * @param from 从第几层开始输出堆栈信息
	 * @param title 标题
	 */
	public static void logStackTrace(String tag, int from, String title) {
		if (!isDebugEnabled()) 
			return;
		
		// A new Throwable captures the current stack; index 0 is this method, so from chooses how
		// many inner frames to leave out.
		Throwable ex = new Throwable();  
        StackTraceElement[] stackElements = ex.getStackTrace();  
          
        if(stackElements != null){  
        	logInfo(tag, "--------------" + title + "---------------------");
        	StringBuilder stringBuilder = new StringBuilder();
            for(int i = from; i < stackElements.length; i++){  
                stringBuilder.append("at " + stackElements[i].getClassName() + "." + stackElements[i].getMethodName() 
                        + "(" + stackElements[i].getFileName() + ":" + stackElements[i].getLineNumber() + ")\n");
            }
            logDebug(tag, stringBuilder.toString());
            logInfo(tag, "--------------" + title + "--over---------------");
        }
	}
	
	public static void logException(String tag, Throwable e) {
        if (isDebugEnabled() && null != e && tag != null) {
        	StringWriter stringWriter = new StringWriter();
        	e.printStackTrace(new PrintWriter(stringWriter));
        	logError(tag, stringWriter.toString());
        	e.printStackTrace();
        }
    }
	
	/**
	 * 通过debug包日志控制开关来判断是否需要打印堆栈等
	 */
	public static boolean isDebugEnabled()
	{
		// Returns the fixed default, so changes made through setDebugFlags do not affect it.
		return logcatEnabledDefault;
	}
    
	public static void logThrowable( Throwable e ) {
        // Always printed; the file copy is written only when file logging is on.
        e.printStackTrace();
        if( logFileEnabled ) {
            String log = Log.getStackTraceString(e);
            String tag = "KGLog-Throwable";
            FileLogger.logError( tag, log);
        }
        if ( logcatEnabledDefault ) {
        	// Reached whenever the fixed default is on, after the throwable has been printed and
        	// logged.
        	Assertions.fail("产生了一个在正式包中，可以被捕获的异常");
        }
    }
	
	private static boolean isWritable(String path) {
		// Reports true as soon as external storage is mounted, after asking FileUtils to create
		// the file.
		if (StorageUtils.isExternalStorageMounted()) {
			FileUtils.createFile(path, 0);
			return true;
		}
		return false;
	}
	
	public static void writeDatedLog(String path, String msg) {
        if (logcatEnabledDefault) {
			StringBuffer sb = new StringBuffer();
			sb.append("datetime:");
			// Each entry is a datetime header line and then the message, followed by the
			// blank-line separator that appendToFile adds.
			sb.append(DateUtils2.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
			sb.append("\r\n");
			sb.append(msg);
			appendToFile(path, sb.toString());
        }
    }
	
	/**
	 * 追加字符串到指定文件
	 * @param filePath 文件路径
	 * @param data 字符串数据
	 */
	public static void appendToFile(String filePath, String data) {
		if (isWritable(filePath)) {
			// Every write ends with two CRLF pairs, leaving a blank line between entries; bytes
			// use the platform default charset.
			FileUtils.appendBytes(filePath, (data + "\r\n\r\n").getBytes());
		}
	}
	
	public static void logEqDatetime(String msg) {
    	// The count starts at 0 and the check is <= 300, so at most 301 entries are written per
    	// process.
    	if(eqLogEnabled && eqLogCount<=300) {
			StringBuffer sb = new StringBuffer();
			sb.append(DateUtils2.format(new Date(),"yyyy-MM-dd HH:mm:ss : "));
			sb.append("\r\n");
			sb.append(msg);
			appendToFile(eqLogPath, sb.toString());
			eqLogCount+=1;
			logDebug("eq",msg);
    	}
	}

     /**
      * 输出网络调试信息，文件超过1M时，删除文件
      */
     public static void logNetwork(String cmd) {
             try {
                     //日志文件超过1M，就删除
                     File file = new PathFile(networkLogPath);
                     // 1024*1024 is 1048576 bytes; a larger file is deleted before appending, so
                     // the log restarts once it grows past 1 MiB.
                     if (file.length() > 1024*1024) {
                             FileUtils.deleteFileWithLog(file);
                     }
             } catch (Exception e) {

             }

             // Appending still runs when the size check threw, because that exception is
             // swallowed.
             appendNetworkLog(cmd);
     }

     public static void appendNetworkLog(String cmd) {
             // Both Exception and Error are caught, so a network log write never passes a failure
             // to the caller.
             try {
                     StringBuffer sb = new StringBuffer();
                     sb.append("\r\n");
                     sb.append(DateUtils2.format(new Date(),"yyyy-MM-dd HH:mm:ss.SSS : "));
                     sb.append(cmd);
                     sb.append("\r\n");
                     appendToFile(networkLogPath, sb.toString());
             } catch (Exception e) {
             } catch (Error er) {
             }
     }

     /**
      * 网络异常日志输出
      */
     public static void logNetworkException(String cmd, Exception exception) {
             try {
                     StringBuffer sb = new StringBuffer();
                     sb.append("\r\n");
                     sb.append(DateUtils2.format(new Date(),"yyyy-MM-dd HH:mm:ss.SSS : "));
                     sb.append(cmd);
                     sb.append("\r\n");

                     // With an exception, this adds its class name, its message when non-empty and
                     // one line per stack frame; a null exception logs only the command.
                     if (exception != null) {
                             sb.append("EXCEPTION: ").append(exception.getClass().getName()).append("\r\n");
                             if (!TextUtils.isEmpty(exception.getMessage())) {
                                     sb.append("MSG: ").append(exception.getMessage()).append("\r\n");
                             }

                             sb.append("STACK:").append("\r\n");
                             for (StackTraceElement element: exception.getStackTrace()) {
                                     sb.append(element.toString()).append("\r\n");
                             }
                     }

                     appendToFile(networkLogPath, sb.toString());
             } catch (Exception e) {
             } catch (Error er) {
             }
     }
     
     public static void applyDebugFlagsAsync() {
    	 if (!KGCommonApplication.isKnownProcess()) {
    		 return;
    	 }
    	 new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				Log.w("dev3-KGLog","doInBackground");
				boolean isUi = KGCommonApplication.isForeground();
				// -1 means no flags are stored yet, so the current flags (1 by default) are
				// applied again.
				int flags = PreferenceStore2.getDebugFlags();
				if(flags == -1){
					flags = debugFlags;
				}
				// isUi is passed as initLogName, so the log file is rolled over only in the
				// foreground case. syncToBackground is false, so no intent is sent.
				setDebugFlags(flags, isUi,false);
				return null;
			}
    	   
       }.execute();
    	 
     }
     
     public static boolean isLogcatEnabled() {
 		return logcatEnabled;
 	}
    
    public static boolean isLogFileEnabled() {
		return logFileEnabled;
	}
    
     /**
      * 设置调试标志
      * @param flags 调试标志
      * @param initLogName 是否检查日志文件大小并重新初始化日志文件
      * @param syncToBackground 是否通知后台进程同步调试状态
      */
     public static int setDebugFlags(int flags,boolean initLogName,boolean syncToBackground) {
		 debugFlags = flags;
		 // For example, flags 2 turns logcat off and file logging on; other bits stay in
		 // debugFlags but have no effect here.
		 logcatEnabled = (debugFlags & 1) > 0;
		 logFileEnabled = (debugFlags & 2) > 0;
		 // The file is initialized only when enabling; clearing bit 2 makes no FileLogger call.
		 if( logFileEnabled ) {
			 initLogFile(initLogName);
		 }
		 // handleDebugIntent applies such an intent with syncToBackground false, so receiving it does not
		 // send another one.
		 if(syncToBackground){
			 Context c = KGCommonApplication.getAppContext();
				 Intent in = new Intent();
				 in.setClassName(c, "com.zaltatro.framework.service.KugouBackgroundService");
				 in.setAction(debugAction);
				 in.putExtra(debugExtraKey, debugFlags);
				 c.startService(in);
		 }
		 Log.e("KGLog", "setDebugFlag mIsLogcat "+logcatEnabled+
				 ", mIsLogFile "+logFileEnabled+", "+FileLogger.getDebugInfo());
		 return debugFlags;
	}
     
     private static void initLogFile(boolean initLogName){
    	 // The flag is set before any FileLogger call, so logErrorRemote will not repeat
    	 // initialization even if init fails.
    	 logFileInitialized = true;
    	 logDirectory = StoragePaths.ShiquLogDir;
		     // Re-initializes when asked to, or when FileLogger has not been set up; otherwise the
		     // existing setup is reused.
		     if( initLogName || !FileLogger.initialized ){
				 String logName = "kugou_v2.log";
				 if (initLogName) {
					 // 10*1024*1024, which is 10485760 bytes, is the size limit passed to
					 // rollOverIfFull, applied only when initLogName is true.
					 FileLogger.rollOverIfFull(logDirectory, logName, 10*1024*1024);
				 }
				 FileLogger.init(KGCommonApplication.getAppContext(), logDirectory, logName);
			 }
     }
     
     /**
      * 切换调式标志
      * @param flag 标志
      * @param open 开关
      */
     public static int toggleDebugFlag( int flag, boolean open ){
    	 if( open ) {
			 // For example, flags 1 with toggleDebugFlag(2, true) gives 3, and then
			 // toggleDebugFlag(1, false) gives 2.
			 debugFlags |= flag;
		 } else {
			 debugFlags &= ~flag;
		 }
		 // Applies the flags with roll-over and background sync, then persists them, so
		 // applyDebugFlagsAsync restores the same flags on a later start.
		 setDebugFlags(debugFlags, true,true);
		 PreferenceStore2.setDebugFlags(debugFlags);
    	 return debugFlags;
     }
     
     public static boolean handleDebugIntent(Intent in){
    	 if(in != null && debugAction.equals(in.getAction())){
    		 // A missing extra reads as 0, which turns off both logcat and file logging.
    		 int flag = in.getIntExtra(debugExtraKey, 0);
    		 setDebugFlags(flag,false,false);
    		 showDebugStatus();
    		 return true;
    	 }else{
    		 return false;
    	 }
     }
     
     public static void showDebugStatus() {
    	 // The toast reports whether this is the support process, together with both switches and
    	 // FileLogger details.
    	 boolean isService = KGCommonApplication.isSupportProcess();
    	 String status = "Logcat "+logcatEnabled+
 				"; LogFile"+logFileEnabled +";后台台进程 "+isService+"\n"+FileLogger.getDebugInfo();
    	 Toast.makeText(KGCommonApplication.getAppContext(), status, Toast.LENGTH_SHORT).show();
     }
     
     public static void clearLogs(){
    	 String[] ret = FileLogger.getLogFiles();
    	 String msg = "清理日志:";
    	 // Null from FileLogger.getLogFiles shows a failure note; otherwise the returned names are
    	 // appended with no separator.
    	 if( ret == null ) {
			 msg += "失败";
		 } else {
			 for( String file : ret ) {
				 msg += file;
			 }
		 }
    	 Toast.makeText(KGCommonApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
     }
     
     public static void logInfoAll(String tag, String msg) {
    	 if( logcatEnabled ) {
			 Log.i(tag, msg);
		 }
    	 if( logFileEnabled ) {
			 FileLogger.logInfo(tag, msg);
		 }
     }
     
     public static void logErrorAll(String tag, String msg) {
    	 if( logcatEnabled ) {
			 Log.e(tag, msg);
		 }
    	 if( logFileEnabled ) {
			 FileLogger.logError(tag, msg);
		 }
    }
     
     public static void logWarnOnly(String tag, String msg) {
         if( logcatEnabled ) {
			 Log.w(tag, msg);
		 }
     }
     
     public static void logErrorRemote(String tag, String msg) {
    	 if( logcatEnabled ) {
			 Log.e(tag, msg);
		 }
    	 // Writes through FileLogger whenever remoteLogEnabled is set, even when logFileEnabled is
    	 // false.
    	 if( remoteLogEnabled ) {
    		 // 日志文件未初始化时先初始化
    		 if( !logFileInitialized ) {
				// Lazy setup passes false, so no roll-over happens on this path.
				initLogFile(false);
			}
    		 FileLogger.logError(tag, msg);
    	 }
     }
     
     public static void logThrowableFile( Throwable e ) {
    	 // Unlike logThrowable, the stack is printed only when logcat logging is on, and
    	 // Assertions.fail is never called.
    	 if( logcatEnabled ) {
			 e.printStackTrace();
		 }
    	 if( logFileEnabled ) {
    		 String log = Log.getStackTraceString(e);
    	     String tag = "KGLog-Throwable";
    		 FileLogger.logError( tag, log);
    	 }
     }
     
     public static void logCallStack(String tag) {
    	 // A RuntimeException that is never thrown supplies the current stack, including this
    	 // method's own frame.
    	 String log = Log.getStackTraceString(new RuntimeException("KGLog_StackTrace"));
    	 if( logcatEnabled ) {
			 Log.i(tag, log);
		 }
    	 if( logFileEnabled ) {
			 FileLogger.logInfo(tag, log);
		 }
     }

     // The other names callers use for the logs above.
     public static void trace(String tag, String msg) { logDebug(tag, msg); }
     public static void log(String msg) { logDebugDefault(msg); }
     public static void log(String tag, String msg) { logDebug(tag, msg); }
     public static void print(String msg) { logDebugDefault(msg); }
     public static void debug(String tag, String msg) { logDebug(tag, msg); }
     public static void d(String tag, String msg) { logDebug(tag, msg); }
     public static void printWithTag(String tag, String msg) { logDebug(tag, msg); }
     public static void logWithTag(String tag, String msg) { logDebug(tag, msg); }
     public static void logTrace(String tag, String msg) { logDebug(tag, msg); }
     public static void info(String tag, String msg) { logInfo(tag, msg); }
     public static void i(String tag, String msg) { logInfo(tag, msg); }
     public static void warn(String tag, String msg) { logWarn(tag, msg); }
     public static void error(String tag, String msg) { logError(tag, msg); }
     public static void printException(String tag, Exception e) { logException(tag, e); }
     public static boolean isDebug() { return isDebugEnabled(); }
}
