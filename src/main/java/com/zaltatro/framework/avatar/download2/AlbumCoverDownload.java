/*
 * Saves an album cover image. The stream is first written to a temporary file under the
 * singer-album directory. The file is kept only if the helper reports success and the number of
 * bytes written equals the expected size. It is then renamed to <SingerAlbumDir>/<sanitized album
 * name>/<albumId>.jpg, and that path is recorded in info.
 */
package com.zaltatro.framework.avatar.download2;

import android.util.Pair;

import com.zaltatro.android.app.bytecounter.ByteCountRecorder;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.NetworkRequestTypes.ContentBytes;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.download.task.AvatarDownloadTask;
import com.zaltatro.framework.avatar.util.AvatarDownloadHelper;

import java.io.File;
import java.io.InputStream;

public class AlbumCoverDownload extends AvatarDownloadTask {

    @Override
    public boolean downloadStream(InputStream stream, long fileSize, ContentBytes contentBytes) {
        if (stream == null) {
            return false;
        }
        int albumId = info.getAlbumId();
        String albumName = info.getAlbumName();

        // The temporary file is named after the current wall-clock time in milliseconds and sits
        // in a shared ".tmp/" folder, separate from the target folder.
        String tmpFilePath = StoragePaths.SingerAlbumDir + ".tmp/" + System.currentTimeMillis();

        // The album name is passed through sanitizeFileName before it becomes a folder name.
        // Covers for album 42 named "Hits" would end up at .../Hits/42.jpg.
        String mSavePath = StoragePaths.SingerAlbumDir + FileUtils.sanitizeFileName(albumName) + File.separator;
        String fileName = albumId + ".jpg";
        if (!FileUtils.pathExists(mSavePath) || !FileUtils.isDirectory2(mSavePath)) {
            FileUtils.createFolder(mSavePath, 1);
        }
        boolean createFile = FileUtils.createFile(tmpFilePath, 1);
        if (createFile) {
            Pair<Boolean, Long> resultPair = AvatarDownloadHelper.saveStreamToFile(tmpFilePath
                    , stream
                    , contentBytes
                    , ByteCountRecorder.emptyListener);

            // A short read fails this check. For example, if fileSize is 1000 and 800 bytes are
            // written, both the temporary file and the target path are deleted.
            if (resultPair.first && fileSize == resultPair.second) {
                String targetFilePath = mSavePath + fileName;
                FileUtils.renameFile(tmpFilePath, targetFilePath);
                info.setSavePath(targetFilePath);
                return true;

            } else {

                FileUtils.deletePathRecursively(mSavePath + fileName);
                FileUtils.deletePathRecursively(tmpFilePath);
                return false;
            }

        } else {
            return false;
        }


    }

}
