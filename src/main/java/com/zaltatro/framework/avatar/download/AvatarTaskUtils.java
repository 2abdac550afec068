/*
 * Static helpers that forward submit and cancel to the AvatarDownloadManager singleton and turn an
 * AvatarTaskEntity into an AvatarTaskInfo. buildTaskEntity copies the query fields, picks the
 * small avatar source (the album cover in small-avatar mode, otherwise the first path entity's
 * small avatar) and decides whether to notify. Finally it marks the task available when
 * hasDownloadableAvatar finds any URL.
 */
package com.zaltatro.framework.avatar.download;

import android.text.TextUtils;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.apm.AvatarTaskApm;
import com.zaltatro.framework.avatar.download.model.AvatarTaskInfo;
import com.zaltatro.framework.avatar.download.task3.AvatarDownloadController;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.setting.storage.GeneralSetting;
import com.zaltatro.lib.common.util.collection.CollectionUtil;

import java.util.List;

/**
 * 头像下载封装
 */
public class AvatarTaskUtils {

    /**
     * Read from GeneralSetting on the first buildTaskEntity call and reused afterwards, so later
     * changes to the setting are not picked up here.
     */
    private static Boolean settingEnabled = null;

    /**
     * 提交下载任务
     *
     * @param task 下载任务
     */
    public static void submitTask(AvatarDownloadController task) {
        AvatarDownloadManager.getInstance().submit(task);
    }

    public static void cancelTasks() {
        AvatarDownloadManager.getInstance().cancelAll();
    }

    /**
     * 根据头像任务构建下载任务信息。
     *
     * @param avatarTaskEntity
     * @return
     */
    public static AvatarTaskInfo buildTaskEntity(AvatarTaskEntity avatarTaskEntity) {

        AvatarTaskInfo taskEntity = new AvatarTaskInfo();
        taskEntity.setPathEntities(avatarTaskEntity.getAvatarPathEntityList());
        taskEntity.setAlbumAllInfo(avatarTaskEntity.getAlbumAllInfoEntity());// 专辑图片

        // ##################################全屏写真部分信息##################################//
        taskEntity.setNotifyFullFirst(avatarTaskEntity.isNeedNotify());//是否需要刷新
        // Both full-screen notify flags take the same value.
        taskEntity.setNotifyFull(avatarTaskEntity.isNeedNotify());//同上
        taskEntity.setSearchAuthorId(avatarTaskEntity.getQueryEntity().getSelAvatarId());//歌手Id
        taskEntity.setAutoTask(avatarTaskEntity.getQueryEntity().isAuto());//是否自动任务
        // Task key and hash are both set from the query hash.
        taskEntity.setTaskKey(avatarTaskEntity.getQueryEntity().getHash());//任务key
        taskEntity.setHash(avatarTaskEntity.getQueryEntity().getHash());
        taskEntity.setSearchOriginId(avatarTaskEntity.getQueryEntity().getOriginAuthorId());
        taskEntity.setAvatarType(avatarTaskEntity.getQueryEntity().getAvatarType());// 头像类型
        taskEntity.setCustomAvatarPath(avatarTaskEntity.getQueryEntity().getCustomAvatarPath());// 自定义头像所在路径

        // The same APM object is stored on the task and is later given the first path entity's
        // author id.
        AvatarTaskApm avatarTaskApm = avatarTaskEntity.getQueryEntity().getFullAvatarApm();
        taskEntity.setFullAvatarApm(avatarTaskApm);

        taskEntity.setRequestDelay(avatarTaskEntity.getRequestDelay());
        AvatarTaskInfo.SmallAvatarInfo smallAvatarInfo = new AvatarTaskInfo.SmallAvatarInfo();
        AlbumAllInfoEntity albumAllInfoEntity = avatarTaskEntity.getAlbumAllInfoEntity();
        if (settingEnabled == null) {
            settingEnabled = GeneralSetting.getInstance().isSmallAvatarMode();
        }
        // In small-avatar mode the album cover serves as the small avatar. It needs downloading
        // only when the avatar type is not CoverStyle.CoverType.Album.
        if (settingEnabled) {//小头像模式
            // Without album info, nothing is set here, and the path-entity fallback below decides
            // the small avatar.
            if (albumAllInfoEntity != null) {
                smallAvatarInfo.setSmallAvatarUrl(albumAllInfoEntity.getAlbumUrl());//专辑图片地址
                smallAvatarInfo.setSmallAvatarPath(albumAllInfoEntity.getAlbumLocalPath());
                smallAvatarInfo.setAlbumSmallAvatar(true);
                taskEntity.setNeedDownSmallAvatar(taskEntity.getAvatarType() != CoverStyle.CoverType.Album);
            }
        }

        AvatarPathEntity pathEntity = null;
        // Only the first path entity feeds the small avatar and the APM author id.
        List<AvatarPathEntity> avatarPathEntities = taskEntity.getPathEntities();
        if (avatarPathEntities != null && avatarPathEntities.size() > 0) {
            pathEntity = taskEntity.getPathEntities().get(0);
        }

        if (pathEntity != null) {
            if (avatarTaskApm != null) {
                avatarTaskApm.setAuthorId(pathEntity.getAuthorId());
            }
            // Falls back to the path entity only when no album URL was set and the current small
            // path is not an existing file. For example, with small-avatar mode on, an empty album
            // URL but an existing album local path keeps the album cover.
            if (TextUtils.isEmpty(smallAvatarInfo.getSmallAvatarUrl()) && !FileUtils.pathExists(smallAvatarInfo.getSmallAvatarPath())) {
                smallAvatarInfo.setSmallAvatarUrl(pathEntity.getSmallAvatarUrl());
                smallAvatarInfo.setSmallAvatarPath(pathEntity.getSmallAvatarPath());

                taskEntity.setNeedDownSmallAvatar(true);
                smallAvatarInfo.setAlbumSmallAvatar(false);
            }

            // Notifies for the small avatar only if the entity asks for it, the file is not on
            // disk yet and there is a URL to fetch.
            taskEntity.setNotifySmall(avatarTaskEntity.isNeedNotify()
                    && !FileUtils.pathExists(smallAvatarInfo.getSmallAvatarPath())
                    && !TextUtils.isEmpty(smallAvatarInfo.getSmallAvatarUrl()));

            smallAvatarInfo.setSmallAuthorId(pathEntity.getAuthorId());
            smallAvatarInfo.setSmallAuthorName(pathEntity.getAuthorName());
        }

        // Always attached, even when none of its fields were filled.
        taskEntity.setSmallAvatarInfo(smallAvatarInfo);
        //是否满足写真规则
        taskEntity.setAvailable(hasDownloadableAvatar(taskEntity));
        return taskEntity;
    }


    /**
     * 是否有可以下载的图片
     */
    private static boolean hasDownloadableAvatar(AvatarTaskInfo taskEntity) {
        //小头像
        if (taskEntity.getSmallAvatarInfo() != null && !TextUtils.isEmpty(taskEntity.getSmallAvatarInfo().getSmallAvatarUrl())) {
            // Only the URL is tested, so a small avatar already on disk still makes the task
            // available.
            return true;
        }
        //歌手写真
        if (!CollectionUtil.isEmpty(taskEntity.getPathEntities())) {
            for (AvatarPathEntity entity : taskEntity.getPathEntities()) {
                if (!CollectionUtil.isEmpty(entity.getUrlList())) {
                    return true;
                }
            }
        }
        //专辑图片
        AlbumAllInfoEntity info = taskEntity.getAlbumAllInfo();
        // An album without a cover URL still counts if any image URL is non-empty; null and empty
        // entries are skipped.
        if (info != null) {
            if(!TextUtils.isEmpty(info.getAlbumUrl())){
                return true;
            }
            List<String> imgList = info.getImageUrlList();
            if(imgList!=null){
                for(String url : imgList){
                    if(!TextUtils.isEmpty(url)){
                        return true;
                    }
                }
            }
        }
        // Reached only when the small URL, every path entity's URL list, the album URL and all
        // image URLs are empty or missing.
        return false;
    }
}
