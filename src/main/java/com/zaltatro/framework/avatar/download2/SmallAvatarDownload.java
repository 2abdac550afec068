/*
 * Saves an author's small image straight to the fixed path built from the author id, with no
 * temporary file. The download succeeds only if the file can be created, the helper reports
 * success, and the number of bytes written equals fileSize. On success the path is recorded in
 * info.
 */
package com.zaltatro.framework.avatar.download2;

import android.util.Pair;

import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.common.network.NetworkRequestTypes.ContentBytes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;
import com.zaltatro.framework.avatar.util.AvatarPathUtil;

import java.io.InputStream;

/**
 * 小头像下载
 */
public class SmallAvatarDownload extends AvatarDownloadTask {

    @Override
    public boolean downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes) {
        if (stream == null) {
            return false;
        }
        int authorId = info.getAuthorId();
        String imageUrl = info.getDownloadUrl();
        String mSavePath = AvatarPathUtil.buildAuthorPicPath(authorId);
        // The stream is written directly to the final path, so a half-written file can exist there
        // until the length check below removes it.
        boolean createFile = FileUtils.createFile(mSavePath, 1);
        if (createFile) {
            Pair<Boolean, Long> resultPair = AvatarDownloadHelper.saveStreamToFile(mSavePath
                    , stream
                    , contentBytes
                    , ByteCountRecorder.emptyListener);

            if (resultPair.first && resultPair.second == fileSize) {
                info.setSavePath(mSavePath);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SmallAvatarDownload", String.format("小头像下载成功:\nurl:%s\npath:%s", imageUrl, mSavePath));
                }
                return true;

            } else {
                // A failed or short save deletes that path, which also means any small image
                // stored there before is gone.
                FileUtils.deletePathRecursively(mSavePath);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SmallAvatarDownload", String.format("小头像下载失败:\nurl:%s\npath:%s", imageUrl, mSavePath));
                }
                return false;

            }
        }

        // Reached only when the file could not be created; nothing is written and info keeps no
        // save path.
        return false;
    }
}
