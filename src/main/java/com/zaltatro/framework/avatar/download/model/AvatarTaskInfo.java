/*
 * Mutable state for one avatar download job. It groups the identity fields (hash, task key, search
 * ids), notification flags, a latency record, monitoring data, album details, the cover type, and
 * an optional nested SmallAvatarInfo that describes a second, smaller image. Every field is
 * exposed through a plain getter and setter. The one exception is the path list, which is copied
 * into a list that the object owns. The object itself holds no behaviour or ordering rules;
 * callers decide what each flag means.
 */
package com.zaltatro.framework.avatar.download.model;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.network.RequestDelayInfo;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像下载任务相关的信息
 *
 */

public class AvatarTaskInfo {
    private String hash;
    private String taskKey;
    private RequestDelayInfo requestDelay;
    /**
     * Starts true, so a new task counts as available until a caller clears it.
     */
    private boolean available = true;
    private AvatarTaskApm fullAvatarApm;
    /**
     * Created once and never replaced. setPathEntities only refills it, so a reference taken from
     * getPathEntities stays current.
     */
    private List<AvatarPathEntity> pathEntities = new ArrayList<AvatarPathEntity>();
    /**
     * Starts true, so the small image is wanted unless a caller turns it off.
     */
    private boolean needDownSmallAvatar = true;
    /**
     * notifyFull, notifySmall and notifyFullFirst all start false and are changed only through
     * their setters.
     */
    private boolean notifyFull;
    private boolean notifySmall;
    private boolean notifyFullFirst;
    /**
     * 是否自动发起的任务
     */
    private boolean autoTask;
    /**
     * 专辑信息
     */
    private AlbumAllInfoEntity albumAllInfo;
    /**
     * 头像类型
     */
    private CoverStyle.CoverType avatarType;
    /**
     * 小头像信息
     */
    private SmallAvatarInfo smallAvatarInfo;
    /**
     * Both search ids start at 0 until set.
     */
    private int searchAuthorId;
    private int searchOriginId;
    /**
     * Stays null unless a caller sets it; nothing in this class reads it.
     */
    private String customAvatarPath;

    /**
     * Returns the owned list itself rather than a copy, so changes made by the caller affect this
     * object.
     */
    public List<AvatarPathEntity> getPathEntities() {
        return pathEntities;
    }

    /**
     * Replaces the contents by copying the elements in. A null argument is ignored and the old
     * entries stay. An empty list clears them.
     */
    public void setPathEntities(List<AvatarPathEntity> entities) {
        if (entities != null) {
            pathEntities.clear();
            pathEntities.addAll(entities);
        }
    }

    public AlbumAllInfoEntity getAlbumAllInfo() {
        return albumAllInfo;
    }

    public void setAlbumAllInfo(AlbumAllInfoEntity albumAllInfo) {
        this.albumAllInfo = albumAllInfo;
    }

    public boolean isNotifyFull() {
        return notifyFull;
    }

    public void setNotifyFull(boolean notifyFull) {
        this.notifyFull = notifyFull;
    }

    public boolean isNotifySmall() {
        return notifySmall;
    }

    public void setNotifySmall(boolean notifySmall) {
        this.notifySmall = notifySmall;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public boolean isNotifyFullFirst() {
        return notifyFullFirst;
    }

    public void setNotifyFullFirst(boolean notifyFullFirst) {
        this.notifyFullFirst = notifyFullFirst;
    }

    public boolean isNeedDownSmallAvatar() {
        return needDownSmallAvatar;
    }

    public void setNeedDownSmallAvatar(boolean needDownSmallAvatar) {
        this.needDownSmallAvatar = needDownSmallAvatar;
    }

    public boolean isAutoTask() {
        return autoTask;
    }

    public void setAutoTask(boolean autoTask) {
        this.autoTask = autoTask;
    }

    public CoverStyle.CoverType getAvatarType() {
        return avatarType;
    }

    public void setAvatarType(CoverStyle.CoverType type) {
        this.avatarType = type;
    }

    public SmallAvatarInfo getSmallAvatarInfo() {
        return smallAvatarInfo;
    }

    public void setSmallAvatarInfo(SmallAvatarInfo smallAvatarInfo) {
        this.smallAvatarInfo = smallAvatarInfo;
    }

    public int getSearchAuthorId() {
        return searchAuthorId;
    }

    public void setSearchAuthorId(int searchAuthorId) {
        this.searchAuthorId = searchAuthorId;
    }

    public int getSearchOriginId() {
        return searchOriginId;
    }

    public void setSearchOriginId(int searchOriginId) {
        this.searchOriginId = searchOriginId;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getCustomAvatarPath() {
        return customAvatarPath;
    }

    public void setCustomAvatarPath(String customAvatarPath) {
        this.customAvatarPath = customAvatarPath;
    }

    /**
     * 小头像信息
     */
    public static final class SmallAvatarInfo {
        /**
         * URL, path, author name and author id of the small image, all left unset until filled in
         * by a caller.
         */
        private String smallAvatarUrl;
        private String smallAvatarPath;
        private String smallAuthorName;
        private int smallAuthorId;
        /**
         * 是否专辑小头像
         */
        private boolean albumSmallAvatar = false;

        public boolean isAlbumSmallAvatar() {
            return albumSmallAvatar;
        }

        public void setAlbumSmallAvatar(boolean albumSmallAvatar) {
            this.albumSmallAvatar = albumSmallAvatar;
        }

        public String getSmallAvatarUrl() {
            return smallAvatarUrl;
        }

        public void setSmallAvatarUrl(String smallAvatarUrl) {
            this.smallAvatarUrl = smallAvatarUrl;
        }

        public String getSmallAvatarPath() {
            return smallAvatarPath;
        }

        public void setSmallAvatarPath(String smallAvatarPath) {
            this.smallAvatarPath = smallAvatarPath;
        }

        public String getSmallAuthorName() {
            return smallAuthorName;
        }

        public void setSmallAuthorName(String smallAuthorName) {
            this.smallAuthorName = smallAuthorName;
        }

        public int getSmallAuthorId() {
            return smallAuthorId;
        }

        public void setSmallAuthorId(int smallAuthorId) {
            this.smallAuthorId = smallAuthorId;
        }
    }


    /**
     * Reports the flag, which defaults to true.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Holds the monitoring record for the full-size image. It is null until set.
     */
    public AvatarTaskApm getFullAvatarApm() {
        return fullAvatarApm;
    }

    public void setFullAvatarApm(AvatarTaskApm fullAvatarApm) {
        this.fullAvatarApm = fullAvatarApm;
    }

    /**
     * Request latency details. They are null until set.
     */
    public RequestDelayInfo getRequestDelay() {
        return requestDelay;
    }

    public void setRequestDelay(RequestDelayInfo requestDelay) {
        this.requestDelay = requestDelay;
    }

}
