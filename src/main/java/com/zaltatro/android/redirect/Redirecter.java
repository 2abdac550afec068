/*
 * Loads a native library, redirects the process's stdout and stderr into files under the app data
 * directory, and reads back the tail of those files. init must run first, because it sets loaded,
 * and the four redirect and read wrappers return early or return fixed text while loaded is false.
 * The fore flag selects the .fore files when it is 1 and the .supp files otherwise. The read
 * methods call native flush before reading, so buffered output reaches the file.
 */
package com.zaltatro.android.redirect;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.loader.NativeLibLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Redirecter {

    /**
     * Written only by init; all four redirect and read wrappers check it before touching native
     * code.
     */
    private static boolean loaded = false;

    public static void init() {
        try {
            //load from application's jni
            NativeLibLoader.load(KGCommonApplication.getAppContext(), "stdredi");
            loaded = true;

        } catch (Throwable t) {
            t.printStackTrace();
            loaded = false;
        }

    }

    public static void redirectStdout(int fore) {
        if (!loaded) {
            return;
        }
        try {
            // These paths must match outputFileName, so that readStdout reads the same file this
            // call redirected into.
            String file = (fore == 1 ? "data/data/com.zaltatro.android/stdout.fore" : "data/data/com.zaltatro.android/stdout.supp");
            rediSTDOUT(file);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void redirectStderr(int fore) {
        if (!loaded) {
            return;
        }
        try {
            String file = (fore == 1 ? "data/data/com.zaltatro.android/stderr.fore" : "data/data/com.zaltatro.android/stderr.supp");
            rediSTDERR(file);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static String readStdout(int fore) {
        if (!loaded) {
            return "stdredi.so load error";
        }
        try {
            flush();
            // Code 10 selects the stdout file in outputFileName; at most the last 256 bytes are
            // returned, and the result is null if the file is empty or unreadable.
            return readFileTail(outputFileName(fore, 10), 256);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "readSTDOUT() error";
    }

    public static String readStderr(int fore) {
        if (!loaded) {
            return "stdredi.so load error";
        }
        try {
            flush();
            // Any value other than 10 selects stderr, so 20 here picks the stderr file.
            return readFileTail(outputFileName(fore, 20), 256);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "readSTDERR() error";
    }

    /**
     * Examples: fore 1 with code 10 gives stdout.fore, and fore 0 with code 20 gives stderr.supp.
     */
    private static String outputFileName(int fore, int stdout_stderr) {
        if (fore == 1) {
            return (stdout_stderr == 10 ? "data/data/com.zaltatro.android/stdout.fore" : "data/data/com.zaltatro.android/stderr.fore");
        }
        return (stdout_stderr == 10 ? "data/data/com.zaltatro.android/stdout.supp" : "data/data/com.zaltatro.android/stderr.supp");
    }

    /**
     * output the lines at the end of file , if the file is empty, not found or an error occurs , will return null
     *
     * @param fileName    file path
     * @param lenFromEnd  maximum read bytes from file end
     * @return lines at the end of file , or null if the file is empty or an error occurs
     */
    public static String readFileTail(String fileName, long lenFromEnd) {
        RandomAccessFile randAccFile = null;
        try {
            randAccFile = new RandomAccessFile(fileName, "r");
            long fileLength = randAccFile.length();
            // Returning inside the try still runs the finally block, so the file is closed on this
            // path too.
            if (fileLength <= 0) return null;//empty file

            // For a 1000-byte file with lenFromEnd 256, reading starts at byte 744, so the first
            // line may begin mid-line. A file shorter than lenFromEnd is read from the start.
            long startPos = Math.max(0, fileLength - lenFromEnd);
            randAccFile.seek(startPos);
            String result;
            StringBuffer sb = new StringBuffer();
            // RandomAccessFile.readLine turns each byte into one char without decoding, so
            // multi-byte UTF-8 output does not come back as the original characters. Every line,
            // including the last, gets a trailing newline.
            while ((result = randAccFile.readLine()) != null) {
                sb.append(result + "\n");
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randAccFile != null) {
                try {
                    randAccFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * These natives resolve only after init has loaded the library; the wrappers above catch the
     * Throwable a call would raise otherwise.
     */
    public static native void rediSTDOUT(String file);

    public static native void rediSTDERR(String file);

    public static native void flush();

    public static native int getFdCount();
}
