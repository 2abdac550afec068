/*
 * Drives PlaybackServiceUtil against a registered KugouPlaybackService under Robolectric.
 * ShadowMediaPlayer is given media info for two file paths, so songs with those paths can play
 * without audio. Each test binds, idles the main looper so the service connection is made, starts
 * a list with playAll, advances the looper's clock to move playback forward, and unbinds at the
 * end. The tests cover the answers given before the bind, pause and resume, playing through a
 * list, the progress monitor's midpoint report and a song pausing the radio.
 */
package com.zaltatro.framework.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.control.PlayerListenerAdapter;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.PlaybackMonitor;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceUtilTest {

    private Application app;

    @Before
    public void bindPlaybackService() {
        app = RuntimeEnvironment.getApplication();
        TestServices.register(KugouPlaybackService.class);
        // Only these two paths get media info. Each is 180000 ms (180 s) long and prepares with no
        // delay, so a 181 s idle ends one song and 90 s is its midpoint.
        for (String path : new String[] {"/sdcard/a.mp3", "/sdcard/b.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
    }

    /**
     * Builds a song that playback finds by its path; the name and hash are what the assertions
     * read back.
     */
    private static KGSong song(String name, String hash, String path) {
        KGSong song = new KGSong("test");
        song.setDisplayName(name);
        song.setHashValue(hash);
        song.setFilePath(path);
        return song;
    }

    @Test
    public void playsFromAListPausesAndResumesTheSameSong() {
        // While the bind is pending, calls answer their defaults.
        PlaybackServiceUtil.bindToService(app);
        assertFalse(PlaybackServiceUtil.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();

        KGSong a = song("A - one", "hash-a", "/sdcard/a.mp3");
        KGSong b = song("B - two", "hash-b", "/sdcard/b.mp3");
        // Start index 1 selects b, the second song; the other arguments are passed as given.
        PlaybackServiceUtil.playAll(app, new KGSong[] {a, b}, 1, -3L, "/identify", null);
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertEquals("B - two", PlaybackServiceUtil.getDisplayName());
        // Matching goes by hash regardless of case: a song with another name and no path but hash
        // HASH-B matches the playing b.
        assertTrue(PlaybackServiceUtil.comparePlaySongAndInputSong(song("other", "HASH-B", null)));

        PlaybackServiceUtil.pause();
        assertFalse(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.play();
        assertTrue(PlaybackServiceUtil.isPlaying());
        assertEquals("hash-b", PlaybackServiceUtil.getHashvalue());

        // Once unbound, the util answers not-playing again.
        PlaybackServiceUtil.unbindFromService(app);
        assertFalse(PlaybackServiceUtil.isPlaying());
    }

    @Test
    public void playsAListThroughAndStopsAfterTheLastSong() {
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackServiceUtil.playAll(app, new KGSong[] {song("A - one", "hash-a", "/sdcard/a.mp3"),
                song("B - two", "hash-b", "/sdcard/b.mp3")}, 0, 0L, "", null);

        // 181 s passes a's 180 s end, so the service has moved on to b, which is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("B - two", PlaybackServiceUtil.getDisplayName());
        assertTrue(PlaybackServiceUtil.isPlaying());
        // Another 181 s ends b, the last song: the list does not wrap, the display name stays b
        // and playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("B - two", PlaybackServiceUtil.getDisplayName());
        assertFalse(PlaybackServiceUtil.isPlaying());
        PlaybackServiceUtil.unbindFromService(app);
    }

    /** MonitorPlayerProgressReceiver hears playstatechanged and reports the song at its midpoint. */
    @Test
    public void progressReceiverReportsThePlayingSongAtItsMidpoint() {
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackServiceUtil.playAll(app, new KGSong[] {song("A - one", "hash-a", "/sdcard/a.mp3")}, 0, 0L, "", null);

        // At 89 s the 180 s song has not reached its 90 s midpoint, so the report is still
        // pending. By 91 s it has been made and the flag is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertTrue(PlaybackMonitor.needReportProgress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(PlaybackMonitor.needReportProgress);
        PlaybackServiceUtil.unbindFromService(app);
    }

    /** A song started while the radio plays pauses the radio, and its listeners hear the pause. */
    @Test
    public void aSongStartedWhileTheRadioPlaysTellsTheRadioListenersItPaused() {
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // An AtomicInteger is used because the anonymous listener can only capture a final
        // reference, which it then mutates.
        final AtomicInteger pauses = new AtomicInteger();
        KGFmPlaybackServiceUtil.addKGFmPlayStateListener(new PlayerListenerAdapter() {
            @Override
            public void onPause() {
                pauses.incrementAndGet();
            }
        });
        // A single RadioEntry started at index 0 gives the radio something to play before the song
        // starts.
        KGFmPlaybackServiceUtil.setKGFmDataSource(new RadioEntry[] {new RadioEntry()}, 0);
        KGFmPlaybackServiceUtil.playKGFm();

        PlaybackServiceUtil.playAll(app, new KGSong[] {song("A - one", "hash-a", "/sdcard/a.mp3")}, 0, 0L, "", null);
        // Exactly one pause is heard: starting the song pauses the radio once.
        assertEquals(1, pauses.get());
        PlaybackServiceUtil.unbindFromService(app);
    }
}
