/*
 * Static entry points for the file and download service. Nearly every method forwards its
 * arguments unchanged to DownloadServiceUtil and returns its result, so the real behaviour lives
 * there. Three methods add logic of their own: getOfflineDownloadingInfo wraps the offline
 * holder's running downloads in a map, startDownloadBatch splits a large batch into chunks and
 * joins the job ids back together, and setOnlineMode pushes the online flag to both
 * DownloadServiceUtil and the inherited CommonServiceUtil. stopDownload is the one call routed to
 * the FileManager singleton instead.
 */
package com.zaltatro.common.filemanager.service.facade;

import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.DownloadServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileServiceFacade extends CommonServiceUtil {

    public static Object lock = new Object();
    private static boolean initialized = false;

    public static boolean scheduleJob(long jobID) {
        return DownloadServiceUtil.scheduleJob(jobID);
    }

    public static boolean removeJob(long jobID) {
        return DownloadServiceUtil.removeJob(jobID);
    }

    public static void removeHolder(FileHolder holder) {
        DownloadServiceUtil.removeHolder(holder);
    }

    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        return DownloadServiceUtil.getDownloadingInfos(holder);
    }

    /**
     * The running offline downloads, under the offline holder's name; empty when there are none.
     */
    public static Map<String, ArrayList<KGDownloadingInfo>> getOfflineDownloadingInfo() {
        // The map is only filled when the offline holder has at least one running download, so
        // callers get an empty map, not null, when nothing is running.
        HashMap<String, ArrayList<KGDownloadingInfo>> map = new HashMap<String, ArrayList<KGDownloadingInfo>>();
        // The query holder is built here from the offline type's code and label, and its name
        // becomes the map key.
        FileHolder offline = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getCode(),
                FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getLabel());
        List<KGDownloadingInfo> infos = getDownloadingInfos(offline);
        if (infos != null && !infos.isEmpty()) {
            // The list is copied into a new ArrayList because the map's value type is ArrayList,
            // while the service returns a plain List.
            map.put(offline.getHolderName(), new ArrayList<KGDownloadingInfo>(infos));
        }
        return map;
    }

    /** Stops the download jobs of the holder. */
    public static void stopDownload(FileHolder holder) {
        // This goes to the FileManager singleton rather than DownloadServiceUtil, unlike the other
        // job controls here.
        FileManager.getInstance().stopHolderJobs(holder);
    }

    public static List<KGDownloadingInfo> getAllDownloadingInfos() {
        return DownloadServiceUtil.getAllDownloadingInfos();
    }

    public static KGDownloadJob startDownload(KGFile fileInfo, FileHolder holder, boolean downloadNow) {
        return DownloadServiceUtil.startDownload(fileInfo, holder, downloadNow);
    }

    public static KGDownloadJob startDownloadAndStopOthers(KGFile fileInfo, FileHolder holder, boolean downloadNow, boolean stopOther) {
        return DownloadServiceUtil.startDownloadAndStopOthers(fileInfo, holder, downloadNow, stopOther);
    }

    public static long[] startDownloadBatch(KGFile[] fileInfos, FileHolder holder, boolean downloadNow) {
        // Null or empty input returns an empty array without calling the service.
        if (fileInfos == null || fileInfos.length <= 0) {
            return new long[0];
        }

        long[] downloadJobIDs = new long[fileInfos.length];

        // Files are handed to the service in chunks of at most SUB_LEN
        int SUB_LEN = 100;
        // The loop walks the array in steps of SUB_LEN, and n is the chunk size, capped for the
        // last chunk. For 250 files the chunks start at 0, 100 and 200 with sizes 100, 100 and 50,
        // and each job id lands at the same index as its file.
        for (int p = 0; p < fileInfos.length; p += SUB_LEN) {
            int n = fileInfos.length - p;
            if (n > SUB_LEN) {
                n = SUB_LEN;
            }
            KGFile[] sub = new KGFile[n];
            for (int i = 0; i < n; ++i) {
                sub[i] = fileInfos[p + i];
            }
            // The result is accepted only if it holds exactly one job id per file in the chunk,
            // matched by position.
            long[] r = DownloadServiceUtil.startDownloadBatch(sub, holder, downloadNow);
            if (r != null && r.length == sub.length) {
                for (int i = 0; i < n; ++i) {
                    // Each chunk element is written back into the caller's array, so an element
                    // the service replaced in sub reaches the caller too.
                    fileInfos[p + i] = sub[i];
                    downloadJobIDs[p + i] = r[i];
                }
            } else {
                // A null or wrongly sized result for any chunk makes the whole call return an
                // empty array, dropping the ids of chunks already started; later chunks are not
                // submitted.
                return new long[0];
            }
        }
        return downloadJobIDs;
    }

    public static void bindFileToHolder(long fileid, FileHolder holder) {
        DownloadServiceUtil.bindFileToHolder(fileid, holder);
    }

    public static List<KGFile> getFilesByHash(String musichash) {
        return DownloadServiceUtil.getFilesByHash(musichash);
    }

    public static KGFileDownloadInfo getDownloadInfoByKey(String filekey) {
        return DownloadServiceUtil.getDownloadInfoByKey(filekey);
    }

    public static KGFileDownloadInfo[] getDownloadInfosByHash(String musicHash, FileHolder holder) {
        return DownloadServiceUtil.getDownloadInfosByHash(musicHash, holder);
    }

    public static boolean registerCallback(int holderType, DownloadCallback listener, boolean intimeProgress) {
        // Every registration is logged with its holder type before it is forwarded.
        DebugLog.logError("registerCallback ", "registerCallback holderType: " + holderType);
        return DownloadServiceUtil.registerCallback(holderType, listener, intimeProgress);
    }

    public static void setCacheDir(int holderType, String dir) {
        DownloadServiceUtil.setCacheDir(holderType, dir);
    }

    public static void updateCacheDir(int holderType, String cacheDir) {
        DownloadServiceUtil.updateCacheDir(holderType, cacheDir);
    }

    public static boolean removeFileByKey(String fileKey, FileHolder holder) {
        return DownloadServiceUtil.removeFileByKey(fileKey, holder);
    }

    public static boolean removeFileById(long fileId, FileHolder holder) {
        return DownloadServiceUtil.removeFileById(fileId, holder);
    }

    public static boolean cancelByHolderType(int holderType, int byWho) {
        return DownloadServiceUtil.cancelByHolderType(holderType, byWho);
    }

    public static boolean cancelFile(long fileid, int byWho) {
        // This is the same as cancelFileKeepRealFile with keepRealFile false.
        return cancelFileKeepRealFile(fileid, byWho, false);
    }

    public static boolean cancelFileKeepRealFile(long fileid, int byWho, boolean keepRealFile) {
        // A null path is passed here; cancelFileAtPath is the variant that supplies one.
        return DownloadServiceUtil.cancelFile(fileid, byWho, keepRealFile, null);
    }

    public static boolean cancelFileAtPath(long fileid, int byWho, boolean keepRealFile, String filePath) {
        return DownloadServiceUtil.cancelFile(fileid, byWho, keepRealFile, filePath);
    }

    public static boolean stopJob(long jobID) {
        return DownloadServiceUtil.stopJob(jobID);
    }

    public static KGFile getFileById(long id) {
        return DownloadServiceUtil.getFileById(id);
    }

    public static long addFile(String filepath, String name, int quality, int bitrate, long duration, String pinyinName,
        String pinyinNameSimple, String digitName, String digitNameSimple, long filesize, String mimetype,
        String singer, String trackName) {
        return DownloadServiceUtil.addFile(filepath, name, quality, bitrate, duration, pinyinName,
            pinyinNameSimple, digitName, digitNameSimple, filesize, mimetype, singer, trackName);
    }

    public static void updateFileNames(KGFile file) {
        DownloadServiceUtil.updateFileNames(file);
    }

    public static List<FileHolder> getHoldersByHash(String musichash, int quality) {
        return DownloadServiceUtil.getHoldersByHash(musichash, quality);
    }

    public static void setOnlineMode(boolean online) {
        // The flag goes to the download service first, then to the online state held by
        // CommonServiceUtil, so both stay in step.
        DownloadServiceUtil.setOnlineMode(online);
        CommonServiceUtil.setOnline(online);
    }

    public static void clearTasks() {
        DownloadServiceUtil.clearTasks();
    }

    public static void ensureFreeSpace(long minFreeSpace) {
        DownloadServiceUtil.ensureFreeSpace(minFreeSpace);
    }

    public static void deleteCacheFiles(String cacheDir, long deleteSize) {
        DownloadServiceUtil.deleteCacheFiles(cacheDir, deleteSize);
    }

    public static KGFile getFileByPath(String path) {
        return DownloadServiceUtil.getFileByPath(path);
    }

    /**
     * This returns a raw Map whose key and value types are set by DownloadServiceUtil.
     */
    public static Map getFileMap() {
        return DownloadServiceUtil.getFileMap();
    }

    public static void setServers(String servers) {
        DownloadServiceUtil.setServers(servers);
    }


    public static void resumeAll() {
        DownloadServiceUtil.resumeAll();
    }

    public static void pauseAll() {
        DownloadServiceUtil.pauseAll();
    }
}
