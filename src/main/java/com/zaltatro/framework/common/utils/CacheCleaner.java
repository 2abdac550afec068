/*
 * Deletes files from cache directories. listCacheFiles builds the deletable set by asking the
 * playback service for the current track and the file service for active downloads.
 * CacheFileFilter then rejects those paths, their info companions, and names that fail a suffix
 * test. trimCache sorts that set oldest first by modification time and deletes the surplus over
 * maxNum. clearCacheDirectory and clearDirectory delete whatever DeleteMessageProvider lists with
 * no such exclusions, and clearDirectory also recurses into subdirectories.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class CacheCleaner {
    static class FileModifiedComparator implements Comparator {
        /**
         * Uses the sign of the long difference instead of casting it to int, which could overflow
         * and flip the order; ascending, so oldest first.
         */
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareModified((File)arg0, (File)arg1);
        }

        public int compareModified(File f, File p) {
            long diff = f.lastModified() - p.lastModified();
            return diff > 0 ? 1 : diff == 0 ? 0 : -1;
        }
    }

    /**
     * 根据文件的修改日期进行排序，然后删除最老的那部分文件
     */
    public static void trimCache(Context context, String cachePath, int maxNum) {
        // Only filtered files count toward maxNum. With 12 deletable files and maxNum 10, files 0
        // and 1 after sorting are deleted; with 10 or fewer, nothing is deleted. A failed delete
        // is logged and the loop goes on.
        File[] cacheFiles = listCacheFiles(cachePath);
        if (cacheFiles != null) {
            if (cacheFiles.length > maxNum) {
                FileModifiedComparator comparator = new FileModifiedComparator();
                Arrays.sort(cacheFiles, comparator);

                int deleteNum = cacheFiles.length - maxNum;
                for (int i = 0; i < deleteNum; i++) {
                    try {
                        File f = cacheFiles[i];
                        boolean deleRet = FileUtils.deleteFile(f);
                        DebugLog.logEqDatetime("checkCacheFile:"+f.getAbsolutePath()+"; deleRet " + deleRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void clearCacheDirectory(String cachePath) {
        // A null listing and an empty directory both leave nothing to delete.
        File[] allCacheFiles = listFilesSafely(cachePath);
        if (allCacheFiles != null && allCacheFiles.length > 0) {
            for (File f:allCacheFiles ) {
                FileUtils.deleteFile(f);
            }
        }
    }

    /**
     * 获取缓存目录中被允许清理的文件列表，除了正在播放与正在下载的文件或info以外的文件
     */
    public static File[] listCacheFiles(String cachePath) {
        String currPlayingPath = PlaybackServiceUtil.getCurrentAudioPath();

        // With nothing playing, no played file is kept back: an empty path matches no listed file.
        if (TextUtils.isEmpty(currPlayingPath)) {
            currPlayingPath = "";
        }

        // Download entries that are null or have an empty file path are skipped, so they exclude
        // nothing.
        ArrayList<String> currentDownloadPath = new ArrayList<String>();
        List<KGDownloadingInfo> infos = FileServiceFacade.getAllDownloadingInfos();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i) != null && !TextUtils.isEmpty(infos.get(i).getFilePath())) {
                    currentDownloadPath.add(infos.get(i).getFilePath());
                }
            }
        }

        File cacheDir = new PathFile(cachePath);
        return cacheDir.listFiles(new CacheFileFilter(currPlayingPath, currentDownloadPath));
    }

    /**
     * downloadInfoPaths is built index-aligned with downloadPaths, so accept checks entry i of
     * both in one loop.
     */
    static class CacheFileFilter implements FileFilter {
        String excludedPath;
        String excludedInfoPath;
        ArrayList<String> downloadPaths;
        ArrayList<String> downloadInfoPaths;

        CacheFileFilter(String overcomePath, ArrayList<String> currentDownloadPath) {
            excludedPath = overcomePath;
            excludedInfoPath = infoPathOf(overcomePath);
            downloadPaths = currentDownloadPath;
            downloadInfoPaths = new ArrayList<String>();
            for(String path : currentDownloadPath) {
                downloadInfoPaths.add(infoPathOf(path));
            }
        }

        /**
         * All path comparisons ignore case. A file is kept back if it is the playing file or its
         * info file, or an active download or its info file. It is also kept when
         * FileUtils.hasNoExcludedSuffix returns true and the name ends with neither the error
         * suffix nor the temp-info suffix.
         */
        @Override
        public boolean accept(File file) {

            if (file == null) {
                return false;
            }

            String path = file.getAbsolutePath();

            // 过滤正在播放的歌曲及其info
            if (path.equalsIgnoreCase(excludedPath)
                    || path.equalsIgnoreCase(excludedInfoPath)) {
                return false;
            }

            // 过滤不需要清理的后缀
            String name = file.getName();
            if (FileUtils.hasNoExcludedSuffix(name) && !name.endsWith(StoragePaths.ErrorSuffix) && !name.endsWith(StoragePaths.TempInfoSuffix)) {
                return false;
            }

            // 过滤正在下载中的文件
            for (int i = 0; i < downloadPaths.size(); i++) {

                if (path.equalsIgnoreCase(downloadPaths.get(i))
                        || path.equalsIgnoreCase(downloadInfoPaths.get(i))) {
                    return false;
                }
            }

            return true;
        }

        /**
         * "/cache/a.mp3" becomes "/cache/info_a.mp3.info"; with no slash, index is -1, so "a.mp3"
         * becomes "info_a.mp3.info".
         */
        private static String infoPathOf(String path) {
            int index = path.lastIndexOf('/');
            return path.substring(0, index + 1) + "info_" + path.substring(index + 1) + ".info";
        }
    }

    /**
     * Any exception from the provider is swallowed and reported as null.
     */
    public static File[] listFilesSafely(String cachePath) {
        File[] allCacheFiles = null;
        try {
            allCacheFiles = DeleteMessageProvider.getInstance().listPathFiles(cachePath);
        } catch (Exception e) {
        }
        return allCacheFiles;
    }
   /**
    * Depth first: each subdirectory is emptied before its own delete is tried; the top-level path
    * itself is not deleted.
    */
   public static void clearDirectory( File path) {
       File[] files = DeleteMessageProvider.getInstance().listFiles(path);
       if (files != null) {
           for (int i = 0; i < files.length; i++) {
             if (files[i].isDirectory()) {
                 clearDirectory(files[i]);
                 FileUtils.deleteFile(files[i]);
             } else {
                 FileUtils.deleteFile(files[i]);
             }
           }
       }
   }
}
