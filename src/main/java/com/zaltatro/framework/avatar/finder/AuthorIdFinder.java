/*
 * Looks up author ids for a song by hash or file name and turns each id into an avatar entry. It
 * keeps only authors whose small avatar picture already exists on disk. Album lookup is handed to
 * AlbumFileHelper when the query has a positive album id.
 */
package com.zaltatro.framework.avatar.finder;

import android.text.TextUtils;

import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.database.author.AuthorNames;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据hash或者名作者Id
 */
public class AuthorIdFinder implements AvatarFinder {
    @Override
    public List<AvatarPathEntity> findAvatarPaths(AvatarQueryEntity queryEntity) {
        final List<AvatarPathEntity> avatarPathEntities = new ArrayList<AvatarPathEntity>();

        //1.根据hash去找作者Id
        if (!TextUtils.isEmpty(queryEntity.getHash()) || !TextUtils.isEmpty(queryEntity.getFileName())) {
            // The second argument is passed as zero. An empty or null id list leaves the result
            // empty.
            List<Integer> authorIdList = AuthorIdUtil.findAuthorIds(queryEntity.getHash(), 0L, queryEntity.getFileName());

            if (authorIdList != null && authorIdList.size() > 0) {
                for (int id : authorIdList) {
                    AvatarPathEntity avatarPathEntity = new AvatarPathEntity();
                    avatarPathEntity.setAuthorId(id);
                    avatarPathEntity.setAuthorName(AuthorNames.getAuthorName(id));
                    String smallAvatar = AvatarPathUtil.buildAuthorPicPath(id);
                    // Unlike LocalAuthorFinder, an author without a local small picture is dropped
                    // from the list entirely rather than returned with no path.
                    if (!TextUtils.isEmpty(smallAvatar) && FileUtils.pathExists(smallAvatar)) {
                        avatarPathEntity.setSmallAvatarPath(smallAvatar);
                        avatarPathEntities.add(avatarPathEntity);
                    }
                }
            }
        }

        return avatarPathEntities;
    }

    @Override
    public AlbumAllInfoEntity findAlbumInfo(AvatarQueryEntity queryEntity) {
        // Zero or negative album ids mean there is no album to scan, so null is returned instead
        // of an empty entity.
        if (queryEntity.getAlbumId() <= 0) {
            return null;
        }

        return AlbumFileHelper.buildAlbumInfo(queryEntity);
    }
}
