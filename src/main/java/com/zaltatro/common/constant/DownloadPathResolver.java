/*
 * Lazily created shared instance whose inherited storage checks the sdcard managers call, plus
 * static helpers that append a fixed folder to a storage root and return null when given no
 * storage.
 */
package com.zaltatro.common.constant;

public class DownloadPathResolver
        extends StorageChecker {
    private static DownloadPathResolver instance;

    public static DownloadPathResolver getInstance() {
        if (instance == null) instance = new DownloadPathResolver();
        return instance;
    }

    private DownloadPathResolver() {
    }

    public static String checkSubDirs(StorageInfo storageInfo) {
        return storageInfo != null ? storageInfo.rootPath + "/kugou/down_c/default/" : null;
    }

    public static String getKgmusicDir(StorageInfo storageInfo) {
        return storageInfo != null ? storageInfo.rootPath + "/kgmusic/" : null;
    }
}
