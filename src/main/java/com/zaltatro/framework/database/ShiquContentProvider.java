/*
 * Routes content URIs for a set of SQLite tables to one database. A static UriMatcher turns each
 * path into an integer code. delete, getType, insert, query and update each switch on that code to
 * pick a table and, for paths ending in a numeric id, limit the statement to that _id. initialize
 * must run first, because it sets the helper and opens the writable database that the operations
 * and the two transaction paths rely on. insert and update also fill timestamp columns the caller
 * left out, and query adds default sort orders for some tables. A static routine passes the file
 * ids of local music entries whose files are gone to three delete calls.
 */
package com.zaltatro.framework.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.player.cdad.PlayerCdAdContract;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.ugc.task.UgcTaskColumns;
import com.zaltatro.common.database.DatabaseProvider;
import com.zaltatro.common.filemanager.FileManagerFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.album.AlbumAvatar;
import com.zaltatro.framework.database.author.AuthorIdTable;
import com.zaltatro.framework.database.author.AuthorInfo;
import com.zaltatro.framework.database.contract.ShiquContract.ChannelLists;
import com.zaltatro.framework.database.contract.ShiquContract.FullScreenAvatar;
import com.zaltatro.framework.database.contract.ShiquContract.LyricOffsets;
import com.zaltatro.framework.database.contract.ShiquContract.MvDownloads;
import com.zaltatro.framework.database.util.MvInfoContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 内容提供者
 */
public class ShiquContentProvider extends DatabaseProvider {

	/**
	 * Tag passed to DebugLog, taken from the class's simple name when the class loads.
	 */
	private static final String logTag = ShiquContentProvider.class
			.getSimpleName();
	/**
	 * Shared by every instance. It is filled once in the static block and only read after that, so
	 * each operation maps a given URI to the same code.
	 */
	private static final UriMatcher uriMatcher;
	private static final String simpleName;
	/**
	 * Set by initialize. Every operation except the open and end paths asks it for a database, so
	 * calling any of them before initialize throws a NullPointerException.
	 */
	private DatabaseHelperV7 dbHelper;
	private static Set<String> cachedKeys = new HashSet<String>();
	private static Map<String, Object> cacheMap = new HashMap<String, Object>();
	@SuppressWarnings("unused")
	private Context appContext;
	/**
	 * Writable database opened in initialize and kept for the open and end paths of query. This
	 * lets a transaction begun by one query call be ended by a later one.
	 */
	private SQLiteDatabase database = null;

	static {
		// -1 is UriMatcher.NO_MATCH, which match returns for any URI that fits no pattern. No
		// switch below has a case for it, so each operation drops into its default branch and
		// throws IllegalArgumentException.
		uriMatcher = new UriMatcher(-1);
		// Each table gets two codes: the bare path for the whole table, and the path with # for
		// one row. The # matches only a run of digits, so this path followed by /12 maps to 2,
		// while /abc maps to -1.
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_songs", 1);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_songs/#", 2);
		// Codes need not follow the order in which they are registered, because the switches
		// compare these integers directly. Changing a code here means changing the matching case
		// in every switch below.
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "music_hunter_record",
				30);
		uriMatcher
				.addURI("com.zaltatro.shiqu.provider", "music_hunter_record/#",
						31);
		uriMatcher
				.addURI("com.zaltatro.shiqu.provider", "authorid",
						50);
		uriMatcher
				.addURI("com.zaltatro.shiqu.provider", "authorid/#",
						51);
		uriMatcher
		.addURI("com.zaltatro.shiqu.provider", "author_info",
				52);
		uriMatcher
		.addURI("com.zaltatro.shiqu.provider", "author_info/#",
				53);
		// lyriclist and lyroffsets are separate tables with their own pairs of codes, 36/37 and
		// 24/25, and they are handled differently. Only lyroffsets gets timestamps on insert and a
		// default sort on query.
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyriclist", 36);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyriclist/#", 37);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyroffsets", 24);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "lyroffsets/#", 25);
		// The other tables that the switches below serve, and the open and end transaction paths.
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_playlists", 3);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_playlists/#", 4);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "recentplay", 5);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "recentplay/#", 6);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlistsong", 7);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "playlistsong/#", 8);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "listencache", 9);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "listencache/#", 10);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "downloadtask", 11);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "downloadtask/#", 12);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "localmusic", 13);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "localmusic/#", 14);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_playlist_operate", 15);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "kugou_playlist_operate/#", 16);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "channellists", 20);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "channellists/#", 21);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "full_screen_avatar", 22);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "full_screen_avatar/#", 23);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_downloads", 26);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_downloads/#", 27);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "localalbum", 32);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "localalbum/#", 33);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "toptenthousand", 34);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "toptenthousand/#", 35);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mvinfo", 38);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mvinfo/#", 39);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "errormusic", 40);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "errormusic/#", 41);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "player_cd_ad", 42);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "player_cd_ad/#", 43);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "recentplaylist", 44);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "recentplaylist/#", 45);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "ugctask", 46);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "ugctask/#", 47);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "audioclimax", 48);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "audioclimax/#", 49);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_recent", 54);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "mv_recent/#", 55);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "album_avatar", 56);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "album_avatar/#", 57);
		// These two paths name no table. query treats them as commands that begin or end a
		// transaction and return null. delete, insert, update and getType have no case for 28 or
		// 29, so for these paths they throw from their default branch.
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "open", 28);
		uriMatcher.addURI("com.zaltatro.shiqu.provider", "end", 29);
		simpleName = logTag;
	}

	/**
	 * Gets the helper for this context and opens the writable database at once, so the transaction
	 * paths have a database to use. Opening here means any schema creation or upgrade that the
	 * SQLiteOpenHelper performs runs during initialize, not on the first query.
	 */
	@Override
	public boolean initialize(Context context) {
		DebugLog.logDebug(logTag, "KugouShiquProvider");
		appContext = context;
		dbHelper = DatabaseHelperV7.getHelper(context);
		database = dbHelper.getWritableDatabase();
		// The result reports whether a helper was obtained.
		return dbHelper != null;
	}

/**
 * Returns false on every call.
 */
public static boolean isAvailable()
  {
    return false;
  }

  public static void refreshData(boolean forceUpdate)
  {
  }

	/**
	 * Loads local music entries with their files and keeps those whose path is empty or whose file
	 * no longer exists. Their file ids go to three delete calls. A null or empty list from the
	 * loader ends the method with nothing deleted.
	 */
	public static void removeMissingLocalMusic() {
		ArrayList<LocalMusic> localmusics = LocalMusicDao
				.getLocalMusicWithFile(LocalMusicDao.ALL_LOCALDATA);
		// Checking the size as well means an empty list skips both the scan and the deletes.
		if ((localmusics != null) && (localmusics.size() > 0)) {
			ArrayList<LocalMusic> fileNotExistList = new ArrayList<LocalMusic>();
			LocalMusic localmusic = null;
			for (Iterator<LocalMusic> i = localmusics.iterator(); i.hasNext();) {
				localmusic = i.next();
				// Null entries are skipped; they are not counted as missing.
				if (localmusic != null) {
					// TextUtils.isEmpty is true for null and for "", so a missing path counts as a
					// missing file. The || short-circuits, so PathFile is only built for a
					// non-empty path.
					if ((TextUtils.isEmpty(localmusic.getFilePath()))
							|| (!new PathFile(localmusic.getFilePath()).exists())) {
						fileNotExistList.add(localmusic);
					} else {
						continue;
					}
				}
			}

			// This only runs when at least one file is missing, so no delete call gets an empty
			// array. Example: entries with paths "", "/a.mp3" (present) and "/b.mp3" (absent) give
			// an array of two file ids, in list order.
			if (fileNotExistList.size() > 0) {
				long[] ids = new long[fileNotExistList.size()];
				for (int j = 0; j < fileNotExistList.size(); j++) {
					// The array holds each entry's file id, not a table _id, so all three deletes
					// receive the same set of ids.
					ids[j] = fileNotExistList.get(j).getFileId();
				}
				// The same batch goes to the file manager first, then to local music, then to
				// download tasks. Each call gets the whole array at once.
				FileManagerFacade.deleteFilesByIds(ids);
				LocalMusicDao.deleteLocalMusicByFileIds(ids);
				DownloadTaskDao.deleteDownloadTaskByFileIds(ids);
			}
		}
	}

public static void clearState() {
  }

	/**
	 * 删除操作
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// For an item code, the id from the URI becomes the first condition and any caller
		// selection follows after AND. Example: .../recentplay/7 with selection "title=?" deletes
		// where "_id=7 AND title=?"; with no selection it deletes where "_id=7".
		String table;
		switch (uriMatcher.match(uri)) {
		// Table codes pass the caller's selection through unchanged. SQLiteDatabase.delete with a
		// null selection removes every row of the table.
		case 1:
			table = "kugou_songs";
			break;
		case 2:
			table = "kugou_songs";
			// The text is joined without parentheses. A selection such as "a=1 OR b=2" becomes
			// "_id=7 AND a=1 OR b=2", which SQLite reads as (_id=7 AND a=1) OR b=2, so callers
			// should wrap OR conditions themselves. parseId reads the last segment as a long and
			// throws NumberFormatException if the digits are too many for a long.
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 3:
			table = "kugou_playlists";
			break;
		case 4:
			table = "kugou_playlists";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 5:
			table = "recentplay";
			break;
		case 6:
			table = "recentplay";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 7:
			table = "playlistsong";
			break;
		case 8:
			table = "playlistsong";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 16:
			// 拼出按 _id 限定的条件，删除 kugou_playlist_operate 中的对应行
			table = "kugou_playlist_operate";
			// Gives the same text as the concatenation used by the other item cases.
			selection = new StringBuilder().append("_id=").append(ContentUris.parseId(uri))
					.append(TextUtils.isEmpty(selection) ? "" : " AND " + selection).toString();
			break;
		case 9:
			table = "listencache";
			break;
		case 10:
			table = "listencache";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 11:
			table = "downloadtask";
			break;
		case 12:
			table = "downloadtask";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 13:
			table = "localmusic";
			break;
		case 14:
			table = "localmusic";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 15:
			table = "kugou_playlist_operate";
			break;
		// For codes 20 to 27 the table name differs from the URI path segment. Any rename must
		// keep both the matcher path and every switch that names the table in step.
		case 20:
			table = "kugou_channellists";
			break;
		case 21:
			table = "kugou_channellists";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 22:
			table = "kugou_full_screen_avatar";
			break;
		case 23:
			table = "kugou_full_screen_avatar";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 24:
			table = "kugou_lyr_offsets";
			break;
		case 25:
			table = "kugou_lyr_offsets";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 26:
			table = "kugou_mv_download";
			break;
		case 27:
			table = "kugou_mv_download";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 30:
			table = "music_hunter_record";
			break;
		case 31:
			table = "music_hunter_record";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 32:
			table = "localalbum";
			break;
		case 33:
			table = "localalbum";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 34:
			table = "toptenthousand";
			break;
		case 35:
			table = "toptenthousand";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 36:
			table = "lyriclist";
			break;
		case 37:
			table = "lyriclist";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 38:
			table = "mvinfo";
			break;
		case 39:
			table = "mvinfo";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 40:
			table = "errormusic";
			break;
		case 41:
			table = "errormusic";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 42:
			table = "player_cd_ad";
			break;
		case 43:
			table = "player_cd_ad";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 44:
			table = "recentplaylist";
			break;
		case 45:
			table = "recentplaylist";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 46:
			table = "ugctask";
			break;
		case 47:
			table = "ugctask";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 48:
			table = "audioclimax";
			break;
		case 49:
			table = "audioclimax";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 50:
			table = "authorid";
			break;
		case 51:
			table = "authorid";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 52:
			table = "author_info";
			break;
		case 53:
			table = "author_info";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 54:
			table = "mv_recent";
			break;
		case 55:
			table = "mv_recent";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 56:
			table = "album_avatar";
			break;
		case 57:
			table = "album_avatar";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		// Reached for -1 and for registered codes with no case here, such as 28 and 29.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// The database is fetched from the helper on each call; the field is not used. The result
		// is the row count from SQLiteDatabase.delete, which is zero when nothing matched.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(table, selection, selectionArgs);
	}

	/**
	 * 获取type数据
	 */
	@Override
	public String getType(Uri uri) {
		// The bare table path maps to a vnd.android.cursor.dir type and the path with an id to
		// vnd.android.cursor.item. Both use the same suffix.
		String s;
		switch (uriMatcher.match(uri)) {
		case 1:
			s = "vnd.android.cursor.dir/kugou_songs";
			break;
		case 2:
			s = "vnd.android.cursor.item/kugou_songs";
			break;
		case 3:
			s = "vnd.android.cursor.dir/kugou_playlists";
			break;
		case 4:
			s = "vnd.android.cursor.item/kugou_playlists";
			break;
		case 5:
			s = "vnd.android.cursor.dir/recentplay";
			break;
		case 6:
			s = "vnd.android.cursor.item/recentplay";
			break;
		case 7:
			s = "vnd.android.cursor.dir/playlistsong";
			break;
		case 8:
			s = "vnd.android.cursor.item/playlistsong";
			break;
		case 9:
			s = "vnd.android.cursor.dir/listencache";
			break;
		case 10:
			s = "vnd.android.cursor.item/listencache";
			break;
		case 11:
			s = "vnd.android.cursor.dir/downloadtask";
			break;
		case 12:
			s = "vnd.android.cursor.item/downloadtask";
			break;
		case 13:
			s = "vnd.android.cursor.dir/localmusic";
			break;
		case 14:
			s = "vnd.android.cursor.item/localmusic";
			break;
		case 15:
			s = "vnd.android.cursor.dir/kugou_playlist_operate";
			break;
		case 16:
			s = "vnd.android.cursor.item/kugou_playlist_operate";
			break;
		case 20:
			// For codes 20 to 27 the suffix is not the URI path segment, so callers that compare
			// types must use these exact strings.
			s = "vnd.android.cursor.dir/kugoumedia.channellist";
			break;
		case 21:
			s = "vnd.android.cursor.item/kugoumedia.channellist";
			break;
		case 22:
			s = "vnd.android.cursor.dir/kugoumedia.full_screen_avatar";
			break;
		case 23:
			s = "vnd.android.cursor.item/kugoumedia.full_screen_avatar";
			break;
		case 24:
			s = "vnd.android.cursor.dir/kugoumedia.lyroffset";
			break;
		case 25:
			s = "vnd.android.cursor.item/kugoumedia.lyroffset";
			break;
		case 26:
			s = "vnd.android.cursor.dir/kugoumedia.mv_download";
			break;
		case 27:
			s = "vnd.android.cursor.item/kugoumedia.mv_download";
			break;
		case 38:
			s = "vnd.android.cursor.dir/mvinfo";
			break;
		case 39:
			s = "vnd.android.cursor.item/mvinfo";
			break;
		case 40:
			s = "vnd.android.cursor.dir/errormusic";
			break;
		case 41:
			s = "vnd.android.cursor.item/errormusic";
			break;
		case 54:
			s = "vnd.android.cursor.dir/mv_recent";
			break;
		case 55:
			s = "vnd.android.cursor.item/mv_recent";
			break;
		// Only the codes listed above get a type; any other code throws.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return s;
	}

	/**
	 * 插入操作接口
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// mUri holds the base content URI returned to the caller. The new row id is appended to it
		// at the end.
		Uri mUri;
		String table;
		long rowId;
		// One timestamp is shared by codes 20, 22, 24 and 26, so their add_date and modified_date
		// are equal. The other cases call currentTimeMillis separately for each column, so their
		// two values can differ by a millisecond or more.
		long now = System.currentTimeMillis();
		// 选择库表以及匹配URI
		switch (uriMatcher.match(uri)) {
		// A timestamp is added only when its key is absent, so a value the caller supplied, even a
		// null one, is kept. values must not be null for any code that adds timestamps, since
		// containsKey is called on it.
		case 1:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			// The base URI comes from each table's contract class, not from the URI the caller
			// passed. A caller inserting through an item URI therefore gets back that class's URI
			// plus the new id.
			mUri = KugouSongsContract.songsPathUri;
			table = "kugou_songs";
			break;
		// Item codes insert just as their table code does: the id in the URI is never read, and
		// the row gets whatever id db.insert assigns.
		case 2:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			mUri = KugouSongsContract.songsPathUri;
			table = "kugou_songs";
			break;
		case 3:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistsContract.playlistsPathUri;
			table = "kugou_playlists";
			break;
		case 4:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistsContract.playlistsPathUri;
			table = "kugou_playlists";
			break;
		// Only the table code fills lastplaytime. Inserting through item code 6 stores values
		// exactly as given.
		case 5:
			if (!values.containsKey("lastplaytime"))
				values.put("lastplaytime",
						Long.valueOf(System.currentTimeMillis()));
			mUri = RecentPlayColumns.recentPlayPathUri;
			table = "recentplay";
			break;
		case 6:
			mUri = RecentPlayColumns.recentPlayPathUri;
			table = "recentplay";
			break;
		// playlistsong and the playlist operate table fill both addtime and updatetime.
		// listencache and downloadtask fill only addtime.
		case 7:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("updatetime"))
				values.put("updatetime", Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistSongUris.playlistSongOpenUri;
			table = "playlistsong";
			break;
		case 8:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("updatetime"))
				values.put("updatetime", Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistSongUris.playlistSongOpenUri;
			table = "playlistsong";
			break;
		case 9:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			mUri = ListenCacheContract.listenCachePathUri;
			table = "listencache";
			break;
		case 10:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			mUri = ListenCacheContract.listenCachePathUri;
			table = "listencache";
			break;
		case 11:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			mUri = DownloadTaskColumns.downloadTaskPathUri;
			table = "downloadtask";
			break;
		case 12:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			mUri = DownloadTaskColumns.downloadTaskPathUri;
			table = "downloadtask";
			break;
		// localmusic uses its own column names, addedtime and lastmotifytime; update also fills
		// lastmotifytime.
		case 13:
			if (!values.containsKey("addedtime"))
				values.put("addedtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("lastmotifytime"))
				values.put("lastmotifytime",
						Long.valueOf(System.currentTimeMillis()));
			mUri = LocalMusicContract.openUri;
			table = "localmusic";
			break;
		case 14:
			if (!values.containsKey("addedtime"))
				values.put("addedtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("lastmotifytime"))
				values.put("lastmotifytime",
						Long.valueOf(System.currentTimeMillis()));
			mUri = LocalMusicContract.openUri;
			table = "localmusic";
			break;
		case 15:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistOperateUris.playlistOperateOpenUri;
			table = "kugou_playlist_operate";
			break;
		case 16:
			if (!values.containsKey("addtime"))
				values.put("addtime", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			mUri = PlaylistOperateUris.playlistOperateOpenUri;
			table = "kugou_playlist_operate";
			break;
		// For codes 20, 22, 24 and 26 only the table form is accepted. Item codes 21, 23, 25 and
		// 27 have no case here, so inserting through them throws.
		case 20:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(now));
			if (!values.containsKey("modified_date"))
				values.put("modified_date", Long.valueOf(now));
			mUri = ChannelLists.TABLE_URI;
			table = "kugou_channellists";
			break;
		case 22:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(now));
			if (!values.containsKey("modified_date"))
				values.put("modified_date", Long.valueOf(now));
			mUri = FullScreenAvatar.TABLE_URI;
			table = "kugou_full_screen_avatar";
			break;
		case 24:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(now));
			if (!values.containsKey("modified_date"))
				values.put("modified_date", Long.valueOf(now));
			mUri = LyricOffsets.TABLE_URI;
			table = "kugou_lyr_offsets";
			break;
		case 26:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(now));
			if (!values.containsKey("modified_date"))
				values.put("modified_date", Long.valueOf(now));
			mUri = MvDownloads.TABLE_URI;
			table = "kugou_mv_download";
			break;
		// From code 30 onward no timestamp is added, except for mvinfo at 38 and 39.
		case 30:
			mUri = MusicHunterUris.musicHunterTableUri;
			table = "music_hunter_record";
			break;
		case 31:
			mUri = MusicHunterUris.musicHunterTableUri;
			table = "music_hunter_record";
			break;
		// Code 32 has no break, so it runs on into 33, which sets the same URI again and then sets
		// the table. Both codes insert into localalbum.
		case 32:
			mUri = AlbumContract.contentUri;
		case 33:
			mUri = AlbumContract.contentUri;
			table = "localalbum";
			break;
		case 34:
			mUri = TopTenThousandColumns.topTenThousandPathUri;
			table = "toptenthousand";
			break;
		case 35:
			mUri = TopTenThousandColumns.topTenThousandPathUri;
			table = "toptenthousand";
			break;
		case 36:
			mUri = LyricListContract.contentUri;
			table = "lyriclist";
			break;
		case 37:
			mUri = LyricListContract.contentUri;
			table = "lyriclist";
			break;
		case 38:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			mUri = MvInfoContract.mvInfoTypeUri;
			table = "mvinfo";
			break;
		case 39:
			if (!values.containsKey("add_date"))
				values.put("add_date", Long.valueOf(System.currentTimeMillis()));
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			mUri = MvInfoContract.mvInfoTypeUri;
			table = "mvinfo";
			break;
		case 40:
			mUri = ErrorMusicContract.errorMusicPathUri;
			table = "errormusic";
			break;
		case 41:
			mUri = ErrorMusicContract.errorMusicPathUri;
			table = "errormusic";
			break;
		case 42:
			mUri = PlayerCdAdContract.ITEM_URI;
			table = "player_cd_ad";
			break;
		case 43:
			mUri = PlayerCdAdContract.ITEM_URI;
			table = "player_cd_ad";
			break;
		case 44:
			mUri = RecentPlaylistColumns.recentPlaylistPathUri;
			table = "recentplaylist";
			break;
		case 45:
			mUri = RecentPlaylistColumns.recentPlaylistPathUri;
			table = "recentplaylist";
			break;
		case 46:
			mUri = UgcTaskColumns.ugcTaskPathUri;
			table = "ugctask";
			break;
		case 47:
			mUri = UgcTaskColumns.ugcTaskPathUri;
			table = "ugctask";
			break;
		case 48:
			mUri = AudioClimaxColumns.audioClimaxPathUri;
			table = "audioclimax";
			break;
		case 49:
			mUri = AudioClimaxColumns.audioClimaxPathUri;
			table = "audioclimax";
			break;
		case 50:
			mUri = AuthorIdTable.TABLE_URI;
			table = "authorid";
			break;
		case 51:
			mUri = AuthorIdTable.TABLE_URI;
			table = "authorid";
			break;
		case 52:
			mUri = AuthorInfo.TABLE_URI;
			table = "author_info";
			break;
		case 53:
			mUri = AuthorInfo.TABLE_URI;
			table = "author_info";
			break;
		case 54:
			mUri = MvRecentContract.openUri;
			table = "mv_recent";
			break;
		case 55:
			mUri = MvRecentContract.openUri;
			table = "mv_recent";
			break;
		case 56:
			mUri = AlbumAvatar.TABLE_URI;
			table = "album_avatar";
			break;
		case 57:
			mUri = AlbumAvatar.TABLE_URI;
			table = "album_avatar";
			break;
		// Reached for -1 and for every code without a case above, including 28 and 29.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// 插入操作
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With a null nullColumnHack, an empty values set cannot be inserted. db.insert returns -1
		// when an insert fails, and that -1 is still appended, giving a URI that ends in /-1.
		// Callers must check the id before relying on the row.
		rowId = db.insert(table, null, values);
		// Example: a new localmusic row that receives id 15 returns LocalMusicContract.openUri
		// with /15 appended.
		mUri=ContentUris.withAppendedId(mUri, rowId);
		return mUri;
	}

	/**
	 * 查询操作接口
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// 选择库表以及匹配URI
		Cursor cursor = null;
		String table;
		// Here the item id goes after the caller's selection, the reverse of delete and update.
		// With selection "a=?" and URI .../localmusic/3, the query uses "a=? AND _id=3". Both
		// orders match the same rows only when an OR selection is wrapped in parentheses.
		switch (uriMatcher.match(uri)) {
		// Table codes pass selection and sort order through. A null selection returns every row,
		// and a null sortOrder leaves the row order to SQLite.
		case 1:
			table = "kugou_songs";
			break;
		case 2:
			table = "kugou_songs";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 3:
			table = "kugou_playlists";
			break;
		case 4:
			table = "kugou_playlists";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 5:
			table = "recentplay";
			break;
		case 6:
			table = "recentplay";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 7:
			table = "playlistsong";
			break;
		case 8:
			table = "playlistsong";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 9:
			table = "listencache";
			break;
		case 10:
			table = "listencache";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 11:
			table = "downloadtask";
			break;
		case 12:
			table = "downloadtask";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 13:
			table = "localmusic";
			break;
		case 14:
			table = "localmusic";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 15:
			table = "kugou_playlist_operate";
			break;
		case 16:
			table = "kugou_playlist_operate";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		// Codes 20 to 27 get a default sort when the caller gives none. It is _id, except for the
		// full_screen_avatar table (22, 23), which sorts by add_date. A non-empty sortOrder from
		// the caller is kept as it is.
		case 20:
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_channellists";
			break;
		case 21:
			if (TextUtils.isEmpty(selection))
				selection = "_id=" + ContentUris.parseId(uri);
			else
				selection += " AND _id=" + ContentUris.parseId(uri);
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_channellists";
			break;
		case 22:
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "add_date";
			table = "kugou_full_screen_avatar";
			break;
		case 23:
			if (TextUtils.isEmpty(selection))
				selection = "_id=" + ContentUris.parseId(uri);
			else
				selection += " AND _id=" + ContentUris.parseId(uri);
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "add_date";
			table = "kugou_full_screen_avatar";
			break;
		case 24:
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_lyr_offsets";
			break;
		case 25:
			if (TextUtils.isEmpty(selection))
				selection = "_id=" + ContentUris.parseId(uri);
			else
				selection += " AND _id=" + ContentUris.parseId(uri);
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_lyr_offsets";
			break;
		case 26:
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_mv_download";
			break;
		case 27:
			if (TextUtils.isEmpty(selection))
				selection = "_id=" + ContentUris.parseId(uri);
			else
				selection += " AND _id=" + ContentUris.parseId(uri);
			if (TextUtils.isEmpty(sortOrder))
				sortOrder = "_id";
			table = "kugou_mv_download";
			break;
		// Begins a transaction on the database opened in initialize and returns a null cursor
		// instead of rows. Callers of this path must expect null. The transaction stays open until
		// a query on the end path.
		case 28:
			database.beginTransaction();
			return cursor;
		// endTransaction commits only if setTransactionSuccessful was called on that database
		// after the begin; otherwise the changes made since the begin are rolled back. It must
		// follow an open on the same thread, because SQLiteDatabase ties a transaction to the
		// thread that began it.
		case 29:
			database.endTransaction();
			return cursor;
		case 30:
			table = "music_hunter_record";
			break;
		case 31:
			table = "music_hunter_record";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 32:
			table = "localalbum";
			break;
		case 33:
			table = "localalbum";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 34:
			table = "toptenthousand";
			break;
		case 35:
			table = "toptenthousand";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 36:
			table = "lyriclist";
			break;
		case 37:
			table = "lyriclist";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 38:
			table = "mvinfo";
			break;
		case 39:
			table = "mvinfo";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 40:
			table = "errormusic";
			break;
		case 41:
			table = "errormusic";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 42:
			table = "player_cd_ad";
			break;
		case 43:
			table = "player_cd_ad";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 44:
			table = "recentplaylist";
			break;
		case 45:
			table = "recentplaylist";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 46:
			table = "ugctask";
			break;
		case 47:
			table = "ugctask";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 48:
			table = "audioclimax";
			break;
		case 49:
			table = "audioclimax";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 50:
			table = "authorid";
			break;
		case 51:
			table = "authorid";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 52:
			table = "author_info";
			break;
		case 53:
			table = "author_info";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 54:
			table = "mv_recent";
			break;
		case 55:
			table = "mv_recent";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		case 56:
			table = "album_avatar";
			break;
		case 57:
			table = "album_avatar";
			if (!TextUtils.isEmpty(selection))
				selection += " AND _id=" + ContentUris.parseId(uri);
			else
				selection = "_id=" + ContentUris.parseId(uri);
			break;
		// Every registered code has a case in this switch, so only an unmatched URI reaches this
		// throw. The appended match result is then -1.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri
					+ " matcher" + uriMatcher.match(uri));
		}
		// The query runs with no GROUP BY or HAVING. The returned cursor belongs to the caller,
		// who must close it.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		cursor = db.query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
		return cursor;
	}

	/**
	 * 更新操作接口
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// As in delete, item codes put the id first and the caller's selection after it. For a
		// table code, SQLiteDatabase.update with a null selection changes every row.
		String table;
		// 选择库表以及匹配URI
		switch (uriMatcher.match(uri)) {
		// A timestamp is set only when missing, and only for some tables: modified_date for codes
		// 1 to 4, updatetime for 7, 8, 15 and 16, and lastmotifytime for 13 and 14. add_date is
		// never touched, so the creation time stays as inserted. values must not be null for these
		// codes.
		case 1:
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_songs";
			break;
		case 2:
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_songs";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 3:
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_playlists";
			break;
		case 4:
			if (!values.containsKey("modified_date"))
				values.put("modified_date",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_playlists";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		// recentplay, like every other table not listed above, gets no timestamp on update.
		// lastplaytime changes only when the caller sets it.
		case 5:
			table = "recentplay";
			break;
		case 6:
			table = "recentplay";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 7:
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			table = "playlistsong";
			break;
		case 8:
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			table = "playlistsong";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 9:
			table = "listencache";
			break;
		case 10:
			table = "listencache";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 11:
			table = "downloadtask";
			break;
		case 12:
			table = "downloadtask";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 13:
			if (!values.containsKey("lastmotifytime"))
				values.put("lastmotifytime",
						Long.valueOf(System.currentTimeMillis()));
			table = "localmusic";
			break;
		case 14:
			if (!values.containsKey("lastmotifytime"))
				values.put("lastmotifytime",
						Long.valueOf(System.currentTimeMillis()));
			table = "localmusic";
			// Example: URI .../localmusic/9 with selection "path=?" updates where "_id=9 AND
			// path=?". Unless values already holds lastmotifytime, that column is stamped with the
			// current time.
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 15:
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_playlist_operate";
			break;
		case 16:
			if (!values.containsKey("updatetime"))
				values.put("updatetime",
						Long.valueOf(System.currentTimeMillis()));
			table = "kugou_playlist_operate";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 20:
			table = "kugou_channellists";
			break;
		case 21:
			table = "kugou_channellists";
			// Same result as the other item cases; the id is only held in a local variable first.
			long channelId = ContentUris.parseId(uri);
			selection = "_id=" + channelId
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 22:
			table = "kugou_full_screen_avatar";
			break;
		case 23:
			table = "kugou_full_screen_avatar";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 24:
			table = "kugou_lyr_offsets";
			break;
		case 25:
			table = "kugou_lyr_offsets";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 26:
			table = "kugou_mv_download";
			break;
		case 27:
			table = "kugou_mv_download";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 30:
			table = "music_hunter_record";
			break;
		case 31:
			table = "music_hunter_record";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 32:
			table = "localalbum";
			break;
		case 33:
			table = "localalbum";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 34:
			table = "toptenthousand";
			break;
		case 35:
			table = "toptenthousand";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 36:
			table = "lyriclist";
			break;
		case 37:
			table = "lyriclist";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 38:
			table = "mvinfo";
			break;
		case 39:
			table = "mvinfo";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 40:
			table = "errormusic";
			break;
		case 41:
			table = "errormusic";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 42:
			table = "player_cd_ad";
			break;
		case 43:
			table = "player_cd_ad";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 44:
			table = "recentplaylist";
			break;
		case 45:
			table = "recentplaylist";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 46:
			table = "ugctask";
			break;
		case 47:
			table = "ugctask";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 48:
			table = "audioclimax";
			break;
		case 49:
			table = "audioclimax";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 50:
			table = "authorid";
			break;
		case 51:
			table = "authorid";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 52:
			table = "author_info";
			break;
		case 53:
			table = "author_info";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 54:
			table = "mv_recent";
			break;
		case 55:
			table = "mv_recent";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		case 56:
			table = "album_avatar";
			break;
		case 57:
			table = "album_avatar";
			selection = "_id=" + ContentUris.parseId(uri)
					+ (TextUtils.isEmpty(selection) ? "" : " AND " + selection);
			break;
		// Reached for -1 and for registered codes with no case here, such as 28 and 29.
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		// 更新操作
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows changed, which is zero when nothing matched the selection.
		return db.update(table, values, selection, selectionArgs);
	}

	/**
	 * Runs the caller's SQL on the writable database, binding ? placeholders from selectionArgs.
	 * There is no URI routing and no timestamp filling, and any SQL error reaches the caller.
	 */
	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Runs the caller's SQL on the readable database. Any exception is caught, its stack trace
	 * printed and null returned, so callers must handle a null cursor as well as an empty one.
	 */
	@Override
	public Cursor rawQueryAttach(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Returns the helper set by initialize, or null before it. Callers get the same helper this
	 * provider uses, not a new one.
	 */
	@Override
	public SQLiteOpenHelper getDatabaseHelper() {
		return dbHelper;
	}

	/**
	 * 数据库升级
	 */
	@Override
	public void upgradeDatabase() {
		// The base class step runs first, then clearState, then refreshData(true), in that order.
		super.upgradeDatabase();
		clearState();
		refreshData(true);
	}
}
