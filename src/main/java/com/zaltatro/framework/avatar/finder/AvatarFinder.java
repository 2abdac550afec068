package com.zaltatro.framework.avatar.finder;

import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;

import java.util.List;

/**
 * Finds a song's avatars and album info on disk.
 */
public interface AvatarFinder {

    List<AvatarPathEntity> findAvatarPaths(AvatarQueryEntity queryEntity);

    AlbumAllInfoEntity findAlbumInfo(AvatarQueryEntity queryEntity);
}
