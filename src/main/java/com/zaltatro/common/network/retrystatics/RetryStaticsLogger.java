/*
 * Appends retry-statistics text lines to rotating files under LOG_DIR and packs them into a single
 * gzip archive on demand. A lazily created singleton picks a base file name, reusing an existing
 * stat file base or building one from today's date, and attaches a java.util.logging file handler
 * to a named logger. log writes one line per call. moveLogToGz closes that handler, compresses and
 * deletes the rotated files, then reinitializes the logger. The lock object guards the logger and
 * handler across these calls.
 */
package com.zaltatro.common.network.retrystatics;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

public class RetryStaticsLogger {
    private Logger logger;
    private FileHandler fileHandler;
    private Object lock = new Object();
    private static RetryStaticsLogger instance;
    /**
     * Base name of the current log files without the generation suffix; chooseLogFile sets it and
     * moveLogToGz uses it to find the files.
     */
    public static String logFileName;

    public static final String LOG_DIR = StoragePaths.ExternalRoot + "/kugou/.retrystatics/";
    
    public static RetryStaticsLogger getInstance() {
        if(instance == null) {
            instance = new RetryStaticsLogger();
        }
        
        return instance;
    }
    
    private RetryStaticsLogger() {
        // A plain file sitting at the directory path is deleted and replaced with a directory so
        // the handler can create files there.
        File folder = new PathFile(LOG_DIR);
        if(!folder.exists()) {
            folder.mkdirs();
        } else {
            if(!folder.isDirectory()) {
                FileUtils.deleteFileTracked(folder, 3);
                folder.mkdirs();
            }
        }
        initLogger();
    }
    
    private void chooseLogFile() {
        File folder = new PathFile(LOG_DIR);
        if(!folder.exists() || !folder.isDirectory()) {
            return ;
        }
        File f;
        boolean isFileExist = false;
        // The first matching file wins, so when several bases are present the choice follows the
        // order listFiles returns, which the platform does not fix.
        for(File pathname : folder.listFiles()) {
            f = pathname;
            if(f.isFile() && f.getName().contains("stat")) {
                String fileName = f.getName();
                DebugLog.logError("BLUE", "file name is " + fileName);
                // Example: a file named stat-x.0 splits into stat-x and 0, so stat-x becomes the
                // base and appends continue in the same set of files across restarts.
                String[] fileNameSplits = fileName.split("\\.");
                if(fileNameSplits != null && fileNameSplits.length >= 2) {
                    if(fileNameSplits[0].startsWith("stat")) {
                        DebugLog.logError("BLUE", "using old log file name");
                        logFileName = fileNameSplits[0];
                        isFileExist = true;
                        break;
                    }
                }
            }
        }
        
        if(!isFileExist) {
            DebugLog.logError("BLUE", "old log file does not exist, using name of today");
            logFileName = todayLogFileName();
        }
    }
    
    private static String todayLogFileName() {
        // Calendar.MONTH is zero-based, so January appears as 0 in the name.
        Calendar now = Calendar.getInstance();
        return "stat-" + now.get(Calendar.YEAR) + "-" +
        (now.get(Calendar.MONTH)) +
        "-" + now.get(Calendar.DAY_OF_MONTH);
    }
    
    private void initLogger() {
        chooseLogFile();
        synchronized(lock) {
            // The same named logger is returned on every call, so handlers added here stay
            // attached until moveLogToGz removes them.
            logger = Logger.getLogger("com.zaltatro.android.log.retrystatics");
            
            Formatter formatter = new Formatter() {

                @Override
                public String format(LogRecord r) {
                    return r.getMessage() + "\n";
                }
                
            };
            
            try {
                // Each file is capped at 100 KB, and three generations are appended to the base as
                // .0, .1 and .2 because the pattern has no %g; true reopens existing files for
                // appending.
                fileHandler = new FileHandler(LOG_DIR + logFileName, 100 * 1024, 3, true);
                fileHandler.setFormatter(formatter);
                logger.addHandler(fileHandler);
            } catch (IOException e) {
                DebugLog.logError("BLUE", "fileHandler failed, " + e.getMessage());
                e.printStackTrace();
            }
            
            // ALL lets the FINE records from log pass the logger's level check.
            logger.setLevel(Level.ALL);
        }
    }
    
    public void log(String log) {
        synchronized(lock) {
            logger.fine(log);
        }
    }
    
    /**
     * Reports true when any non-empty stat file's name lacks today's base name, meaning data from
     * an earlier day is waiting to be archived; a missing or empty directory gives false.
     */
    public static boolean hasOldLogFiles() {
        File logPath = new PathFile(LOG_DIR);
        if(logPath.exists() && logPath.isDirectory()) {
            File[] listFiles = logPath.listFiles();
            if(listFiles != null && listFiles.length > 0) {
                for(int i = 0; i < listFiles.length; i++) {
                    File f = listFiles[i];
                    if(f.getName().startsWith("stat")) {
                        String fileNameOfToday = todayLogFileName();
                        if(!f.getName().contains(fileNameOfToday) && f.length() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    public void moveLogToGz() {
        synchronized(lock) {
            DebugLog.logError("BLUE", "moveLogToGzFile");
            // Closing first releases the file and its lock so the files can be read and deleted;
            // removing it means the logger no longer writes through the closed handler.
            if(fileHandler != null) {
                fileHandler.close();
                logger.removeHandler(fileHandler);
            }
            List<File> logFiles = new ArrayList<File>();
            File thisLogFile;
            // Walks generations 2, 1, 0; since the handler's rotation keeps .0 newest, the oldest
            // text enters the archive first.
            for(int i = 3; i > 0; i--) {
                thisLogFile = new PathFile(LOG_DIR + logFileName + "." + (i - 1));
                if(thisLogFile.exists() && thisLogFile.isFile()) {
                    logFiles.add(thisLogFile);
                }
            }
            
            // Any earlier archive is replaced, not appended to.
            deleteGzFile();
            
            File gzFile = new PathFile(LOG_DIR + "retrystatics.gz");
            FileOutputStream fout = null;
            GZIPOutputStream gzipOutputStream = null;
            FileInputStream inputStream = null;
            BufferedInputStream bis = null;
            try {
                gzFile.createNewFile();
                fout = new FileOutputStream(gzFile);
                gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(fout));
                for(File f : logFiles) {
                    inputStream = new FileInputStream(f);
                    bis = new BufferedInputStream(inputStream);
                    byte[] data = new byte[1024];
                    int size;
                    while((size = bis.read(data, 0, 1024)) > 0) {
                        gzipOutputStream.write(data, 0, size);
                    }
                    bis.close();
                    FileUtils.deleteFile(f);
                    DebugLog.logError("BLUE", "file " + f.getName() + " written and deleted");
                    // Removes the lock file the handler may have left beside the data file.
                    File flagFile = new PathFile(f.getAbsoluteFile() + ".lck");
                    if(flagFile.exists()) {
                        FileUtils.deleteFile(flagFile);
                        DebugLog.logError("BLUE", "lock file deleted, " + flagFile.getName());
                    }
                }
                
                gzipOutputStream.close();
            } catch (IOException e) {
                DebugLog.logError("BLUE", "zip file exception " + e.getMessage());
                e.printStackTrace();
            } finally {
                try {
                    if(fout != null) fout.close();
                    if(gzipOutputStream != null) gzipOutputStream.close();
                    if(inputStream != null) inputStream.close();
                    if(bis != null) bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // Reopens logging and chooses a base again; if no stat file remains, this falls back
            // to today's name.
            initLogger();
        }
    }
    
    public void deleteGzFile() {
        FileUtils.deletePathRecursively(LOG_DIR + "retrystatics.gz");
    }
}
