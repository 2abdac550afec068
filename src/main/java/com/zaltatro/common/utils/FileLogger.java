/*
 * Process-wide file logger: one static FileLogger instance owns a FileLogWriter, and the static
 * logInfo and logError write through it only while the static state is 1. init chooses a directory
 * and calls getInstance, which builds the writer and retries once. rollOverIfFull renames a full
 * log to a "_old" sibling and increments a version stored in PreferenceStore2. The write-error
 * listener compares that stored version with its own copy to decide whether to reopen. Setup,
 * release and rollover all synchronize on FileLogWriter.lock.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.preferences.PreferenceStore2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    public static String tag = "FileLogDelegate";
    private static int state = 0;
    /**
     * Counts createWriter calls for the whole process; once it passes 4, createWriter returns 6
     * without building anything.
     */
    private static int initAttempts = 0;
    private static int configVersion = -1;
    public static boolean initialized = false;

    private FileLogger(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * Sets state 3 while the FileLogWriter is being built, so an error reported during its
     * construction turns it into 5. If construction finishes with state still 3, the result is 4.
     */
    private int createWriter() {
        if (initAttempts > 4) {
            return 6;
        }
        synchronized (FileLogWriter.lock) {
            ++initAttempts;
            state = 3;
            configVersion = PreferenceStore2.getVersion();
            writer = new FileLogWriter(dirPath, fileName, new FileLogWriter.FileLogErrorListener() {
                @Override
                public void onWriteError(int where, Exception exception, FileLogWriter writer) {
                    super.onWriteError(where, exception, writer);
                    // An error during construction (state 3), or any error that is not an
                    // IOException, marks failure. A later IOException releases the writer and
                    // reopens only if the stored version has moved past the one saved here, for
                    // example a saved 7 against a stored 8 after a rollover.
                    if (state == 3 || !(exception instanceof IOException)) {
                        state = 5;
                    } else {
                        releaseWriter(writer);
                        int version = PreferenceStore2.getVersion();
                        if (version > configVersion) {
                            createWriter();
                        }
                    }
                }
            });
            if (state == 3) {
                state = 4;
            }
        }
        return state;
    }

    private void closeWriter() {
        releaseWriter(writer);
    }

    /**
     * State 2 stops logInfo and logError from writing until getInstance builds a new instance.
     */
    private void releaseWriter(FileLogWriter writer) {
        synchronized (FileLogWriter.lock) {
            state = 2;
            writer.destroy();
            Log.e("FileLogDelegate", "destory mState " + state);
        }
    }

    static FileLogger instance;

    /**
     * Builds a fresh instance whenever state is not 1, even if one exists. A result of 4 becomes
     * ready (1); a result of 5 closes the writer and tries once more; any other result, such as 6,
     * stops the loop. Two failures in a row leave state at 2 after the last closeWriter.
     */
    private static FileLogger getInstance(String dirPath, String fileName) {
        synchronized (FileLogWriter.lock) {
            if (state != 1 || instance == null) {
                instance = new FileLogger(dirPath, fileName);
                for (int i = 0; i < 2; i++) {
                    state = instance.createWriter();
                    if (state == 4) {
                        state = 1;
                        break;
                    } else if (state != 5) {
                        break;
                    }
                    instance.closeWriter();
                }
                Log.e("FileLogDelegate", "getInstance mState " + state);
            }
        }
        return instance;
    }

    private void writeText(String txt) {
        writer.log(txt);
    }

    private FileLogWriter writer;
    private String dirPath;
    private String fileName;

    /**
     * Truncates both the current file and its "_old" sibling to empty, then returns their paths. A
     * slot stays null when that file is missing or could not be truncated.
     */
    private String[] collectLogFiles() {
        String file = dirPath + fileName;
        String oldFile = dirPath + fileName + "_old";
        boolean ret1 = clearFile(file);
        boolean ret2 = clearFile(oldFile);
        String[] strs = new String[2];
        if (ret1) {
            strs[0] = file;
        }
        if (ret2) {
            strs[1] = oldFile;
        }
        return strs;
    }

    private boolean clearFile(String filePath) {
        boolean ret = false;
        File file = new PathFile(filePath);
        if (file.exists()) {
            FileWriter fw = null;
            try {
                fw = new FileWriter(file, false);
                fw.write("");
                fw.close();
                ret = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(tag, "clearLogFile error1");
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(tag, "clearLogFile error2");
                    }
                }
            }
        }
        return ret;
    }

    public static void init(Context context, String dirOfFile, String nameOfFile) {
        boolean externalStorage = false;
        try {
            // A state of "mounted" selects the caller's directory. Otherwise the app's external
            // music files directory is used, with a trailing separator because FileLogWriter joins
            // the directory and file name directly.
            externalStorage = "mounted".equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (externalStorage) {
            getInstance(dirOfFile, nameOfFile);
            // initialized becomes true once getInstance has run, even if the writer failed to
            // open.
            initialized = true;
        } else if (context != null) {
            File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            String file = musicDir != null ? musicDir + File.separator : null;
            Log.e(tag, "sConfigFile " + file);
            if (!TextUtils.isEmpty(file)) {
                getInstance(file, nameOfFile);
                initialized = true;
            }
        }
    }

    /**
     * Writes "I/tag: msg" after the writer's own prefix; nothing is written unless state is 1.
     */
    public static void logInfo(String tag, String msg) {
        if (state == 1) {
            instance.writeText("I/" + tag + ": " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (state == 1) {
            instance.writeText("E/" + tag + ": " + msg);
        }
    }

    /**
     * Returns true when the file is at least maxSize bytes: 1050 against 1000 gives delta 50.
     * File.length is 0 for a missing file, so with a positive maxSize the result is false. It then
     * closes the active writer, increments the stored version, replaces any old file and renames.
     * The writer is not reopened here, so state stays 2 and logging stops until getInstance runs
     * again.
     */
    public static boolean rollOverIfFull(String dirPath, String fileName, int maxSize) {
        boolean ret = false;
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName) && maxSize > 0) {
            String oldFileName = fileName + "_old";
            File file = new PathFile(dirPath + fileName);
            long size = file.length();
            long delta = size - maxSize;
            if (delta >= 0) {
                ret = true;
            }
            if (ret && !TextUtils.isEmpty(oldFileName)) {
                synchronized (FileLogWriter.lock) {
                    if (1 == state) {
                        instance.closeWriter();
                    }
                    configVersion = PreferenceStore2.getVersion();
                    ++configVersion;
                    PreferenceStore2.setVersion(configVersion);
                    File oldFile = new PathFile(dirPath + oldFileName);
                    if (oldFile.exists()) {
                        FileUtils.deleteFileTracked(oldFile, 0);
                    }
                    file.renameTo(oldFile);
                }
            }
        }
        return ret;
    }

    /**
     * Returns null unless the logger is ready. The files are emptied before their paths are
     * returned.
     */
    public static String[] getLogFiles() {
        return 1 == state ? instance.collectLogFiles() : null;
    }

    public static String getDebugInfo() {
        String buf = "mInstance = " + instance;
        if (instance != null && instance.writer != null) {
            buf += ", State " + state + "," + instance.writer.getState() + ";";
        }
        return buf;
    }
}
