/*
 * Checks external storage roots for use. The constructor takes the root list from
 * ExternalStorageScanner. getRootInfo measures a root with StatFs and then probes a fixed set of
 * sub-directories by creating and deleting a file in each. findUsableRoot picks the first valid
 * root that does not contain a given path. A root is valid only with more than 20 MB available and
 * a successful probe in every sub-directory.
 */
package com.zaltatro.common.constant;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StorageChecker {
    protected ArrayList<String> scanRoots;


    public StorageChecker() {
        scanRoots = ExternalStorageScanner.scanExternalRoots();
    }

    public final ArrayList<String> getScanRoots() {
        return scanRoots;
    }

    public ArrayList<StorageInfo> getStorageInfos() {
        ArrayList<StorageInfo> infos = new ArrayList<StorageInfo>();

        for (String root : scanRoots) {
            StorageInfo info = getRootInfo(root);

            if (info != null) {
                infos.add(info);
            }
        }

        return infos;
    }

    public boolean containsPath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return false;
        } else {
            // Exact string match against the scanned roots, so a sub-path of a root returns false.
            return scanRoots.contains(fullPath);
        }

    }

    public static class StorageInfo {
        public final ArrayList<String> subDirs = new ArrayList<String>();
        /**
         * Each entry is appended to rootPath, so root "/sdcard" is probed at "/sdcard/",
         * "/sdcard/music/" and so on. The constructor copies these into each instance's own
         * subDirs list.
         */
        public static final String[] defaultSubDirs = new String[]{File.separator, File.separator + "music/", File.separator + "kgmusic/", File.separator + "kugou/down_c/default/"};
        public String rootPath;
        public long totalSize;
        public long availSize;
        public ArrayList<PathCheckResult> pathChecks;
        public boolean valid;
        public String errorMessage;

        public boolean isUnderRoot(String path) {
            if (!TextUtils.isEmpty(rootPath) && !TextUtils.isEmpty(path)) {
                // A plain prefix test: "/mnt/sdcard2/a" counts as under root "/mnt/sdcard".
                return path.startsWith(rootPath);
            } else {
                return false;
            }
        }

        public StorageInfo() {
            for (String subDir : defaultSubDirs) {
                subDirs.add(subDir);
            }
        }

        @Override
        public String toString() {
            return "rootPath:" + rootPath + ",totalSize:" + totalSize + ",availSize:" + availSize + ",exceptionOfGetInfo:" + errorMessage + ", " + pathChecks;
        }

    }

    public static class PathCheckResult {
        public String absolutePath;
        public boolean exists;
        public boolean mkdirSucceeded;
        public boolean createFileSucceeded;
        public String errorMessage;

        @Override
        public String toString() {
            return "absolutePath:" + absolutePath + ",exists:" + exists + ",mkdirRet:" + mkdirSucceeded + ",createFileRet:" + createFileSucceeded + ",exception:" + errorMessage;
        }

    }

    /**
     * Returns null for an empty path. A missing directory is created with mkdirs; if the directory
     * then exists, a probe file is created and deleted again. createNewFile returns false when the
     * probe file already exists, so that case counts as a failed probe.
     */
    public PathCheckResult checkPath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return null;
        }

        PathCheckResult result = new PathCheckResult();
        File f = new PathFile(fullPath);
        result.absolutePath = f.getAbsolutePath();
        result.exists = f.exists();

        if (!result.exists) {
            result.mkdirSucceeded = f.mkdirs();
        }

        if (f.exists()) {
            f = new PathFile(f.getAbsoluteFile() + "/mytempfile1990");

            try {
                result.createFileSucceeded = f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                result.createFileSucceeded = false;
                result.errorMessage = e.toString();
            }

            FileUtils.deleteFile(f);
        }

        return result;
    }

    private void checkSubDirs(StorageInfo storage) {
        if (storage != null) {
            if (!TextUtils.isEmpty(storage.rootPath)) {
                storage.pathChecks = new ArrayList<PathCheckResult>();
                PathCheckResult result;
                // 可用空间需大于 20MB，且每个子目录都能创建文件
                boolean valid = storage.availSize > 20L * 1024 * 1024;

                for (String subDir : storage.subDirs) {
                    String fullDir = storage.rootPath + subDir;
                    result = checkPath(fullDir);

                    if (result != null) {
                        storage.pathChecks.add(result);

                        // Once the root is invalid, the remaining sub-directories are still probed
                        // and recorded in pathChecks, but they no longer change valid.
                        if (!valid) {
                            continue;
                        }

                        valid = valid && result.createFileSucceeded;
                    }
                }
                storage.valid = valid;
            }
        }
    }


    @SuppressLint("NewApi")
    public StorageInfo getRootInfo(String rootPath) {
        if (TextUtils.isEmpty(rootPath)) {
            return null;
        }

        StorageInfo info = new StorageInfo();

        try {
            StatFs sf = new StatFs(rootPath);
            long blockSize;
            long blockCount;
            long availableBlocks;

            // From API 18 the long getters are used; older int results are widened when assigned,
            // so the products are long, e.g. 1000 blocks * 4096 = 4096000 bytes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availableBlocks = sf.getAvailableBlocksLong();
                blockCount = sf.getBlockCountLong();
                blockSize = sf.getBlockSizeLong();
            } else {
                availableBlocks = sf.getAvailableBlocks();
                blockCount = sf.getBlockCount();
                blockSize = sf.getBlockSize();
            }

            info.rootPath = rootPath;
            info.totalSize = blockCount * blockSize;
            info.availSize = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            info.errorMessage = e.toString();
        }

        // Runs even after a StatFs failure. In that case rootPath was never set, so no pathChecks
        // are made and valid stays false, but a non-null StorageInfo carrying errorMessage is
        // still returned.
        checkSubDirs(info);

        return info;

    }


    /**
     * Returns the first valid root, in list order, that pathOfExcept is not under, or null if
     * there is none; a null pathOfExcept excludes no root.
     */
    public static StorageInfo findUsableRoot(String pathOfExcept, ArrayList<StorageInfo> infos) {
        if (infos != null) {
            for (StorageInfo info : infos) {
                if (info.isUnderRoot(pathOfExcept)) {
                    continue;
                }

                if (info.valid) {
                    return info;
                }
            }
        }

        return null;
    }
}
