/*
 * Static entry points that turn song, wrapper and album data into fee tasks and hand them to the
 * FeeTaskManager singleton. Callers first store data in FeeSongCache under a string key, either
 * through the cache and append methods or through the batch methods that make a random UUID key. A
 * submit method then takes the list back by that key, wraps it in a task with the caller's
 * FeesCallback and calls addTask. The cache and submit methods must use the same key and the
 * matching store: wrappers, cached songs, fallback songs or albums. For the list-taking methods
 * other than startAlbumFee, a missing key or empty list returns without creating a task, so the
 * callback never runs.
 */
package com.zaltatro.common.musicfees;

import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.musicfees.task.FeeTaskManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.AlbumPurchaseTask;
import com.zaltatro.framework.musicfees.DownloadFeeResource;
import com.zaltatro.framework.musicfees.DownloadFeeTask;
import com.zaltatro.framework.musicfees.DownloadFeeTask2;
import com.zaltatro.framework.musicfees.DownloadManagerFeeTask;
import com.zaltatro.framework.musicfees.FeeSongCache;
import com.zaltatro.framework.musicfees.KGMusicUris;
import com.zaltatro.framework.musicfees.ListenFeeTask;
import com.zaltatro.framework.musicfees.PlayerQualityFeeTask;
import com.zaltatro.framework.musicfees.PlayerQualitySwitchFeeTask;
import com.zaltatro.framework.musicfees.PlaylistFeeTask;
import com.zaltatro.framework.musicfees.SongFeeResource;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 扣费帮助类
 *
 */
public class MusicFeesHelper {

    // 每批缓存的最大数量
    private static final int MAX_FEE_COUNT = 400;

    /**
     * Takes the wrappers cached under key and queues a play-type ListenFeeTask that starts at
     * position; autoStart and isForceReplace are passed through unchanged. An empty key or nothing
     * cached under it returns silently, so feesInterface is never called.
     */
    public static void playListAt(String key, int position, boolean isForceReplace, FeesCallback feesInterface, boolean autoStart) {
        if (StringUtils.isEmpty(key)) return;
        ArrayList<KGMusicWrapper> datas = FeeSongCache.getInstance().takeWrappers(key);
        if (datas == null) return;

        // Passing a zero-length array lets toArray allocate one of the list's exact size and
        // element type.
        KGMusicWrapper[] musicWrappers = datas.toArray(new KGMusicWrapper[0]);

        ListenFeeTask task = new ListenFeeTask(musicWrappers);
        task.setListenType(ListenFeeTask.ListenType.TYPE_PLAY);
        task.setPosition(position);
        task.setAutoStart(autoStart);
        task.setForceReplace(isForceReplace);
        task.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(task);
    }

    /**
     * Same take-and-queue path as playListAt, but with the enqueue listen type and no position;
     * notifyChange is forwarded to the task.
     */
    public static void enqueueList(String key, boolean notifyChange, FeesCallback feesInterface) {
        if (StringUtils.isEmpty(key)) return;
        ArrayList<KGMusicWrapper> datas = FeeSongCache.getInstance().takeWrappers(key);
        if (datas == null) return;

        KGMusicWrapper[] musicWrappers = datas.toArray(new KGMusicWrapper[0]);

        ListenFeeTask listenTask = new ListenFeeTask(musicWrappers);
        listenTask.setNotifyChange(notifyChange);
        listenTask.setListenType(ListenFeeTask.ListenType.TYPE_ENQUEUE);
        listenTask.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(listenTask);
    }

    /**
     * Insert variant: position becomes the task's insert position, not a play position.
     */
    public static void insertListAt(int position, String key, boolean notifyChange, FeesCallback feesInterface) {
        if (StringUtils.isEmpty(key)) return;
        ArrayList<KGMusicWrapper> datas = FeeSongCache.getInstance().takeWrappers(key);
        if (datas == null) return;

        KGMusicWrapper[] musicWrappers = datas.toArray(new KGMusicWrapper[0]);

        ListenFeeTask listenTask = new ListenFeeTask(musicWrappers);
        listenTask.setNotifyChange(notifyChange);
        listenTask.setListenType(ListenFeeTask.ListenType.TYPE_INSERT);
        listenTask.setInsertPosition(position);
        listenTask.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(listenTask);
    }


    /**
     * Queues an insert-and-play ListenFeeTask; play is forwarded as the task's autoStart flag.
     */
    public static void insertAndPlay(String key, boolean play, boolean isBulk, FeesCallback feesInterface) {
        if (StringUtils.isEmpty(key)) return;
        ArrayList<KGMusicWrapper> datas = FeeSongCache.getInstance().takeWrappers(key);
        if (datas == null) return;

        // The array is pre-sized to the list, so toArray fills it in place rather than returning a
        // new one.
        KGMusicWrapper[] musicWrappers = new KGMusicWrapper[datas.size()];
        datas.toArray(musicWrappers);

        ListenFeeTask task = new ListenFeeTask(musicWrappers);
        task.setListenType(ListenFeeTask.ListenType.TYPE_INSERT_PLAY);
        task.setAutoStart(play);
        task.setFeesCallback(feesInterface);

        FeeTaskManager.getInstance().addTask(task);
    }


    /**
     * A null wrapper does nothing; otherwise the quality-change broadcast is sent before either
     * task is queued, even if that task is later skipped. Only super or highest quality with
     * isNeedSQPrivalige true takes the switch task. For example, qu equal to QUALITY_SUPER's value
     * with isNeedSQPrivalige false goes to PlayerQualityFeeTask.
     */
    public static void swichQuality(KGMusicWrapper mMusicWrapper, String hash, int qu, boolean isNeedSQPrivalige, FeesCallback musicFeesInterface) {
        if (mMusicWrapper == null) return;
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.quality_change_for_avatar"));

        if ((qu == SongQuality.QUALITY_SUPER.getValue() || qu == SongQuality.QUALITY_HIGHEST.getValue())
                && isNeedSQPrivalige) {
            PlayerQualitySwitchFeeTask task = new PlayerQualitySwitchFeeTask(mMusicWrapper, hash, qu);
            task.setFeesCallback(musicFeesInterface);
            FeeTaskManager.getInstance().addTask(task);
        } else {
            PlayerQualityFeeTask task = new PlayerQualityFeeTask(mMusicWrapper, hash, qu);
            task.setFeesCallback(musicFeesInterface);
            FeeTaskManager.getInstance().addTask(task);
        }
    }

    /**
     * Reads the songs stored by cacheSongs under key; null or empty means no task is queued.
     */
    public static void submitPlaylistFee(String key, CloudMusicModel mModel, Playlist mPlaylist, FeesCallback feesInterface) {

        ArrayList<KGSong> datas = FeeSongCache.getInstance().takeCachedSongs(key);

        if (datas == null || datas.size() <= 0) return;
        PlaylistFeeTask playlistFeeTask = new PlaylistFeeTask(mModel, mPlaylist, datas);
        playlistFeeTask.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(playlistFeeTask);
    }

    /**
     * Reads the fallback store filled by appendSongs, not the one filled by cacheSongs, so data
     * cached for a playlist is not found here under the same key.
     */
    public static void downloadPolledSongs(String key, Bundle bundle, boolean isFromMusicStore, FeesCallback feesInterface) {
        ArrayList<KGSong> datas = FeeSongCache.getInstance().takeFallbackSongs(key);
        if (datas == null || datas.size() <= 0) return;
        DownloadFeeTask downTask = new DownloadFeeTask(datas, bundle, isFromMusicStore);
        downTask.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(downTask);
        DebugLog.logDebug("jdoe_listen_insert", "push download");
    }

    /**
     * 铃声单首下载
     *
     * @param kgSong
     * @param feesInterface
     */
    public static void startRingtoneFee(KGSong kgSong, FeesCallback feesInterface) {
        DebugLog.logDebug("asmith-privilage", "startMusicFeesRingtone");
        // With a null song only the log line above runs and the callback is never called.
        if (kgSong != null) {
            SongFeeResource task = new SongFeeResource(kgSong);
            task.setFeesCallback(feesInterface);
            FeeTaskManager.getInstance().addTask(task);
        }
    }

    /**
     * Neither this method nor checkDownloadFee checks its arguments; both create and submit a task
     * on every call.
     */
    public static void startDownloadFee(DownloadTask data, KGDownloadingInfo p, FeesCallback feesInterface) {
        DownloadFeeTask2 task = new DownloadFeeTask2(data, p);
        task.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(task);
    }

    public static void checkDownloadFee(DownloadTask data, KGDownloadingInfo p, FeesCallback feesInterface) {

        DownloadFeeResource task = new DownloadFeeResource(data, p);
        task.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(task);

    }

    /**
     * The purchase task is built from the albums argument with the application context and is
     * submitted in every case.
     */
    public static void startAlbumFee(String key, SingerAlbum[] albums, FeesCallback feesInterface) {
        ArrayList<SingerAlbum> data = FeeSongCache.getInstance().takeAlbums(key);
        if (data != null && data.size() > 0) {

        }

        AlbumPurchaseTask task = new AlbumPurchaseTask(KGCommonApplication.getAppContext(), albums);
        task.setFeesCallback(feesInterface);
        FeeTaskManager.getInstance().addTask(task);
    }

    /**
     * Stores songs in FeeSongCache's cached-song list, which submitPlaylistFee reads back through
     * takeCachedSongs.
     */
    public static void cacheSongs(String key, KGSong[] songs) {
        FeeSongCache.getInstance().addCachedSongs(key, songs);
    }

    /**
     * Stores songs in the fallback list, which downloadPolledSongs reads back through
     * takeFallbackSongs.
     */
    public static void appendSongs(String key, KGSong[] songs) {
        FeeSongCache.getInstance().addFallbackSongs(key, songs);
    }

    /**
     * Stores wrappers for the listen methods above, which read them back with takeWrappers.
     */
    public static void cacheWrappers(String key, KGMusicWrapper[] wrappers) {
        FeeSongCache.getInstance().addWrappers(key, wrappers);
    }

    /**
     * Stores albums, which startAlbumFee reads back with takeAlbums.
     */
    public static void cacheAlbums(String key, SingerAlbum[] wrappers) {
        FeeSongCache.getInstance().addAlbums(key, wrappers);
    }

    /**
     * Caches data under a fresh random UUID key in chunks of at most MAX_FEE_COUNT and returns
     * that key for the listen methods; null input returns null and caches nothing. Example with
     * 950 wrappers: elements 0–399 and 400–799 go through the loop, leaving 150, and elements
     * 800–949 go as the rest chunk, all under the same key.
     */
    public static String cacheWrapperBatches(KGMusicWrapper[] data) {
        String key = null;
        if (data != null) {
            key = UUID.randomUUID().toString();
            if (data.length <= MAX_FEE_COUNT) {
                cacheWrappers(key, data);
            } else {
                // A single array of MAX_FEE_COUNT slots is refilled and passed for every full
                // chunk.
                KGMusicWrapper[] musicWrappers = new KGMusicWrapper[MAX_FEE_COUNT];
                int left = data.length;
                // The integer division stays positive while at least one full chunk remains;
                // okStart is the index of the first element not yet cached.
                while (left / musicWrappers.length > 0) {
                    int okStart = data.length - left;
                    System.arraycopy(data, okStart, musicWrappers, 0, musicWrappers.length);
                    left -= musicWrappers.length;
                    cacheWrappers(key, musicWrappers);
                }
                // Only the final partial chunk gets an array of its exact size, so that chunk has
                // no null slots.
                if (left > 0) {
                    int okStart = data.length - left;
                    KGMusicWrapper[] rest = new KGMusicWrapper[left];
                    System.arraycopy(data, okStart, rest, 0, rest.length);
                    left -= rest.length;
                    cacheWrappers(key, rest);
                }
            }
        }

        return key;
    }

    /**
     * Chunks data into the cached-song store the same way cacheWrapperBatches does, then submits
     * the playlist task from that key, so the caching must come first. Returns true for any
     * non-null array, including an empty one, whose take may yield an empty list and queue
     * nothing. Null returns false with no task.
     */
    public static boolean cacheSongsForPlaylist(KGSong[] data, CloudMusicModel mModel, Playlist mPlaylist, FeesCallback musicFeesInterface) {
        boolean fee = false;
        if (data != null) {
            String key = UUID.randomUUID().toString();
            if (data.length <= MAX_FEE_COUNT) {
                MusicFeesHelper.cacheSongs(key, data);
            } else {
                KGSong[] songs = new KGSong[MAX_FEE_COUNT];
                int left = data.length;
                while (left / songs.length > 0) {
                    int okStart = data.length - left;
                    System.arraycopy(data, okStart, songs, 0, songs.length);
                    left -= songs.length;
                    MusicFeesHelper.cacheSongs(key, songs);
                }
                if (left > 0) {
                    int okStart = data.length - left;
                    KGSong[] rest = new KGSong[left];
                    System.arraycopy(data, okStart, rest, 0, rest.length);
                    left -= rest.length;
                    MusicFeesHelper.cacheSongs(key, rest);
                }
            }
            fee = true;
            MusicFeesHelper.submitPlaylistFee(key, mModel, mPlaylist, musicFeesInterface);
        }
        return fee;
    }

    /**
     * Download counterpart of cacheSongsForPlaylist: chunks go to the fallback store via
     * appendSongs, then downloadPolledSongs reads them back. The return value has the same
     * meaning.
     */
    public static boolean cacheSongsForDownload(KGSong[] musics, Bundle bundle, boolean isFromMusicStore, FeesCallback musicFeesInterface) {
        boolean fee = false;
        if (musics != null) {
            String key = UUID.randomUUID().toString();
            if (musics.length <= MAX_FEE_COUNT) {
                MusicFeesHelper.appendSongs(key, musics);
            } else {
                KGSong[] songs = new KGSong[MAX_FEE_COUNT];
                int left = musics.length;
                while (left / songs.length > 0) {
                    int okStart = musics.length - left;
                    System.arraycopy(musics, okStart, songs, 0, songs.length);
                    left -= songs.length;
                    MusicFeesHelper.appendSongs(key, songs);
                }
                if (left > 0) {
                    int okStart = musics.length - left;
                    KGSong[] rest = new KGSong[left];
                    System.arraycopy(musics, okStart, rest, 0, rest.length);
                    left -= rest.length;
                    MusicFeesHelper.appendSongs(key, rest);
                }
            }
            fee = true;
            MusicFeesHelper.downloadPolledSongs(key, bundle, isFromMusicStore, musicFeesInterface);
        }

        return fee;
    }


    /**
     * Queues a download-manager fee task for one hash at quality q, with no checks on its
     * arguments.
     */
    public static void startHashFee(int q, FeesCallback musicFeesInterface, String hash) {
        DownloadManagerFeeTask task = new DownloadManagerFeeTask(q, hash);
        task.setFeesCallback(musicFeesInterface);
        FeeTaskManager.getInstance().addTask(task);
    }

    /**
     * Only super or highest quality creates a task; any other q returns without queueing and
     * without calling the callback.
     */
    public static void setQualityFee(int category, int q,
                                     FeesCallback musicFeesInterface) {
        if (q == SongQuality.QUALITY_SUPER.getValue() || q == SongQuality.QUALITY_HIGHEST.getValue()) {
            KGMusicUris task = new KGMusicUris(q, category);
            task.setFeesCallback(musicFeesInterface);
            FeeTaskManager.getInstance().addTask(task);
        }
    }


    /**
     * Maps a song source code to a module name; any unlisted code gives an empty string. For
     * example, 1006 gives kDownload and 9 gives kUgcUpload. The codes 1007 to 1011 are the ones
     * FeeTask.isFavoriteSource accepts.
     */
    public static String getModuleName(int song_source) {
        String module = "";
        if (song_source == 1001) {
            module = "kLocalSong";
        } else if (song_source == 1002) {
            module = "kLocalSinger";
        } else if (song_source == 1003) {
            module = "kLocalAlbum";
        } else if (song_source == 1004) {
            module = "kLocalIpod";
        } else if (song_source == 1005) {
            module = "kRecentPlay";
        } else if (song_source == 1006) {
            module = "kDownload";
        } else if (song_source == 1007) {
            module = "kILike";
        } else if (song_source == 1008) {
            module = "kListILike";
        } else if (song_source == 1009) {
            module = "kListFavorite";
        } else if (song_source == 1010) {
            module = "kListFavoriteOl";
        } else if (song_source == 1011) {
            module = "kListOwn";
        } else if (song_source == 8) {
            module = "kKuqunSong";
        } else if (song_source == 9) {
            module = "kUgcUpload";
        } else if (song_source == 10) {
            module = "kUgcMusicLib";
        }

        return module;
    }

}
