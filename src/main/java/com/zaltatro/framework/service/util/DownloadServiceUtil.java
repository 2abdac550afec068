package com.zaltatro.framework.service.util;

import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;

import java.util.List;
import java.util.Map;

/**
 * Static pass-throughs to the download service held in mService. Each method needs both
 * checkServiceBinded() and a non-null mService. If either check fails, the method does nothing and
 * returns its default: false, null, -1 or an empty array. Most methods catch only RemoteException,
 * so any other runtime exception from the service call reaches the caller.
 */
public class DownloadServiceUtil extends BackgroundServiceUtil {
    public static Object lock = new Object();
    private static boolean initialized = false;

    public static boolean isJobExist(long jobID) {//判断任务是否存在
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.isJobExist(jobID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // This is also false when the service is not bound, so a caller cannot tell a missing job
        // from an unreachable service.
        return false;
    }

    public static boolean isJobStopped(long jobID) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.isJobStopped(jobID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 添加一个下载holder
     */
    public static void addHolder(FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.addHolder(holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getDownloadingInfos(holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns null, not an empty list, when not bound or when the call fails. Callers must
        // tell this apart from having no downloads.
        return null;
    }

    public static List<KGDownloadingInfo> getAllDownloadingInfos() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getAllDownloadingInfos();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 添加一个下载任务
     *
     * @param downloadNow 是否立即开始下载
     */
    public static KGDownloadJob addDownloadJob(KGFile fileInfo, FileHolder holder, boolean downloadNow) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.addDownloadJob(fileInfo, holder, downloadNow);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 添加一个下载任务, 并停止未下载完成的任务
     *
     * @param downloadNow 是否直接开始下载
     * @param stopOther   是否停止其他未下载完成的下载任务
     */
    public static KGDownloadJob addDownloadJobAndStopOthers(KGFile fileInfo,
            FileHolder holder, boolean downloadNow, boolean stopOther) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.addDownloadJobAndStopOthers(fileInfo, holder, downloadNow, stopOther);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return null;
    }

    public static long[] addDownloadJobs(KGFile[] fileInfos, FileHolder holder, boolean downloadNow) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.addDownloadJobs(fileInfos, holder, downloadNow);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns an empty array rather than null, so callers can iterate the result without a
        // null check. An empty result also means no job ids came back.
        return new long[0];
    }

    /**
     * 添加新的holder到已存在的任务
     */
    public static void bindFileHolder(long fileid, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.bindFileHolder(fileid, holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 通过歌曲hash值查找该歌曲下载的所有文件信息
     */
    public static List<KGFile> getFilesByHash(String musichash) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFilesByHash(musichash);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns null when not bound or when the call fails, so callers check before iterating.
        return null;
    }

    public static KGFileDownloadInfo getFileDownloadInfo(String filekey) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFileDownloadInfo(filekey);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static KGFileDownloadInfo[] getFileDownloadInfos(String musicHash, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFileDownloadInfos(musicHash, holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean registerCallback(int holderType, DownloadCallback listener, boolean intimeProgress) {
        // Logged at error level on every call, before the bind check, so it shows up even when
        // registration then fails.
        DebugLog.logError("registerCallback ", "registerCallback holderType: " + holderType);
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.registerCallback(holderType, listener, intimeProgress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // false when not bound or when mService is null, meaning the listener was not registered.
        return false;
    }

    public static void setDownloadDir(int holderType, String dir) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.setDownloadDir(holderType, dir);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public static void setCacheDir(int holderType, String cacheDir) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.setCacheDir(holderType, cacheDir);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes by file key through the service, attaching the foreground delete message. Returns
     * false if not bound, if mService is null, or if any exception occurs.
     */
    public static boolean deleteFileByKey(String fileKey, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // Stays null unless the app is in the foreground; in that case the service
                    // receives no extra message for this delete.
                    String delExtraMsg = null;
                    if (KGCommonApplication.isForeground()) {
                        delExtraMsg = DeleteMessageProvider.getInstance().getDeleteExtraMsg();
                    }
                    return mService.deleteFileByKey(fileKey, holder, delExtraMsg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean removeFile(long fileId, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.removeFile(fileId, holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean cancelByHolder(int holderType, int byWho) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.cancelByHolder(holderType, byWho);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * keepRealFile and filePath go to the service unchanged. The result is false when not bound,
     * when mService is null, or on a RemoteException.
     */
    public static boolean deleteFileRecord(long fileid, int byWho,
            boolean keepRealFile, String filePath) {
        if (checkServiceBinded()) {
            try {
                // The extra message is fetched before mService is checked, so it is gathered even
                // when the call is then skipped. Unlike deleteFileByKey, only RemoteException is
                // caught here, so any other exception from this block reaches the caller.
                String delExtraMsg = null;
                if (KGCommonApplication.isForeground()) {
                    delExtraMsg = DeleteMessageProvider.getInstance().getDeleteExtraMsg();
                }
                if (mService != null) {
                    return mService.deleteFileRecord(fileid, byWho, keepRealFile, delExtraMsg, filePath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean cancelJob(long jobID) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.cancelJob(jobID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static KGFile getFileById(long id) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFileById(id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static long insertFileRecord(String filepath, String name, int quality,
            int bitrate, long duration, String pinyinName, String pinyinNameSimple,
            String digitName, String digitNameSimple, long filesize, String mimetype,
            String singer, String trackName) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.insertFileRecord(filepath, name,
                            quality, bitrate, duration,
                            pinyinName, pinyinNameSimple,
                            digitName, digitNameSimple,
                            filesize, mimetype,
                            singer, trackName);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // -1 means no record id came back, either because the service is not bound or because the
        // call failed.
        return -1;
    }

    public static void updateFileInfo(KGFile file) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.updateFileInfo(file);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<FileHolder> getFileHolders(String musichash, int quality) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFileHolders(musichash, quality);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setOnlineMode(boolean online) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.setOnlineMode(online);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearDownloads() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.clearDownloads();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void ensureFreeSpace(long minFreeSpace) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.ensureFreeSpace(minFreeSpace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void trimCache(String cacheDir, long deleteSize) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.trimCache(cacheDir, deleteSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static KGFile getFileByPath(String path) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getFileByPath(path);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Map getJobMap() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getJobMap();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Returns null when not bound or when the call fails. The returned Map is a raw type, so
        // element types are left to the caller.
        return null;
    }

    public static void pauseAllDownloads() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.pauseAllDownloads();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumeAllDownloads() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.resumeAllDownloads();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setServerList(String servers) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.setServerList(servers);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
