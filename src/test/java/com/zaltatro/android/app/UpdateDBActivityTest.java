/*
 * Robolectric tests drive the upgrade on one in-process application. createOldDatabase writes the
 * old-schema file that the first and third tests start from. The first test calls the screen's
 * static loaders and inserts directly, songs before playlist songs, and then reads the current
 * database with plain SQL. The other two tests start the whole screen through runUpgradeScreen,
 * which keeps stepping the main looper and real time until the screen finishes, because its work
 * runs off the main thread.
 */
package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.framework.database.contract.ShiquContract;
import com.zaltatro.framework.database.old.DatabaseHelperV5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The database upgrade: an old-schema database's songs and playlists are copied into the current
 * one by the upgrade screen's loaders and inserts, and the screen, started as the splash starts it,
 * refreshes the old songs' pinyin names and hands back to the splash (result 10011); a copy that
 * fails leaves the old database in place.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDBActivityTest {

    @Test
    public void oldSchemaSongsAndPlaylistsReachTheCurrentDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        createOldDatabase(context);
        // Opening and closing the current helper's database creates the current schema before
        // anything is inserted into it.
        new DatabaseHelperV5(context).getWritableDatabase().close();

        // The old file holds two songs, so a size of 1 shows that the row marked is_delete = 1 is
        // not loaded; the last query below checks that it never reaches the new table either.
        ArrayList<KGSong> songs = UpdateDBActivity.loadLocalSongs(context);
        assertEquals(1, songs.size());
        UpdateDBActivity.insertSongs(context, songs);
        ArrayList<Playlist> playlists = UpdateDBActivity.loadPlaylists(context, 1);
        assertEquals("我的歌单", playlists.get(0).getName());
        // The playlist songs are read by the old playlist's id (3 in createOldDatabase) and
        // written under playlist id 7, which the query below looks up.
        UpdateDBActivity.insertPlaylistSongs(context,
                UpdateDBActivity.loadPlaylistSongs(context, playlists.get(0).getPlaylistId()), 7);

        // Mode 0 is MODE_PRIVATE; the current file is opened by name so the rows can be checked
        // with plain SQL.
        SQLiteDatabase current = context.openOrCreateDatabase("kugou_music_phone.db", 0, null);
        Cursor song = current.rawQuery("SELECT _id, trackName, artistName FROM kugou_songs WHERE filePath = ?",
                new String[]{"/sdcard/music/qingtian.mp3"});
        assertTrue(song.moveToFirst());
        // The old row only had display_name '周杰伦 - 晴天', so the copy must split it: the part before
        // ' - ' becomes the artist and the part after it the track name.
        assertEquals("晴天", song.getString(1));
        assertEquals("周杰伦", song.getString(2));
        long songId = song.getLong(0);
        song.close();
        Cursor listed = current.rawQuery("SELECT songid FROM kugou_playlist_songs WHERE playlistid = 7", null);
        assertTrue(listed.moveToFirst());
        // The playlist row must point at the _id the song got in the current table.
        assertEquals(songId, listed.getLong(0));
        listed.close();
        Cursor deleted = current.rawQuery("SELECT _id FROM kugou_songs WHERE filePath = ?",
                new String[]{"/sdcard/music/deleted.mp3"});
        assertEquals(0, deleted.getCount());
        deleted.close();
        current.close();
    }

    @Test
    public void upgradeScreenRefreshesOldSongsAndHandsBackToTheSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both settings are written before the screen is built, so they are already in place when
        // its setup runs.
        UserSettings.setCover(true);
        UserSettings.setOldVersion(5003);
        ContentValues values = new ContentValues();
        // The song goes in through the content provider with a display name and a path but no
        // pinyin name, which the screen has to fill in.
        values.put("type", 0);
        values.put("display_name", "晴天");
        values.put("filePath", "/sdcard/music/qingtian.mp3");
        values.put("is_delete", 0);
        Uri row = context.getContentResolver().insert(ShiquContract.Songs.TABLE_URI, values);
        assertNotNull(row);

        // The screen must finish with result code 10011, the code it hands back to the splash.
        assertEquals(10011, shadowOf(runUpgradeScreen(context)).getResultCode());

        Cursor song = context.getContentResolver().query(ShiquContract.Songs.TABLE_URI,
                new String[]{"file_pinyin_name"}, "filePath = ?", new String[]{"/sdcard/music/qingtian.mp3"}, null);
        assertTrue(song.moveToFirst());
        // Spaces and case are removed before comparing, so the check holds whatever spacing or
        // capitals the conversion gives for 晴天.
        assertEquals("qingtian", song.getString(0).replace(" ", "").toLowerCase());
        song.close();
    }

    @Test
    public void theOldDatabaseIsKeptWhenItsPlaylistSongsCannotBeCopied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserSettings.setCover(true);
        // Here the old file is written after the settings; the only check is that it is still on
        // disk once the screen has finished.
        UserSettings.setOldVersion(4800);
        createOldDatabase(context);

        runUpgradeScreen(context);
        assertTrue(context.getDatabasePath("KugouMusic.db").exists());
    }

    /** Opens the upgrade screen as the splash does and runs it until it finishes. */
    private static UpdateDBActivity runUpgradeScreen(Context context) throws InterruptedException {
        ActivityController<UpdateDBActivity> screen = Robolectric.buildActivity(UpdateDBActivity.class,
                new Intent(context, UpdateDBActivity.class).putExtra("type", "insert")).setup();
        // Each of the at most 100 rounds moves the main looper's clock 100 ms and sleeps 50 ms of
        // real time so background work can post back; that is about 10 s of looper time and 5 s of
        // wall time in all.
        for (int i = 0; i < 100 && !screen.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Failing here means the screen did not finish within those rounds.
        assertTrue(screen.get().isFinishing());
        return screen.get();
    }

    /** The old-schema database: two songs (one marked deleted) and a playlist holding the first. */
    private static void createOldDatabase(Context context) {
        // The file is created in the app's database directory, where the third test looks for it
        // with getDatabasePath.
        SQLiteDatabase old = context.openOrCreateDatabase("KugouMusic.db", 0, null);
        old.execSQL("CREATE TABLE kugou_songs (_id INTEGER PRIMARY KEY, sid INTEGER, type INTEGER, trackName TEXT,"
                + " albumName TEXT, artistName TEXT, size INTEGER, duration INTEGER, hashValue TEXT, filePath TEXT,"
                + " parentPath TEXT, error INTEGER, netType INTEGER, playCount INTEGER, display_name TEXT,"
                + " bitrate INTEGER, extName TEXT, m4aUrl TEXT, mvHashvalue TEXT, mvtrack INTEGER, mvtype INTEGER,"
                + " mime_type TEXT, is_delete INTEGER, add_date INTEGER, hash_320 TEXT, quality INTEGER, sq_hash TEXT, sq_size INTEGER)");
        old.execSQL("CREATE TABLE kugou_playlists (_id INTEGER PRIMARY KEY, name TEXT, add_date INTEGER,"
                + " modified_date INTEGER, create_type INTEGER, type INTEGER)");
        old.execSQL("CREATE TABLE kugou_playlist_audio_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                + " audio_id INTEGER, add_date INTEGER)");
        // The first song is live (is_delete 0) and the second is deleted (is_delete 1); the
        // columns not named stay null.
        old.execSQL("INSERT INTO kugou_songs (_id, type, display_name, filePath, extName, size, is_delete, add_date)"
                + " VALUES (1, 0, '周杰伦 - 晴天', '/sdcard/music/qingtian.mp3', 'mp3', 4000000, 0, 1)");
        old.execSQL("INSERT INTO kugou_songs (_id, type, display_name, filePath, extName, size, is_delete, add_date)"
                + " VALUES (2, 0, '删掉的歌', '/sdcard/music/deleted.mp3', 'mp3', 1000, 1, 2)");
        old.execSQL("INSERT INTO kugou_playlists (_id, name, create_type, type) VALUES (3, '我的歌单', 2, 1)");
        // The map links playlist 3 to audio 1, the live song, so the deleted song belongs to no
        // playlist.
        old.execSQL("INSERT INTO kugou_playlist_audio_map (playlist_id, audio_id, add_date) VALUES (3, 1, 1)");
        old.close();
    }
}
