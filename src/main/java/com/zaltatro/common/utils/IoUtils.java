/*
 * Stream helpers: two close calls that swallow any Throwable, a single bounded read, and a loop
 * that copies one stream into another.
 */
package com.zaltatro.common.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Checking isClosed first avoids closing an already closed cursor; any error from the check or
     * the close is ignored.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Makes exactly one read call, which may fill less than data.length. A short read is not
     * retried, and end of stream is only logged.
     */
    @Deprecated
    public static void readFully(InputStream inputStream, byte[] data) throws IOException {
        if (inputStream != null) {
            if (null == data) {
                return;
            }
            readChecked(inputStream, false, data, 0, data.length);
        }
    }

    private static void readChecked(InputStream inputStream, boolean readOneByte, byte[] data, int offset,
            int count) throws IOException {
        if (null == inputStream) {
            return;
        }
        // A bad offset or count, or null data, returns silently instead of throwing.
        if (!readOneByte && !(data != null && offset >= 0 && offset + count <= data.length)) {
            return;
        }
        int ret = 0;
        if (readOneByte) {
            ret = inputStream.read();
        } else {
            ret = inputStream.read(data, offset, count);
        }
        if (ret < 0) {
            DebugLog.logDebug("IOUtils", "read length = " + ret);
        }
    }

    /**
     * Reads 4 KB chunks until read returns -1 and returns the total byte count: 10000 bytes arrive
     * as 4096, 4096 and 1808. Neither stream is closed.
     */
    public static long copy(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024 * 4];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
