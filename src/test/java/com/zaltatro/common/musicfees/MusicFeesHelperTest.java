/*
 * Drives the play and fee-download paths of PlaybackServiceUtil with songs whose charge is 0 or
 * 0x1, against services registered under Robolectric and a stub HTTP server. Before each test the
 * background and playback services are bound and the main looper is idled, so the bindings are
 * complete before any call. Free songs must play, queue and download without the fee callback
 * firing. The charged song must get no download task and must fire the callback once. The told
 * counter records how often the fee callback ran.
 */
package com.zaltatro.common.musicfees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.FileManager;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.shiqu.AudioIdentifyHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import stubserver.data.DataHandlers;

/**
 * The screens hand songs to PlaybackServiceUtil with their fee callback; the fee check lets a free
 * song play and download and holds a song marked paid for the fee screen (nothing is ever paid).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicFeesHelperTest {

    private Application app;
    /**
     * JUnit makes a new test object for each method, so every test starts this count at zero.
     */
    private final AtomicInteger told = new AtomicInteger();
    private final FeesCallback fees = new FeesCallback() {
        public void onComplete() {
            told.incrementAndGet();
        }
    };

    @Before
    public void bindServices() {
        app = RuntimeEnvironment.getApplication();
        // Only the side effect is wanted: the stub server exists before the services are bound and
        // start sending requests.
        StubServer.get();
        TestServices.register(KGCommonService.class);
        TestServices.register(KugouBackgroundService.class);
        TestServices.register(KugouPlaybackService.class);
        BackgroundServiceUtil.bindToService(app);
        PlaybackServiceUtil.bindToService(app);
        // Idling delivers the service connections queued by the two binds. Without it, the
        // PlaybackServiceUtil calls would run before the services are connected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the song's m4a url with ShadowMediaPlayer as 180000 ms long with no preparation
     * delay. The shadow player can then prepare it and report playing, which it cannot do for a
     * data source it has no info for.
     */
    private static KGSong song(String hash, int charge) {
        KGSong song = new KGSong("test");
        song.setDisplayName("Singer - " + hash);
        song.setHashValue(hash);
        song.setM4aUrl("http://songs.example/" + hash + ".m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getM4aUrl()), new ShadowMediaPlayer.MediaInfo(180000, 0));
        song.setCharge(charge);
        song.setSongSource(3);
        return song;
    }

    @Test
    public void freeSongsPlayFromARowAndAfterTheCurrentOne() {
        // Index 1 starts at the second song, so bbb is current.
        PlaybackServiceUtil.playAll(app, new KGSong[] {song("aaa", 0), song("bbb", 0)}, 1, -3L, "/history", fees);
        assertEquals("bbb", PlaybackServiceUtil.getCurKGSong().getHashValue());
        assertTrue(PlaybackServiceUtil.isPlaying());
        // Adding ccc to the two-song queue makes three, and the assertions expect ccc to become
        // current.
        PlaybackServiceUtil.insertPlay(app, song("ccc", 0), false, "/history", fees);
        assertEquals(3, PlaybackServiceUtil.getQueueSize());
        assertEquals("ccc", PlaybackServiceUtil.getCurKGSong().getHashValue());
        // Every song here is free, so the fee callback must not have run.
        assertEquals(0, told.get());
    }

    @Test
    public void aFreeSongDownloadsIntoTheDownloadFolder() throws Exception {
        String hash = "0123456789abcdef0123456789abcdef";
        // Serves 40000 zero bytes as hash.mp3. The song's size and extension match, so the
        // finished file's length can be compared directly.
        DataHandlers.put(hash + ".mp3", new byte[40000]);
        KGSong free = song(hash, 0);
        free.setSize(40000);
        free.setExtName("mp3");
        PlaybackServiceUtil.startMusicFeesDownload(new KGSong[] {free}, new Bundle(), false, fees);

        long fileId = DownloadTaskDao.getDownloadTaskByHash(hash).getFileId();
        File folder = new File(PlayerPrefs.getInstance().getDownloadedFolder());
        File file = null;
        // the file fills in the download cache first, then moves into the download folder
        for (int i = 0; i < 300 && (file == null || file.length() < 40000 || !folder.equals(file.getParentFile())); i++) {
            // Polls up to 300 times at 50 ms, about 15 s, idling the looper each pass so
            // main-thread callbacks of the download run. The loop stops once the file has its full
            // length and sits in the download folder.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The path is read again on each pass because it changes when the file moves. A null
            // path means the record has none yet.
            String path = FileManager.getInstance().getFileById(fileId).getFilePath();
            file = path == null ? null : new File(path);
        }
        assertEquals(40000, file.length());
        assertEquals(folder, file.getParentFile());
        assertEquals(0, told.get());
    }

    @Test
    public void aSongMarkedPaidNeitherDownloadsNorPlaysAndTheFeeScreenIsCalled() throws Exception {
        String hash = "fedcba9876543210fedcba9876543210";
        // A song with charge 0x1 must be refused before any download task is stored, so the lookup
        // by hash returns null.
        PlaybackServiceUtil.startMusicFeesDownload(new KGSong[] {song(hash, 0x1)}, new Bundle(), false, fees);
        assertNull(DownloadTaskDao.getDownloadTaskByHash(hash));
        // The fee callback may come later, so this waits up to 100 × 50 ms for it, idling the
        // looper between checks.
        for (int i = 0; i < 100 && told.get() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, told.get());

        // the history screen's own fee handling, as its row tap hands it on
        ActivityController<AudioIdentifyHistoryActivity> history =
                Robolectric.buildActivity(AudioIdentifyHistoryActivity.class).setup();
        // Plays through the history activity's own fees delegate. Afterwards either nothing is
        // current or a song other than the charged one is.
        PlaybackServiceUtil.playAll(app, new KGSong[] {song(hash, 0x1)}, 0, -3L, "/history",
                history.get().getMusicFeesDelegate());
        history.pause().stop().destroy();
        assertTrue(PlaybackServiceUtil.getCurKGSong() == null
                || !hash.equals(PlaybackServiceUtil.getCurKGSong().getHashValue()));
    }
}
