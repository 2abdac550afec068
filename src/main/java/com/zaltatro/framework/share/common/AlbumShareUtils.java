/*
 * Resolves an album cover for sharing, either as a remote image URL with its size placeholder
 * filled in or as a local file path. Both methods build an AvatarAlbumUrlProtocol from the
 * application context, file name and album id, and ask it for the image URL within the given wait.
 * getAlbumSavePath first looks for an image already stored in the album's folder under
 * SingerAlbumDir. If the folder has none, it downloads the URL into a fixed file under
 * OtherImageDir.
 */
package com.zaltatro.framework.share.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.ImageFileFilter;
import com.zaltatro.framework.avatar.protocol.AvatarAlbumUrlProtocol;

import java.io.File;

public class AlbumShareUtils {

    public static String getAlbumCoverUrl(String fileName, int queryAlbumId, int maxWaitingDuration) {
        //获取专辑封面地址
        AvatarAlbumUrlProtocol mAvatarAlbumDownloader = new AvatarAlbumUrlProtocol(KGApplication.getContext(), fileName, queryAlbumId);
        // The URL may be null, so the check below guards the replace call.
        String url = mAvatarAlbumDownloader.getAlbumImgUrl(maxWaitingDuration);
        if (null != url && url.contains("{size}")) {
            // Every occurrence is replaced, so a template such as .../{size}/a.jpg becomes
            // .../120/a.jpg.
            url = url.replace("{size}", "120");
        }
        return url;
    }

    public static String getAlbumSavePath(String fileName, int queryAlbumId, int maxWaitingDuration) {
        //获取专辑封面地址
        AvatarAlbumUrlProtocol mAvatarAlbumDownloader = new AvatarAlbumUrlProtocol(KGApplication.getContext(), fileName, queryAlbumId);
        String url = mAvatarAlbumDownloader.getAlbumImgUrl(maxWaitingDuration);
        // An empty string is the failure result: it is returned when the album name is empty or
        // the download yields no bitmap.
        String savePath = "";
        String albumName = mAvatarAlbumDownloader.getAlbumName();
        String albumId = String.valueOf(mAvatarAlbumDownloader.getAlbumId());
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(albumName)) {
            // The album name is used as a folder name, so it is sanitized before being appended to
            // SingerAlbumDir.
            albumName = FileUtils.sanitizeFileName(albumName);
            String albumPath = StoragePaths.SingerAlbumDir + albumName;
            DebugLog.logDebug("zlx_album", "for each albumPath: " + albumPath);
            File[] files = FileUtils.listFilesFiltered(albumPath, new ImageFileFilter());
            if (null != files && files.length > 0) {
                for (File f : files) {
                    String fName = FileUtils.getFileNameWithoutExtension(f.getName());
                    // A file whose base name equals the album id is an exact match. For album id
                    // 123, a file named 123.jpg is returned ahead of the first-file fallback.
                    if (null != fName && fName.equals(albumId)) {
                        return f.getAbsolutePath();
                    }
                }
                //如果没有的话，取默认的第一个
                return files[0].getAbsolutePath();
            } else {
                if (null != url && url.contains("{size}")) {
                    url = url.replace("{size}", "120");
                }

                // This branch uses the same save path for every album.
                savePath = StoragePaths.OtherImageDir + "share";
                bitmap = AsyncImageLoader.downloadImage(url, savePath);
                if (bitmap != null) {
                    DebugLog.logDebug("zwk_share", "bitmap！= null");
                } else {
                    DebugLog.logDebug("zwk_share", "bitmap == null");
                    // A failed download is reported as an empty path rather than a path to a file
                    // that may not exist.
                    savePath = "";
                }
            }
        }
        return savePath;
    }
}
