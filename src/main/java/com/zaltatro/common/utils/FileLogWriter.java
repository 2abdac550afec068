/*
 * Appends text lines to a file opened in append mode through a BufferedWriter, flushing after each
 * line. The state field gates writing: init sets 1, a successful createFile sets 2, destroy sets
 * 3, and only state 2 lets logFormatted and writeLine write. File setup and teardown synchronize
 * on the static lock, which every instance shares. I/O failures are handed to an optional listener
 * with code 1 when opening and code 2 when writing.
 */
package com.zaltatro.common.utils;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogWriter {

    /**
     * The default does nothing; subclasses override it, and the where argument is 1 for errors
     * opening the file in createFile and 2 for write errors in writeLine.
     */
    public static class FileLogErrorListener {
        public void onWriteError(int where, Exception e, FileLogWriter writer) {
        }
    }

    private BufferedWriter writer;

    private String dirPath;
    private String fileName;
    private FileLogErrorListener listener;

    /**
     * SimpleDateFormat is not thread-safe, so formatNow synchronizes on it and reuses this single
     * Date instead of allocating one per line.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    private final Date currentDate = new Date();

    private int state = 0;
    public static final Object lock = new Object();

    /**
     * Needs a non-empty dirPath and fileName, and joins them with no separator, so dirPath must
     * end with one (for example "/sdcard/log/" plus "app.log"). It returns true when the file
     * already existed or was created and opened for appending.
     */
    private boolean createFile() {
        boolean ret = false;
        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(fileName)) {
            synchronized (lock) {
                ret = true; // 先设为true，表示文件已经存在或者创建成功
                File dir = new PathFile(dirPath);
                // Anything at dirPath that is not a directory, such as a plain file, is deleted so
                // that mkdirs can create the directory in its place.
                if (!dir.isDirectory()) {
                    FileUtils.deleteFileTracked(dir, 0);
                }
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new PathFile(dirPath + fileName);
                try {
                    if (!file.exists()) {
                        ret = file.createNewFile();
                        if (!ret) {
                            Log.e("FileLog::create", "file createNewFile failed, return false");
                        }
                    }
                    if (ret) {
                        // Closing any previous writer before reopening keeps at most one handle
                        // per instance open on the file.
                        if (null != writer) {
                            writer.close();
                        }
                        FileWriter fw = new FileWriter(file, true);
                        writer = new BufferedWriter(fw);
                        state = 2;
                    }
                } catch (IOException e) {
                    Log.e("FileLog::create", "IO Exception " + e.toString());
                    // On failure the writer is dropped so that writeLine sees null. State is left
                    // unchanged here, so after init it stays 1 and nothing is written.
                    ret = false;
                    if (null != listener) {
                        listener.onWriteError(1, e, this);
                    }
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }// end file Exception
                        writer = null;
                    }// end writer
                } // end IOException
            }
        } else {
            Log.e("FileLog::create", "create failed mDirOfFile: " + dirPath + "; mNameOfFile: " + fileName);
        }
        return ret;
    }

    /**
     * Setting state 3 makes logFormatted and writeLine refuse all input until init runs again.
     * Clearing the listener means later errors call back no one.
     */
    public void destroy() {
        synchronized (lock) {
            state = 3;
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("FileLog::destory", e.toString());
                }// end exception
                writer = null;
            }
            listener = null;

            Log.e("FileLog::", "destory mBufferedWriter " + writer);
        }
    }

    public FileLogWriter(String dirOfFile, String nameOfFile, FileLogErrorListener listener) {
        init(dirOfFile, nameOfFile, listener);
    }

    private String formatNow() {
        synchronized (dateFormat) {
            currentDate.setTime(System.currentTimeMillis());
            return dateFormat.format(currentDate);
        }
    }

    /**
     * When state is 2 but the writer is null (a reopen failed), this call retries createFile and
     * drops txt rather than writing it.
     */
    private void writeLine(String txt) {
        if (2 == state && !TextUtils.isEmpty(txt)) {
            BufferedWriter bw = writer;
            if (null == bw) {
                createFile();
            } else {
                try {
                    txt += "\n";
                    bw.write(txt);
                    bw.flush();
                } catch (IOException e) {
                    Log.e("FileLog::writeText", e.toString());
                    // With a listener, the listener decides what happens after a write failure;
                    // without one, the writer shuts itself down through destroy.
                    if (null != listener) {
                        listener.onWriteError(2, e, this);
                    } else {
                        destroy();
                    }
                }// end exception
            }
        }
    }

    public void log(String buff) {
        logFormatted(buff, true);
    }

    public void logFormatted(String buff, boolean isFormatLog) {
        if (2 == state && !TextUtils.isEmpty(buff)) {
            String log = "";
            if (isFormatLog) {
                // The prefix holds the time, the process name, the pid and the thread id, each
                // followed by a tab, ahead of the message text.
                log = formatNow() + "\t" + KGCommonApplication.processName + "\t" + Process.myPid() + "\t" + Thread.currentThread().getId() + "\t";
            }
            log += buff;
            writeLine(log);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Can be called again to point the writer at another file. State 1 is set first so writes are
     * refused until createFile reaches state 2.
     */
    public void init(String dirOfFile, String nameOfFile, FileLogErrorListener listener) {
        dirPath = dirOfFile;
        fileName = nameOfFile;
        this.listener = listener;

        state = 1;
        boolean creatRet = createFile();
        Log.i("FileLog::init", "file " + dirPath + fileName + ", creatRet " + creatRet);
    }

}
