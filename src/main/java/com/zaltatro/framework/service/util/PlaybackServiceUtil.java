package com.zaltatro.framework.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.download.DownloadHelper;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SongQuality;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.facade.FileServiceFacade;
import com.zaltatro.common.musicfees.FeesCallback;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.ComponentUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.PlaybackManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Static facade over the playback service, in the pattern of BackgroundServiceUtil: the first call
 * while unbound binds KugouPlaybackService and answers the default; once bound, calls go to the
 * PlaybackManager that the service hosts.
 */
public class PlaybackServiceUtil {

    private static final String TAG = "PlaybackServiceUtil";

    private static volatile boolean bound = false;
    private static ServiceConnection connection = null;
    private static boolean bindRequested = false;
    private static boolean exited = false;
    private static boolean kuqunPlaying = false;

    private static class PlaybackServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    }

    public static synchronized boolean bindToService(Context context) {
        if (connection == null) {
            connection = new PlaybackServiceConnection();
        }
        exited = false;
        bindRequested = ComponentUtils.bindServiceByClass(context, KugouPlaybackService.class, connection,
                Context.BIND_AUTO_CREATE);
        try {
            context.startService(new Intent(context, KugouPlaybackService.class));
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "start playback service: " + e);
        }
        return bindRequested;
    }

    /**
     * Stops playback, unbinds and stops the service; later calls answer their defaults until the
     * next bindToService.
     */
    public static synchronized void unbindFromService(Context context) {
        exited = true;
        if (bound) {
            getService().stop();
        }
        if (connection != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                DebugLog.logDebug(TAG, "unbind playback service: " + e);
            }
            connection = null;
        }
        context.stopService(new Intent(context, KugouPlaybackService.class));
        bound = false;
        bindRequested = false;
    }

    /**
     * True once the service is bound. While it is not, this starts a bind (unless one is pending or
     * the app has exited) and returns false.
     */
    protected static boolean checkServiceBinded() {
        if (!bound && !bindRequested && !exited) {
            bindToService(KGCommonApplication.getAppContext());
        }
        return bound;
    }

    protected static PlaybackManager getService() {
        return PlaybackManager.getInstance();
    }

    protected static void setKuqunPlaying(boolean playing) {
        kuqunPlaying = playing;
    }

    public static boolean isKuqunPlaying() {
        return kuqunPlaying;
    }

    public static boolean isInitialized() {
        return checkServiceBinded();
    }

    public static void playAll(Context context, KGSong[] songs, int pos, long playlistId, String pagePath,
            FeesCallback feesCallback) {
        if (feesCallback != null) {
            MusicFeesHelper.playListAt(cacheForFees(songs, pagePath), pos, false, feesCallback, true);
        } else if (checkServiceBinded()) {
            setKuqunPlaying(false);
            getService().playAll(songs, pos, pagePath);
        }
    }

    public static void playAll(Context context, KGMusic[] musics, int pos, long playlistId, String pagePath,
            FeesCallback feesCallback) {
        if (musics == null) {
            return;
        }
        KGSong[] songs = new KGSong[musics.length];
        for (int i = 0; i < musics.length; i++) {
            songs[i] = KGSong.fromKGMusic(musics[i]);
        }
        playAll(context, songs, pos, playlistId, pagePath, feesCallback);
    }

    public static void insertPlay(Context context, KGSong song, boolean isFromWidget, String pagePath,
            FeesCallback feesCallback) {
        if (feesCallback != null && song != null) {
            MusicFeesHelper.insertAndPlay(cacheForFees(new KGSong[] {song}, pagePath), true, false, feesCallback);
        } else if (checkServiceBinded()) {
            setKuqunPlaying(false);
            getService().insertPlay(song, pagePath);
        }
    }

    /**
     * Caches songs for MusicFeesHelper's listen fee check and returns their key (null for none).
     */
    private static String cacheForFees(KGSong[] songs, String pagePath) {
        if (songs == null) {
            return null;
        }
        KGMusicWrapper[] wrappers = new KGMusicWrapper[songs.length];
        for (int i = 0; i < songs.length; i++) {
            wrappers[i] = new KGMusicWrapper(songs[i].toMusic(), pagePath);
        }
        return MusicFeesHelper.cacheWrapperBatches(wrappers);
    }

    public static void insertPlay(Context context, KGMusic music, boolean isFromWidget, String pagePath,
            FeesCallback feesCallback) {
        if (music != null) {
            insertPlay(context, KGSong.fromKGMusic(music), isFromWidget, pagePath, feesCallback);
        }
    }

    /**
     * Downloads the chosen songs (the download job's entry from the song lists; the bundle carries
     * what the quality dialog showed): through the download fee check when the caller asks for it,
     * else in the user's default quality.
     */
    public static void startMusicFeesDownload(KGSong[] songs, Bundle bundle, boolean feesEnabled,
            FeesCallback feesCallback) {
        if (songs != null && songs.length > 0) {
            if (feesEnabled || feesCallback != null) {
                MusicFeesHelper.cacheSongsForDownload(songs, bundle, false, feesCallback);
                return;
            }
            SongQuality quality = SongQuality.fromValue(PlayerPrefs.getInstance().getDefaultQualitySelect());
            DownloadHelper.getInstance().addSongsDownload(songs, quality, false);
        }
    }

    /**
     * Downloads a download-manager task's file now, through the download holder.
     */
    public static void startSimpleMusicFeesDownload(DownloadTask task, KGDownloadingInfo info,
            FeesCallback feesCallback) {
        KGFile file = task == null ? null : FileServiceFacade.getFileById(task.getFileId());
        if (file != null) {
            FileServiceFacade.startDownload(file, DownloadHelper.downloadFileHolder, true);
        }
    }

    /**
     * Appends songs to the queue (TYPE_ENQUEUE of the listen fee task).
     */
    public static void enqueue(KGSong[] songs) {
        if (checkServiceBinded()) {
            getService().insert(getService().getQueueSize(), songs);
        }
    }

    /**
     * Inserts songs into the queue at position (TYPE_INSERT of the listen fee task).
     */
    public static void insert(int position, KGSong[] songs) {
        if (checkServiceBinded()) {
            getService().insert(position, songs);
        }
    }

    /**
     * Puts songs after the current one and, when play is set, plays the first of them
     * (TYPE_INSERT_PLAY of the listen fee task).
     */
    public static void insertPlay(KGSong[] songs, boolean play) {
        if (checkServiceBinded()) {
            setKuqunPlaying(false);
            getService().insertPlay(songs, play, null);
        }
    }

    public static void setUserSelQuality(String targetHash, int quality, boolean checkQuality) {
        if (checkServiceBinded()) {
            getService().setCurrentQuality(targetHash, quality);
        }
    }

    public static void play() {
        if (checkServiceBinded()) {
            getService().play();
        }
    }

    public static void pause() {
        if (checkServiceBinded()) {
            getService().pause();
        }
    }

    public static void pauseWhenExit() {
        pause();
    }

    public static void stop() {
        if (checkServiceBinded()) {
            getService().stop();
        }
    }

    /**
     * Re-opens the current song, as after a network change.
     */
    public static void retryDownloadAndPlayMusic() {
        play();
    }

    public static boolean isPlaying() {
        return checkServiceBinded() && getService().isPlaying();
    }

    public static boolean isDataSourcePrepared() {
        return checkServiceBinded() && getService().isPrepared();
    }

    public static boolean isBuffering() {
        return checkServiceBinded() && getService().isBuffering();
    }

    /**
     * The music player is current unless the radio player took over.
     */
    public static boolean isCurrentUseAudioPlayer() {
        return checkServiceBinded() && !getService().isCurrentUseKGFmPlayer();
    }

    public static long getCurrentPosition() {
        return checkServiceBinded() ? getService().getCurrentPosition() : 0;
    }

    public static long getDuration() {
        return checkServiceBinded() ? getService().getDuration() : 0;
    }

    /**
     * The duration the song list gave for the current song.
     */
    public static long getNetReturnDuration() {
        KGSong song = getCurKGSong();
        return song == null ? 0 : song.getDuration();
    }

    public static KGSong getCurKGSong() {
        return checkServiceBinded() ? getService().getCurSong() : null;
    }

    public static KGMusicWrapper getCurKGMusicWrapper() {
        KGSong song = getCurKGSong();
        return song == null ? null : new KGMusicWrapper(song.toMusic(), song.getSource());
    }

    public static int getQueueSize() {
        return checkServiceBinded() ? getService().getQueueSize() : 0;
    }

    public static String getCurPagePath() {
        return checkServiceBinded() ? getService().getPagePath() : null;
    }

    public static String getDisplayName() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getDisplayName();
    }

    public static String getTrackName() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getTrackName();
    }

    public static String getArtistName() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getArtistName();
    }

    public static String getHashvalue() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getHashValue();
    }

    public static String getCurrentHashvalue() {
        return getHashvalue();
    }

    public static String getMimeType() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getMimeType();
    }

    public static long getAudioId() {
        KGSong song = getCurKGSong();
        return song == null ? -1 : song.getId();
    }

    public static String getCurrentAudioPath() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getFilePath();
    }

    public static String getSongSource() {
        KGSong song = getCurKGSong();
        return song == null ? null : song.getSource();
    }

    /**
     * A song with no local file is played from the network.
     */
    public static boolean isNetPlay() {
        KGSong song = getCurKGSong();
        return song != null && TextUtils.isEmpty(song.getFilePath());
    }

    public static boolean comparePlaySongAndInputSong(KGSong song) {
        KGSong current = getCurKGSong();
        if (current == null || song == null) {
            return false;
        }
        if (!TextUtils.isEmpty(current.getHashValue()) && !TextUtils.isEmpty(song.getHashValue())) {
            return current.getHashValue().equalsIgnoreCase(song.getHashValue());
        }
        return KGSong.isTheSong(current, song);
    }

    public static boolean comparePlaySongAndInputSong(KGMusicWrapper wrapper) {
        KGSong current = getCurKGSong();
        return current != null && wrapper != null && !TextUtils.isEmpty(wrapper.getHash())
                && wrapper.getHash().equalsIgnoreCase(current.getHashValue());
    }

    public static boolean comparePlaySongAndInputSong(KGMusic music) {
        return music != null && comparePlaySongAndInputSong(KGSong.fromKGMusic(music));
    }

    public static void removeTrackById(long[] ids) {
        if (ids != null && checkServiceBinded()) {
            getService().removeTracksById(ids);
        }
    }

    public static void updateCurFileId(long oldFileId, long newFileId) {
        if (checkServiceBinded()) {
            getService().updateFileId(oldFileId, newFileId);
        }
    }

    public static void updateHashValueInPlayQueue(long fileId, String oldHash, String newHash) {
        if (checkServiceBinded()) {
            getService().updateHashValue(fileId, oldHash, newHash);
        }
    }

    /**
     * The app plays songs through one local player only: there is no channel, DLNA, second or
     * karaoke-record player, and the playback service posts no notification of its own.
     */
    public static boolean isPlayChannelMusic() {
        return false;
    }

    public static boolean isUsingDLNAPlayer() {
        return false;
    }

    public static boolean isSecondPlayerPlaying() {
        return false;
    }

    public static boolean isKGRecordCompletion() {
        return false;
    }

    public static void cancelNotification() {
    }

    /**
     * Neither a desk-lyric window nor group ("kuqun") live play nor DLNA renderers exist in this
     * app, so these change nothing, and the player has no decoder of its own.
     */
    public static void showDeskLyric() {
    }

    public static void hideDeskLyric() {
    }

    public static boolean getKuqunLiveStatus() {
        return false;
    }

    public static void clearSearchInfo() {
    }

    public static void searchRenderer(boolean force) {
    }

    public static void switchToLocalPlayer() {
    }

    public static void setVolumeBoost(int value) {
        if (checkServiceBinded()) {
            getService().setVolumeBoost(value);
        }
    }

    public static boolean isUserDecodePlayer() {
        return false;
    }

    public static boolean getKuqunMemberNewLiveStatus() {
        return false;
    }

    public static long getCurrentKuqunId() {
        return 0;
    }

    public static void changeKuqunQuality(KuqunQuality quality) {
    }

    /**
     * The queue holds its songs themselves, not rows of the song table, so a finished scan leaves
     * it as it is.
     */
    public static void reloadQueueAfterScan(boolean play) {
    }

    /**
     * Reads an audio file's length, bitrate and tags (through the platform's metadata reader) and
     * its size, date and MD5 hash; null when the file is missing or can't be read as audio.
     */
    public static AudioInfo getFileAudioInfo(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            Parcel parcel = Parcel.obtain();
            try {
                // Written in the order AudioInfo reads itself back.
                parcel.writeInt(0);
                parcel.writeInt(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
                parcel.writeInt(0);
                parcel.writeInt(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                parcel.writeInt(0);
                parcel.writeString(filePath);
                parcel.writeString(md5(file));
                parcel.writeString(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                parcel.writeString(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                parcel.writeString(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                parcel.writeLong(file.length());
                parcel.writeLong(file.lastModified());
                parcel.setDataPosition(0);
                return AudioInfo.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "no audio info for " + filePath + ": " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                DebugLog.logDebug(TAG, "release retriever: " + e);
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
