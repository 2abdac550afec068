/*
 * Runs the playback, background and common services with one song from the stub identify catalogue
 * playing, then checks two results of the worker's actions. A change_lyr broadcast naming the
 * song's artist and title must lead to a lyrloadsuccess broadcast, lyric data in global slot 41,
 * and a file in the lyrics directory containing the lyric's first line. Starting a song on its own
 * must lead to exactly one stored avatar file for the singer's author id, with the same bytes as
 * the stub's portrait.
 */
package com.zaltatro.framework.service.lyricavatar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.receiver.BroadcastHelper;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.TestServices;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.GlobalVariableManager;
import com.zaltatro.framework.avatar.finder.LocalAuthorFinder;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.identify.IdentifyCatalogue;
import stubserver.services.AvatarHandlers;

@RunWith(RobolectricTestRunner.class)
public class LyrAndAvatarOperationTest {

    /** Starts the common service (which creates the worker) and plays the catalogue's song. */
    private static void playWithWorker(IdentifyCatalogue.Song song) {
        Application app = RuntimeEnvironment.getApplication();
        TestServices.register(KugouPlaybackService.class);
        TestServices.register(KugouBackgroundService.class);
        TestServices.register(KGCommonService.class);
        PlaybackServiceUtil.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Registered after the bind but before playAll, which is when the path gets opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.mp3"), new ShadowMediaPlayer.MediaInfo(40000, 0));
        KGSong playing = new KGSong("test");
        playing.setDisplayName(song.singer + " - " + song.title);
        // The song carries the catalogue entry's hash, singer and title, the values the stub
        // catalogue holds for it.
        playing.setHashValue(song.hash);
        playing.setFilePath("/sdcard/song.mp3");
        PlaybackServiceUtil.playAll(app, new KGSong[] {playing}, 0, 0L, "", null);
    }

    @Test
    public void lyricBroadcastDownloadsAndStoresTheLyricAndTellsSuccess() throws Exception {
        StubServer.get();
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(3);
        playWithWorker(song);

        final CountDownLatch success = new CountDownLatch(1);
        BroadcastHelper.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                success.countDown();
            }
        }, new IntentFilter("com.zaltatro.android.music.lyrloadsuccess"));

        // The extras name the song by artist and title rather than by hash.
        BroadcastHelper.sendBroadcast2(new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr")
                .putExtra("artist_name", song.singer).putExtra("track_name", song.title));
        // Up to 100 rounds of idling and a 100 ms wait, about ten seconds in total, stopping as
        // soon as the success broadcast arrives.
        for (int i = 0; i < 100 && success.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            success.await(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, success.getCount());
        assertNotNull(GlobalVariableManager.getInstance().getLyricData(41));
        boolean stored = false;
        // listFiles returns null when the directory is absent; the loop's null check then counts
        // that as no stored lyric.
        File[] files = new File(StoragePaths.LYRICS_DIR).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only the first line of the catalogue lyric is searched for, and any file containing
            // it counts.
            stored |= new String(Files.readAllBytes(files[i].toPath()), "UTF-8").contains(song.lyrics.split("\n")[0]);
        }
        assertTrue("the song's lyric is stored in " + StoragePaths.LYRICS_DIR, stored);
    }

    @Test
    public void newSongMakesTheWorkerDownloadTheSingersAvatarIntoStorage() throws Exception {
        StubServer.get();
        IdentifyCatalogue.Song song = IdentifyCatalogue.get().songs().get(4);
        // The author id is looked up from the singer name before playing; the same id is used
        // later to list the stored avatars.
        int authorId = AvatarHandlers.authorIdOf(song.singer);
        playWithWorker(song);

        List<String> stored = null;
        // stored starts as null, so the first round always runs. Each round idles the looper,
        // sleeps 100 ms and lists again, up to 100 rounds, and the loop ends once any file
        // appears.
        for (int i = 0; i < 100 && (stored == null || stored.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            stored = LocalAuthorFinder.listLocalAuthorAvatars(authorId);
        }
        // Exactly one file is expected; a second download for the same author would fail this
        // check.
        assertEquals(1, stored.size());
        // The stored file is compared byte for byte with the stub's portrait for that author.
        assertArrayEquals(AvatarHandlers.portrait(authorId), Files.readAllBytes(new File(stored.get(0)).toPath()));
    }
}
