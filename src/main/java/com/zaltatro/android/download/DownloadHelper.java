/*
 * Turns songs into file-manager downloads and builds the download-task records stored alongside
 * them, and maps fee lookups onto the integer pay states those records carry. addSongsDownload
 * converts each song to a KGFile, starts it through FileServiceFacade with the shared download
 * file holder, and only on a non-null start writes a task built by createDownloadTask.
 * createDownloadTasks builds tasks for a batch of files and calls resolvePayState for any file
 * whose music hash has an entry in the pay-result map. resolveGoodState applies the same status
 * mapping to a Goods alone. A private Handler shows toast text posted to it with what 0.
 */
package com.zaltatro.android.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.musicfees.task.FeeResource;
import com.zaltatro.common.musicfees.goods.entity.Goods;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.musicfees.LocalTableSidUpdater;
import com.zaltatro.framework.musicfees.MusicFeesUtils;

import java.util.HashMap;

public class DownloadHelper {
    public static final String TAG = DownloadHelper.class.getSimpleName();

    private DownloadHelper() {
    }

    private static DownloadHelper instance;

    /**
     * Lazily creates the single instance on first call; the toast handler field is created with
     * it.
     */
    public static DownloadHelper getInstance() {
        if (instance == null)
            instance = new DownloadHelper();
        return instance;
    }

    /**
     * Shared by every download started here, so all of them go to the same download holder.
     */
    public static FileHolder downloadFileHolder = new FileHolder(
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getCode(),
            FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getLabel());

    public static DownloadManagerProgressListener progressListener = new DownloadManagerProgressListener();

    /**
     * Hands the song at the quality to the file manager, which fetches its url by the song's hash
     * and downloads it, and records the download task.
     */
    public void addSongDownload(KGSong song, SongQuality quality,
                                boolean iscover) {
        // Wraps the single song in a one-element array so the batch path does the work; its return
        // count is dropped here.
        addSongsDownload(new KGSong[] {song}, quality, iscover);
    }

    /** As addSongDownload for each song; returns how many downloads were started. */
    public int addSongsDownload(KGSong[] songs, SongQuality quality,
                                boolean iscover) {
        // Counts only songs whose download actually started. For example, with three songs where
        // startDownload returns null for one, two tasks are recorded and 2 is returned.
        int started = 0;
        for (KGSong song : songs) {
            KGFile file = song.toMusic().toKGFile(quality);
            // The extension comes from the song, not from the converted file, so it is set after
            // toKGFile.
            file.setExtName(song.getExtName());
            if (FileServiceFacade.startDownload(file, downloadFileHolder, true) != null) {
                // The task is written only after a successful start, so a failed start leaves no
                // task row behind.
                DownloadTaskDao.addDownloadTask(createDownloadTask(file, song.getId(), iscover));
                started++;
            }
        }
        return started;
    }

    /**
     * Builds an unsaved task from the file's key, quality, id and module, with mode and state both
     * 1; unlike createDownloadTasks it sets no file size, source hash or status code.
     */
    public static DownloadTask createDownloadTask(KGFile mfile, long songid,
                                                  boolean iscover) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setSongId(songid);
        downloadTask.setDownloadKey(mfile.getFileKey());
        downloadTask.setDownloadMode(1);
        downloadTask.setQuality(mfile.getQuality());
        downloadTask.setDownloadState(1);
        downloadTask.setFileId(mfile.getFileId());
        downloadTask.setCover(iscover);
        downloadTask.setModule(mfile.getModule());
        // Format types 8 and 10 get file type 1; every other format gets 0.
        if (mfile.getFormatType() == 8 || mfile.getFormatType() == 10) {
            downloadTask.setFileType(1);
        } else {
            downloadTask.setFileType(0);
        }

        return downloadTask;
    }

    /**
     * Returns null when the file array is null or empty or when the id array length differs;
     * otherwise it returns an array parallel to mfiles. An entry stays null when its file id is 0
     * or less, or when its song id is 0 or less and a task with that file key already exists.
     * payResultMap must be non-null whenever at least one task is built.
     */
    public static DownloadTask[] createDownloadTasks(KGFile[] mfiles,
                                                     long[] songsIdArr, boolean iscover,
                                                     HashMap<String, FeeResource<KGSong>> payResultMap) {
        DownloadTask[] downloadTasks;
        if (mfiles == null || mfiles.length == 0
                || songsIdArr.length != mfiles.length)
            return null;
        downloadTasks = new DownloadTask[mfiles.length];
        for (int index = 0; index < mfiles.length; index++) {
            if (mfiles[index].getFileId() <= 0) {
                downloadTasks[index] = null;
            } else if (songsIdArr[index] > 0) {

                downloadTasks[index] = new DownloadTask();

                final KGMusic kgMusic = KGMusicDao.getKGMusicByMusicHash(mfiles[index]
                        .getMusicHash());
                // When no music row matches the hash, the song id is left at the task's default.
                if (kgMusic != null)
                    downloadTasks[index].setSongId(kgMusic
                            .getSongId());
                downloadTasks[index].setDownloadKey(mfiles[index].getFileKey());

                downloadTasks[index]
                        .setDownloadMode(1);

                downloadTasks[index].setQuality(mfiles[index].getQuality());
                downloadTasks[index]
                        .setDownloadState(1);

                downloadTasks[index].setFileId(mfiles[index].getFileId());
                downloadTasks[index].setCover(iscover);
                // Null module and source hash are stored as empty strings.
                downloadTasks[index]
                        .setModule(mfiles[index].getModule() == null ? ""
                                : mfiles[index].getModule());
                downloadTasks[index].setFileSize(mfiles[index].getFileSize());
                downloadTasks[index].setSourceHash(mfiles[index].getSourceHash() == null ? ""
                        : mfiles[index].getSourceHash());

                FeeResource<KGSong> payresult = payResultMap.get(mfiles[index]
                        .getMusicHash());
                // Without a map entry for the hash, the status code keeps the task's default.
                if (payresult != null)
                    downloadTasks[index]
                            .setStatusCode(resolvePayState(payresult));

            } else {
                DownloadTask tmpTask = DownloadTaskDao
                        .getDownloadTaskByKey(mfiles[index].getFileKey());
                // Only songs without a positive id get deduplicated by file key here; an existing
                // task means the slot stays null.
                if (tmpTask == null) {
                    KGMusic kgMusic = KGMusicDao.getKGMusicByMusicHash(mfiles[index].getMusicHash());
                    downloadTasks[index] = new DownloadTask();
                    if (kgMusic != null) {
                        downloadTasks[index].setSongId(kgMusic.getSongId());
                    }
                    downloadTasks[index].setDownloadKey(mfiles[index].getFileKey());
                    downloadTasks[index].setDownloadMode(1);
                    downloadTasks[index].setQuality(mfiles[index].getQuality());
                    downloadTasks[index].setDownloadState(1);
                    downloadTasks[index].setFileId(mfiles[index].getFileId());
                    downloadTasks[index].setCover(iscover);
                    downloadTasks[index].setFileSize(mfiles[index].getFileSize());
                    downloadTasks[index].setModule(mfiles[index].getModule() == null ? "" : mfiles[index].getModule());
                    downloadTasks[index].setSourceHash(mfiles[index].getSourceHash() == null ? "" : mfiles[index].getSourceHash());

                    FeeResource<KGSong> payresult = payResultMap.get(mfiles[index]
                            .getMusicHash());
                    if (payresult != null)
                        downloadTasks[index].setStatusCode(resolvePayState(payresult));
                }
            }
        }
        return downloadTasks;
    }

    /**
     * Starts at 1 and chooses a state in order: from the goods' fee status when goods exist, else
     * from the song's charge bits when song data exists, else 0. For goods, status 11 gives 3 when
     * the index is 1 or the goods have the paid flag, else 5. For example, status 11 with index 0
     * and no paid flag gives 5.
     */
    public static int resolvePayState(FeeResource<KGSong> payresult) {
        int paystate = 1;
        if (payresult.getGoods() != null) {
            int statueCode = LocalTableSidUpdater.getInstance()
                    .getFeeStatus(payresult.getGoods());

            switch (statueCode) {
                // Any status not listed below lands here: 2 when the index is 1 or the goods are
                // flagged paid, else 4.
                default:

                    paystate = payresult.getIndex() == 1
                            || MusicFeesUtils.hasPaidFlag(payresult
                            .getGoods()) ? 2 : 4;

                    break;
                case 9:

                    // Status 9 keeps the starting 1 unless the index is 1 or the goods carry the
                    // paid flag.
                    if (payresult.getIndex() == 1
                            || MusicFeesUtils.hasPaidFlag(payresult.getGoods())) {
                        paystate = 2;
                    }
                    break;
                case 11:

                    paystate = payresult.getIndex() == 1
                            || MusicFeesUtils.hasPaidFlag(payresult
                            .getGoods()) ? 3 : 5;
                    break;
                // Statuses 12, 6, 4 and 5 map to 6, 7, 8 and 9 regardless of index or paid flag.
                case 12:
                    paystate = 6;

                    break;
                case 6:
                    paystate = 7;
                    break;
                case 4:
                    paystate = 8;
                    break;
                case 5:
                    paystate = 9;
                    break;

            }
        } else if (payresult.getData() != null) {
            KGSong mKGSong = payresult.getData();
            // charge bits that belong to the song's quality
            int mask;
            // The mask picks the charge bits for the song's quality; an unlisted quality uses the
            // widest mask.
            switch (SongQuality.fromValue(mKGSong.getSongQuality())) {
                case QUALITY_SUPER:
                    mask = 3072;
                    break;
                case QUALITY_HIGHEST:
                    mask = 192;
                    break;
                case QUALITY_HIGH:
                case QUALITY_LOW:
                    mask = 12;
                    break;
                default:
                    mask = 3276;
                    break;
            }
            // Any overlapping bit makes the state 0; with no overlap the starting 1 is kept. For
            // example, charge 1024 against the super-quality mask 3072 gives 1024 & 3072 = 1024,
            // so the state is 0.
            if ((mKGSong.getCharge() & mask) > 0)
                paystate = 0;
        } else {
            paystate = 0;
        }

        return paystate;
    }

    /**
     * Same mapping as the goods branch of resolvePayState but without an index, and the starting
     * value is 2, so status 9 yields 2 when paid and 1 when not; null goods yield 0.
     */
    public static int resolveGoodState(Goods good) {
        int paystate = 2;

        if (good != null) {
            int statueCode = LocalTableSidUpdater.getInstance().getFeeStatus(good);

            switch (statueCode) {
                default:

                    paystate = MusicFeesUtils.hasPaidFlag(good) ? 2 : 4;

                    break;
                case 9:

                    if (!MusicFeesUtils.hasPaidFlag(good))
                        paystate = 1;
                    break;
                case 11:

                    paystate = MusicFeesUtils.hasPaidFlag(good) ? 3 : 5;

                    break;
                case 12:
                    paystate = 6;
                    break;
                case 6:
                    paystate = 7;
                    break;
                case 4:
                    paystate = 8;
                    break;
                case 5:
                    paystate = 9;
                    break;

            }
        } else {
            paystate = 0;
        }
        return paystate;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first calls getInstance, and that thread must have a looper.
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only message 0 carrying a String is shown; anything else is ignored.
                    if (msg == null || msg.obj == null
                            || !(msg.obj instanceof String))
                        break;
                    String info = (String) msg.obj;
                    Context ctx = KGCommonApplication.getAppContext();
                    // Skips the toast while no application context is available.
                    if (null == info || null == ctx)
                        break;
                    // A failure to build or show the toast is printed and swallowed, so it never
                    // escapes the handler.
                    try {
                        Toast toast = Toast.makeText(ctx, info,
                                Toast.LENGTH_SHORT);
                        if (null != toast)
                            toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
