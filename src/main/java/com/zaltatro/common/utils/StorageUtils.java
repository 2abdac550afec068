package com.zaltatro.common.utils;

import android.os.Environment;

/**
 * externalStorageDir is read once at class load and never refreshed.
 */
public class StorageUtils {

    /** The absolute path to the external storage directory. */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
