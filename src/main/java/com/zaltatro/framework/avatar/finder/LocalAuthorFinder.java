/*
 * Builds avatar entries for a song from local files. It resolves author ids from the hash or file
 * name and, for each id, collects the full avatar images in that author's resource folder plus the
 * small picture if it exists. When no ids are found and the network is unavailable, it falls back
 * to a single entry keyed by the artist name, taken from the query or split out of the file name.
 * Album info comes from AlbumFileHelper, the same way as in AuthorIdFinder.
 */
package com.zaltatro.framework.avatar.finder;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarPathEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.util.AuthorIdUtil;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.author.AuthorNames;

import java.util.ArrayList;
import java.util.List;

public class LocalAuthorFinder implements AvatarFinder
{
    @Override
    public List<AvatarPathEntity> findAvatarPaths(AvatarQueryEntity queryEntity) {
        final List<AvatarPathEntity> avatarPathEntities = new ArrayList<AvatarPathEntity>();

        //1.根据hash或者歌曲名去找作者Id
        if (!TextUtils.isEmpty(queryEntity.getHash()) || !TextUtils.isEmpty(queryEntity.getFileName())) {
            List<Integer> authorIdList = AuthorIdUtil.findAuthorIds(queryEntity.getHash(), 0, queryEntity.getFileName());

            if (authorIdList != null && authorIdList.size() > 0) {
                for (int id : authorIdList) {
                    String artistName = AuthorNames.getAuthorName(id);
                    if(TextUtils.isEmpty(artistName)){
                        // If the name table has no name for this id, the artist name from the
                        // query or file name is used instead, so an entry can carry the song's
                        // artist rather than an author name.
                        artistName = resolveArtistName(queryEntity);
                    }

                    AvatarPathEntity avatarPathEntity = new AvatarPathEntity();
                    avatarPathEntity.setAuthorId(id);
                    avatarPathEntity.setAuthorName(artistName);
                    List<String> pathList = listAuthorAvatars(id);
                    // The path list stays unset when the folder holds no images. The entry is
                    // still added, even when it has no small picture either.
                    if (pathList != null && pathList.size() > 0) {
                        avatarPathEntity.setPathList(pathList);
                    }
                    String smallAvatar = AvatarPathUtil.buildAuthorPicPath(id);
                    if (!TextUtils.isEmpty(smallAvatar) && FileUtils.pathExists(smallAvatar)) {
                        avatarPathEntity.setSmallAvatarPath(smallAvatar);
                    }
                    avatarPathEntities.add(avatarPathEntity);
                }
            } else {
                //若网络无法连接，就尝试从作者名获得头像
                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getAppContext())) {
                    final String singerName = resolveArtistName(queryEntity);
                    if (!TextUtils.isEmpty(singerName)) {
                        AvatarPathEntity avatarPathEntity = new AvatarPathEntity();
                        avatarPathEntity.setAuthorName(singerName);
                        avatarPathEntity.setPathList(listArtistAvatars(singerName));
                        // The small picture path is set here without checking that the file
                        // exists.
                        avatarPathEntity.setSmallAvatarPath(AvatarPathUtil.buildSingerPicPath(singerName));
                        avatarPathEntities.add(avatarPathEntity);
                    }
                }
            }
        }

        return avatarPathEntities;
    }

    @Override
    public AlbumAllInfoEntity findAlbumInfo(AvatarQueryEntity queryEntity) {
        if (queryEntity.getAlbumId() <= 0) {
            return null;
        }

        return AlbumFileHelper.buildAlbumInfo(queryEntity);
    }

    //获得歌手（非作者）名称
    private static String resolveArtistName(AvatarQueryEntity queryEntity) {
        String artistName = queryEntity.getArtistName();
        if (TextUtils.isEmpty(artistName)) {
            if (!TextUtils.isEmpty(queryEntity.getFileName())) {
                try {
                    // the file name is include artist
                    final ArtistMatcher matcher = ArtistMatcher.getInstance(
                            KGCommonApplication.getAppContext());
                    // Element 0 of the split is taken as the artist. Any exception, including an
                    // empty result array, is caught and logged, and the name stays as the query
                    // gave it.
                    final String[] value = matcher.splitArtistAndTitle(queryEntity.getFileName());
                    artistName = value[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return artistName;
    }

    /**
     * 列出所有的本地作者头像图片
     */
    public static List<String> listLocalAuthorAvatars(int authorId) {
        List<String> result = null;
        result = AlbumFileHelper.listAlbumFiles(AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.FsSingerResDir, authorId));
        // Falls back to the second resource directory only when the first one yields no images.
        if (result == null || result.size() <= 0) {
            result = AlbumFileHelper.listAlbumFiles(AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.KugouFsSingerResDir, authorId));
        }

        return result;
    }

    /**
     * 根据作者id列出所有的头像图片
     */
    public static List<String> listAuthorAvatars(int authorId) {
        // Only the second resource directory is scanned here, unlike listLocalAuthorAvatars, which
        // checks the first one before it.
        String baseDir = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.KugouFsSingerResDir, authorId);
        return AlbumFileHelper.listAlbumFiles(baseDir);
    }

    /**
     * 根据歌手名列出所有的头像图片
     */
    public static List<String> listArtistAvatars(String artistName) {
        String baseDir = AvatarPathUtil.buildAvatarPathBySinger(StoragePaths.KugouFsSingerResDir, artistName);
        return AlbumFileHelper.listAlbumFiles(baseDir);
    }
}
