/*
 * Saves an album photo under a folder built from the album id. Each image's file name is the SHA-1
 * hex of its URL plus ".jpg", so downloading the same URL again lands on the same file. The bytes
 * first go to a temporary file in that same folder, named by uptime milliseconds. Only a save the
 * helper reports as successful, with a byte count equal to fileSize, is renamed into place and
 * recorded in info.
 */
package com.zaltatro.framework.avatar.download2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.common.network.NetworkRequestTypes.ContentBytes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 专辑写真下载
 */
public class AlbumPhotoDownload extends AvatarDownloadTask {

    @Override
    public boolean downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes) {

        if (stream == null) {
            return false;
        }
        int albumId = info.getAlbumId();
        String imageUrl = info.getDownloadUrl();
        String mSavePath = AvatarPathUtil.buildAlbumDirPath(albumId);
        // If no folder path can be built for the album, the download is treated as failed before
        // anything is written.
        if (TextUtils.isEmpty(mSavePath)) {
            return false;
        }
        if (!FileUtils.pathExists(mSavePath) || !FileUtils.isDirectory2(mSavePath)) {
            FileUtils.createFolder(mSavePath, 1);
        }
        String fileTempPath = mSavePath + File.separator + SystemClock.uptimeMillis();
        // Hashing the URL gives a fixed-length name that is safe for the file system and the same
        // every time for the same image.
        String filePath = mSavePath + File.separator + AvatarDownloadHelper.sha1Hex(imageUrl) + ".jpg";
        boolean createFile = FileUtils.createFile(fileTempPath, 1);
        if (!createFile) {
            return false;
        }
        Pair<Boolean, Long> resultPair = AvatarDownloadHelper.saveStreamToFile(fileTempPath, stream, contentBytes, ByteCountRecorder.emptyListener);

        if (resultPair.first && fileSize == resultPair.second) {
            // Any older copy at the final name is removed first, so the rename replaces it.
            if (FileUtils.pathExists(filePath)) {
                FileUtils.deletePathRecursively(filePath);
            }
            FileUtils.renameFile(fileTempPath, filePath);
            info.setSavePath(filePath);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("专辑写真下载成功:\nurl:%s\npath:%s\n", imageUrl, filePath));
            }
            return true;

        } else {
            // On failure, the final path is deleted as well as the temporary file, so any earlier
            // copy of this image is also removed.
            FileUtils.deletePathRecursively(filePath);
            FileUtils.deletePathRecursively(fileTempPath);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("专辑写真下载失败:\nurl:%s\npath:%s\n", imageUrl, filePath));
            }
            return false;
        }
    }
}
