package com.zaltatro.framework.avatar.cache;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

/**
 * Where a queued avatar download is expected to land, used as its key until the download reports
 * the file it wrote.
 */
public class AvatarKeyUtil {

    /**
     * The author's picture folder: by id when the id is known, else by name.
     */
    public static String authorKey(int authorId, String authorName) {
        return AvatarPathUtil.buildAvatarPath(StoragePaths.KugouFsSingerResDir, null, authorName, authorId);
    }

    /**
     * The album's picture folder.
     */
    public static String albumAvatarKey(int albumId) {
        return AvatarPathUtil.buildAlbumDirPath(albumId);
    }

    /**
     * The album's cover file.
     */
    public static String albumPosterKey(int albumId) {
        return AvatarPathUtil.buildAlbumDirPath(albumId) + albumId + ".jpg";
    }
}
