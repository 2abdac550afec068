/*
 * Holds playback state in a single instance with three parts: a song queue played through one
 * MediaPlayer, a radio channel list tracked as a position and a playing flag, and a ringtone
 * player with its own listeners. Every instance method and both completion listeners lock on the
 * instance, so queue and player changes do not interleave. Opening or resuming a song pauses the
 * radio flag, while starting the radio or a ringtone pauses the song. Radio and ringtone changes
 * reach registered PlaybackStateListener callbacks; song changes go out as broadcasts.
 */
package com.zaltatro.framework.service;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.control.PlaybackStateListener;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.storage.PlayModeSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The playback engine that KugouPlaybackService hosts: the song queue and its player, and the radio
 * player's queue. PlaybackServiceUtil and its FM helper reach it once the service is bound. A new
 * song is announced with the metachanged broadcast, and every start, pause and stop with
 * playstatechanged.
 */
public class PlaybackManager {

    private static final String TAG = "PlaybackManager";

    private static PlaybackManager instance;

    /**
     * Creates the one instance lazily. The class-level lock keeps two first callers from each
     * making one.
     */
    public static synchronized PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    /**
     * The songs in play order, indexed by position.
     */
    private final List<KGSong> queue = new ArrayList<KGSong>();
    /** New ids that the files of queued songs got after they were queued (old id to new). */
    private final HashMap<Long, Long> newFileIds = new HashMap<Long, Long>();
    /**
     * Index of the current song in queue, or -1 before anything is queued. getCurSong treats any
     * out-of-range value as no song.
     */
    private int position = -1;
    private String pagePath;
    private MediaPlayer player;
    /**
     * True only between a successful prepare and releasePlayer. The methods that call into player
     * check it first, because otherwise player is null.
     */
    private boolean prepared;
    private boolean buffering;
    /**
     * Last value given to setVolumeBoost. openCurrent applies it again after each prepare, because
     * the enhancer is released together with the old player.
     */
    private int volumeBoost;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * Channel list set by setKGFmDataSource, indexed by fmPosition. fmPosition is -1 when there
     * are no channels or the position given was out of range.
     */
    private RadioEntry[] fmQueue;
    private int fmPosition = -1;
    /**
     * True while the radio, not the song player, is the selected one. Opening or resuming a song
     * clears it.
     */
    private boolean useFmPlayer;
    private boolean fmPlaying;
    private float fmVolume = 1f;
    private final List<PlaybackStateListener> fmListeners = new ArrayList<PlaybackStateListener>();

    /**
     * The ringtone last given to playNewRingtone, kept even when it could not be played, so
     * getRingtoneId and isRingtoneEqualsDataSource still see it.
     */
    private SimpleRingtone ringtone;
    private MediaPlayer ringtonePlayer;
    /** The ringtone player's state, numbered as PlayerListenerDispatcher's: 0 idle, 3 playing, 4 paused, 6 completed. */
    private int ringtoneStatus;
    private final List<PlaybackStateListener> ringtoneListeners = new ArrayList<PlaybackStateListener>();

    private PlaybackManager() {
    }

    // ---- song queue ----

    /**
     * Replaces the queue with songs and plays the one at pos.
     */
    public synchronized void playAll(KGSong[] songs, int pos, String pagePath) {
        // Null or empty input leaves the queue and the player untouched.
        if (songs == null || songs.length == 0) {
            return;
        }
        queue.clear();
        for (KGSong song : songs) {
            queue.add(song);
        }
        // An out-of-range pos falls back to the first song. For example, pos 5 with three songs
        // plays index 0.
        position = pos >= 0 && pos < songs.length ? pos : 0;
        this.pagePath = pagePath;
        openCurrent(true);
    }

    /**
     * Puts song after the current one and plays it.
     */
    public synchronized void insertPlay(KGSong song, String pagePath) {
        if (song == null) {
            return;
        }
        // With an empty queue the song becomes index 0. Otherwise it goes right after the current
        // song: current 2 puts it at 3 and shifts the later songs up.
        position = queue.isEmpty() ? 0 : position + 1;
        queue.add(position, song);
        this.pagePath = pagePath;
        openCurrent(true);
    }

    /**
     * Puts songs into the queue at position (clamped to the queue), without changing what plays.
     */
    public synchronized void insert(int position, KGSong[] songs) {
        if (songs == null || songs.length == 0) {
            return;
        }
        boolean wasEmpty = queue.isEmpty();
        // Clamps the index into 0..size so add never throws. For example, 10 on a four-song queue
        // appends at 4.
        int at = Math.max(0, Math.min(position, queue.size()));
        for (int i = 0; i < songs.length; i++) {
            queue.add(at + i, songs[i]);
        }
        // When the queue was empty, the first inserted song becomes current without being played.
        if (wasEmpty) {
            this.position = 0;
        } else if (this.position >= at) {
            this.position += songs.length;
        }
    }

    /**
     * Puts songs after the current one; when play is set, plays the first of them.
     */
    public synchronized void insertPlay(KGSong[] songs, boolean play, String pagePath) {
        if (songs == null || songs.length == 0) {
            return;
        }
        // Right after the current song, so insert does not shift position, and at is then the
        // index of the first inserted song.
        int at = queue.isEmpty() ? 0 : position + 1;
        insert(at, songs);
        if (play) {
            position = at;
            this.pagePath = pagePath;
            openCurrent(true);
        }
    }

    private static final String META_CHANGED = "com.zaltatro.android.music.metachanged";
    private static final String PLAY_STATE_CHANGED = "com.zaltatro.android.music.playstatechanged";

    /**
     * The Intent carries only the action, with no extras.
     */
    private static void notifyChange(String what) {
        BroadcastHelper.sendBroadcast2(new Intent(what));
    }

    private void openCurrent(boolean start) {
        // Releasing first means at most one song MediaPlayer and one LoudnessEnhancer exist at a
        // time.
        releasePlayer();
        useFmPlayer = false;
        // Opening a song takes over from the radio, so radio listeners get onPause if it was
        // playing.
        pauseKGFm();
        // Set before the source check, so it is raised even when the song cannot be opened.
        PlaybackMonitor.needReportProgress = true;
        // Sent before the open is tried, so receivers hear of the new song even if it has no
        // source or fails to prepare.
        notifyChange(META_CHANGED);
        KGSong song = getCurSong();
        // A local file path wins, and the m4a URL is the fallback. A song with neither is left
        // unopened.
        String source = song == null ? null
                : !TextUtils.isEmpty(song.getFilePath()) ? song.getFilePath() : song.getM4aUrl();
        if (TextUtils.isEmpty(source)) {
            DebugLog.logDebug(TAG, "no source for " + (song == null ? null : song.getDisplayName()));
            // Returns with player null and prepared false, so the next play() calls openCurrent
            // again.
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(completionListener);
        try {
            player.setDataSource(source);
            // prepare is synchronous, so for a URL source it blocks the calling thread while this
            // object's lock is held.
            player.prepare();
            prepared = true;
            // Applied after prepare because the enhancer is built on the new player's audio
            // session.
            applyVolumeBoost();
            if (start) {
                player.start();
                notifyChange(PLAY_STATE_CHANGED);
            }
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "cannot play " + source + ": " + e);
            // A failed open leaves no player, the same as a song with no source.
            releasePlayer();
        }
    }

    /**
     * At a song's end the queue goes on as the play mode says (PlayModeSetting: 2 the same song
     * again, 3 a random one, else the next one, stopping after the last).
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            synchronized (PlaybackManager.this) {
                // Read at each completion, so a change of mode takes effect at the next song's
                // end.
                int mode = PlayModeSetting.getInstance().getPlayMode();
                if (mode == 3) {
                    position = new Random().nextInt(queue.size());
                } else if (mode != 2 && position + 1 >= queue.size()) {
                    stop();
                    return;
                } else if (mode != 2) {
                    position++;
                }
                // Opens the song again from scratch with a fresh MediaPlayer rather than seeking
                // the old one.
                openCurrent(true);
            }
        }
    };

    /**
     * The volume boost (gain in millibels, 0 off) of the song player: a LoudnessEnhancer on its
     * audio session, kept for the songs that follow.
     */
    public synchronized void setVolumeBoost(int value) {
        volumeBoost = value;
        applyVolumeBoost();
    }

    private void applyVolumeBoost() {
        // The enhancer is made only once a prepared player exists and a positive gain is asked
        // for. A gain of 0 with no enhancer does nothing.
        if (loudnessEnhancer == null && prepared && volumeBoost > 0) {
            loudnessEnhancer = new LoudnessEnhancer(player.getAudioSessionId());
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setTargetGain(volumeBoost);
            // A gain of 0 or less keeps the enhancer but disables it, so a later positive value
            // reuses it.
            loudnessEnhancer.setEnabled(volumeBoost > 0);
        }
    }

    private void releasePlayer() {
        // The enhancer is tied to the old player's audio session, so it is released with the
        // player.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public synchronized void play() {
        // A prepared player resumes where it paused. Without one, the current song is opened from
        // the start.
        if (prepared) {
            useFmPlayer = false;
            pauseKGFm();
            player.start();
            notifyChange(PLAY_STATE_CHANGED);
        } else if (getCurSong() != null) {
            openCurrent(true);
        }
    }

    public synchronized void pause() {
        // The isPlaying check stops a second pause from sending another state broadcast.
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyChange(PLAY_STATE_CHANGED);
        }
    }

    public synchronized void stop() {
        if (prepared) {
            player.stop();
            notifyChange(PLAY_STATE_CHANGED);
        }
        // stop always releases, so the next play() goes through openCurrent and starts the song
        // from the beginning.
        releasePlayer();
    }

    public synchronized boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public synchronized long getCurrentPosition() {
        // 0 when no song is prepared.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized long getDuration() {
        if (prepared) {
            // Without a prepared player, the current song's own duration field is returned, or 0
            // when there is no song.
            return player.getDuration();
        }
        KGSong song = getCurSong();
        return song == null ? 0 : song.getDuration();
    }

    public synchronized KGSong getCurSong() {
        return position >= 0 && position < queue.size() ? queue.get(position) : null;
    }

    public synchronized int getQueueSize() {
        return queue.size();
    }

    public synchronized String getPagePath() {
        return pagePath;
    }

    /**
     * Drops the queued songs whose file id is in ids; the player stops when the playing one goes.
     */
    public synchronized void removeTracksById(long[] ids) {
        // Kept so the code can tell afterwards whether the playing song was among those dropped.
        KGSong current = getCurSong();
        for (long id : ids) {
            // Walks backwards so a removal does not skip the next entry. Each removal before the
            // current index moves position down to keep it on the same song; for example, removing
            // index 1 with position 3 gives 2.
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (fileIdOf(queue.get(i)) == id) {
                    queue.remove(i);
                    if (i < position) {
                        position--;
                    }
                }
            }
        }
        // contains uses KGSong.equals. If another entry equal to the current song remains,
        // playback is not stopped.
        if (current != null && !queue.contains(current)) {
            stop();
            // Clamps position to the last song when the removed current song was at the end. For
            // example, removing position 3 of four songs gives 2. The player stays released until
            // play().
            position = queue.isEmpty() ? -1 : Math.min(position, queue.size() - 1);
        }
    }

    /**
     * Gives the queued songs with this file id, or else with oldHash, the new hash.
     */
    public synchronized void updateHashValue(long fileId, String oldHash, String newHash) {
        for (KGSong song : queue) {
            // File ids of 0 or less are ignored, so for those songs only the hash test applies.
            if ((fileId > 0 && fileIdOf(song) == fileId)
                    || (oldHash != null && oldHash.equals(song.getHashValue()))) {
                song.setHashValue(newHash);
            }
        }
    }

    /**
     * The user chose another quality of the playing song: the queue now holds it under that
     * file's hash.
     */
    public synchronized void setCurrentQuality(String hash, int quality) {
        KGSong song = getCurSong();
        if (song != null) {
            song.setHashValue(hash);
            song.setSongQuality(quality);
        }
    }

    /**
     * A queued song's file got a new id (its download replaced the file).
     */
    public synchronized void updateFileId(long oldFileId, long newFileId) {
        // Old ids are mapped rather than written into the songs, and fileIdOf does only one
        // lookup. So a chain a to b to c takes a only as far as b.
        newFileIds.put(oldFileId, newFileId);
    }

    private long fileIdOf(KGSong song) {
        // A song whose id was never remapped keeps its own id.
        Long id = newFileIds.get(song.getFileId());
        return id == null ? song.getFileId() : id;
    }

    public synchronized boolean isBuffering() {
        return buffering;
    }

    public synchronized void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    // ---- radio ----

    public synchronized void setKGFmDataSource(RadioEntry[] channels, int position) {
        // The array is stored as given. An invalid position gives -1, so getKGFmCurrentChannel
        // returns null and playKGFm does nothing.
        fmQueue = channels;
        fmPosition = channels != null && position >= 0 && position < channels.length ? position : -1;
    }

    public synchronized void playKGFm() {
        if (getKGFmCurrentChannel() == null) {
            return;
        }
        // Pauses the song player so it is not left running alongside the radio.
        pause();
        useFmPlayer = true;
        fmPlaying = true;
        notifyFm(true);
    }

    public synchronized void pauseKGFm() {
        // Notifies only on a real change, so repeated pauses send a single onPause.
        if (fmPlaying) {
            fmPlaying = false;
            notifyFm(false);
        }
    }

    public synchronized void stopKGFm() {
        pauseKGFm();
    }

    public synchronized void releaseKGFm() {
        pauseKGFm();
        useFmPlayer = false;
    }

    private void notifyFm(boolean playing) {
        // Iterates a copy, so a listener can add or remove listeners from its callback. A
        // RemoteException from one listener is logged and the rest are still called.
        for (PlaybackStateListener listener : new ArrayList<PlaybackStateListener>(fmListeners)) {
            try {
                if (playing) {
                    listener.onPlaying();
                } else {
                    listener.onPause();
                }
            } catch (RemoteException e) {
                DebugLog.logDebug(TAG, "fm listener: " + e);
            }
        }
    }

    public synchronized boolean isKGFmPlaying() {
        // The radio counts as playing only while it is also the selected player.
        return useFmPlayer && fmPlaying;
    }

    public synchronized boolean isKGFmBuffering() {
        return false;
    }

    public synchronized boolean isCurrentUseKGFmPlayer() {
        return useFmPlayer;
    }

    public synchronized long getKGFmCurrentPosition() {
        return 0;
    }

    public synchronized long getKGFmDuration() {
        return 0;
    }

    public synchronized void seekKGFmTo(long seek) {
    }

    public synchronized void setKGFmVolume(float volume) {
        fmVolume = volume;
    }

    public synchronized void addKGFmPlayStateListener(PlaybackStateListener listener) {
        // Null and duplicates are ignored, so each listener is called once per change.
        if (listener != null && !fmListeners.contains(listener)) {
            fmListeners.add(listener);
        }
    }

    public synchronized void removeKGFmPlayStateListener(PlaybackStateListener listener) {
        fmListeners.remove(listener);
    }

    public synchronized RadioEntry getKGFmCurrentChannel() {
        return fmQueue != null && fmPosition >= 0 && fmPosition < fmQueue.length ? fmQueue[fmPosition] : null;
    }

    public synchronized long getKGFmCurrentChannelId() {
        RadioEntry channel = getKGFmCurrentChannel();
        return channel == null ? -1 : channel.getRadioId();
    }

    public synchronized void nextKGFm(int from) {
        moveFm(1);
    }

    public synchronized void prevKGFm(int from) {
        moveFm(-1);
    }

    private void moveFm(int step) {
        if (fmQueue != null && fmQueue.length > 0) {
            // Wraps both ways, and adding the length before % keeps the result non-negative. For
            // example, with three channels, stepping -1 from 0 gives 2, and stepping +1 from -1
            // gives 0.
            fmPosition = (fmPosition + step + fmQueue.length) % fmQueue.length;
        }
    }

    public synchronized void reloadKGFmQueue() {
    }

    /**
     * The position counts from 1, as ExitGlobalBack reads it.
     */
    public synchronized int getKGFmQueuePosition() {
        // No channel (-1) therefore reads as 0.
        return fmPosition + 1;
    }

    public synchronized RadioEntry[] getKGFmQueue() {
        return fmQueue;
    }

    public synchronized void setUnicomProxyForFm(android.os.Bundle domain) {
    }

    public synchronized void setProxyServerForFm(String host, int port) {
    }

    // ---- ringtone ----

    /**
     * Plays the ringtone from its URL (a local path or a web address); the song is paused first.
     */
    public synchronized void playNewRingtone(SimpleRingtone dataSource) {
        // Releases any earlier ringtone player first, so only one exists at a time.
        releaseRingtone();
        ringtone = dataSource;
        if (dataSource == null || TextUtils.isEmpty(dataSource.getUrl())) {
            return;
        }
        // The song is paused, not stopped, so play() can resume it afterwards.
        pause();
        ringtonePlayer = new MediaPlayer();
        try {
            ringtonePlayer.setDataSource(dataSource.getUrl());
            // Takes the same lock as the public methods before changing the status.
            ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (PlaybackManager.this) {
                        setRingtoneStatus(6);
                    }
                }
            });
            // Prepared synchronously under the lock. A failure releases the player and leaves the
            // status at 0.
            ringtonePlayer.prepare();
            ringtonePlayer.start();
            setRingtoneStatus(3);
        } catch (Exception e) {
            DebugLog.logDebug(TAG, "cannot play ringtone " + dataSource.getUrl() + ": " + e);
            releaseRingtone();
        }
    }

    public synchronized void playRingtone() {
        // Does nothing while playing (3). From 0, after a stop, the player must be prepared again
        // before start; from 4 or 6, start resumes or replays directly.
        if (ringtonePlayer != null && ringtoneStatus != 3) {
            pause();
            if (ringtoneStatus == 0) {
                try {
                    ringtonePlayer.prepare();
                } catch (Exception e) {
                    DebugLog.logDebug(TAG, "cannot play ringtone: " + e);
                    // A failed prepare drops the player, so later calls find no ringtone player.
                    releaseRingtone();
                    return;
                }
            }
            ringtonePlayer.start();
            setRingtoneStatus(3);
        }
    }

    public synchronized void pauseRingtone() {
        // Only a playing ringtone is paused; in other states nothing happens and listeners are not
        // told.
        if (ringtonePlayer != null && ringtoneStatus == 3) {
            ringtonePlayer.pause();
            setRingtoneStatus(4);
        }
    }

    /** Stops the ringtone without telling its listeners. */
    public synchronized void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            // Status 0 tells playRingtone that the stopped player must be prepared again.
            ringtoneStatus = 0;
        }
    }

    /** Stops the ringtone and tells its listeners (as a pause). */
    public synchronized void stopRingtoneWithCallback() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            // Status 4 is set only so listeners get onPause; 0 then records the real stopped
            // state.
            setRingtoneStatus(4);
            ringtoneStatus = 0;
        }
    }

    public synchronized void releaseRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        // Reset even when there is no player, so a failed start ends at 0.
        ringtoneStatus = 0;
    }

    private void setRingtoneStatus(int status) {
        ringtoneStatus = status;
        // Listeners get onPlaying for 3, onCompletion for 6, and onPause for any other value,
        // including 0 and 4.
        for (PlaybackStateListener listener : new ArrayList<PlaybackStateListener>(ringtoneListeners)) {
            try {
                if (status == 3) {
                    listener.onPlaying();
                } else if (status == 6) {
                    listener.onCompletion();
                } else {
                    listener.onPause();
                }
            } catch (RemoteException e) {
                DebugLog.logDebug(TAG, "ringtone listener: " + e);
            }
        }
    }

    public synchronized int getRingtonePlayStatus() {
        return ringtoneStatus;
    }

    /** The id of the ringtone last given to playNewRingtone; "" when none. */
    public synchronized String getRingtoneId() {
        // An empty string rather than null, so callers can compare without a null check.
        return ringtone == null || ringtone.getId() == null ? "" : ringtone.getId();
    }

    public synchronized boolean isRingtoneEqualsDataSource(SimpleRingtone dataSource) {
        // Both id and URL must match. TextUtils.equals treats two nulls as equal.
        return ringtone != null && dataSource != null && TextUtils.equals(ringtone.getId(), dataSource.getId())
                && TextUtils.equals(ringtone.getUrl(), dataSource.getUrl());
    }

    public synchronized boolean isPlayingRingtone() {
        return ringtonePlayer != null && ringtoneStatus == 3;
    }

    public synchronized void addRingtonePlayStateListener(PlaybackStateListener listener) {
        if (listener != null && !ringtoneListeners.contains(listener)) {
            ringtoneListeners.add(listener);
        }
    }

    public synchronized void removeRingtonePlayStateListener(PlaybackStateListener listener) {
        ringtoneListeners.remove(listener);
    }

    public synchronized void setRingtoneVolume(float volume) {
        if (ringtonePlayer != null) {
            // Sets the same value for the left and right channels, and does nothing when there is
            // no ringtone player.
            ringtonePlayer.setVolume(volume, volume);
        }
    }
}
