/*
 * Decides, after local avatar data has been loaded into a task container, whether a network
 * request is still needed. The decision goes into the container's flag and is also returned. The
 * album image is judged first, but only while that flag is still false. Then the task's avatar
 * path entries are checked in order, stopping at the first that fails. The checks read the
 * author-avatar and album-download tables, file existence, Wi-Fi state and expiry ages, and the
 * cover type picks which checks apply.
 */
package com.zaltatro.framework.avatar.task;

import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarDownloadEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.database.AuthorAvatarDao;
import com.zaltatro.framework.database.album.AlbumDownloads;

import java.util.List;

/**
 * 用于检查当前查询是否需要继续进行
 */
public class AvatarRequestChecker {

    public static boolean isUpdateNeeded(AvatarRequestManager.TaskContainer container) {

        // 检查个人图片
        AvatarTaskEntity taskEntity = container.getTaskEntity();
        // true-wifi
        boolean network = NetworkUtils.isWifi(KGCommonApplication.getAppContext());
        List<AvatarPathEntity> pathEntityList = taskEntity.getAvatarPathEntityList();
        boolean albumExists = false;

        // 检查专辑图
        if (!container.isNeedNetRequest()) {
            boolean needRequest = false;

            AlbumAllInfoEntity albumAllInfoEntity = taskEntity.getAlbumAllInfoEntity();
            if (albumAllInfoEntity == null) {
                final AvatarQueryEntity queryEntity = taskEntity.getQueryEntity();
                // With no album info, a request is needed unless the avatar stored for this author
                // was set by the user. The author id comes from the query's hash and file name and
                // must be positive.
                final int authorId = AuthorIdUtil.getAuthorId(queryEntity.getHash(), 0L, queryEntity.getFileName());
                final String bkAuthName = queryEntity.getArtistName();
                AvatarDownloadEntity avatarDownloadEntity = AuthorAvatarDao.getAuthorAvatar(authorId, bkAuthName);

                boolean manualLocation = authorId > 0 && avatarDownloadEntity != null
                        && avatarDownloadEntity.isFromUser();
                needRequest = !manualLocation;
            } else {

                if (!FileUtils.isExist(albumAllInfoEntity.getAlbumLocalPath())) {
                    needRequest = true;
                } else {
                    // albumExists lets the first path entry skip its small-avatar check later,
                    // because the album image is already on disk.
                    albumExists = true;
                    // 检查有效期
                    // 全屏页,检查专辑图更新时间索引
                    if (taskEntity.getAvatarType() == CoverStyle.CoverType.FullScreen) {
                        int albumId = albumAllInfoEntity.getAlbumId();
                        // A non-positive album id has no download record to check, so it forces a
                        // request.
                        if (albumId <= 0) {
                            needRequest = true;

                        } else {
                            Pair<Long, Integer> albumAvatarInfo = AlbumDownloads.getDownloadInfo(albumId);
                            long lastDownloadTime = albumAvatarInfo.first;

                            // 检查有效期(15天), 检查是否重新下载
                            long useTimeSpan = System.currentTimeMillis() - lastDownloadTime;
                            // Fifteen days is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms, which
                            // still fits in an int. An album downloaded 16 days ago therefore
                            // always triggers a refetch.
                            if (useTimeSpan >= 15 * 24 * 60 * 60 * 1000) {
                                needRequest = true;
                            } else {

                                List<String> imageLocalList = albumAllInfoEntity.getImagePathList();
                                // On Wi-Fi every recorded image must be present locally; off Wi-Fi
                                // one image is enough. For example, a recorded count of 5 with 3
                                // local files needs a request on Wi-Fi but not on mobile data. A
                                // recorded count of 0 never needs one.
                                int imageCount = network ? albumAvatarInfo.second : 1;
                                needRequest = albumAvatarInfo.second > 0 && (
                                        imageLocalList == null || imageLocalList.size() < imageCount);
                            }

                        }

                    }

                }
            }

            container.setNeedNetRequest(needRequest);
        }



        // If a request is already needed, or there are no path entries, every cover type except
        // Album forces the flag true. Album keeps the result of the album stage.
        if (container.isNeedNetRequest() || pathEntityList.size() <= 0) {
            if (taskEntity.getAvatarType() != CoverStyle.CoverType.Album) {
                container.setNeedNetRequest(true);
            }
        } else {
            int size = pathEntityList.size();
            for (int i = 0; i < size; i++) {
                AvatarPathEntity pathEntity = pathEntityList.get(i);

                // 优先检查小图
                boolean needRequest = false;
                int authorId = pathEntity.getAuthorId();
                String bkAuthName = pathEntity.getAuthorName();
                AvatarDownloadEntity avatarDownloadEntity = AuthorAvatarDao.getAuthorAvatar(authorId, bkAuthName);

                // A missing stored author avatar fails an entry at any index. Only the first entry
                // checks its small avatar, and only when the album file is absent. A small avatar
                // with download time 0 is never counted as out of date.
                if (avatarDownloadEntity == null) {
                    needRequest = true;
                } else if (i == 0) {
                    if (!albumExists) {
                        String smallAvatarPath = pathEntity.getSmallAvatarPath();
                        // 检查有效期,检查是否重新下载
                        boolean outOfDate = avatarDownloadEntity.isSmallAvatarExpired() && avatarDownloadEntity.getSmallAvatarDownTime() != 0;

                        boolean imageLack = TextUtils.isEmpty(smallAvatarPath);
                        boolean valid = !imageLack && !outOfDate;

                        needRequest = !valid;
                    }

                    // For the Album cover type, the first entry's small-avatar result alone sets
                    // the flag, and later entries are not examined.
                    if (taskEntity.getAvatarType() == CoverStyle.CoverType.Album) {
                        // 只看专辑图
                        container.setNeedNetRequest(needRequest);
                        break;
                    }
                }
                // 有一个未通过就应该需要重新请求
                if (!needRequest && taskEntity.getAvatarType() == CoverStyle.CoverType.FullScreen) {
                    // 全屏页,检查其它图片
                    if (!needRequest) {
                        List<String> avatarLocalPathList = pathEntity.getPathList();
                        // 检查本地是否有缓存
                        if (!avatarDownloadEntity.isFromUser()) {
                            needRequest = avatarLocalPathList == null
                                    || avatarLocalPathList.size() == 0
                                    || avatarLocalPathList.size() < avatarDownloadEntity.getAvatarDownNum()
                                    || avatarDownloadEntity.isAvatarExpired();
                        }
                    }
                }

                // 如果有一个结果不通过
                if (needRequest) {
                    container.setNeedNetRequest(true);
                    break;
                }
            }
        }

        return container.isNeedNetRequest();
    }

}
