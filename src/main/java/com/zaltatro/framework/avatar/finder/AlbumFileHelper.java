/*
 * Finds album cover images on disk for an album query. buildAlbumInfo first lists every image in
 * the id-based album directory. It then calls fillAlbumInfo, which looks in a folder named after
 * the sanitized album name. When that folder holds images, it renames one long-named image to
 * "<albumId>.jpg" and deletes the other long-named ones, so later lookups find a single cover at a
 * fixed path. The local cover path is set on the result only after that file is confirmed to
 * exist.
 */
package com.zaltatro.framework.avatar.finder;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.Assertions;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.ImageFileFilter;
import com.zaltatro.framework.avatar.entity.AlbumAllInfoEntity;
import com.zaltatro.framework.avatar.entity.AvatarQueryEntity;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumFileHelper {

    /**
     * Album-name folders are built by appending the sanitized name straight onto this root with no
     * separator added, in both fillAlbumInfo and buildAlbumPath.
     */
    private static final String avatarRootDir = StoragePaths.SingerAlbumDir;

    /**
     * 填充专辑信息
     */
    static void fillAlbumInfo(AvatarQueryEntity queryEntity,
                              AlbumAllInfoEntity albumAllInfoEntity) {
        String mDownFolder = null;
        int albumId = queryEntity.getAlbumId();

        String albumName = FileUtils.sanitizeFileName(queryEntity.getAlbumName());
        if (!TextUtils.isEmpty(albumName)) {
            mDownFolder = avatarRootDir.concat(albumName);
        }

        // Album ids of zero or below get no local cover path, and the entity keeps whatever fields
        // the caller already set.
        if (albumId > 0) {
            if (FileUtils.pathExists(mDownFolder)) {
                File[] files = FileUtils.listFilesFiltered(mDownFolder, new ImageFileFilter());
                // An existing folder with no images means there is no cover, so the method returns
                // without setting a path.
                if (files == null || files.length == 0) return;

                //修改专辑封面文件名称
                String albumPath = renameAlbumFile(files, mDownFolder, albumId);

                if (FileUtils.pathExists(albumPath)) {
                    albumAllInfoEntity.setAlbumLocalPath(albumPath);
                }
            } else {
                //若文件夹不存在，命名为专辑id.jpg
                String albumPath = mDownFolder + File.separator + albumId + ".jpg";
                if (FileUtils.pathExists(albumPath)) {
                    albumAllInfoEntity.setAlbumLocalPath(albumPath);
                }
            }
        }
    }

    public static String buildAlbumPath(String albumName, int albumId) {
        Assertions.checkNotNull(albumName);
        albumName = FileUtils.sanitizeFileName(albumName);
        // Example: with sanitized name S and id 42 this yields root + S + separator + "42.jpg",
        // which is the path renameAlbumFile moves the cover to.
        return avatarRootDir + albumName + File.separator + albumId + ".jpg";
    }

    private static String renameAlbumFile(File[] files, String oldDownFolder, int albumId) {
        String dstPath;
        boolean isHandledFirst = false;
        if (oldDownFolder.endsWith("/")) {
            dstPath = oldDownFolder + albumId;
        } else {
            dstPath = oldDownFolder.concat("/") + albumId;
        }

        dstPath = dstPath.concat(".jpg");

        for (File f : files) {
            // Only names of 20 or more characters are touched. An already renamed cover such as
            // "2147483647.jpg" has at most 14 characters, so it is neither renamed again nor
            // deleted. The first long name in array order becomes the cover, and later long names
            // are removed.
            if (f.getName().length() >= 20) {
                if (!isHandledFirst) {
                    isHandledFirst = true;
                    FileUtils.renameFile(f.getAbsolutePath(), dstPath);
                } else {
                    //删除其他文件
                    FileUtils.deleteFile(f);
                }
            }
        }

        // The target path is returned even if nothing was renamed, which is why the caller checks
        // that it exists.
        return dstPath;
    }

    /**
     * 根据专辑id扫描出所有专辑图片
     */
    public static AlbumAllInfoEntity buildAlbumInfo(AvatarQueryEntity queryEntity) {
        AlbumAllInfoEntity albumAllInfoEntity = new AlbumAllInfoEntity();
        albumAllInfoEntity.setAlbumId(queryEntity.getAlbumId());
        albumAllInfoEntity.setAlbumName(queryEntity.getAlbumName());
        String albumPoolDir = AvatarPathUtil.buildAlbumDirPath(queryEntity.getAlbumId());
        albumAllInfoEntity.setImagePathList(listAlbumFiles(albumPoolDir));
        fillAlbumInfo(queryEntity, albumAllInfoEntity);
        return albumAllInfoEntity;
    }

    public static List<String> listAlbumFiles(String baseDir) {
        // A missing directory or one with no images gives an empty list rather than null, so
        // callers can test size() directly.
        File[] files = FileUtils.listFilesFiltered(baseDir, new ImageFileFilter());
        List<String> filePathList = new ArrayList<String>();
        if (files != null && files.length > 0) {
            for (File f : files) {
                filePathList.add(f.getAbsolutePath());
            }
        }

        return filePathList;
    }
}
