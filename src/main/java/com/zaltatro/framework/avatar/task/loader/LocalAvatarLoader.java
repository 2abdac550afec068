/*
 * Fills a task with results found on local storage. It picks a finder by the task's cover type,
 * then stores the finder's avatar entries and album info on the task entity.
 */
package com.zaltatro.framework.avatar.task.loader;

import com.zaltatro.android.app.player.cover.CoverStyle;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarTaskEntity;
import com.zaltatro.framework.avatar.task.AvatarRequestManager;
import com.zaltatro.framework.avatar.finder.AuthorIdFinder;
import com.zaltatro.framework.avatar.finder.AvatarFinder;
import com.zaltatro.framework.avatar.finder.LocalAuthorFinder;

import java.util.List;

class LocalAvatarLoader implements AvatarLoader
{
    @Override
    public void load(AvatarRequestManager.TaskContainer container) throws Exception {
        DebugLog.logDebug("zlx_avatar", "start to load local avatar");
        AvatarTaskEntity taskEntity = container.getTaskEntity();
        AvatarFinder finder = pickFinder(taskEntity);

        List<AvatarPathEntity> filePathList = finder.findAvatarPaths(taskEntity.getQueryEntity());
        // Album info is null when the query has no positive album id. Both results are set on the
        // task even when empty.
        AlbumAllInfoEntity albumAllInfoEntity = finder.findAlbumInfo(taskEntity.getQueryEntity());

        taskEntity.setAvatarPathEntityList(filePathList);
        taskEntity.setAlbumAllInfoEntity(albumAllInfoEntity);
    }

    private AvatarFinder pickFinder(AvatarTaskEntity taskEntity) {
        AvatarFinder finder;
        // FullScreen and Album use LocalAuthorFinder. None uses AuthorIdFinder, which keeps only
        // authors with a local small picture. Any other type throws IllegalArgumentException.
        if (taskEntity.getAvatarType() == CoverStyle.CoverType.FullScreen || taskEntity.getAvatarType() == CoverStyle.CoverType.Album) {
            finder = new LocalAuthorFinder();
        } else if (taskEntity.getAvatarType() == CoverStyle.CoverType.None) {
            finder = new AuthorIdFinder();
        } else {
            throw new IllegalArgumentException("Not support now");
        }
        return finder;
    }
}
