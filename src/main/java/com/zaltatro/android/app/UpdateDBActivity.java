/*
 * Shows a loading screen while a WorkHandler on the looper from getWorkLooper runs one of two
 * jobs, picked from the launching intent. Message 1 moves songs and playlists from the old
 * KugouMusic.db into kugou_music_phone.db, and message 3 touches the songs content provider and
 * copies the play mode into the current settings. Each job ends by posting message 2 to uiHandler,
 * which sleeps a second, applies a custom or pending skin colour, updates the texts, sets result
 * 10011 and finishes. The static loaders read the old file through plain SQLiteDatabase queries,
 * and the two insert helpers skip rows already present by filePath and write each call in one
 * transaction.
 */
package com.zaltatro.android.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltatro.android.R;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.skin.SkinBackgrounds;
import com.zaltatro.common.skin.SkinColorHelper;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.database.KugouSongsContract;
import com.zaltatro.framework.setting.storage.PlayModeSetting;
import com.zaltatro.framework.statistics.path.NavPaths;

import java.io.File;
import java.util.ArrayList;

/**
 * 数据库升级(初始化)类
 */
public class UpdateDBActivity extends AbsBaseActivity {

    private TextView loadingText;
    private TextView titleText;

    /**
     * Bound to the looper returned by getWorkLooper, not to uiHandler's looper, so upgradeDatabase
     * and initDatabase run on that looper's thread.
     */
    private UpdateDBActivity.WorkHandler workHandler;
    /**
     * Read after the message 3 job: while it is true, no message 2 is posted from that path, so
     * the screen does not finish from it.
     */
    private boolean isPaused = false;

    /**
     * Set on the work looper once initDatabase has returned, before the settings copy.
     */
    private boolean dbInitialized = false;

    /**
     * loadLocalSongs reads columns by name with getColumnIndexOrThrow, so any column it reads must
     * appear in this projection or the lookup throws.
     */
    private static final String[] songColumns = {"_id", "sid", "type", "trackName", "albumName", "artistName", "size",
            "duration", "hashValue", "filePath", "parentPath", "error", "netType", "playCount", "display_name",
            "bitrate", "extName", "m4aUrl", "mvHashvalue", "mvtrack", "mvtype", "mime_type", "is_delete",};
    /**
     * Only _id and name are read from these rows by loadPlaylists.
     */
    private static final String[] playlistColumns = {"_id", "name", "add_date", "modified_date",};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.zaltatro.shiqu.R.layout.update_db_activity);
        titleText = (TextView) findViewById(com.zaltatro.shiqu.R.id.loading_title_text);
        loadingText = (TextView) findViewById(com.zaltatro.shiqu.R.id.loading_text);

        titleText.setText(R.string.update_loading_title1);
        workHandler = new WorkHandler(getWorkLooper());

        String type = getIntent().getStringExtra("type");
        if (type != null && type.equals("type_v6tov7")) {
            // The extra "type_v6tov7" selects message 3, the provider touch and settings copy; a
            // missing or different extra selects message 1, the migration.
            workHandler.removeMessages(3);
            workHandler.sendEmptyMessage(3);
        } else {
            workHandler.removeMessages(1);
            workHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A negative index from getDominantColorIndex leaves the skin unchanged. Otherwise the index
     * is stored and a skin-changed broadcast is sent with argument 2.
     */
    private void applySkinFromBitmap(Bitmap bitmap) {
        int skinIndex = BitmapUtil.getDominantColorIndex(bitmap);
        if (skinIndex >= 0) {
            SkinColorHelper.setSkinIndex(skinIndex);
            sendSkinChangedBroadcast(2);
        }
    }

    private void migrateV6Settings() {
        // Reads the play mode from a setting built with the name "Music" and writes it into the
        // shared getInstance() setting.
        com.zaltatro.framework.setting.storage.PlayModeSetting v6setting = new PlayModeSetting("Music");
        PlayModeSetting v7setting = PlayModeSetting.getInstance();
        v7setting.setPlayMode(v6setting.getPlayMode());
    }

    private void initDatabase() {
        DebugLog.logDebug("BLUE", "initDataBase start");
        ContentResolver resolver = getContentResolver();
        // Only the side effect matters: getType makes the resolver reach the provider behind
        // songsPathUri, starting it if needed, and the returned type is discarded.
        resolver.getType(KugouSongsContract.songsPathUri);

        DebugLog.logDebug("BLUE", "initDataBase end");
    }

    /**
     * 把旧版本数据库中的歌曲和歌单迁移到新数据库
     */
    private void upgradeDatabase(Context context) {
        try {
            // Blocks the work looper for two seconds first; an interrupt during the sleep lands in
            // the catch below, which skips the whole migration and the deletion.
            Thread.sleep(2 * 1000);
            //升级的时候判断老数据库是否存在
            // Existence is checked on the path directly, before any loader runs, because the
            // loaders use openOrCreateDatabase and would create the file if it were missing.
            File oldDb = new PathFile(getDatabasePath("KugouMusic.db").getPath());
            // The full copy needs all three conditions. Example: the file exists, isCover is true
            // and the saved version is 4800, so it copies; at 5003 it only recomputes pinyin
            // names; at 6000 neither branch runs, though the old file is still deleted below.
            if (oldDb.exists() && UserSettings.isCover() && UserSettings.getSavedOldVersion() < 5000) {
                ArrayList<KGSong> songs = loadLocalSongs(context);
                // Songs are inserted before any playlist because insertPlaylistSongs only writes
                // songs whose filePath it already finds in kugou_songs.
                insertSongs(context, songs);
                //读取播放列表
                ArrayList<Playlist> playlists = loadPlaylists(context, 1);
                for (Playlist list : playlists) {
                    //新建歌单
                    Playlist tempplaylist = new Playlist();
                    // A new playlist row is created rather than reusing the old _id; type 1,
                    // weight -1 and status 0 are fixed, and only the name is carried over.
                    tempplaylist.setName(list.getName());
                    tempplaylist.setType(1);
                    tempplaylist.setWeight(-1);
                    tempplaylist.setStatus(0);
                    Uri newPlaylistUri = KGPlayListDao.insertPlaylist(tempplaylist);
                    ArrayList<KGSong> playlistaudios = loadPlaylistSongs(context, list.getPlaylistId());
                    // If insertPlaylist returns null, the songs loaded for that list are dropped
                    // and the loop moves on to the next list.
                    if (newPlaylistUri != null) {
                        long playlistId = ContentUris.parseId(newPlaylistUri);
                        insertPlaylistSongs(context, playlistaudios, (int) playlistId);
                    }
                }
            } else if (UserSettings.isCover() && UserSettings.getSavedOldVersion() < 5007) {
                // Also reached when isCover is true, the version is below 5000 and the old file is
                // missing, so that case gets the pinyin refresh instead of a copy.
                ArrayList<KGSong> songLists = KGSongDao.getAudioFromKGSongs();
                KGSongDao.updateSongsPinyinNameInSongs(songLists);
            }
            //清除掉老的数据库
            if (oldDb.exists()) {
                // Runs whichever branch was taken, but only if nothing above threw.
                FileUtils.deleteFile(oldDb);
            }
        } catch (Exception e) {
            // Failures are only printed, and the old file is kept, so a full migration that
            // failed partway still has its source data on a later start.
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called, so the Activity's default key handling, including its
        // back-key tracking, does not run while this screen is shown.
        return false;
    }

    /**
     * Every failed query in loadLocalSongs and loadPlaylistSongs returns this same instance, so a
     * change made through one result shows up in the others.
     */
    public static ArrayList<KGSong> emptySongs = new ArrayList<KGSong>(0);

    public static ArrayList<KGSong> loadLocalSongs(Context context) {
        // openOrCreateDatabase creates an empty file when none exists. With no kugou_songs table
        // the query throws and is caught below, giving emptySongs.
        SQLiteDatabase db = context.openOrCreateDatabase("KugouMusic.db", Context.MODE_PRIVATE, null);
        StringBuilder sb = new StringBuilder();

        // 类型条件
        sb.append("type").append("=").append(0);

        // 删除标记
        sb.append(" AND ").append("(").append("is_delete").append("=").append("0")
                .append(" OR ").append("is_delete").append(" IS ").append(" NULL ")
                .append(")");

        // 排序
        sb.append(" order by add_date asc");

        Cursor cursor = null;
        try {
            // The ORDER BY is appended to the selection text rather than passed as orderBy. It
            // works because query puts the selection right after WHERE and orderBy is null, so the
            // statement ends "WHERE type=0 AND (is_delete=0 OR is_delete IS NULL ) order by
            // add_date asc".
            cursor = db.query("kugou_songs", songColumns, sb.toString(), null, null, null, null);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        ArrayList<KGSong> songs;
        // A failed query gives the shared emptySongs; a query that matches nothing gives a new
        // empty list sized 0.
        if (cursor != null) {
            songs = new ArrayList<KGSong>(cursor.getCount());
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Each loaded song is tagged with the local-music navigation path before its
                // columns are copied in.
                KGSong song = new KGSong(NavPaths.localMusicPath);
                int songId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                song.setId(songId);
                song.setSysid(cursor.getInt(cursor.getColumnIndexOrThrow("sid")));
                song.setTrackName(cursor.getString(cursor.getColumnIndexOrThrow("trackName")));
                song.setAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("albumName")));
                song.setArtistName(cursor
                        .getString(cursor.getColumnIndexOrThrow("artistName")));

                song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                song.setDisplayName(cursor.getString(cursor
                        .getColumnIndexOrThrow("display_name")));
                song.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
                song.setHashValue(cursor.getString(cursor.getColumnIndexOrThrow(("hashValue"))));
                song.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                song.setNetType(cursor.getInt(cursor.getColumnIndexOrThrow("netType")));
                song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));

                song.setExtName(cursor.getString(cursor
                        .getColumnIndex("extName")));
                String ext = song.getExtName();
                // The extension is compared ignoring case, so "M4A" also goes to the m4a size
                // narrowed to int; "mp3" or a null extension goes to the long size.
                if ("m4a".equalsIgnoreCase(ext)) {
                    song.setM4aSize((int) cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                } else {
                    song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                }
                song.setMvHashValue(cursor.getString(cursor
                        .getColumnIndexOrThrow("mvHashvalue")));

                // Any non-null mv hash marks the song as having an MV.
                song.setHasMV(song.getMvHashValue() == null ? false : true);
                song.setMvTracks(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                song.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));
                song.setPlaylistId(-1);
                songs.add(song);
            }
            cursor.close();
        }
        else {
            songs = emptySongs;
        }
        db.close();

        return songs;
    }

    public static ArrayList<Playlist> loadPlaylists(Context context, int type) {
        SQLiteDatabase db = context.openOrCreateDatabase("KugouMusic.db", Context.MODE_PRIVATE, null);
        // Only rows with create_type 2 and type 1 are read. Each keeps the old _id as playlistId,
        // which loadPlaylistSongs later joins on.
        StringBuilder sb = new StringBuilder();
        sb.append("create_type").append("=")
                .append(2);
        sb.append(" AND ").append("type").append("=")
                .append(1);
        Cursor cursor = null;
        try {
            cursor = db.query("kugou_playlists", playlistColumns, sb.toString(), null, null,
                    null, null);
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        // An empty or failed query returns a new empty list, not the shared emptySongs.
        if (cursor != null && cursor.getCount() > 0) {
            int len = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < len; ++i) {
                Playlist playlist = new Playlist();
                playlist.setPlaylistId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                playlist.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                playlists.add(playlist);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return playlists;
    }

    public static ArrayList<KGSong> loadPlaylistSongs(Context context, long playlistId) {
        SQLiteDatabase db = context.openOrCreateDatabase("KugouMusic.db", Context.MODE_PRIVATE, null);
        // Joins songs to the playlist map on audio_id, binds playlist_id as a parameter, and
        // orders rows by when each was added to the list.
        StringBuilder sb = new StringBuilder("select kugou_songs.* from kugou_songs join kugou_playlist_audio_map on"
                + "(kugou_playlist_audio_map.audio_id=kugou_songs._id)" + " where kugou_playlist_audio_map.playlist_id=? order by kugou_playlist_audio_map.add_date  ");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(playlistId)});
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        if (cursor != null) {
            // Rows are turned into KGSong objects by KGSongDao with -1 and a fixed source label;
            // the database is closed before returning the list.
            ArrayList<KGSong> songlist = KGSongDao.getKGSongListForCursor(cursor, -1, "未知来源");
            db.close();
            return songlist;
        }
        db.close();
        return emptySongs;
    }

    /**
     * Copies songs into kugou_music_phone.db in one transaction. The result is the row id of the
     * last insert (-1 if that insert failed), or 0 when nothing was inserted. Any exception rolls
     * back every insert of this call and reaches the caller, so upgradeDatabase keeps the old file.
     */
    public static int insertSongs(Context context, ArrayList<KGSong> songlist) {
        SQLiteDatabase db = context.openOrCreateDatabase("kugou_music_phone.db", Context.MODE_PRIVATE,
                null);
        db.beginTransaction();
        int result = 0;
        int orderIndex = 0;
        try {
            // One ContentValues is reused for every row; each key is put again on each pass, so no
            // value from an earlier song carries over.
            ContentValues values = new ContentValues();
            for (KGSong song : songlist) {

                // 要避免重复歌曲插入
                StringBuilder sb = null;
                sb = new StringBuilder();
                Cursor cursor = null;

                // Duplicates are matched by exact filePath in the new database, including rows
                // inserted earlier in this same transaction. A failed lookup leaves cursor null
                // and the song is inserted anyway.
                sb.append("filePath").append("=").append("?");
                try {
                    cursor = db.query("kugou_songs", new String[]{"_id"},
                            sb.toString(), new String[]{song.getFilePath()}, null, null, null);
                } catch (Exception e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = null;
                }
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        continue;
                    }
                    cursor.close();
                }

                values.put("display_name", song.getDisplayName());

                // Splits the name into artist and track. Example: "Artist - Song" plus "mp3" gives
                // "Artist - Song.mp3": " - " at 6, start 9, last dot at 13, so track "Song" and
                // artist "Artist". "Artist-Song.mp3" falls back to the single dash, at 6 with
                // start 7.
                String dp = song.getDisplayName() + "." + song.getExtName();
                int position = dp.indexOf(" - ");
                int realStartIndex = position + 3;
                if (position == -1) {
                    position = dp.indexOf("-");
                    realStartIndex = position + 1;
                }

                int endIndex = dp.lastIndexOf(".");
                String trackName, artistName;

                // With no dash, or a dash at index 0, the track keeps the whole string including
                // its extension and the artist becomes the unknown-artist resource string.
                if (position > 0 && endIndex > position) {
                    trackName = dp.substring(realStartIndex, endIndex).trim();
                } else {
                    trackName = dp;
                }

                if (position > 0 && endIndex > position) {
                    artistName = dp.substring(0, position).trim();
                } else {
                    artistName = context.getResources().getString(R.string.unknown_artist_name);
                }

                values.put("trackName", trackName);
                values.put("artistName", artistName);
                values.put("albumName", song.getAlbumName());
                values.put("duration", song.getDuration());
                values.put("size", song.getSize());
                values.put("m4a_size", song.getM4aSize());
                values.put("bitrate", song.getBitrate());
                values.put("filePath", song.getFilePath());
                values.put("parentPath",
                        StringUtils.getParentPath(song.getFilePath()));
                values.put("mime_type", com.zaltatro.framework.scan.MimeTypeUtils.getMimeType(song
                        .getFilePath()));
                values.put("type", 0);
                values.put("add_date", System.currentTimeMillis());
                values.put("playCount", 0);
                values.put("hashValue", FileUtils.readHashTag(song.getFilePath()));
                values.put("is_delete", false);
                // Pre-decrement gives the first inserted song -1, the next -2, and so on; skipped
                // duplicates use no value.
                values.put("sorted_index", --orderIndex);
                values.put("extName", song.getExtName());

                // Index 0 feeds the full pinyin columns and index 1 the _simple ones. A shorter
                // array throws here and rolls back the whole call.
                String[] pinyinSegments = ChineseTextUtils.toPinyinSegments(song.getDisplayName());
                values.put("file_pinyin_name", pinyinSegments[0]);
                values.put("file_pinyin_name_simple", pinyinSegments[1]);

                String t9 = ChineseTextUtils.toT9Digits(pinyinSegments[0].toCharArray());
                String simpleT9 = ChineseTextUtils.toT9Digits(pinyinSegments[1].toCharArray());
                values.put("file_digit_name", t9);
                values.put("file_digit_name_simple", simpleT9);

                // Each insert overwrites result, so only the last row id is returned; insert
                // returns -1 on failure without throwing.
                result = (int) db.insert("kugou_songs", null, values);
            }
            // Marking success before endTransaction in finally is what commits. An exception skips
            // this line, so endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Rethrowing still runs the finally block, so the transaction is ended and the
            // database closed before the caller's catch sees the exception.
            throw e;
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Adds songs to playlist playlistid in kugou_music_phone.db in one transaction. A song is
     * written only when its filePath is already in kugou_songs there and not yet in this playlist,
     * with that row's _id as songid. Returns the last insert's row id, or 0 if nothing was
     * written. Exceptions roll back and are rethrown.
     */
    public static int insertPlaylistSongs(Context context, ArrayList<KGSong> playlistSongs, int playlistid) {
        SQLiteDatabase db = context.openOrCreateDatabase("kugou_music_phone.db", Context.MODE_PRIVATE,
                null);
        db.beginTransaction();

        int result = 0;
        try {
            // Reused across songs like the values in insertSongs; every key is set again before
            // each insert.
            ContentValues playlistvalues = new ContentValues();
            for (KGSong song : playlistSongs) {

                // 歌单中已有该歌曲则跳过
                StringBuilder sb = new StringBuilder();
                // The file path is bound as an argument, while the playlist id is written into the
                // text as an integer literal.
                sb.append("filePath").append("=").append("?").append(" AND ").
                        append("playlistid").append("=").append(playlistid);
                // Unlike insertSongs, a failing lookup here is not caught, so it aborts and rolls
                // back the whole call.
                Cursor cursor = db.query("kugou_playlist_songs", new String[]{"_id"},
                        sb.toString(), new String[]{song.getFilePath()}, null, null, null);
                if (cursor.getCount() > 0) {
                    //已经存在了，不需要再插入了
                    cursor.close();
                    continue;
                }
                cursor.close();

                StringBuilder sb2 = new StringBuilder();
                sb2.append("filePath").append("=").append("?");
                Cursor cursor2 = db.query("kugou_songs", new String[]{"_id"},
                        sb2.toString(), new String[]{song.getFilePath()}, null, null, null);
                // A song whose file is not in kugou_songs is skipped; only its cursor is closed.
                if (cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    int songid = cursor2.getInt(0);
                    playlistvalues.put("songid", songid);
                    cursor2.close();

                    // The hash is read again from the file itself rather than taken from the
                    // loaded song.
                    playlistvalues.put("hashValue", FileUtils.readHashTag(song.getFilePath()));
                    playlistvalues.put("size", song.getSize());
                    playlistvalues.put("bitrate", song.getBitrate());
                    playlistvalues.put("extName", song.getExtName());
                    playlistvalues.put("duration", song.getDuration());
                    playlistvalues.put("display_name", song.getDisplayName());

                    String[] pinyinSegments = ChineseTextUtils.toPinyinSegments(song.getDisplayName());
                    playlistvalues.put("file_pinyin_name", pinyinSegments[0]);
                    playlistvalues.put("file_pinyin_name_simple", pinyinSegments[1]);

                    String t9 = ChineseTextUtils.toT9Digits(pinyinSegments[0].toCharArray());
                    String simpleT9 = ChineseTextUtils.toT9Digits(pinyinSegments[1].toCharArray());
                    playlistvalues.put("file_digit_name", t9);
                    playlistvalues.put("file_digit_name_simple", simpleT9);
                    // Same artist and track split as in insertSongs, with the same fallbacks.
                    String dp = song.getDisplayName() + "." + song.getExtName();
                    int position = dp.indexOf(" - ");
                    int realStartIndex = position + 3;
                    if (position == -1) {
                        position = dp.indexOf("-");
                        realStartIndex = position + 1;
                    }

                    int endIndex = dp.lastIndexOf(".");
                    String trackname, artistname;

                    if (position > 0 && endIndex > position) {
                        trackname = dp.substring(realStartIndex, endIndex).trim();
                    } else {
                        trackname = dp;
                    }

                    if (position > 0 && endIndex > position) {
                        artistname = dp.substring(0, position).trim();
                    } else {
                        artistname = context.getResources().getString(R.string.unknown_artist_name);
                    }

                    playlistvalues.put("artistName", artistname);
                    playlistvalues.put("trackName", trackname);

                    playlistvalues.put("netType", song.getNetType());
                    playlistvalues.put("mvHashvalue", song.getMvHashValue());
                    playlistvalues.put("mvtrack", song.getMvTracks());
                    playlistvalues.put("mvtype", song.getMvType());

                    playlistvalues.put("filePath", song.getFilePath());
                    playlistvalues.put("extName", song.getExtName());
                    playlistvalues.put("playlistid", playlistid);
                    playlistvalues.put("mime_type", song.getMimeType());
                    playlistvalues.put("type", 0);
                    result = (int) db.insert("kugou_playlist_songs", null, playlistvalues);
                } else {
                    cursor2.close();
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            db.endTransaction();
            db.close();
        }
        return result;
    }

    /**
     * Handles messages 1 and 3 on the looper it is given; both finish by posting message 2 to
     * uiHandler, and any other code is ignored.
     */
    public class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Context context = UpdateDBActivity.this.getApplicationContext();
                    upgradeDatabase(context);
                    // Removing first keeps at most one message 2 pending on uiHandler.
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessage(2);
                    break;
                case 3:
                    long dbStartTime = System.currentTimeMillis();
                    initDatabase();
                    dbInitialized = true;
                    migrateV6Settings();
                    // Pads the job to at least one second before message 2. Example: a 300 ms job
                    // posts it after 700 ms, while a 1500 ms job posts it at once.
                    if (!isPaused) {
                        long dbEndTime = System.currentTimeMillis();
                        long offset = dbEndTime - dbStartTime;
                        uiHandler.removeMessages(2);
                        if (offset >= 1000) {
                            uiHandler.sendEmptyMessage(2);
                        } else {
                            DebugLog.logDebug("BLUE", "going to mediaActivity delay "
                                    + (1000L - offset));
                            uiHandler.sendEmptyMessageDelayed(2, 1000L - offset);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                try {
                    // Sleeps one second on the uiHandler thread before the skin work; an interrupt
                    // is printed and the steps below still run.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A custom skin is applied only when its file name matches one of
                // SkinBackgrounds.fileNames. Then the path is saved, the applied flag is set and
                // the pending path and flag are cleared; with no match nothing changes.
                if (SkinBackgrounds.hasCustomSkin(mContext)) {
                    String customSkinPath = SkinBackgrounds.getCustomSkinPath(mContext);
                    // Takes the text after the last "/", so "/a/b/skin.jpg" gives "skin.jpg"; a
                    // path with no "/" is used whole.
                    String skinName = customSkinPath.substring(customSkinPath.lastIndexOf("/") + 1);
                    for (String s : SkinBackgrounds.fileNames) {
                        if (s.equals(skinName)) {
                            Bitmap bitmap = BitmapFactory.decodeFile(customSkinPath);
                            applySkinFromBitmap(bitmap);
                            SkinBackgrounds.saveCustomSkinPath(mContext, customSkinPath);
                            SkinBackgrounds.setCustomSkinApplied(mContext, true);
                            SkinBackgrounds.setPendingSkinPath(mContext, "");
                            SkinBackgrounds.setPendingSkin(mContext, false);
                            break;
                        }
                    }
                } else if (SkinBackgrounds.hasPendingSkin(mContext)) {
                    // Used only when there is no custom skin; the pending path and flag are left
                    // as they are on this branch.
                    String pendingSkinPath = SkinBackgrounds.getPendingSkinPath(mContext);
                    Bitmap bitmap = BitmapFactory.decodeFile(pendingSkinPath);
                    applySkinFromBitmap(bitmap);
                }
                titleText.setText(R.string.update_loading_title2);
                loadingText.setText(R.string.update_loading_text2);
                // The caller that started this screen for a result receives 10011 in its
                // onActivityResult.
                setResult(10011);
                finish();
                break;
                default:
            }
        }
    };

}
