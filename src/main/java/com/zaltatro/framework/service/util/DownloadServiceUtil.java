/*
 * Exposes the background download service as static calls. They cover queueing and cancelling
 * jobs, creating downloads for a FileHolder, looking up files and download progress, registering
 * callbacks per holder type, and managing cache directories and free space. Every method first
 * requires checkServiceBinded() to pass and then checks the inherited mService for null before
 * calling it. Remote failures are printed, not rethrown, and the method falls back to false, null,
 * -1 or an empty array, so callers must treat those values as no answer. Deletions attach an extra
 * message from DeleteMessageProvider only while the app is in the foreground.
 */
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

public class DownloadServiceUtil extends BackgroundServiceUtil {
    public static Object lock = new Object();
    private static boolean initialized = false;

    /**
     * Returns true only when the service's scheduleJob returns true. false also covers an unbound
     * service, a null mService and a RemoteException.
     */
    public static boolean scheduleJob(long jobID) {//将任务加入下载队列
        if (checkServiceBinded()) {
            try {
                // mService is read separately from checkServiceBinded(), and only RemoteException
                // is caught. This null check is what stops a null service from throwing
                // NullPointerException to the caller.
                if (mService != null) {
                    return mService.scheduleJob(jobID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean removeJob(long jobID) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.removeJob(jobID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 移除一个下载holder
     */
    public static void removeHolder(FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.removeHolder(holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null, not an empty list, when the service cannot be asked, so callers must
     * null-check.
     */
    public static List<KGDownloadingInfo> getDownloadingInfos(FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getDownloadingInfosByHolder(holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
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
    public static KGDownloadJob startDownload(KGFile fileInfo, FileHolder holder, boolean downloadNow) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // The created job comes straight from the service. null comes back when the
                    // service is unbound, mService is null, or the call throws RemoteException.
                    return mService.createDownloadJob(fileInfo, holder, downloadNow);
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
    public static KGDownloadJob startDownloadAndStopOthers(KGFile fileInfo,
            FileHolder holder, boolean downloadNow, boolean stopOther) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.createDownloadJobWithOption(fileInfo, holder, downloadNow, stopOther);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return null;
    }

    public static long[] startDownloadBatch(KGFile[] fileInfos, FileHolder holder, boolean downloadNow) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.addDownloadFiles(fileInfos, holder, downloadNow);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // An empty array, not null, is the fallback, so callers can loop over the ids without a
        // null check. Example: with the service unbound, a batch of 5 files yields a length-0
        // array.
        return new long[0];
    }

    /**
     * 添加新的holder到已存在的任务
     */
    public static void bindFileToHolder(long fileid, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // Nothing is returned, so a failure to attach the holder is only printed.
                    mService.bindFileToHolder(fileid, holder);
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
        return null;
    }

    public static KGFileDownloadInfo getDownloadInfoByKey(String filekey) {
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

    public static KGFileDownloadInfo[] getDownloadInfosByHash(String musicHash, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.getDownloadInfosForHolder(musicHash, holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean registerCallback(int holderType, DownloadCallback listener, boolean intimeProgress) {
        // The holder type is logged at error level on every call, before the bind check, so the
        // line appears even when registration cannot happen.
        DebugLog.logError("registerCallback ", "registerCallback holderType: " + holderType);
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // intimeProgress is forwarded unchanged, and the returned flag is the
                    // service's own result.
                    return mService.registerHolderListener(holderType, listener, intimeProgress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void setCacheDir(int holderType, String dir) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // setCacheDir reaches the service's setFileClassDir, while updateCacheDir
                    // below reaches setHolderDir. Despite their similar names, they call different
                    // service methods.
                    mService.setFileClassDir(holderType, dir);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public static void updateCacheDir(int holderType, String cacheDir) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.setHolderDir(holderType, cacheDir);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean removeFileByKey(String fileKey, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // The extra delete message is fetched only while the app is in the foreground;
                    // in the background null is sent.
                    String delExtraMsg = null;
                    if (KGCommonApplication.isForeground()) {
                        delExtraMsg = DeleteMessageProvider.getInstance().getDeleteExtraMsg();
                    }
                    return mService.deleteFileForHolder(fileKey, holder, delExtraMsg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean removeFileById(long fileId, FileHolder holder) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.removeHolderFromFile(fileId, holder);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean cancelByHolderType(int holderType, int byWho) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    return mService.deleteHolderFilesByType(holderType, byWho);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean cancelFile(long fileid, int byWho,
            boolean keepRealFile, String filePath) {
        if (checkServiceBinded()) {
            try {
                // Here the extra message is computed before the mService check, and only
                // RemoteException is caught. An exception thrown by DeleteMessageProvider
                // therefore reaches the caller.
                String delExtraMsg = null;
                if (KGCommonApplication.isForeground()) {
                    delExtraMsg = DeleteMessageProvider.getInstance().getDeleteExtraMsg();
                }
                if (mService != null) {
                    // The values byWho, keepRealFile and filePath go to the service unchanged;
                    // this wrapper does not interpret them.
                    return mService.deleteFileById(fileid, byWho, keepRealFile, delExtraMsg, filePath);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean stopJob(long jobID) {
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

    public static long addFile(String filepath, String name, int quality,
            int bitrate, long duration, String pinyinName, String pinyinNameSimple,
            String digitName, String digitNameSimple, long filesize, String mimetype,
            String singer, String trackName) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // The thirteen values go to insertFile in the order they arrive. Several
                    // neighbouring parameters are Strings, so a swapped argument would still
                    // compile.
                    return mService.insertFile(filepath, name,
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
        // -1 is returned when the service is unbound, mService is null, or the call throws
        // RemoteException.
        return -1;
    }

    public static void updateFileNames(KGFile file) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    mService.updateFileNames(file);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static List<FileHolder> getHoldersByHash(String musichash, int quality) {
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
                    // The online flag reaches the service as onNetworkChanged. Any Exception, not
                    // just RemoteException, is swallowed here, as in clearTasks, ensureFreeSpace
                    // and deleteCacheFiles.
                    mService.onNetworkChanged(online);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearTasks() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // clearTasks forwards only to the service's clearStatusCallback.
                    mService.clearStatusCallback();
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
                    // The minimum free space is forwarded as given, with no unit or range check
                    // here.
                    mService.setMinFreeSpace(minFreeSpace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteCacheFiles(String cacheDir, long deleteSize) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // The directory and deleteSize are forwarded as given; no check that cacheDir
                    // is non-null or that the size is positive happens here.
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

    public static Map getFileMap() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // Returns the service's downloading map as a raw Map, or null when the service
                    // cannot be reached.
                    return mService.getDownloadingMap();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void pauseAll() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // pauseAll forwards to the service's clearSpeedLimit.
                    mService.clearSpeedLimit();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumeAll() {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // resumeAll forwards to the service's saveAllProgress.
                    mService.saveAllProgress();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setServers(String servers) {
        if (checkServiceBinded()) {
            try {
                if (mService != null) {
                    // The servers string is forwarded without any parsing here.
                    mService.setServers(servers);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
