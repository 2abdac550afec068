/*
 * Handles download callbacks: progress goes straight to the optional sub-listener, while each
 * state change first updates the matching task record, if any. On success, files of any type other
 * than 8 and 10 are added to the music library with a weight taken from existing local copies,
 * older copies under the same hash or its mapped old hash are removed, finish broadcasts go out
 * and download history is uploaded; types 8 and 10 get a toast, removal of one duplicate cached
 * copy, a stats report and a completion broadcast. Failed or stopped downloads report stats and
 * may start a background pay-status query.
 */
package com.zaltatro.android.download;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MvLocalUtils;
import com.zaltatro.android.download.stats.MvDownloadStats;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.DownloadCallback;
import com.zaltatro.common.filemanager.SubDownloadListener;
import com.zaltatro.common.filemanager.database.FileDao;
import com.zaltatro.common.filemanager.database.FilePlayCountDao;
import com.zaltatro.common.filemanager.database.HashMappingStore;
import com.zaltatro.common.filemanager.entity.FileDownloadState;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.musicfees.goods.entity.Goods;
import com.zaltatro.common.musicfees.protocol.entity.QueryResult;
import com.zaltatro.common.musicfees.goods.entity.GoodsResource;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.MusicIdUpdater;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.FeesQueryProtocol;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.scan.FileNameTrimmer;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务进度与状态监听总入口
 */

public class DownloadManagerProgressListener extends DownloadCallback.Stub {

    /**
     * Builds the song-finish broadcast; receivers read the music hash and quality under these
     * extra keys. With a null file the intent carries the action alone.
     */
    public static Intent newIntentOfDownloadFinishBroadcast(KGFile kgfile) {

        Intent in = new Intent("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        if (kgfile != null) {
            in.putExtra("download_finish_music_hash", kgfile.getMusicHash());
            in.putExtra("download_finish_quelity_type", kgfile.getQuality());
        }
        return in;
    }

    @Override
    public void onProgressChanged(long fileId, KGDownloadingInfo info) throws RemoteException {
        // Same lock as the synchronized setter and remover, so the listener cannot be cleared
        // between the null check and the call.
        synchronized (this) {
            if (subDownloadListener != null)
                subDownloadListener.onSubJobUpdated(fileId, info);
        }
    }

    @Override
    public void onStateChanged(long fileId, KGDownloadingInfo info, int errorCode) throws RemoteException {
        DebugLog.logDebug("KuGouP2P", "状态:" + info.getState().name() + " DownloadSize/FileSize" + "-" + info.getDownloadSize() + "/" + info.getFileSize() + "-error:" + errorCode);
        KGFile kgfile = FileDao.getById(info.getFileId());
        // The task is found by the file's key and may be absent; every later use of task sits
        // behind a null check, so a file with no task record is still handled.
        DownloadTask task = DownloadTaskDao.getDownloadTaskByKey(kgfile.getKey());
        if (task != null)
            DownloadTaskDao.updateDownloadTaskState(info, task.getSongId(), task.getQuality(), task.getFileType());
        if (info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
            // File types 8 and 10 take the else branch, which shows the MV finish message; every
            // other type is handled as a song.
            if (kgfile.getFileType() != 8 && kgfile.getFileType() != 10) {

                KGMusic music = KGMusicDao.getKGMusicByMusicHash(kgfile.getMusicHash());
                // Falls back to the task's song id when no music row matches the file's hash; with
                // no task, music stays null.
                if (music == null && task != null)
                    music = KGMusicDao.getKGMusicById(task.getSongId());
                String filePath = kgfile.getFilePath();
                // M4A files that FileUtils reports as needing it are repaired before the file is
                // registered.
                if ("m4a".equalsIgnoreCase(kgfile.getExtension()) && FileUtils.needFixM4a(filePath)) {
                    FileUtils.fixM4a(filePath, kgfile.getMusicHash());
                }
                // The weight is read before deleteLocalSameMusic runs, because both look at the
                // same local copies of this hash and its old hash, and the deletion removes a copy
                // and the hash mapping; read afterwards, it would come from another copy or be -1.
                // With no music row the weight is -1 and nothing is removed.
                int addWeight = music != null ? getLocalMusicWeight(music) : -1;
                boolean needRefresh = music != null && deleteLocalSameMusic(music, info.getFileId(), 2);
                // Music and file record both take the task's file id, so the row created below is
                // tied to the id the task tracks.
                if (music != null && task != null)
                    music.setFileId(task.getFileId());
                if (task != null)
                    kgfile.setFileId(task.getFileId());
                // A positive id means a row was added; only then is it recorded as newly added.
                long id = CommonServiceUtil.addMusicFileWeighted(music, kgfile, addWeight);
                if (id > 0) {
                    BackgroundServiceUtil.addToNewAddKGSongIdArray(id);
                }
                if (needRefresh)
                    BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.action.fix.record"));
                BroadcastHelper.sendBroadcast2(newIntentOfDownloadFinishBroadcast(kgfile));
                // Upload state 2 marks the task when no user is signed in (user id 0), and nothing
                // is uploaded. For a signed-in user, tasks left in state 3 are retried first, then
                // this task is uploaded; status 1 stores state 1 and anything else, a null result
                // included, stores 3, so a failed upload is retried after the next successful
                // download.
                if (task != null && UserSettings.getCurrentUserId() == 0)//未登陆
                    DownloadTaskDao.updateDownloadTaskUploadState(2, task.getSongId(), task.getQuality(), 0);
                else if (task != null) {
                    DownloadHistoryUploader protocol = new DownloadHistoryUploader(KGCommonApplication.getContext());
                    List<DownloadTask> failedTasks = DownloadTaskDao.getDownloadTaskByUploadState(3);
                    DownloadHistoryUploader.UploadResult result;
                    //回报历史
                    if (failedTasks != null && failedTasks.size() > 0) {
                        int size = failedTasks.size();
                        // A retried task that succeeds moves to state 1; one that fails again
                        // keeps state 3 for the next round.
                        for (int i = 0; i < size; i++) {
                            KGMusic kgMusic = KGMusicDao.getKGMusicById(failedTasks.get(i).getSongId());
                            if (kgMusic != null)
                                kgMusic.setFileId(failedTasks.get(i).getFileId());
                            result = protocol.uploadHistory(kgMusic);
                            if (result != null && result.status == 1)
                                DownloadTaskDao.updateDownloadTaskUploadState(1, failedTasks.get(i).getSongId(), failedTasks.get(i).getQuality(), 0);
                        }
                    }
                    if (music != null)
                        music.setFileId(task.getFileId());
                    result = protocol.uploadHistory(music);
                    if (result != null && result.status == 1)
                        DownloadTaskDao.updateDownloadTaskUploadState(1, task.getSongId(), task.getQuality(), 0);
                    else
                        DownloadTaskDao.updateDownloadTaskUploadState(3, task.getSongId(), task.getQuality(), 0);
                }
            } else {
                KGCommonApplication.showMsg(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.download_finish_info_mv,FileNameTrimmer.trimFileName(kgfile.getFileName())), com.zaltatro.common.R.drawable.common_toast_succeed);
                // Removes at most one other locally cached copy with the same music hash.
                DownloadManagerProgressListener.deleteLocalSameMV(kgfile);
                MvDownloadStats.reportSuccess(info.getStatKey());
                Intent intent = new Intent("com.zaltatro.android.action.download_mv_complete");
                intent.putExtra("key", kgfile.getKey());
                intent.putExtra("quality", kgfile.getQuality());
                intent.putExtra("musichash", kgfile.getMusicHash());
                BroadcastHelper.sendBroadcast2(intent);
            }
        } else if (info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_FAILED || info.getState() == FileDownloadState.FILE_DOWNLOAD_STATE_STOP) {
            // Failed and stopped downloads are both reported as failures, whatever the file type.
            MvDownloadStats.reportFailure(info.getStatKey());
            if (task != null)
                DownloadTaskDao.updateDownloadTaskInfo(info, task.getSongId(), task.getQuality(), task.getFileType());
            if (kgfile.getFileType() != 8 && kgfile.getFileType() != 10) {
                // Only songs that ended with error code 120 or 18 and whose task status code is 0
                // or 1 re-query pay status. The query runs on a new thread so this callback
                // returns without waiting; task is read there only after the null check here.
                if ((errorCode == 120 || errorCode == 18) && task != null && (task.getStatusCode() == 1 || task.getStatusCode() == 0)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            KGMusic music = KGMusicDao.getKGMusicById(task.getSongId());
                            if (music != null) {
                                GoodsResource resource = MusicFeesUtils.getResourceFromMusic(music);
                                QueryResult result = new FeesQueryProtocol().query(resource, "", "download", 0);
                                // Each goods entry whose hash equals the music hash, ignoring
                                // case, writes its resolved state as the task's pay status code,
                                // so if several match the last one stays. A null or empty result
                                // leaves the stored code unchanged.
                                if (result != null && result.getGoods() != null && result.getGoods().size() > 0) {
                                    for (Goods good : result.getGoods()) {
                                        if (music != null && music.getHash() != null && good != null && good.getHash() != null && music.getHash().equalsIgnoreCase(good.getHash())) {
                                            int state = DownloadHelper.resolveGoodState(good);
                                            DownloadTaskDao.updateDownloadTaskPayStatusCode(task.getFileId(), state);
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }
        }
        // Runs after every state change, success included, so the sub-listener gets onSubJobFailed
        // with the errorCode for each state handled above.
        synchronized (this) {
            if (subDownloadListener != null)
                subDownloadListener.onSubJobFailed(fileId, info, errorCode);

        }
    }

    /**
     * Hands the file to syncUploadState on a new uploader bound to the application context.
     */
    public static void addHistroy(KGFile history) {
        DownloadHistoryUploader protocol = new DownloadHistoryUploader(KGCommonApplication.getContext());
        protocol.syncUploadState(history);
    }

    /**
     * Returns the stored weight of the first local copy of this hash after sorting by ascending
     * quality, or -1 when there is none; a local copy under the mapped old hash overrides it,
     * taking the first entry as the DAO returns it, unsorted. Example: copies of quality 3 and 1
     * give the weight of the quality-1 copy.
     */
    public int getLocalMusicWeight(KGMusic music) {
        int addWeight = -1;
        ArrayList<LocalMusic> allLocals = LocalMusicDao.getSameMusicList(music.getHash());
        if (allLocals != null) {
            if (allLocals.size() >= 2) {
                sortByWeight(allLocals);
            }
            if (allLocals.size() > 0) {
                addWeight = LocalMusicDao.getMusicWeight(allLocals.get(0).getId());
            }
        }

        String oldHash = HashMappingStore.getOldHash(music.getHash());
        if (!TextUtils.isEmpty(oldHash)) {
            ArrayList<LocalMusic> oldallLocals = LocalMusicDao.getSameMusicList(oldHash);
            if (oldallLocals != null && oldallLocals.size() > 0) {
                addWeight = LocalMusicDao.getMusicWeight(oldallLocals.get(0).getId());

            }
        }
        return addWeight;
    }

    /**
     * 删除本地免费资源重复的MV缓存文件
     *
     * @param mvFile
     */
    public static void deleteLocalSameMV(KGFile mvFile) {
        if (mvFile == null || TextUtils.isEmpty(mvFile.getMusicHash()))
            return;
        List<KGFile> sameFiles = FileDao.getByMusicHash(mvFile.getMusicHash());
        if (sameFiles == null)
            return;
        // Walks files sharing this music hash, skipping the file itself by id; the first one
        // MvLocalUtils reports as local is queued for deletion, cancelled with code 7, loses its
        // download task and ends the loop, so at most one copy goes per call.
        for (KGFile sameFile : sameFiles) {
            if (sameFile.getId() == mvFile.getId())
                continue;

            if (MvLocalUtils.isMvLocal(sameFile)) {
                DeleteMessageProvider.getInstance().addDeleteMessage(sameFile.getFilePath(), "", true, true);
                FileServiceFacade.cancelFile(sameFile.getId(), 7);
                DownloadTaskDao.deleteDownloadByKey(sameFile.getKey());
                DebugLog.logInfo("BLUE", "delelteLocalSameMV " + sameFile.getFileName() + ", " + sameFile.getId());
                // 只删除第一个匹配的缓存
                break;
            }
        }
    }

    /**
     * 删除本地添加的相同的歌曲 1.如果hash对应本地文件列表中的文件不同于newID，则删除本地文件 2.如果hash对应oldhash（映射关系）对应本地文件列表中的文件不同于newID，则删除本地文件
     *
     * @return 是否需要刷新列表
     */
    public static boolean deleteLocalSameMusic(KGMusic music, long newId, int delFrom) {
        // Returns true whenever a local copy of the hash exists, even if it is the new file
        // itself, when a task-side duplicate is removed, or when an old-hash copy is removed.
        // delFrom is reassigned in place, so a 7 set in the first part also reaches the old-hash
        // removal.
        boolean needRefresh = false;
        ArrayList<LocalMusic> allLocals = LocalMusicDao.getSameMusicList(music.getHash());
        if (allLocals != null) {
            if (allLocals.size() >= 2) {
                sortByWeight(allLocals);
            }
            if (allLocals.size() > 0) {
                LocalMusic lm = allLocals.get(0);
                // The first copy after the ascending-quality sort is removed only if it is a
                // different file record. When its path equals the new file's path, keepFile is
                // passed on so only the old records go; a missing new file or empty new path
                // switches delFrom to 7 and logs the old path.
                if (newId != lm.getFileId()) {
                    KGFile newFile = FileServiceFacade.getFileById(newId);
                    String newPath = lm.getFilePath();
                    boolean keepFile = false;
                    if (newFile != null && !TextUtils.isEmpty(newPath) && newPath.equals(newFile.getFilePath())) {
                        keepFile = true;
                    }

                    if (!keepFile) {
                        String des = "";
                        if (newFile == null) {
                            des += "newKGFile is null";
                            delFrom = 7;
                        } else {
                            newPath = newFile.getFilePath();
                            if (TextUtils.isEmpty(newPath)) {
                                delFrom = 7;
                                des += "newPath is empty:" + newPath;
                            }
                        }

                        if (delFrom == 7) {
                            //写日志
                            CommonServiceUtil.writeLog(lm.getFilePath(), des, false, false);
                        }
                    }

                    removeLocalMusic(lm, newId, delFrom, keepFile);
                }
                needRefresh = true;
            } else {
                // With no local copies, duplicates are sought among download tasks of this hash,
                // but only when there are at least two; the lowest-quality one is removed if it is
                // not the new file and has a local music row, with delFrom 7 when its path is the
                // new file's real path.
                allLocals = DownloadTaskDao.getSameMusicList(music.getHash());
                if (allLocals != null && allLocals.size() >= 2) {
                    sortByWeight(allLocals);
                    if (allLocals.get(0).getFileId() != newId) {
                        LocalMusic localMusic = LocalMusicDao
                                .getLocalMusicByFileId(allLocals.get(0).getFileId());
                        if (localMusic != null) {
                            String newPath = localMusic.getFilePath();
                            if (!TextUtils.isEmpty(newPath)) {
                                KGFile newFile = FileServiceFacade
                                        .getFileById(newId);
                                if (newPath.equals(newFile.getRealFilePath())) {
                                    delFrom = 7;
                                }
                            }
                            removeLocalMusic(localMusic, newId, delFrom, false);
                            needRefresh = true;
                        }
                    }
                }
            }
        }

        // A mapped old hash means this song replaces an earlier one: playlist entries move from
        // the old song id to the new one, the first local copy of the old hash is removed (delFrom
        // 7 when its path equals the new file's real path), and the mapping is deleted so later
        // calls no longer find it.
        String oldHash = HashMappingStore.getOldHash(music.getHash());
        if (!TextUtils.isEmpty(oldHash)) {
            KGMusic oldKGMusic = KGMusicDao.getKGMusicByMusicHash(oldHash);
            if (oldKGMusic != null) {//将纠错前信息的映射至纠错后的信息
                PlaylistSongDao.updateSongId(oldKGMusic.getSongId(), music.getSongId());
            }

            ArrayList<LocalMusic> oldallLocals = LocalMusicDao.getSameMusicList(oldHash);
            if (oldallLocals != null && oldallLocals.size() > 0) {
                String newPath = oldallLocals.get(0).getFilePath();
                if (!TextUtils.isEmpty(newPath)) {
                    KGFile newFile = FileServiceFacade.getFileById(newId);
                    if (newPath.equals(newFile.getRealFilePath())) {
                        delFrom = 7;
                    }
                }
                removeLocalMusic(oldallLocals.get(0), newId, delFrom, false);
                needRefresh = true;
            }
            HashMappingStore.deleteMapping(oldHash);
        }

        return needRefresh;
    }

    private static void removeLocalMusic(LocalMusic oldFileLocal, long newId,
                                         int delFrom, boolean keepFileDirectly) {
        // Does nothing when the local row has no file; otherwise the file record is cancelled with
        // keepFileDirectly passed through, then the old download tasks and local row are deleted.
        if (oldFileLocal.getFile() != null) {
            boolean ret = FileServiceFacade.cancelFileKeepRealFile(
                    oldFileLocal.getFileId(), delFrom, keepFileDirectly);
            StringBuilder builder = new StringBuilder();
            builder.append("delete file ").append(oldFileLocal.getFileId())
                    .append(" is success ").append(ret);
            DebugLog.logErrorRemote(
                    "DownloadManagerProgressListener",
                    builder.toString());

            int count = DownloadTaskDao.deleteDwonloadBySongFileId(
                    oldFileLocal.getSongId(), oldFileLocal.getFileId(), 0);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("delete downtask task sid=")
                    .append(oldFileLocal.getSongId()).append(", fileid=")
                    .append(oldFileLocal.getFileId()).append(", count=")
                    .append(count);
            DebugLog.logErrorRemote(
                    "DownloadManagerProgressListener",
                    stringBuilder2.toString());

            BackgroundServiceUtil.removeNewAddKGSongId(oldFileLocal.getId());

            count = LocalMusicDao
                    .deleteLocalMusic(new LocalMusic[]{oldFileLocal});

            StringBuilder stringBuilder4 = new StringBuilder();
            stringBuilder4.append("delete localmusic id=")
                    .append(oldFileLocal.getId()).append(", count=").append(count);
            DebugLog.logErrorRemote(
                    "DownloadManagerProgressListener",
                    stringBuilder4.toString());

            // Everything tied to the old file id moves to newId: stored music ids, play count, the
            // original added time and the now-playing file id, so the kept song carries on the
            // history of the removed one.
            long oldFileId = oldFileLocal.getFileId();
            // 把老文件Id的记录改成新文件Id
            MusicIdUpdater.updateFileId(oldFileId, newId);
            FilePlayCountDao.movePlayCount(oldFileId, newId);

            // 把原来的添加时间付给保留下来的那首歌
            if (oldFileLocal.getFile() != null) {
                FileDao.updateAddedTime(newId, oldFileLocal.getFile().getAddTime());
            }

            // 修改正在播放的歌曲的文件ID
            PlaybackServiceUtil.updateCurFileId(oldFileId, newId);

            // Broadcasts announce the removal; if the play queue is empty afterwards a
            // playback-end broadcast follows.
            Intent intent = new Intent("com.zaltatro.android.delete_audio_over");

            BroadcastHelper.sendBroadcast2(intent);
            BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.remove_audio"));

            if (PlaybackServiceUtil.getQueueSize() == 0) {
                BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.music.playbackend"));
            }
        }

    }

    /**
     * Sorts in place by ascending file quality: each position i is swapped with any later entry of
     * lower quality. Example: qualities 3, 1, 2 become 1, 3, 2 after i=0 and 1, 2, 3 after i=1.
     * Each entry must have a non-null file, as getFile() is called on it.
     */
    private static void sortByWeight(ArrayList<LocalMusic> allLocals) {
        for (int i = 0; i < allLocals.size(); i++) {
            for (int j = i; j < allLocals.size(); j++) {
                if (allLocals.get(i).getFile().getQuality() > allLocals.get(j).getFile().getQuality()) {
                    LocalMusic temp1 = allLocals.get(i);
                    LocalMusic temp2 = allLocals.get(j);
                    allLocals.set(i, temp2);
                    allLocals.set(j, temp1);
                }
            }
        }
    }

    /**
     * Single optional receiver of progress and state updates, read and written only under this
     * object's lock.
     */
    private SubDownloadListener subDownloadListener;

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public synchronized void setSubDownloadListener(SubDownloadListener mlistener) {
        subDownloadListener = mlistener;
    }

    public synchronized void removeSubDownloadListener() {
        subDownloadListener = null;
    }
}
