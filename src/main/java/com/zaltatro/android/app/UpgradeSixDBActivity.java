/*
 * Shows a titled waiting screen while data moves from an older database file into the v6 database,
 * then opens MediaActivity. Nothing is migrated when the v6 file already exists. Otherwise the v5
 * file is preferred over the v4 file. Either path opens the old file through its helper, empties
 * the v6 tables, opens the old file directly, attaches the v6 file as newdb and copies named
 * columns table by table through copyTable. Failures are only logged, and the jump to
 * MediaActivity happens in every case, migrated or not.
 */
package com.zaltatro.android.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.DatabaseHelperV6;
import com.zaltatro.framework.database.old.DatabaseHelperV4;
import com.zaltatro.framework.database.old.DatabaseHelperV5;
import com.zaltatro.shiqu.R;

import java.io.File;

// 旧版本数据库数据迁移到V6数据库
public class UpgradeSixDBActivity extends AbsBaseActivity {

	private TextView titleText;
	/**
	 * Created and used only on the worker thread.
	 */
	private DatabaseHelperV6 dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_db_activity);
		titleText = (TextView) findViewById(R.id.backup_title_text);
		titleText.setText(com.zaltatro.android.R.string.upgrade_db_title);

		// The task runs on a background thread after a 1000 ms delay, and reports back through
		// jumpHandler, which is bound to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Keeps the title screen up for at least a second before any database work begins.
				SystemClock.sleep(1000);
				dbHelper = new DatabaseHelperV6(UpgradeSixDBActivity.this);
				SQLiteDatabase db = null;
				try {
					// The existence check runs before dbHelper opens anything, so it reflects
					// whether the v6 file was already on disk.
					File v6file = new PathFile(getDatabasePath("kugou_music_phone_v6.db").getPath());
					if (!v6file.exists()) {
						// The v4 path is built here but checked only after v5, so v5 wins when
						// both files exist.
						File v4file = new PathFile(getDatabasePath("ShoujiKugouMusic.db").getPath());
	
						File v5file = new PathFile(getDatabasePath("kugou_music_phone.db").getPath());
						if (v5file.exists()) { // 数据库版本为5
							// Opening and closing through the v5 helper lets whatever that helper
							// does on open happen before the raw open below.
							SQLiteDatabase olddb = new DatabaseHelperV5(UpgradeSixDBActivity.this).getWritableDatabase();
							olddb.close();
	
							// 先清空kugou_music_phone_v6中的数据
							SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
							sqLiteDatabase.delete("kugou_songs", null, null);
							sqLiteDatabase.delete("kugou_playlists", null, null);
							sqLiteDatabase.delete("kugou_channellists", null, null);
							sqLiteDatabase.delete("kugou_play_record", null, null);

							sqLiteDatabase.delete("kugou_playlist_songs", null, null);
							sqLiteDatabase.delete("kugou_lyr_offsets", null, null);
							sqLiteDatabase.delete("kugou_download", null, null);
							sqLiteDatabase.delete("kugou_mv_download", null, null);

							sqLiteDatabase.delete("kugou_playlist_operate", null, null);
							sqLiteDatabase.delete("kugou_alarms", null, null);
							sqLiteDatabase.delete("kugou_artist_follow", null, null);

							// Closed before the old file is opened and the v6 file attached from
							// another connection.
							sqLiteDatabase.close();

							// Opened by file name, without a helper, so the old tables are read as
							// they are on disk.
							db = openOrCreateDatabase("kugou_music_phone.db", MODE_PRIVATE, null);
	
							// Makes the v6 tables reachable as newdb.<table> on this connection,
							// which every copyTable call relies on.
							db.execSQL("attach database \'" + getDatabasePath("kugou_music_phone_v6.db") + "\' as newdb");
	
							// Each array is used both as the insert column list and as the select
							// list, so every name must exist in the old table and in its newdb
							// counterpart.
							String kgSongsArr[] = {
									"_id",
									"sid",
									"type",
									"display_name",
									"trackName",
									"albumName",
									"album_id",
									"track_id",
									"artistName",
									"genre",
									"artist_id",
									"size",
									"m4a_size",
									"m4a_hash",
									"size_320",
									"hash_320",
									"duration",
									"hashValue",
									"m4aUrl",
									"mvHashvalue",
									"mvtrack",
									"mvtype",
									"mv_match_time",
									"bitrate",
									"extName",
									"filePath",
									"parentPath",
									"error",
									"netType",
									"playCount",
									"mime_type",
									"alphabet",
									"is_delete",
									"add_date",
									"modified_date",
									"sorted_index",
									"file_pinyin_name",
									"file_pinyin_name_simple",
									"file_digit_name",
									"file_digit_name_simple",
									"quality"
							};
							
							String playlistArr[] = {
									"_id",
									"name",
									"name",
									"type",
									"create_type",
									"list_id",
									"weight",
									"version",
									"add_date",
									"modified_date",
									"status",
									"userAccount"
							};
							
							String channellistArr[] = {
									"_id",
									"fmid",
									"fmname",
									"fmname",
									"classid",
									"classname",
									"classname",
									"history",
									"fmtype",
									"isnew",
									"isnew",
									"imageurl",
									"imageurl",
									"offset",
									"offset",
									"fmorder",
									"hashvalue",
									"m4a_hash",
									"size_320",
									"hash_320",
									"m4aurl",
									"displayname",
									"trackname",
									"artistname",
									"extname",
									"duration",
									"bitrate",
									"value1",
									"value1",
									"value2",
									"value2",
									"value3",
									"value3",
									"add_date",
									"modified_date"
							};
							
							String playrecordArr[] = {
									"_id",
									"audioid",
									"type",
									"position",
									"duration",
									"ext1",
									"ext2",
									"ext3",
									"add_date",
									"modified_date",
							};
							
							String playListSongColumn[] = {
									"_id",
									"sid",
									"type",
									"display_name",
									"trackName",
									"albumName",
									"album_id",
									"track_id",
									"artistName",
									"genre",
									"artist_id",
									"size",
									"m4a_size",
									"m4a_hash",
									"size_320",
									"hash_320",
									"duration",
									"hashValue",
									"m4aUrl",
									"mvHashvalue",
									"mvtrack",
									"mvtype",
									"bitrate",
									"extName",
									"filePath",
									"parentPath",
									"error",
									"netType",
									"playCount",
									"mime_type",
									"alphabet",
									"is_delete",
									"playlistid",
									"songid",
									"fileid",
									"playorder",
									"add_date",
									"modified_date",
									"file_pinyin_name",
									"file_pinyin_name_simple",
									"file_digit_name",
									"file_digit_name_simple",
									"downloadStatus",
									"quality"
							};
							
							String lycColumn[] = {
									"_id",
									"path",
									"offset",
									"ext1",
									"ext2",
									"add_date",
									"modified_date",
							};
							
							String downloadColumn[] = {
									"_id",
									"key",
									"filePath",
									"fileName",
									"fileSize",
									"haveRead",
									"mimeType",
									"state",
									"classid",
									"ext1",
									"ext2",
									"ext3",
									"ext4",
									"ext5",
									"add_date",
									"modified_date",
									"countOff",
							};
							
							String mvDownloadColumn[] = {
									"_id",
									"fileName",
									"filePath",
									"mvHash",
									"singer",
									"add_date",
									"modified_date",
									"mvBitrate",
							};
							
							String playlistoperateColumn[] = {
									"_id",
									"type",
									"songId",
									"localListId",
									"serverListId",
									"playlistName",
									"hashValue",
									"duration",
									"size",
									"weight",
									"bitrate",
									"displayName",
									"extname",
									"fileID",
									"listVersion",
									"add_date",
									"modified_date",
									"useraccount",
									"status",
							};
							
							String alarmCloumn[] = {
									"_id",
									"hour",
									"minutes",
									"days_of_week",
									"alarm_time",
									"enabled",
									"vibrate",
									"message",
									"alert",
									"times",
									"interval",
									"add_date",
									"modified_date",
							};
							
							String artistFollowColumn[] = {
									"_id",
									"artist_name",
									"artist_id",
									"artist_img_url",
									"artist_song_count",
									"artist_mv_count",
									"artist_album_count",
									"add_date",
									"modified_date",
							};
							
							
							// Eleven tables are copied here. Each copy commits on its own, so an
							// exception part way leaves earlier tables filled and the rest empty.
							copyTable(db, "kugou_songs", kgSongsArr);
							copyTable(db, "kugou_playlists", playlistArr);
							copyTable(db, "kugou_channellists", channellistArr);
							copyTable(db, "kugou_play_record", playrecordArr);
	
							copyTable(db, "kugou_playlist_songs", playListSongColumn);
							copyTable(db, "kugou_lyr_offsets", lycColumn);
							copyTable(db, "kugou_download", downloadColumn);
							copyTable(db, "kugou_mv_download", mvDownloadColumn);
	
							copyTable(db, "kugou_playlist_operate", playlistoperateColumn);
							copyTable(db, "kugou_alarms", alarmCloumn);
							copyTable(db, "kugou_artist_follow", artistFollowColumn);
						
						} else if (v4file.exists()) { // 数据库版本为4

							// The v4 branch clears and copies only eight tables; the operate,
							// alarm and artist-follow tables are left untouched.
							SQLiteDatabase olddb = new DatabaseHelperV4(UpgradeSixDBActivity.this).getWritableDatabase();
							olddb.close();
	
							// 先清空kugou_music_phone_v6中的数据
							SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
							sqLiteDatabase.delete("kugou_songs", null, null);
							sqLiteDatabase.delete("kugou_playlists", null, null);
							sqLiteDatabase.delete("kugou_channellists", null, null);
							sqLiteDatabase.delete("kugou_play_record", null, null);
	
							sqLiteDatabase.delete("kugou_playlist_songs", null, null);
							sqLiteDatabase.delete("kugou_lyr_offsets", null, null);
							sqLiteDatabase.delete("kugou_download", null, null);
							sqLiteDatabase.delete("kugou_mv_download", null, null);
							sqLiteDatabase.close();
							db = openOrCreateDatabase("ShoujiKugouMusic.db", MODE_PRIVATE, null);
							// Runs on the raw v4 connection before the attach, so the copies below
							// read the old tables after this step.
							dbHelper.upgradeSix(db);
							db.execSQL("attach database \'" + getDatabasePath("kugou_music_phone_v6.db") + "\' as newdb");
	
							// Unlike the v5 list, this one has no quality column; the
							// playlist-song list also lacks quality, and the MV download list
							// lacks mvBitrate.
							String kgSongsArr[] = {
									"_id",
									"sid",
									"type",
									"display_name",
									"trackName",
									"albumName",
									"album_id",
									"track_id",
									"artistName",
									"genre",
									"artist_id",
									"size",
									"m4a_size",
									"m4a_hash",
									"size_320",
									"hash_320",
									"duration",
									"hashValue",
									"m4aUrl",
									"mvHashvalue",
									"mvtrack",
									"mvtype",
									"mv_match_time",
									"bitrate",
									"extName",
									"filePath",
									"parentPath",
									"error",
									"netType",
									"playCount",
									"mime_type",
									"alphabet",
									"is_delete",
									"add_date",
									"modified_date",
									"sorted_index",
									"file_pinyin_name",
									"file_pinyin_name_simple",
									"file_digit_name",
									"file_digit_name_simple",
							};
							
							String playlistArr[] = {
									"_id",
									"name",
									"name",
									"type",
									"create_type",
									"list_id",
									"weight",
									"version",
									"add_date",
									"modified_date",
									"status",
									"userAccount"
							};
							
							String channellistArr[] = {
									"_id",
									"fmid",
									"fmname",
									"fmname",
									"classid",
									"classname",
									"classname",
									"history",
									"fmtype",
									"isnew",
									"isnew",
									"imageurl",
									"imageurl",
									"offset",
									"offset",
									"fmorder",
									"hashvalue",
									"m4a_hash",
									"size_320",
									"hash_320",
									"m4aurl",
									"displayname",
									"trackname",
									"artistname",
									"extname",
									"duration",
									"bitrate",
									"value1",
									"value1",
									"value2",
									"value2",
									"value3",
									"value3",
									"add_date",
									"modified_date"
							};
							
							String playrecordArr[] = {
									"_id",
									"audioid",
									"type",
									"position",
									"duration",
									"ext1",
									"ext2",
									"ext3",
									"add_date",
									"modified_date",
							};
							
							String playListSongColumn[] = {
									"_id",
									"sid",
									"type",
									"display_name",
									"trackName",
									"albumName",
									"album_id",
									"track_id",
									"artistName",
									"genre",
									"artist_id",
									"size",
									"m4a_size",
									"m4a_hash",
									"size_320",
									"hash_320",
									"duration",
									"hashValue",
									"m4aUrl",
									"mvHashvalue",
									"mvtrack",
									"mvtype",
									"bitrate",
									"extName",
									"filePath",
									"parentPath",
									"error",
									"netType",
									"playCount",
									"mime_type",
									"alphabet",
									"is_delete",
									"playlistid",
									"songid",
									"fileid",
									"playorder",
									"add_date",
									"modified_date",
									"file_pinyin_name",
									"file_pinyin_name_simple",
									"file_digit_name",
									"file_digit_name_simple",
									"downloadStatus",
							};
							
							String lycColumn[] = {
									"_id",
									"path",
									"offset",
									"ext1",
									"ext2",
									"add_date",
									"modified_date",
							};
							
							String downloadColumn[] = {
									"_id",
									"key",
									"filePath",
									"fileName",
									"fileSize",
									"haveRead",
									"mimeType",
									"state",
									"classid",
									"ext1",
									"ext2",
									"ext3",
									"ext4",
									"ext5",
									"add_date",
									"modified_date",
									"countOff",
							};
							
							String mvDownloadColumn[] = {
									"_id",
									"fileName",
									"filePath",
									"mvHash",
									"singer",
									"add_date",
									"modified_date",
							};
							
							copyTable(db, "kugou_songs", kgSongsArr);
							copyTable(db, "kugou_playlists", playlistArr);
							copyTable(db, "kugou_channellists", channellistArr);
							copyTable(db, "kugou_play_record", playrecordArr);
	
							copyTable(db, "kugou_playlist_songs", playListSongColumn);
							copyTable(db, "kugou_lyr_offsets", lycColumn);
							copyTable(db, "kugou_download", downloadColumn);
							copyTable(db, "kugou_mv_download", mvDownloadColumn);
						}
					}
				} catch (Exception e) {
					// A failure in any step ends up here, and later tables are not copied.
					DebugLog.log("数据库数据恢复异常----" + e.getMessage());
					e.printStackTrace();
				} finally {
					// Only the direct connection to the old file is closed here; the helper
					// connections are closed where they are opened.
					if (db != null) {
						db.close();
					}
				}
				// Reached after success, failure or a skipped migration alike.
				jumpHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there even
	 * though the message comes from the worker.
	 */
	private Handler jumpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Finishing after the start means back from MediaActivity does not come back to this
			// screen.
			case 0:
				Intent i = new Intent();
				i.setClass(getApplicationContext(), MediaActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_splash_in, R.anim.activity_splash_out);
				finish();
				break;
			default:
				break;
			}
		};
	};

	// 将旧库中指定列的数据复制到已附加的新库(newdb)的同名表中
	private static void copyTable(SQLiteDatabase db, String tableName, String[] arr) {
		// Joins the names with commas and no trailing comma, e.g. {"_id","path","offset"} gives
		// "_id,path,offset".
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < arr.length; i++) {
			if (i == arr.length - 1) {
				str.append(arr[i]);
			} else {
				str.append(arr[i]).append(",");
			}
		}

		// The single statement is "insert into newdb.T(cols) select cols from T", so rows go from
		// the old table T into newdb.T column by column in list order.
		db.execSQL("begin transaction");
		db.execSQL("insert into newdb." + tableName + "(" + str.toString() + ") " + " select " + str.toString() + " from " + tableName);
		db.execSQL("commit transaction");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key-down, back included, is reported as unhandled, and the superclass handling is
		// skipped.
		return false;
	}

}
