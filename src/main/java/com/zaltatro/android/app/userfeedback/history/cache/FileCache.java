/*
 * Keeps one lazily created instance that stores each key's text as UTF-8 in a file of that name
 * under feedback_cache in the cache directory. get and put are synchronized on that instance, so
 * within one process a get never runs while a put of this instance is writing.
 */
package com.zaltatro.android.app.userfeedback.history.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text kept between runs, one file per key in the app's cache folder.
 */
public class FileCache {
    private static FileCache instance;
    private final File dir;

    private FileCache(Context context) {
        dir = new File(context.getCacheDir(), "feedback_cache");
    }

    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The text stored under key, or null when there is none.
     */
    public synchronized String get(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the file's length; the loop keeps reading because read may
            // return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the file ends early, only the bytes read so far are decoded.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void put(String key, String value) {
        // A null value is ignored, so put cannot clear an entry.
        if (value == null) {
            return;
        }
        // Creates the folder on first write; get needs none, since a missing file just returns
        // null.
        dir.mkdirs();
        OutputStream out = null;
        try {
            // An existing file for the key is truncated and replaced whole.
            out = new FileOutputStream(new File(dir, key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
