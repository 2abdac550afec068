/*
 * Keeps a static queue of toast records and formats them as text. dumpRecords always starts with
 * the current time and the queue size. It appends the records whose code matches only when the
 * code is nonzero and the call runs on the main thread.
 */
package com.zaltatro.common.toast;

import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

public class ToastRecordLog {

    private static Queue<ToastRecord> records = new LinkedList<ToastRecord>();

    private static class ToastRecord {
        private int code;
        private long timestamp;
        private String texts;
        private String message;

        @Override
        public String toString() {
            // The code is printed in hex, and the message goes on its own line.
            return getClass().getName() + "{" + Integer.toHexString(code) + "} " + "timestamp:" + timestamp + " texts:" + texts + "\n" + message;
        }
    }

    public static String dumpRecords(int code) {
        String strResult = "\ntimestamp:" + System.currentTimeMillis() + " record size:" + records.size();
        // With code 0, or when called off the main thread, only the header line is returned; a
        // nonzero code on the main thread appends each record with that code.
        if (code != 0 && Looper.myLooper() == Looper.getMainLooper()) {
            for (ToastRecord recordObject : records) {
                if (recordObject.code == code) {
                    strResult += "\n" + recordObject;
                }
            }
        }

        return strResult;
    }
}
