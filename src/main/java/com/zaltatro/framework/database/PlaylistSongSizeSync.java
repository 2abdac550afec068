/*
 * Copies file sizes from kugou_songs into kugou_playlist_songs directly on a given SQLite
 * database, one playlist song at a time, inside a single transaction. It also exposes a shared
 * song cache list and a public array of song column names.
 */
package com.zaltatro.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

public class PlaylistSongSizeSync {
    /**
     * Starts empty with capacity 0. It is a public static list, so every reader of this class
     * shares the same instance.
     */
    public static ArrayList<KGSong> songCache = new ArrayList<KGSong>(0);
    public static final String[] songColumns = {
            "_id", "sid", "type", "trackName", "albumName", "artistName", "size", "duration",
            "hashValue", "filePath", "parentPath", "error", "netType", "playCount", "display_name", "bitrate",
            "extName", "m4aUrl", "mvHashvalue", "mvtrack", "mvtype", "mime_type", "is_delete", "songid", "playlistid",
            "playorder", "fileid", "file_pinyin_name", "file_pinyin_name_simple", "m4a_size", "m4a_hash", "hash_320",
            "size_320",
            "file_digit_name", "file_digit_name_simple", "quality", "downloadStatus", "sq_hash", "sq_size"
    };

    /**
     * 把kugou_songs中的size和m4a_size同步到kugou_playlist_songs，返回更新的行数
     */
    public static int updatePlaylistSongSizes(SQLiteDatabase db) {
        int updatedCount = 0;
        int opened = 0;
        Cursor c = null;
        try {
            // Every songid of kugou_playlist_songs is read. A failing query leaves the cursor null
            // and the method returns 0.
            c = db.query("kugou_playlist_songs", new String[] {
                "songid"
            }, null, null, null, null, null);
        } catch (Exception e) {
            if (opened != 0)
                c.close();
            c = null;
        }

        try {
            if (c != null && c.getCount() > 0) {
                // All updates share one transaction. setTransactionSuccessful is reached only if
                // the whole loop finishes, so an exception makes endTransaction roll them all
                // back.
                db.beginTransaction();
                try {
                // One ContentValues is reused for every row. Both keys are put each time, so no
                // value from an earlier song carries over.
                ContentValues values = new ContentValues();
                String[] fields = new String[] {
                        "_id", "m4a_size", "size"
                };
                while (c.moveToNext()) {

                    int songid = c.getInt(c.getColumnIndexOrThrow("songid"));

                    // songid is read as an int and appended to the selection as a number, to look
                    // up the matching _id in kugou_songs.
                    Cursor song = db.query("kugou_songs", fields, "_id = " + songid, null, null, null, null);
                    if (song != null) {
                        // A songid with no row in kugou_songs is skipped, and its playlist rows
                        // keep their sizes.
                        if (song.getCount() > 0 && song.moveToFirst()) {

                            long size = song.getLong(song.getColumnIndexOrThrow("size"));
                            int m4a_size = song.getInt(song.getColumnIndexOrThrow("m4a_size"));

                            values.put("size", Long.valueOf(size));
                            values.put("m4a_size", Integer.valueOf(m4a_size));

                            int rowcount = db.update("kugou_playlist_songs", values, "songid = " + songid, null);
                            // The update hits every playlist row with this songid, and its row
                            // count is added to the returned total.
                            updatedCount += rowcount;
                        }
                        song.close();
                    }
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return updatedCount;
    }

}
