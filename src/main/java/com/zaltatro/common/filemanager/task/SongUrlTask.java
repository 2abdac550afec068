/*
 * Fetches a song's download URLs on a background thread and caches them for an hour. start clears
 * the previous result, picks the hash by quality and hands a SongUrlFetcher to a new thread.
 * onResult stores the primary URL followed by the spare URLs, copies size and format data,
 * persists them through FileDownloadDao and FileDao, and then calls the callback. The URL getters,
 * start and onResult share the instance monitor, so a reader sees either the cleared list or the
 * complete result.
 */
package com.zaltatro.common.filemanager.task;

import android.text.TextUtils;

import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FileDownloadDao;
import com.zaltatro.common.filemanager.entity.TrackerResult;
import com.zaltatro.common.filemanager.protocol.CommNetSongUrlInfo;
import com.zaltatro.common.filemanager.protocol.RequestOptions;
import com.zaltatro.common.filemanager.protocol.SongUrlFetcher;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class SongUrlTask extends FileTask {
    private volatile boolean running;
    private long fetchTime;
    private ArrayList<String> urls;
    private CommNetSongUrlInfo lastResult;
    private String musicHash;
    private SongQuality qualityType;
    private String fileHash3;
    private boolean ktvListen;
    private RequestOptions feeOption;
    private boolean trackerV1;
    private boolean ugc;

    /**
     * A null feeOption throws when debug logging is on. Otherwise it is replaced by default
     * options for the play behaviour without charge.
     */
    public SongUrlTask(long fileId, String musicHash, SongQuality qualityType, String fileHash, boolean ktvListen, Callback callback, RequestOptions feeOption,
                       boolean trackerV1) {
        this.fileId = fileId;
        this.musicHash = musicHash;
        this.qualityType = qualityType;
        this.fileHash3 = fileHash;
        this.urls = new ArrayList<String>();
        this.ktvListen = ktvListen;
        this.callback = callback;
        if (feeOption == null) {
            if (DebugLog.isDebugEnabled()) {
                throw new NullPointerException("feeOption can not be null");
            } else {
                this.feeOption = new RequestOptions();
                this.feeOption.withBehavior("play")
                        .withCharge(false).withModule("").withAlbumId("");
            }
        } else {
            this.feeOption = feeOption;
        }
        this.trackerV1 = trackerV1;
    }

    /**
     * ugc is set only here, and the other constructor leaves it false.
     */
    public SongUrlTask(long fileId, String musicHash, SongQuality qualityType, String fileHash, boolean ktvListen, Callback callback, RequestOptions feeOption,
                       boolean trackerV1, boolean ugc) {
        this(fileId, musicHash, qualityType, fileHash, ktvListen, callback, feeOption, trackerV1);
        this.ugc = ugc;
    }

    @Override
    synchronized public boolean isUrlValid() {
        // The URLs count as valid when there is at least one and less than an hour has passed
        // since start set fetchTime, that is 3600 x 10^9 nanoseconds. Because start clears the
        // list, this stays false while a fetch is in flight.
        return !urls.isEmpty()
                && System.nanoTime() - fetchTime < 3600L * 1000L * 1000L * 1000L /* 过期时间单位用纳秒换算 */;
    }

    @Override
    synchronized public String getUrl() {
        return !urls.isEmpty() ? urls.get(0) : null;
    }

    @Override
    public synchronized String[] getUrls() {
        return urls.size() > 0 ? urls.toArray(new String[]{}) : null;
    }

    @Override
    synchronized public boolean start(boolean silent) {
        // A second start while a fetch is in flight returns false and starts nothing.
        if (running) {
            return false;
        }
        urls.clear();
        lastResult = null;
        running = true;
        fetchTime = System.nanoTime();

        // Low quality fetches by musicHash, and every other quality uses the file hash passed to
        // the constructor.
        String hash = qualityType == SongQuality.QUALITY_LOW ? musicHash
                : fileHash3;
        final SongUrlFetcher req = new SongUrlFetcher(hash,
                qualityType.getType(), ktvListen, silent, feeOption, trackerV1, ugc);

        new Thread(new Runnable() {
            public void run() {
                CommNetSongUrlInfo resp = null;
                try {
                    // Any exception from the fetch becomes a null response, so onResult and the
                    // callback run in every case.
                    resp = req.fetchSongUrl();
                } catch (Exception e) {
                    resp = null;
                }
                onResult(resp);
            }
        }).start();

        return true;
    }

    @Override
    public int getErrorCode() {
        // lastResult is set only for an unavailable response and is cleared by start. A 0 here
        // therefore means the last fetch succeeded or has not ended yet.
        return lastResult != null ? lastResult
                .getErrorType() : 0;
    }

    @Override
    public String getTrackerId() {
        return lastResult != null ? lastResult
                .getNetEid() : "";
    }

    @Override
    public String getTrackerKey() {
        return lastResult != null ? lastResult
                .getErrorMessage() : "";
    }

    private synchronized void onResult(CommNetSongUrlInfo resp) {
        // running is cleared first, so the callback can call start again right away.
        running = false;
        if (resp != null) {
            if (!resp.isAvailable()) {
                lastResult = resp;
                // A failure is passed to TrackerManager only when it carries a hash and a
                // non-zero error type.
                if (!TextUtils.isEmpty(resp.getHash()) && resp.getErrorType() != 0) {
                    TrackerManager updater = TrackerManager.getInstance();
                    String hash = resp.getHash();
                    String netEid = resp.getNetEid();
                    int status = resp.getStatusCode();
                    updater.putTrackerResult(new TrackerResult(hash, netEid, status));
                }
            }
            // sourceType and bitrate both take getBitRate, and fileHash takes getExtName.
            this.fileSize = resp.getFileSize();
            this.sourceType = resp.getBitRate();
            this.fileHash = resp.getExtName();
            this.bitrate = resp.getBitRate();
            if (!TextUtils.isEmpty(resp.getUrl())) {
                urls.add(resp.getUrl());
            }
            if (resp.getSpareUrls() != null && !resp.getSpareUrls().isEmpty()) {
                urls.addAll(resp.getSpareUrls());
            }
        /* 更新一下下载表的下载地址 */
            FileDownloadDao.updateDownloadInfo(getFileId(),
                    resp.getUrl(), fileHash3,
                    resp.getFileSize(), 0L);
            // The media row gets bit rate, duration, size and extension from the same response.
            // With a null response neither table is written.
            FileDao.updateMediaInfo(getFileId(), resp.getBitRate(),
                    resp.getDuration(), resp.getFileSize(), resp.getExtName());
        }
        // The callback runs even when the response is null or unavailable, so onFinish alone does
        // not mean URLs are available.
        if (callback != null) {
            callback.onFinish(getFileId());
        }
    }

    public RequestOptions getFeeOption() {
        return feeOption;
    }
}
