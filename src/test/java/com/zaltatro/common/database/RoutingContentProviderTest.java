/*
 * Checks the routing provider behind com.zaltatro.shiqu.provider through the application's
 * ContentResolver. Rows go in and come back by class URI, by raw SQL, by the short ShiquContract
 * paths and by per-record URIs. A path that the named provider does not serve must throw. Most
 * tests read the new row id from the inserted URI with ContentUris.parseId, and the later
 * per-record queries and deletes depend on that id.
 */
package com.zaltatro.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.database.test.ProfileContract;
import com.zaltatro.framework.database.PlaylistOperateUris;
import com.zaltatro.framework.database.contract.ShiquContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The manifest's provider for com.zaltatro.shiqu.provider hands each URI to the DatabaseProvider
 * its class segment names: table paths to query/insert, rawQuery to the provider's SQL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutingContentProviderTest {

    /**
     * Each call goes through the application's resolver, which dispatches on the URI authority.
     */
    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void rowsInsertedThroughTheClassUriComeBackByPathAndBySql() {
        ContentValues values = new ContentValues();
        values.put("name", "first");
        // The returned URI ends in the new row id; id > 0 shows that a row was really inserted.
        Uri row = resolver().insert(ProfileContract.profileClassUri, values);
        long id = ContentUris.parseId(row);
        assertTrue(id > 0);

        // In path form, the selection and args go to the table query; exactly one row named first
        // must match.
        Cursor table = resolver().query(ProfileContract.profileClassUri, null, "name=?", new String[] {"first"}, null);
        assertEquals(1, table.getCount());
        table.close();

        // With rawQueryProviderUri the selection string is run as SQL, with the args bound to its
        // placeholders.
        Cursor sql = resolver().query(ProfileContract.rawQueryProviderUri, null,
                "SELECT name FROM profile WHERE _id=?", new String[] {String.valueOf(id)}, null);
        assertTrue(sql.moveToFirst());
        assertEquals("first", sql.getString(0));
        sql.close();
    }

    @Test
    public void aPathTheNamedProviderDoesNotServeIsRefused() {
        // The unknown table segment is followed by providerClassName, which picks the provider;
        // that provider must refuse the table.
        Uri unknown = Uri.withAppendedPath(Uri.parse("content://com.zaltatro.shiqu.provider/nosuchtable"),
                ProfileContract.providerClassName);
        // Only IllegalArgumentException passes; a returned cursor reaches fail, and any other
        // exception fails the test.
        try {
            resolver().query(unknown, null, null, null, null);
            fail("unknown path answered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aShortContractPathNamingShiquContentProviderReachesTheMusicDatabase() {
        ContentValues values = new ContentValues();
        values.put("display_name", "Singer - Song");
        values.put("filePath", "/sdcard/Music/Singer - Song.mp3");
        // The short contract URI must still reach the music table, which is then read back by
        // display_name.
        assertTrue(ContentUris.parseId(resolver().insert(ShiquContract.Songs.TABLE_URI, values)) > 0);

        Cursor songs = resolver().query(ShiquContract.Songs.TABLE_URI, new String[] {"filePath"},
                "display_name=?", new String[] {"Singer - Song"}, null);
        assertTrue(songs.moveToFirst());
        assertEquals("/sdcard/Music/Singer - Song.mp3", songs.getString(0));
        songs.close();
    }

    @Test
    public void aPlaylistOperationDeletedByItsIdIsGone() {
        ContentValues values = new ContentValues();
        values.put("playlistName", "list");
        long id = ContentUris.parseId(resolver().insert(PlaylistOperateUris.playlistOperateOpenUri, values));

        // The per-record URI puts the id after playlistOperateUri, then the table name; exactly
        // one row must be deleted.
        Uri item = Uri.withAppendedPath(ContentUris.withAppendedId(PlaylistOperateUris.playlistOperateUri, id),
                PlaylistOperateUris.tableName);
        assertEquals(1, resolver().delete(item, null, null));
        // Read back through the open URI, the deleted id must match no row.
        Cursor left = resolver().query(PlaylistOperateUris.playlistOperateOpenUri, null, "_id=?",
                new String[] {String.valueOf(id)}, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void aPlaylistInsertedThroughTheContractIsReadBackByItsId() {
        ContentValues values = new ContentValues();
        values.put("name", "Road trip");
        long id = ContentUris.parseId(resolver().insert(ShiquContract.Playlists.TABLE_URI, values));

        // appendRecordPath addresses the row by its id, so no selection is passed.
        Cursor playlist = resolver().query(ShiquContract.appendRecordPath(ShiquContract.Playlists.CONTENT_URI, id),
                new String[] {"name"}, null, null, null);
        assertTrue(playlist.moveToFirst());
        assertEquals("Road trip", playlist.getString(0));
        playlist.close();
    }

    @Test
    public void deletingOneCrashLogByItsIdKeepsTheOthers() {
        ContentValues values = new ContentValues();
        values.put("_crash_type", 1);
        long first = ContentUris.parseId(resolver().insert(ShiquContract.CrashLog.TABLE_URI, values));
        values.put("_crash_type", 2);
        long second = ContentUris.parseId(resolver().insert(ShiquContract.CrashLog.TABLE_URI, values));

        // The selection matches both rows, yet the count must be 1, so the id in the URI narrows
        // the delete; the second row must remain.
        assertEquals(1, resolver().delete(ShiquContract.appendProviderPath(ShiquContract.CrashLog.CONTENT_URI, first),
                "_crash_type=? OR _crash_type=?", new String[] {"1", "2"}));
        Cursor left = resolver().query(ShiquContract.CrashLog.TABLE_URI, null, "_id=?",
                new String[] {String.valueOf(second)}, null);
        assertEquals(1, left.getCount());
        left.close();
    }
}
