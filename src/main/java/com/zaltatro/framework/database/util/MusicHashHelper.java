/*
 * Looks up or computes content hashes for local media files. getHashValue reuses the hash stored
 * on the file record; if there is none, it hashes the file, merges the matching local music entry
 * under that hash, and updates the play queue. getFileHash and setStopHashing both go through the
 * shared Md5Util instance.
 */
package com.zaltatro.framework.database.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.Md5Util;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.FixMusicManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;

/**
 * Hash值存储助手
 */
public class MusicHashHelper {

    /**
     * 获取指定媒体文件的hash值
     *
     * @param context
     * @param mediaFileId
     * @return 如果hash已存在，则返回已存在的hash值，如果不存在则再重新计算
     */

    public static synchronized String getHashValue(Context context, long mediaFileId) {
        // An unknown file id returns "".
        String hash = "";
        KGFile file = FileDao.getById(mediaFileId);
        if (file != null) {
            //如果原文件的hash已经存在，则直接使用原hash
            hash = file.getHash();
            // Computes a hash only when the record has none.
            if (TextUtils.isEmpty(hash)) {
                File mFile = new PathFile(file.getPath());
                hash = FixMusicManager.computeFileHash(mFile);
                LocalMusic localMusic = LocalMusicDao.getLocalMusicByFileId(mediaFileId);
                if (localMusic != null) {
                    localMusic.setFile(file);
                    KGMusic realMusic = FixMusicManager.mergeDuplicateMusic(localMusic, hash);
                    // The play queue receives the hash of the merged record, not the newly
                    // computed value.
                    PlaybackServiceUtil.updateHashValueInPlayQueue(file.getFileId(), null, realMusic.getHash());
                }
            }
        }

        // The result is upper-cased. A null from computeFileHash is returned as null.
        if (hash != null) {
            hash = hash.toUpperCase();
        }

        return hash;
    }

    /**
     * 计算文件的hash
     *
     * @param path
     * @return 路径为空时返回null
     */
    public static String getFileHash(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            File file = new PathFile(path);
            return Md5Util.getInstance().hashFile(file);
        }
    }

    /**
     * 设置是否停止hash计算
     *
     * @param isStop
     */
    public static void setStopHashing(boolean isStop) {
        Md5Util md5Util = Md5Util.getInstance();
        md5Util.setStopped(isStop);
    }
}
