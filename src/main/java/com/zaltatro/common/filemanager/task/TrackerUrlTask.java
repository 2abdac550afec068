/*
 * The constructor fills urls from the entry TrackerManager has cached for the hash, and start
 * replaces them with a fresh fetch. onInfoReceived stores the result, persists it through
 * FileDownloadDao and FileDao, and reports the file id to the callback. The URL getters, start and
 * onInfoReceived share the instance monitor.
 */
package com.zaltatro.common.filemanager.task;

import android.text.TextUtils;

import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.entity.ResourceTrackerInfo;
import com.zaltatro.common.filemanager.protocol.MvInfoFetcher;

import java.util.ArrayList;

/**
 * Fetches MV download URLs through MvInfoFetcher on its own thread. It is seeded from cached
 * tracker info so URLs can exist before start.
 */
public class TrackerUrlTask extends FileTask {
    private volatile boolean running;
    /**
     * Holds the moment the URLs were obtained: the cached create time, or the System.nanoTime()
     * taken in start.
     */
    private long expireTime;
    private ArrayList<String> urls;
    private MvInfoFetcher.MvInfo lastInfo;
    private String fileHash2;

    public TrackerUrlTask(long fileId, String fileHash2, Callback callback) {
        this.fileId = fileId;
        this.fileHash2 = fileHash2;
        this.urls = new ArrayList<String>();
        this.callback = callback;

        ResourceTrackerInfo trackerInfo = TrackerManager.getInstance().getTrackerInfo(fileHash2);
        // The cache is used only when it has a primary URL. Its extra URLs are added after that
        // one, so getUrl returns the primary URL.
        if (trackerInfo != null && !TextUtils.isEmpty(trackerInfo.getUrl())) {
            this.urls.add(trackerInfo.getUrl());
            String[] mp4urls = trackerInfo.getUrls();
            if (mp4urls != null) {
                for (String mp4url : mp4urls) {
                    urls.add(mp4url);
                }
            }
            this.fileSize = trackerInfo.getBytesTotal();
            this.expireTime = trackerInfo.getCreateTime();
        }
    }

    @Override
    synchronized public boolean isUrlValid() {
        // URLs count as valid for one hour after expireTime, which is 3600 x 10^9 nanoseconds; 59
        // minutes after start they are valid, and 61 minutes after they are not.
        return !urls.isEmpty() && System.nanoTime() - expireTime < 3600L
                * 1000L * 1000L * 1000L;
    }

    @Override
    synchronized public String getUrl() {
        return !urls.isEmpty() ? urls.get(0) : null;
    }

    @Override
    public synchronized String[] getUrls() {
        return urls.size() > 0? urls.toArray(new String[]{}) : null;
    }

    @Override
    synchronized public boolean start(boolean silent) {
        // A second start while a fetch is in flight returns false and starts nothing.
        if (running) {
            return false;
        }
        // Clearing also drops the URLs seeded from the cache, so until the fetch returns, getUrl
        // gives null and isUrlValid gives false.
        urls.clear();
        lastInfo = null;
        running = true;
        expireTime = System.nanoTime();

        final MvInfoFetcher req = new MvInfoFetcher();
        new Thread(new Runnable() {
            public void run() {
                MvInfoFetcher.MvInfo resp = null;
                try {
                    resp = req.requestMvInfo(fileHash2);
                } catch (Exception e) {
                    resp = null;
                }
                onInfoReceived(resp);
            }
        }).start();
        return true;
    }

    @Override
    public int getErrorCode() {
        // Returns the status of the last response that had no download URL, the only case that
        // sets lastInfo, and 0 when there is none.
        return lastInfo != null? lastInfo.getStatus()
                : 0;
    }

    @Override
    public String getTrackerId() {
        return lastInfo != null? lastInfo.getExceptionInfo()
                : "";
    }

    @Override
    public String getTrackerKey() {
        return lastInfo != null? lastInfo.getErrorMessage()
                : "";
    }

    private synchronized void onInfoReceived(MvInfoFetcher.MvInfo info) {
        // running is cleared first, so the callback may start a new fetch.
        running = false;
        if (info != null) {
            if (!info.hasDownloadUrl()) {
            /* 有下载失败的情况下，记录最新一次返回的结果 */
                lastInfo = info;
            }
            /* 更新文件大小等信息 */
            this.fileSize = info.getFileSize();
            this.sourceType = info.getBitRate();
            this.fileHash = info.getExtName();
            this.bitrate = info.getBitRate();
            // The primary URL goes first and the backup URLs after it, the same order the
            // constructor uses.
            if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                urls.add(info.getDownloadUrl());
            }
            String[] backupUrls = info.getBackupUrls();
            if (backupUrls != null && backupUrls.length > 0) {
                for (String backupUrl : backupUrls) {
                    urls.add(backupUrl);
                }
            }
            /* 更新一下下载表的下载地址 */
            FileDownloadDao.updateDownloadInfo(getFileId(),
                    info.getDownloadUrl(), fileHash2,
                    info.getFileSize(), 0L);
            FileDao.updateMediaInfo(getFileId(), info.getBitRate(),
                    info.getTimeLength(), info.getFileSize(), info.getExtName());
        }
        // Called even for a null response, in which case urls stay empty and nothing is persisted.
        if (callback != null) {
            callback.onFinish(getFileId());
        }
    }
}
