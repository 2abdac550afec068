/*
 * Read-only playback record: the class never assigns any of its fields itself, and every accessor
 * returns the stored value unchanged. The one exception is getSource, which also writes a debug
 * log line when the source has text. Left unassigned, numeric fields read as 0, booleans as false
 * and references as null. For example, a fresh record reports quality 0, not finished, not cached
 * and a null URL.
 */
package com.zaltatro.framework.statistics.easytrace.entity;

import android.text.TextUtils;

import com.zaltatro.common.player.control.PlayMode;
import com.zaltatro.common.utils.DebugLog;

public class PlaybackRecord  {
    /**
     * Returned by getSource, which logs it before returning when it has text.
     */
    private String source;

    private int listenType;
    private String hash;
    private int playType;
    private long totalTime; //播放总时长
    private long lastPosition; //上次播放停止时的位置
    private long firstTime; //首次播放时间
    private long lastTime; //结束播放时间
    private int fileType;
    private long duration;

    private boolean finished; // 是否播放结束
    private boolean cached;

    private int quality; // 播放质量
    private long startTime;// 播放开始时间
    private long position; // 播放记录的播放位置
    private long endTime;// 播放结束时间
    private long bufferTime; // 缓冲时间
    private int errorCode;

    private int seekCount;
    private int retryCount;
    private String url;

    private PlayMode playerInfo;

    private String songName;
    private String album;// 播放消息的专辑

    private boolean network;

    private boolean autoPlay; // 是否自动播放

    public String getHash() {
        return hash;
    }

    public int getPlayType() {
        return playType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getQuality() {
        return quality;
    }

    public PlayMode getPlayerInfo() {
        return playerInfo;
    }

    public int getFileType() {
        return fileType;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty source skips the log. The value
     * is returned either way, null included.
     */
    public String getSource() {
        if (!TextUtils.isEmpty(source))
            DebugLog.logInfo("PlaybackRecord", "getSoruce --> " + source);
        return source;
    }

    public String getSongName() {
        return songName;
    }

    public int getListenType() {
        return listenType;
    }

    public long getBufferTime() {
        return bufferTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getSeekCount() {
        return seekCount;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public boolean isNetwork() {
        return network;
    }

    public long getPosition() {
        return position;
    }

    public String getAlbum() {
        return album;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryCount() {
        return retryCount;
    }


    public boolean isAutoPlay() {
        return autoPlay;
    }
}
