/*
 * Saves a full-screen image for an author. AudioIdentifySwitch decides which of two storage roots
 * the per-author folder lives under. The stream is written to a temporary file in that folder. The
 * file is accepted only if the helper reports success and the byte count matches fileSize. It is
 * then renamed to the SHA-1 hex of the URL plus ".jpg", replacing any file already there, and that
 * path is recorded in info. On failure, both the temporary file and the final path are deleted.
 */
package com.zaltatro.framework.avatar.download2;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.android.audioidentify.AudioIdentifySwitch;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkRequestTypes.ContentBytes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 全屏写真
 */
public class FullAvatarDownload extends AvatarDownloadTask {

    @Override
    public boolean downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes) {
        if (stream == null) {
            return false;
        }
        int authorId = info.getAuthorId();
        String imageUrl = info.getDownloadUrl();
        String mSavePath;
        // The storage root depends on the switch, so a file saved under one setting is not at the
        // same path under the other.
        if (AudioIdentifySwitch.isEnabled()) {
            mSavePath = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.FsSingerResDir, authorId);
        } else {
            mSavePath = AvatarPathUtil.buildAvatarPathByAuthor(StoragePaths.KugouFsSingerResDir, authorId);
        }

        // If no folder path can be built for the author, the method fails before creating
        // anything.
        if (TextUtils.isEmpty(mSavePath)) {
            return false;
        }
        if (!FileUtils.pathExists(mSavePath) || !FileUtils.isDirectory2(mSavePath)) {
            FileUtils.createFolder(mSavePath, 1);
        }
        // The temporary name combines uptime milliseconds with Math.random(), for example
        // "<dir>/52340.0.7182". Two tasks that start in the same millisecond therefore rarely pick
        // the same temporary file.
        StringBuilder fileTmpPathBuilder = new StringBuilder(mSavePath)
                .append(File.separator)
                .append(SystemClock.uptimeMillis())
                .append(".")
                .append(Math.random());
        String fileTempPath = fileTmpPathBuilder.toString();
        // The final name is derived only from the URL, so repeat downloads of the same URL
        // overwrite one file instead of piling up copies.
        StringBuilder filePathBuilder = new StringBuilder(mSavePath)
                .append(File.separator)
                .append(AvatarDownloadHelper.sha1Hex(imageUrl))
                .append(".jpg");

        String filePath = filePathBuilder.toString();
        boolean createFile = FileUtils.createFile(fileTempPath, 1);
        if (!createFile) {
            return false;

        }
        Pair<Boolean, Long> resultPair = AvatarDownloadHelper.saveStreamToFile(fileTempPath, stream, contentBytes, ByteCountRecorder.emptyListener);

        // The saved length must equal fileSize exactly. For example, 51200 expected against 51199
        // written counts as a failure.
        if (resultPair.first && fileSize == resultPair.second) {
            if (FileUtils.pathExists(filePath)) {
                FileUtils.deletePathRecursively(filePath);
            }
            FileUtils.renameFile(fileTempPath, filePath);
            info.setSavePath(filePath);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("全屏写真下载成功:\nurl:%s\npath:%s\n", imageUrl, filePath));
            }
            return true;

        } else {
            // Clearing the final path too means a failed retry also removes any previously good
            // copy of this image.
            FileUtils.deletePathRecursively(filePath);
            FileUtils.deletePathRecursively(fileTempPath);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logInfo("FullAvatarDownload", String.format("全屏写真下载失败:\nurl:%s\npath:%s\n", imageUrl, filePath));
            }
            return false;
        }


    }
}
