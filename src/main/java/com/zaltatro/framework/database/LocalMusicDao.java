/*
 * Reads and writes the local-music table and its joins with the song and file tables through the
 * app's content resolver, and turns the cursors into LocalMusic, KGMusic, KGMusicWrapper, KGSong
 * and SongClassification objects. Most list readers pass a complete SELECT statement as the
 * selection on a contract URI, then hand the cursor to one of this class's mappers, which close
 * it. The LocalMusic mapper also hard-deletes rows whose file path is empty or repeated, so these
 * reads can write. Rows are soft-deleted through is_delete and marked as user-added through
 * is_user_add, and most queries filter on these two flags. Name sorting computes pinyin and a
 * first-character type on demand, caches both on the objects, and writes missing pinyin back in
 * batches. Folder grouping stores the download folder and the storage roots in static fields,
 * which the folder-matching helper and makeSongClassification read later.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.KGLog;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.path.NavPaths;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalMusicDao {
	/**
	 * Passed as the deleteState of getLocalMusicWithFile to skip the is_delete filter, because
	 * only values above -1 add a WHERE clause. clearRepeatMountsFile and clearFilterFolderFile use
	 * it to scan every row.
	 */
	public static final int ALL_LOCALDATA = -1;
	/**
	 * Public name-type codes. Their values 0 to 3 equal the private SONGNAME_* codes that
	 * songNameType returns, so a type read back through getNameType matches either set.
	 */
	public static final int TYPE_CHINESE = 3;
	public static final int TYPE_ENGLISH = 1;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_OTHER = 0;
	/**
	 * Default download folder. getSongClassificationFromLocalMusicSoryByPath refreshes it from
	 * PlayerPrefs on each call, and the folder-matching helper reads it. It stays null until that
	 * method has run.
	 */
	private static String downloadPath;
	/**
	 * Chunk size for applyBatch: lists longer than this are sent in slices of this many
	 * operations. A value of -1 turns chunking off.
	 */
	private static int maxsize = 500;
	/**
	 * Shared empty list returned by several readers when nothing is found. A caller that adds to a
	 * returned list changes what every later empty result contains.
	 */
	private static final ArrayList<LocalMusic> emptyList = new ArrayList<LocalMusic>(
			0);

	/**
	 * Storage roots for the folder-matching helper, set by
	 * getSongClassificationFromLocalMusicSoryByPath. makeSongClassification iterates this set, so
	 * that method must have run first or the loop meets a null set.
	 */
	private static HashSet<String> extStoreFolder;
	/**
	 * Values of the is_delete column: 1 marks a row as hidden but kept, and 0 marks a live row.
	 * updateDeleteState also sets is_user_add to the opposite of this flag.
	 */
	public static final int LOGIC_DELETE = 1;
	public static final int UN_DELETE = 0;
	/**
	 * Shared empty result that searchAudioFromKGSongs returns when no cursor comes back. Like the
	 * other shared empties, callers must not fill it.
	 */
	public static ArrayList<KGSong> sEmptyKGSongList = new ArrayList<KGSong>(0);
	/**
	 * Case 3 of getClassificationListFromKGSongsBySortType replaces this with a new list each time
	 * it finds unknown-album songs. It then holds only the songs whose album_id is -1, not those
	 * with 0.
	 */
	public static ArrayList<LocalMusic> unKnowAlbumLocalMusics = new ArrayList<LocalMusic>();
	/**
	 * Shared empty results for the classification readers and the LocalMusic readers.
	 * getClassificationListFromKGSongsBySortType sorts and filters whatever list it receives,
	 * which has no effect only while these stay empty.
	 */
	public static final ArrayList<SongClassification> sEmptySongClassificationList = new ArrayList<SongClassification>(0);
	private static ArrayList<LocalMusic> sEmptyLocalMusicList = new ArrayList<LocalMusic>(0);

	/**
	 * Looks up one local-music row by primary key on openUri, with the id bound as an argument. It
	 * maps the row without the joined song columns (readAll false), so only the ids, music type
	 * and fee album id are filled. It returns null when no row matches.
	 */
	public static LocalMusic getyLocalMusicById(long id) {
		String selection = "_id" + "=?";
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(LocalMusicContract.openUri, null, selection,
							new String[] { id + "" }, "_id");
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The mapper closes the cursor. For a null cursor, left by a failed query, it returns an
		// empty list instead of throwing, and this method then returns null.
		List<LocalMusic> mlist = getLocalMusicFromCursor(cursor);
		LocalMusic mLocalMusic = null;
		if (mlist != null && mlist.size() > 0) {
			mLocalMusic = mlist.get(0);
		}
		return mLocalMusic;
	}

	/**
	 * Joins the local-music row for a file id to its song row and maps the first result through
	 * KGMusicDao. The whole statement goes in as the selection on the song end-path URI, with the
	 * file id bound to the single placeholder. The LEFT JOIN keeps the local row even when no song
	 * row matches, and those columns are then null. Returns null when nothing matches.
	 */
	public static KGMusic getKGMusicFromLocalByFileId(long fileId) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(SELECTCOLUMN).append(" FROM ");
		sql.append("localmusic").append(" left join ");
		sql.append("kugou_songs").append(" on ");
		sql.append("localmusic.songid").append(" = ");
		sql.append("kugou_songs._id");
		sql.append(" WHERE ").append("localmusic.fileid").append(" = ?");
		Cursor c = null;
		try {
			c = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(KugouSongsContract.songsEndPathUri, null,
							sql.toString(), new String[] { fileId + "" }, null);
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
		}

		List<KGMusic> list = KGMusicDao.getKGMusicFromCursor(c);
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Adds the row with an empty fee album id.
	 */
	public static long addLocalMusic(long songid, long fileid, int musictype) {
		return addLocalMusic(songid, fileid, musictype, "");
	}

	/**
	 * Inserts a live, user-added row and returns its new id, or -1 when the provider returns no
	 * URI. Exceptions from the insert are not caught here and reach the caller.
	 */
	public static long addLocalMusic(long songid, long fileid, int musictype,
			String fee_album_id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("songid", songid);
		contentValues.put("fileid", fileid);
		contentValues.put("musictype", musictype);
		contentValues.put("is_delete", UN_DELETE);
		contentValues.put("is_user_add", 1);// 1是手动添加
		contentValues.put("fee_album_id", fee_album_id);
		Uri uri = KGCommonApplication
				.getAppContext()
				.getContentResolver()
				.insert(LocalMusicContract.openUri,
						contentValues);
		long newId;
		if (uri != null) {
			// parseId reads the last path segment of the returned URI as the row id; an insert URI
			// ending in "/57" gives 57.
			newId = ContentUris.parseId(uri);
		} else {
			newId = -1L;
		}
		return newId;
	}

	/**
	 * Inserts one row per entry in a single bulkInsert and returns the provider's count, or 0 for
	 * a null or empty array. Unlike addLocalMusic, is_user_add comes from each entry's getUserAdd
	 * and fee_album_id is left unset. musictype is the same for every row.
	 */
	public static int bulkInsertLocalMusic(LocalMusic[] localMusics,
			int musictype) {
		int count = 0;
		if (localMusics == null || localMusics.length == 0) {
			return count;
		}
		ContentValues[] values = new ContentValues[localMusics.length];
		for (int i = 0; i < localMusics.length; i++) {
			values[i] = new ContentValues();
			values[i].put("songid", localMusics[i].getSongId());
			values[i].put("fileid", localMusics[i].getFileId());
			values[i].put("musictype", musictype);
			values[i].put("is_delete", UN_DELETE);
			values[i].put("is_user_add",
					localMusics[i].getUserAdd() ? 1 : 0);

			// Each file path goes to DeleteMessageProvider inside the loop, before bulkInsert
			// runs, so the record is made even if the insert later fails.
			DeleteMessageProvider.getInstance().record(localMusics[i].getFilePath(), 100);

		}
		// Exceptions from bulkInsert are not caught and reach the caller.
		count = KGCommonApplication
				.getAppContext()
				.getContentResolver()
				.bulkInsert(LocalMusicContract.openUri, values);
		return count;
	}

	/**
	 * Hard-deletes rows by primary key with one IN selection and skips null entries. For ids 3, 8
	 * and 12 the selection is "_id IN (3,8,12)". If every entry is null, no id is appended and the
	 * selection ends as "_id IN ()". Returns the number of rows deleted, 0 for a null or empty
	 * array, or -1 when SQLite reports a disk I/O error. Other exceptions propagate.
	 */
	public static int deleteLocalMusic(LocalMusic[] musics) {
		if (musics == null || musics.length == 0) {
			return 0;
		}

		int count = 0;
		StringBuilder selection = new StringBuilder();

		selection.append("_id").append(
				" IN (");
		for (int i = 0; i < musics.length; i++) {
			if(musics[i] == null)
				continue;
			
			selection.append(musics[i].getId()).append(",");
		}

		// Removes the comma after the last id. When no id was appended, the last char is the
		// opening parenthesis and nothing is removed.
		if (selection.charAt(selection.length() - 1) == ',') {
			selection.deleteCharAt(selection.length() - 1);
		}

		selection.append(")");
		try {
			count = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.delete(LocalMusicContract.openUri,
							selection.toString(), null);
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			count = -1;
		}

		return count;
	}

	/**
	 * Builds one update per entry, matched by _id, that sets is_delete to deleteState and sets
	 * is_user_add to 1 for UN_DELETE or 0 for LOGIC_DELETE. It then sends all updates as one batch
	 * through BatchProvider. The return value is the size of the result list from applyBatch2, not
	 * a sum of changed rows. It is 0 if that list is null or anything throws, which includes a
	 * null array.
	 */
	public static int updateDeleteState(final LocalMusic[] localMusics,
			int deleteState) {
		int count = 0;
		try {
			ContentValues cv = new ContentValues();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			StringBuilder where = new StringBuilder();

			for (int i = 0; i < localMusics.length; i++) {
				// The same ContentValues is refilled with identical values on every pass, since
				// only the selection differs between rows.
				cv.put("is_delete", deleteState);
				cv.put("is_user_add", deleteState == LOGIC_DELETE ? 0 : 1);
				where.append("_id").append(
						"=").append(localMusics[i].getId());
				// Each operation gets its own selection. The builder is cleared right after,
				// because without that reset the second selection would read "_id=4_id=7".
				operations.add(ContentProviderOperation
						.newUpdate(LocalMusicContract.openUri)
						.withValues(cv)
						.withSelection(where.toString(), null).build());
				where.setLength(0);// 清空SQL语句
			}

			// The whole list goes to BatchProvider in one call; this method does not use this
			// class's chunking applyBatch.
			ArrayList<ContentProviderResult> results = BatchProvider
					.applyBatch2(KGCommonApplication.getAppContext(),
							operations);
			if (results != null) {
				count = results.size();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 根据fileids删除
	 * 
	 * @param filedids
	 */
	public static int deleteLocalMusicByFileIds(long[] filedids) {
		// Returns -1 without touching the database when the array is null or empty; otherwise
		// returns the provider's delete count. For file ids 10 and 11 the selection is "fileid in
		// (10,11)", and deleteCharAt drops the comma after the last id. Rows are removed outright,
		// not marked through is_delete.
		int count = -1;
		if (filedids != null && filedids.length != 0) {
			StringBuffer selection = new StringBuffer();
			selection.append("fileid")
					.append(" in (");
			for (int i = 0; i < filedids.length; i++)
				selection.append(filedids[i]).append(",");

			selection.deleteCharAt(selection.length() - 1);
			selection.append(")");
			count = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.delete(LocalMusicContract.openUri,
							selection.toString(), null);
		}

		return count;
	}

	/**
	 * For each entry, queues an update on the song table that sets album_id on every row whose
	 * display_name equals the entry's display name, bound as an argument. All updates go in one
	 * batch. The result is true unless an exception is thrown, so true does not mean any row
	 * matched. A null list throws inside the try and gives false.
	 */
	public static boolean upDateLocalMusicWithMusicsAlbumId(
			List<LocalMusic> localMusics) {
		boolean bulkUpdate = true;
		try {
			ContentValues cv = new ContentValues();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < localMusics.size(); i++) {
				LocalMusic mLocalMusic = localMusics.get(i);
				// album_id is always written as the text "0" here.
				cv.put("album_id", "0");
				StringBuilder where = new StringBuilder();
				where.append("display_name")
						.append("=?");
				operations.add(ContentProviderOperation
						.newUpdate(KugouSongsContract.songsPathUri)
						.withValues(cv)
						.withSelection(where.toString(),
								new String[] { mLocalMusic.getDisplayName() }).build());
			}
			BatchProvider
					.applyBatch2(KGCommonApplication.getAppContext(),
							operations);
		} catch (Exception e) {
			e.printStackTrace();
			bulkUpdate = false;
		}
		return bulkUpdate;
	}

	/**
	 * Writes the two correction flags of each entry to the local-music rows with the same file id,
	 * as one batch through BatchProvider. The file id is a long appended into the selection, for
	 * example "fileid=42". Returns false only when something throws, which includes a null list.
	 */
	public static boolean upDateLocalMusicWithCorrectSong(
			List<LocalMusic> localMusics) {
		boolean bulkUpdate = true;
		try {
			ContentValues cv = new ContentValues();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < localMusics.size(); i++) {
				LocalMusic mLocalMusic = localMusics.get(i);

				cv.put("is_need_correct_song", mLocalMusic.getNeedCorrectSong());
				cv.put("is_finish_correct_song",
						mLocalMusic.getFinishCorrectSong());

				StringBuilder where = new StringBuilder();
				where.append("fileid")
						.append("=").append(mLocalMusic.getFileId());

				operations.add(ContentProviderOperation
						.newUpdate(LocalMusicContract.openUri)
						.withValues(cv)
						.withSelection(where.toString(), null).build());
			}
			BatchProvider
					.applyBatch2(KGCommonApplication.getAppContext(),
							operations);
		} catch (Exception e) {
			e.printStackTrace();
			bulkUpdate = false;
		}
		return bulkUpdate;
	}

	/**
	 * The same lookup as getyLocalMusicById, but keyed by fileid. When several rows share the file
	 * id, the lowest _id wins, because the query orders by _id and the first mapped row is
	 * returned. Only local-music columns are filled. Returns null when no row matches.
	 */
	public static LocalMusic getLocalMusicByFileIdWithoutFile(long fileid) {
		String selection = "fileid =?";
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(LocalMusicContract.openUri, null, selection,
							new String[] { fileid + "" }, "_id");
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		LocalMusic mLocalMusic = null;
		List<LocalMusic> mlist = getLocalMusicFromCursor(cursor);
		if (mlist != null && mlist.size() > 0) {
			mLocalMusic = mlist.get(0);
		}
		return mLocalMusic;
	}

	/**
	 * Returns which of the given file ids have at least one local-music row. It queries only the
	 * fileid column with an inline IN list; for ids 4, 9 and 15 the selection is "fileid in
	 * (4,9,15)". Duplicates collapse in the set. A null or empty array returns an empty set
	 * without a query, and a failed query also leaves the set empty.
	 */
	public static HashSet<Long> bulkGetLocalMusicFileId(long[] fileids) {
		// fileid
		HashSet<Long> localfileids = new HashSet<Long>();

		if (fileids == null || fileids.length == 0)
			return localfileids;

		StringBuilder where = new StringBuilder();
		where.append("(");
		for (int i = 0; i < fileids.length; i++) {
			where.append(fileids[i]).append(",");
		}

		where.deleteCharAt(where.length() - 1);
		where.append(")");
		String selection = "fileid in " + where.toString();
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(LocalMusicContract.openUri,
							new String[] { "fileid" }, selection,
							null, null);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (cursor != null) {
			try {
				// Reads each row's fileid. The finally block closes the cursor even when a read
				// throws, and that exception then reaches the caller.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext())
					localfileids
							.add(Long.valueOf(cursor
									.getLong(cursor
											.getColumnIndexOrThrow("fileid"))));
			} finally {
				cursor.close();
			}
		}
		return localfileids;
	}

	/**
	 * True when any local-music row has this file id, deleted or not, because the query has no
	 * is_delete filter. A file id of -1 returns false without a query, and a failed or null query
	 * also gives false.
	 */
	public static boolean isLocalMusicByFileId(long filedid) {
		boolean isLocalMusic = false;
		if (filedid == -1) {
			return isLocalMusic;
		}
		String selection = "fileid =?";
		String[] whereArg = new String[] { filedid + "" };
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(LocalMusicContract.openUri, null, selection,
							whereArg, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isLocalMusic = true;
				} else {
					isLocalMusic = false;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isLocalMusic;
	}

	/**
	 * Builds a join whose WHERE keeps song rows that some local-music row references, plus the
	 * local row with this file id. The result is ordered by display name, and the first row is
	 * mapped with the song columns (readAll true). The file id is appended as a number, not bound.
	 * Because the subquery needs a matching song row, a local row without one is not returned,
	 * although the LEFT JOIN alone would keep it. The method then returns null.
	 */
	public static LocalMusic getLocalMusicByFileId(long filedid) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(LocalMusicDao.SELECTCOLUMN)
				.append(" FROM ").append("localmusic").append(" left join ")
				.append("kugou_songs").append(" on ")
				.append("localmusic.songid").append(" = ")
				.append("kugou_songs._id").append(" WHERE ")
				.append("kugou_songs")
				.append("._id")
				.append(" in ( SELECT DISTINCT ").append("kugou_songs")
				.append("._id").append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" where ").append("localmusic.songid").append(" = ")
				.append("kugou_songs").append("._id").append(" ) and ")
				.append("localmusic").append(".").append("fileid").append(" = ")
				.append(filedid).append(" order by ")
				.append("kugou_songs.display_name");
		Cursor c = null;
		try {
			c = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(KugouSongsContract.songsEndPathUri, null,
							sql.toString(), null, null);
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
		}
		List<LocalMusic> mlist = getLocalMusicFromCursor(c, true);
		LocalMusic musics = null;
		if (mlist != null && mlist.size() > 0) {
			musics = mlist.get(0);
		}
		return musics;
	}

	/**
	 * Uses the same join as getLocalMusicByFileId for several file ids joined by OR. For ids 4 and
	 * 9 the tail reads "localmusic.fileid = 4 or localmusic.fileid = 9". Returns the whole list,
	 * or null when nothing comes back or the query fails; it never returns an empty list.
	 */
	public static ArrayList<LocalMusic> getLocalMusicByFileIds(
			List<Long> filedids) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(LocalMusicDao.SELECTCOLUMN)
				.append(" FROM ").append("localmusic").append(" left join ")
				.append("kugou_songs").append(" on ")
				.append("localmusic.songid").append(" = ")
				.append("kugou_songs._id").append(" WHERE ")
				.append("kugou_songs")
				.append("._id")
				.append(" in ( SELECT DISTINCT ").append("kugou_songs")
				.append("._id").append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" where ").append("localmusic.songid").append(" = ")
				.append("kugou_songs").append("._id").append(" ) and ");
		StringBuilder fildids = new StringBuilder();
		// For a non-empty list, the last id gets no trailing " or ", so the clause ends with a
		// complete comparison.
		for (int i = 0; i < filedids.size(); i++) {
			if (i < filedids.size() - 1) {
				fildids.append("localmusic").append(".").append("fileid")
						.append(" = ").append(filedids.get(i)).append(" or ");
			} else {
				fildids.append("localmusic").append(".").append("fileid")
						.append(" = ").append(filedids.get(i));
			}
		}
		// ORDER BY follows the OR list, so rows come back by display name, not in the order the
		// ids were given.
		sql.append(fildids.toString()).append(" order by ")
				.append("kugou_songs.display_name");

		Cursor cursor = null;
		try {
			cursor = KGCommonApplication
					.getAppContext()
					.getContentResolver()
					.query(KugouSongsContract.songsEndPathUri, null,
							sql.toString(), null, null);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
		// readAll true reads the song columns that SELECTCOLUMN puts in the projection.
		ArrayList<LocalMusic> mlist = getLocalMusicFromCursor(cursor, true);
		if (mlist != null && mlist.size() > 0) {
			return mlist;
		}
		return null;
	}

	/**
	 * Finds the local-music row for an exact pair of song id and file id, both bound, with the
	 * song columns joined in. The statement goes through endUri. The outer catch returns null for
	 * any failure while mapping, and it logs the failure only when debug logging is on.
	 */
	public static LocalMusic getLocalMisicByIds(long songid, long fileid) {
		try {

			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(LocalMusicDao.SELECTCOLUMN)
					.append(" FROM ").append("localmusic")
					.append(" LEFT JOIN ").append("kugou_songs")
					.append(" ON ").append("kugou_songs._id").append(" = ")
					.append("localmusic.songid").append(" WHERE ")
					.append("localmusic.songid").append("=?")
					.append(" AND ").append("localmusic.fileid").append("=?");

			Cursor c = null;
			try {
				c = KGCommonApplication
						.getAppContext()
						.getContentResolver()
						.query(LocalMusicContract.endUri, null,
								sql.toString(),
								new String[] { songid + "", fileid + "" }, null);
			} catch (Exception e) {
				if (c != null) {
					c.close();
				}
			}

			List<LocalMusic> mlist = getLocalMusicFromCursor(c, true);
			if (mlist != null && mlist.size() > 0)
				return mlist.get(0);

		} catch (Exception e) {
			if (DebugLog.isDebugEnabled())
				e.printStackTrace();
		}

		return null;
	}

	/**
	 * Column list for the readAll mapping of getLocalMusicFromCursor: every name that mapper reads
	 * with getColumnIndexOrThrow is here. Dropping one makes the mapper throw, and since it
	 * swallows exceptions, it returns a shortened list. Only localmusic._id is selected, so "_id"
	 * resolves to the local-music key.
	 */
	private static final String SELECTCOLUMN = "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge";

	/**
	 * Holds the same file, local-music and song columns, in the same order, as the inline
	 * statements that feed getMusicAndFileFromAttachCursor.
	 */
	private static final String ATTACHFILESELECTCOLUMN = "file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge";

	private static final String SELECT_COLOMN_FILEPATH = "file.filepath";

	
	/**
	 * Counts live user-added rows (is_user_add 1, is_delete 0) through count, which projects
	 * count(*) on openUri. Any failure gives 0.
	 */
	public static int countLocalKGMusics(){
		Uri uri = LocalMusicContract.openUri;
		// Passed as a plain selection with no arguments.
		String where = "is_user_add= 1 AND is_delete=0";
		return count(uri,where,null);
	}
	
	/**
	 * Returns local-music rows joined to their song and file rows, optionally limited to one
	 * is_delete value. A value of 0 or 1 adds a WHERE clause; -1 (ALL_LOCALDATA) or any other
	 * negative returns every row. The rows go through getMusicAndFileFromAttachCursor, so rows
	 * with empty or repeated file paths are deleted as a side effect. Returns null if an exception
	 * escapes the mapping.
	 */
	public static ArrayList<LocalMusic>  getLocalMusicWithFile(int deleteState) {
		ArrayList<LocalMusic> localMusics = null;
		try {
			String sql = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid";
			// Only a value above -1 adds the filter, and the value is appended as a number.
			if( deleteState > -1){
				sql += " WHERE localmusic.is_delete="+deleteState;
			}
			Cursor cursor = null;
			boolean isUseSystemDataBase = false;
			try {
				cursor = KGCommonApplication.getAppContext()
						.getContentResolver()
						.query(LocalMusicContract.contentUri, null, sql,
								null, null);
				
			} catch (Exception e) {
				if (isUseSystemDataBase) {
					cursor.close();
				}
				// A failed query leaves cursor null, and the mapper turns that into an empty list.
				cursor = null;
			}
			localMusics = getMusicAndFileFromAttachCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localMusics;
	}

	
	/**
	 * 获取用户添加且未删除的本地歌曲(按file_pinying_name查询)
	 * @param flag 1 按歌名排序，其他值按歌手排序
	 * @return list
	 * */
	
	public static ArrayList<LocalMusic> getUserAddAudioFromKGSongsSortedByFileName(int flag) {
		// Loads live user-added songs and fills missing singer names, song names and pinyin
		// through updateFileInfo. It then re-sorts in memory by song name when flag is 1, or by
		// singer otherwise. Returns the shared emptyList when the database file does not exist,
		// the query fails or no row comes back. Collections.sort is stable, so entries that
		// compare equal keep the SQL order by file pinyin.
		ArrayList<LocalMusic> localMusics = emptyList;
		if (!DatabaseHelperV7.isDatabaseFileExist()) {
			return localMusics;
		}
		long start = System.currentTimeMillis();
		try {
			String sql = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid WHERE localmusic.is_user_add= 1 AND localmusic.is_delete = 0  ORDER BY file.file_pinying_name";
			Cursor cursor = null;
			boolean isUseSystemDataBase = false;
			try {
				cursor = KGCommonApplication.getAppContext()
						.getContentResolver()
						.query(LocalMusicContract.contentUri, null, sql,
								null, null);
				
			} catch (Exception e) {
				if (isUseSystemDataBase) {
					cursor.close();
				}
				cursor = null;
			}
			localMusics = getMusicAndFileFromAttachCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		// Only goes to the debug log: the time for the query and mapping, in milliseconds.
		DebugLog.logDebug("LocalMusicTime", "database time: " + (end - start));
		if (localMusics == null||localMusics.size()==0) {
			return emptyList;
		}else {
			// Runs before sorting, so the pinyin the comparators read is already filled and stored
			// in the file table.
			updateFileInfo(localMusics);
			DebugLog.logDebug("robin","update database time: "+(System.currentTimeMillis()-end));
		}
		
		
		try {
			if (flag == 1) {
				// A single entry is not sorted, but its name type is still set from the song name,
				// as compareByName would have done.
				if (localMusics.size() == 1) {
					KGFile kgfile = localMusics.get(0).getFile();
					int type = songNameType(kgfile.getSongName());
					kgfile.setNameType(type);
				}else {
					// Delegates to compareByName. That call may write pinyin and a name type onto
					// each KGFile while comparing, and entries with a null file sort last.
					Collections.sort(localMusics, new Comparator<LocalMusic>() {

						public int compare(final LocalMusic localMusic1, final LocalMusic localMusic2) {
							return compareFiles(localMusic1, localMusic2);
						}
						public int compareFiles(LocalMusic musicfile1, LocalMusic musicfile2) {

							return compareByName(musicfile1.getFile(), musicfile2.getFile());
						}
					});
				}
				
				
			}else {
				if (localMusics.size()==1) {
					KGFile kgfile = localMusics.get(0).getFile();
					// In this branch the type comes from the singer name, which is what
					// compareBySinger would store.
					int type = songNameType(kgfile.getSinger());
					kgfile.setNameType(type);
				}else {
					Collections.sort(localMusics, new Comparator<LocalMusic>() {

						public int compare(final LocalMusic localMusic1, final LocalMusic localMusic2) {
							return compareFiles(localMusic1, localMusic2);
						}
						public int compareFiles(LocalMusic musicfile1, LocalMusic musicfile2) {

							return compareBySinger(musicfile1.getFile(), musicfile2.getFile());
						}
					});

				}
				
				
			}

		} catch (Exception e2) {
			// Any exception from sorting is logged, and the list is still returned.
			e2.printStackTrace();
		}
		return localMusics;
	}
	
	
	/**
	 * 获取用户添加的本地歌曲
	 * @param sort_type 1 按歌名排序，其他值按歌手排序
	 * @return list
	 * */
	
	public static ArrayList<KGMusicWrapper> getKGMuicWrappersFromLocalMusicByFileName(int sort_type) {
		// Loads user-added rows as KGMusicWrapper objects that carry only a KGFile. Deleted rows
		// are included, since only is_user_add is filtered. It then sorts in memory by song name
		// when sort_type is 1, or by singer otherwise. Returns a new empty list when the database
		// file is missing, and null when the query throws or returns no cursor. Nothing is
		// deduplicated, deleted or written to the database here.
		ArrayList<KGMusicWrapper> localMusics = null;
		if (!DatabaseHelperV7.isDatabaseFileExist()) {
			return new ArrayList<KGMusicWrapper>(0);
		}
		String sql = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid WHERE localmusic.is_user_add= 1";
		Cursor cursor = null;
		boolean isUseSystemDataBase = false;
		try {
			cursor = KGCommonApplication.getAppContext()
					.getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql,
							null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			if (isUseSystemDataBase) {
				cursor.close();
			}
			cursor = null;
		}
		// Sorting happens only when there is a cursor; without one the method returns the null
		// list.
		if (cursor != null) {
			localMusics = getKGMusicWrapperAndFileFromAttachCursor(cursor);
			// This system property applies to the whole process, so it stays set for every later
			// sort, not only this one.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			if (sort_type == 1) {
				Collections.sort(localMusics, new Comparator<KGMusicWrapper>() {

					public int compare(final KGMusicWrapper localMusic1, final KGMusicWrapper localMusic2) {
						return compareWrappers(localMusic1, localMusic2);
					}


					public int compareWrappers(KGMusicWrapper musicfile1, KGMusicWrapper musicfile2) {

						return compareByName(musicfile1.getFile(), musicfile2.getFile());
					}
						});
			}else {
				// The wrapper mapper does not read the singer pinyin columns. compareBySinger
				// therefore converts each singer name with toPinyin on its first comparison and
				// caches the result on the file.
				Collections.sort(localMusics, new Comparator<KGMusicWrapper>() {

					public int compare(final KGMusicWrapper localMusic1, final KGMusicWrapper localMusic2) {
						return compareWrappers(localMusic1, localMusic2);
					}


					public int compareWrappers(KGMusicWrapper musicfile1, KGMusicWrapper musicfile2) {

						return compareBySinger(musicfile1.getFile(), musicfile2.getFile());
					}
						});
			}
			
		}
		return localMusics;
	}
	
	/**
	 * 按照歌曲名比较两首本地歌曲
	 */
	private static int compareByName(KGFile musicfile1, KGFile musicfile2) {
		// Sorts null files after non-null ones, then compares by name type and pinyin through
		// compareByNameType. A missing song pinyin is computed from the song name with toPinyin
		// and stored on the file. A name type of -1, meaning not yet computed, is worked out by
		// songNameType and stored. Each file is therefore converted once per object. When both
		// pinyin and name are empty, both become "".
		if (musicfile1 == null && musicfile2 == null) {
			return 0;
		} else if (musicfile1 == null) {
			return 1;
		} else if (musicfile2 == null) {
			return -1;
		}
		String pinyin_1 = musicfile1.getSongPinyinName();
		String pinyin_2 = musicfile2.getSongPinyinName();
		String trackName1 = musicfile1.getSongName();
		String trackName2 = musicfile2.getSongName();

		if (TextUtils.isEmpty(pinyin_1)) {
			if (TextUtils.isEmpty(trackName1)) {
				pinyin_1 = "";
				trackName1 = "";
			} else {
				pinyin_1 = ChineseTextUtils.toPinyin(trackName1);

			}
			musicfile1.setSongPinyinName(pinyin_1);

		}
		if (TextUtils.isEmpty(pinyin_2)) {
			if (TextUtils.isEmpty(trackName2)) {
				pinyin_2 = "";
				trackName2 = "";
			} else {
				pinyin_2 = ChineseTextUtils.toPinyin(trackName2);
			}
			musicfile2.setSongPinyinName(pinyin_2);
		}
		int type1 = musicfile1.getNameType();
		int type2 = musicfile2.getNameType();
		if (type1 == INVALIDATE_SONGNAME) {
			type1 = songNameType(trackName1);
			musicfile1.setNameType(type1);
		}
		if (type2 == INVALIDATE_SONGNAME) {
			type2 = songNameType(trackName2);
			musicfile2.setNameType(type2);
		}
		return compareByNameType(type1, type2, trackName1, trackName2, pinyin_1, pinyin_2);
	}

	/**
	 * 按照歌手名比较两首本地歌曲
	 */
	private static int compareBySinger(KGFile musicfile1, KGFile musicfile2) {
		// Follows the same steps as compareByName, but reads and stores the singer pinyin. That
		// cache is separate from the song-pinyin cache, so a singer sort never changes the song
		// pinyin.
		if (musicfile1 == null && musicfile2 == null) {
			return 0;
		} else if (musicfile1 == null) {
			return 1;
		} else if (musicfile2 == null) {
			return -1;
		}
		String pinyin_1 = musicfile1.getSingerPinyinName();
		String pinyin_2 = musicfile2.getSingerPinyinName();
		String trackName1 = musicfile1.getSinger();
		String trackName2 = musicfile2.getSinger();

		if (TextUtils.isEmpty(pinyin_1)) {
			if (TextUtils.isEmpty(trackName1)) {
				pinyin_1 = "";
				trackName1 = "";
			} else {
				pinyin_1 = ChineseTextUtils.toPinyin(trackName1);

			}
			musicfile1.setSingerPinyinName(pinyin_1);

		}
		if (TextUtils.isEmpty(pinyin_2)) {
			if (TextUtils.isEmpty(trackName2)) {
				pinyin_2 = "";
				trackName2 = "";
			} else {
				pinyin_2 = ChineseTextUtils.toPinyin(trackName2);
			}
			musicfile2.setSingerPinyinName(pinyin_2);
		}
		int type1 = musicfile1.getNameType();
		int type2 = musicfile2.getNameType();
		// The type is cached in the same field compareByName uses. A file already typed from its song
		// name keeps that type when sorted by singer, and the reverse.
		if (type1 == INVALIDATE_SONGNAME) {
			type1 = songNameType(trackName1);
			musicfile1.setNameType(type1);
		}
		if (type2 == INVALIDATE_SONGNAME) {
			type2 = songNameType(trackName2);
			musicfile2.setNameType(type2);
		}
		return compareByNameType(type1, type2, trackName1, trackName2, pinyin_1, pinyin_2);
	}
	
	/**
	 *  按照歌曲名类型进行排序：首字母相同时汉字排在字母前，字母和汉字排在数字前，其他字符排在最后
	 * @param type1 第一首的名称类型
	 * @param type2 第二首的名称类型
	 * @param songName1 第一首的名称
	 * @param songName2 第二首的名称
	 * @param pinyin1 第一首的拼音
	 * @param pinyin2 第二首的拼音
	 * @return 比较结果
	 */
	private static int compareByNameType(int type1, int type2, String songName1, String songName2, String pinyin1, String pinyin2) {
		// Traced cases: a Chinese name whose pinyin starts with "a", against the English "apple",
		// shares the first letter and sorts first (-1). With different first letters, the pinyin
		// decides, so "bei" sorts after "apple". Chinese and English names sort before digit and
		// other names, and digit names sort before other names. A first type outside the four
		// codes gives 0.
		int result = 1;

		if (type1 == SONGNAME_CHINESE) {
			if (type2 == SONGNAME_CHINESE) {
				if (startWithSameLetter(pinyin1, pinyin2)) {
					result = songName1.compareTo(songName2);
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else if (type2 == SONGNAME_ENGLISH) {
				if (startWithSameLetter(pinyin1, pinyin2)) {
					result = -1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else {
				result = -1;
			}

		} else if (type1 == SONGNAME_ENGLISH) {

			if (type2 == SONGNAME_CHINESE) {
				if (startWithSameLetter(pinyin1, pinyin2)) {
					result = 1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else if (type2 == SONGNAME_ENGLISH) {
				if (startWithSameLetter(pinyin1, pinyin2)) {
					result = songName1.compareTo(songName2);
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else {
				result = -1;
			}

		} else if (type1 == SONGNAME_DIGIT) {

			if (type2 == SONGNAME_DIGIT) {
				// Digit names compare by their leading number, so "9 Lives" (9) sorts before "12
				// Bars" (12), although "1" comes before "9" as text. Equal numbers, such as "07"
				// and "7", fall back to string order. When the first name's number cannot be read
				// (getStrNumber gives -1), that name sorts after the other.
				long num1 = getStrNumber(songName1);
				long num2 = getStrNumber(songName2);
				if (num1 == -1) {
					result = 1;
				} else {
					if (num2 == -1) {
						result = -1;
					} else if (num1 == num2) {
						result = songName1.compareTo(songName2);
					} else if (num1 > num2) {
						result = 1;
					} else if (num1 <= num2) {
						result = -1;
					}
				}
			} else if (type2 == SONGNAME_UNCERTAIN) {
				result = -1;
			} else {
				result = 1;
			}

		} else if (type1 == SONGNAME_UNCERTAIN) {
			if (type2 == SONGNAME_DIGIT) {
				result = 1;
			} else if (type2 == SONGNAME_UNCERTAIN) {
				// Two names of the other type compare with String.compareTo, by UTF-16 code units.
				result = songName1.compareTo(songName2);
			} else {
				result = 1;
			}

			}else{
		    	result = 0;
            }
		return result;
	}
	
	/**
	 * 定义歌曲命名类别
	 * @param songName 歌曲名
	 *               
	 * @return 0/1/2/3
	 */

	private static int songNameType(String songName) {
		// Classifies by the first char only: ASCII 'a'-'z' and 'A'-'Z' count as English, '0'-'9'
		// as digit, and a char in the CJK Unified Ideographs block as Chinese. Anything else, or
		// an empty or null name, is the other type. For example, "3 Doors" gives 2 and "(Live)"
		// gives 0. Full-width digits and letters count as other.
		int type = SONGNAME_UNCERTAIN;
		if (!TextUtils.isEmpty(songName)) {
			char ch = songName.charAt(0);
			if ((ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90)) {
				type = SONGNAME_ENGLISH;
			} else if (ch >= 48 && ch <= 57) {
				type = SONGNAME_DIGIT;
			} else {
				Character.UnicodeBlock ub = Character.UnicodeBlock.of(ch);
				if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
					type = SONGNAME_CHINESE;
				} else {
					type = SONGNAME_UNCERTAIN;
				}

			}
		}
		return type;
	}
	/**
	 * 获取歌曲名开头的数字
	 * @param songName 歌曲名
	 *               
	 * @return  开头的数字，没有时返回-1
	 */
	private static long getStrNumber(String songName) {
		// Collects the leading run of ASCII digits and parses it as a long, so "12 Bars" gives 12
		// and "007" gives 7. With no leading digit, the empty string fails to parse and -1 is
		// returned. A run whose value exceeds Long.MAX_VALUE also fails and gives -1.
		char[] chars = songName.toCharArray();
		String s = "";
		long number = -1;
		// The run stops at the first non-digit, so "1a2" yields 1.
		for (char ch : chars) {
			if (ch >= 48 && ch <= 57) {
				s = s + String.valueOf(ch);

			}else {
				break;
			}
		}
		try {
			number = Long.valueOf(s);
		} catch (Exception e) {
		}
		return number;
	}
	/**
	 * 两个拼音是否以相同的小写字母开头
	 * @param pinyin1 第一个拼音
	 *               
	 * @param pinyin2 第二个拼音
	 *               
	 * @return  true /false
	 */
	public static boolean startWithSameLetter(String pinyin1,String pinyin2){
		boolean same = false;
		// This is true only when pinyin1 starts with a lowercase a-z and pinyin2 starts with exactly the
		// same char. For example, ("abc", "axy") is true, but ("Abc", "abc") and ("abc", "") are
		// false.
		if (!TextUtils.isEmpty(pinyin1)) {
			char ch = pinyin1.charAt(0);
			if (ch >= 'a' && ch <= 'z') {
				if (!TextUtils.isEmpty(pinyin2)) {
					char ch1 = pinyin2.charAt(0);
					same = ch == ch1;
				}
			}
		}
		return same;
		
	}
	
	/**
	 * For each entry whose file has no singer pinyin, fills in the singer and song names, their
	 * full and short pinyin, and their T9 digit strings. The names go on both the KGFile and the
	 * LocalMusic. All changed files are then written back in one batch through modifyKGFileInfo.
	 * Entries with a null file, or with singer pinyin already set, are left alone, so later reads
	 * find the stored values and skip them.
	 */
	private static void updateFileInfo(ArrayList<LocalMusic> files){
		List<KGFile> needUpdatefiles = new ArrayList<KGFile>();
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).getFile() != null 
					&& TextUtils.isEmpty(files.get(i).getFile().getSingerPinyinName())) {
				String[] singer_song_names = new String[2];
				KGFile kgfile = files.get(i).getFile();
				boolean  corrected = files.get(i).getFinishCorrectSong();
				// An uncorrected song gets its singer and title split out of the file's music name
				// by ArtistMatcher, with element 0 the singer and 1 the title. A corrected song
				// keeps the names already on its file.
				if (!corrected) {
					singer_song_names = 
							ArtistMatcher.getInstance(KGCommonApplication.getAppContext()).splitArtistAndTitle(files.get(i).getFile().getMusicName());
				}else {
					singer_song_names[0] = kgfile.getSinger();
					singer_song_names[1] = kgfile.getSongName();
				}
				kgfile.setSinger(singer_song_names[0]);
				kgfile.setSongName(singer_song_names[1]);
				files.get(i).setSongName(singer_song_names[1]);
				files.get(i).setSinger(singer_song_names[0]);
				// toPinyinSegments gives the full pinyin at index 0 and the short form at index 1,
				// as the setters below use them. toT9Digits then turns each into a digit string.
				String[] pinyinSong = 
						ChineseTextUtils.toPinyinSegments(singer_song_names[1]);
				String song_digit = ChineseTextUtils.toT9Digits(pinyinSong[0].toCharArray());
				String song_digit_simple = ChineseTextUtils.toT9Digits(pinyinSong[1].toCharArray());
				kgfile.setSongPinyinName(pinyinSong[0]);
				kgfile.setSongPinyinNameSimple(pinyinSong[1]);
				kgfile.setSongDigitName(song_digit);
				kgfile.setSongDigitNameSimple(song_digit_simple);
				String[] pinyinSinger =
						ChineseTextUtils.toPinyinSegments(singer_song_names[0]);
				String singer_digit = ChineseTextUtils.toT9Digits(pinyinSinger[0].toCharArray());
				String singer_digit_simple = ChineseTextUtils.toT9Digits(pinyinSinger[1].toCharArray());
				kgfile.setSingerPinyinName(pinyinSinger[0]);
				kgfile.setSingerPinyinNameSimple(pinyinSinger[1]);
				kgfile.setSingerDigitName(singer_digit);
				kgfile.setSingerDigitNameSimple(singer_digit_simple);
				needUpdatefiles.add(kgfile);
			}
		}
		if (needUpdatefiles.size() > 0 ) {
			modifyKGFileInfo(needUpdatefiles);
		}
	}
	
	/**
	 * Builds one update per non-null file on the file URI, matched by the file id appended as a
	 * number. Each update writes the names, the file pinyin and digit names, and the singer and
	 * song pinyin and digit names. All updates go in one batch through BatchProvider. The
	 * file-name pinyin values are written back as they were read, because updateFileInfo does not
	 * change them.
	 */
	private static void modifyKGFileInfo(List<KGFile> modifyfiles) {

		long start = System.currentTimeMillis();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < modifyfiles.size(); i++) {
			KGFile musicfile = modifyfiles.get(i);
			if (musicfile != null) {
				ContentValues values = new ContentValues();
				values.put("singer",
						musicfile.getSinger());
				values.put("songname",
						musicfile.getSongName());
				values.put("musicname", musicfile.getMusicName());
				values.put("file_pinying_name",
						musicfile.getFilePinyinName());
				values.put("file_pinying_name_simple",
						musicfile.getFilePinyinNameSimple());
				values.put("file_digit_name",
						musicfile.getFileDigitName());
				values.put("file_digit_name_simple",
						musicfile.getFileDigitNameSimple());
				values.put("singer_pinying_name",
						musicfile.getSingerPinyinName());
				values.put(
						"singer_pinying_name_simple",
						musicfile.getSingerPinyinNameSimple());
				values.put("singer_digit_name",
						musicfile.getSingerDigitName());
				values.put(
						"singer_digit_name_simple",
						musicfile.getSingerDigitNameSimple());
				values.put("song_pinying_name",
						musicfile.getSongPinyinName());
				values.put(
						"song_pinying_name_simple",
						musicfile.getSongPinyinNameSimple());
				values.put("song_digit_name",
						musicfile.getSongDigitName());
				values.put(
						"song_digit_name_simple",
						musicfile.getSongDigitNameSimple());

				StringBuilder where = new StringBuilder();
				where.append("fileid").append("=")
						.append(musicfile.getFileId());

				ContentProviderOperation operation = ContentProviderOperation
						.newUpdate(FileContract.fileClassUri)
						.withValues(values)
						.withSelection(where.toString(), null).build();
				operations.add(operation);
			}
		}
	
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(),
				operations);
		// The elapsed milliseconds go to the error log under a fixed tag.
		DebugLog.logError("robin",(System.currentTimeMillis()-start)+"---time");
	}
	    // 2 数字
		private static final int SONGNAME_DIGIT = 2;
		// 1 字母
		private static final int SONGNAME_ENGLISH = 1;
		// 0 其他字符
		private static final int SONGNAME_UNCERTAIN = 0;
		// 3 汉字
		private static final int SONGNAME_CHINESE = 3;
		// 名称类型尚未计算
		private static final int INVALIDATE_SONGNAME = -1;

		
		
		/**
		 * 从数据库中获取自己添加的歌曲，按照添加时间倒序排列
		 * 
		 * @return list
		 */
		public static ArrayList<KGMusicWrapper>  getKGMusicWrapperFromLocalMusicByTime() {
			// Loads user-added rows as KGFile wrappers, newest addedtime first; deleted rows are
			// included. Returns a new empty list when the database file is missing, and an empty
			// list when the query fails.
			ArrayList<KGMusicWrapper> localMusics = null;
			if (!DatabaseHelperV7.isDatabaseFileExist()) {
				return new ArrayList<KGMusicWrapper>(0);
			}
			try {
				String sql = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid WHERE localmusic.is_user_add= 1 ORDER BY localmusic.addedtime DESC";
				Cursor cursor = null;
				boolean isUseSystemDataBase = false;
				try {
					cursor = KGCommonApplication.getAppContext()
							.getContentResolver()
							.query(LocalMusicContract.contentUri, null, sql,
									null, null);
				
				} catch (Exception e) {
					if (isUseSystemDataBase) {
						cursor.close();
					}
					cursor = null;
				}
					// The mapper returns an empty list for a null cursor, so only an exception
					// escaping it makes this method return null.
					localMusics = getKGMusicWrapperAndFileFromAttachCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				localMusics = null;
			}
			return localMusics;
		}



    
    /**
     * 获取kgmusicwrapper列表，默认按照weight排序，如果weight相等，则按照创建时间排序
     */
    public static ArrayList<KGMusicWrapper> getKGMusicWrapperFromKGSongsSortedByWeight() {
        ArrayList<KGMusicWrapper> list;
        if (!DatabaseHelperV7.isDatabaseFileExist()) {
            return new ArrayList<KGMusicWrapper>(0);
        } else {
            // Rows with equal weight fall back to newest addedtime first. Only is_user_add is
            // filtered, so logically deleted rows are included.
            try {
                String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                        "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                        "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                        "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                        "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                        "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                        "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                        "file.lastmotifytime,file.is_form_yueku," +
                        "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                        "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                        "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                        "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                        "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                        "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                        "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                        "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                        "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                        "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                        "kugou_songs.is_server_hash," +
                        "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                        " FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                        " LEFT JOIN file ON file.fileid=localmusic.fileid" +
                        " WHERE localmusic.is_user_add = 1" +
                        " ORDER BY localmusic.weight ASC, localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    // The whole statement travels in the selection argument of a query on
                    // contentUri, with no projection or arguments. If the query throws, c stays
                    // null and is still handed on.
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                // A failed query leaves c null, which the mapper turns into an empty list rather
                // than null.
                list = getKGMusicWrapperAndFileFromAttachCursor(c);
            } catch (Exception e) {
                list = null;
                e.printStackTrace();
            }
            return list;
        }
    }
    

    /**
     * Sorts every local-music row, whether user-added or deleted, by its count in the playcount
     * table, highest first, then by newest addedtime. A row with no playcount row gets a NULL
     * count, which SQLite places last under DESC.
     */
    public static ArrayList<KGMusicWrapper> getKGMusicWrapperFromKGSongsSortedByPlayCount() {
        ArrayList<KGMusicWrapper> list;
        if (!DatabaseHelperV7.isDatabaseFileExist()) {
            return new ArrayList<KGMusicWrapper>(0);
        } else {
            try {
                String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                        "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                        "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                        "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                        "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                        "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                        "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                        "file.lastmotifytime,file.is_form_yueku," +
                        "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                        "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                        "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                        "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                        "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                        "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                        "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                        "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                        "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                        "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                        "kugou_songs.is_server_hash," +
                        "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                        " FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                        " LEFT JOIN file ON file.fileid=localmusic.fileid" +
                        " LEFT JOIN playcount ON playcount.fileid = file.fileid" +
                        " ORDER BY playcount.playcount DESC, localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                list = getKGMusicWrapperAndFileFromAttachCursor(c);
            } catch (Exception e) {
                list = null;
                e.printStackTrace();
            }
            return list;
        }
    }
    
    /**
     * 获取本地音乐列表， 根据添加时间排序
     */
    public static ArrayList<LocalMusic> getAudioFromKGSongsSortedByTime() {
        // Uses inner joins, so only local rows that have both a song row and a file row come back,
        // unlike the LEFT JOIN readers. There is no is_user_add or is_delete filter. Repeated
        // paths are deleted by the mapper, but pinyin is not filled here. Returns the shared empty
        // list when the database file is missing or anything throws.
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	try {
        		String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                    "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                    "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                    "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                    "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                    "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                    "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                    "file.lastmotifytime,file.is_form_yueku," +
                    "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                    "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                    "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                    "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                    "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                    "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                    "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                    "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                    "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                    "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                    "kugou_songs.is_server_hash," +
                    "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                    " FROM localmusic JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                    " JOIN file ON file.fileid=localmusic.fileid" +
                    " ORDER BY localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                }catch (Exception e){
                	c = null;
                	if(c != null)
                		c.close();
                }
                return getMusicAndFileFromAttachCursor(c);
            } catch (Exception e) {
                e.printStackTrace();
                return sEmptyLocalMusicList;
            }
        } 
    }
    
    /**
     * 获取用户添加的本地音频，并且未删除列表， 根据添加时间排序
     */
    public static ArrayList<LocalMusic> getUserAddAudioFromKGSongsSortedByTime() {
        // Returns live user-added rows, newest first, with missing pinyin filled and stored by
        // updateFileInfo before returning. An empty result is emptyList, and a missing database or
        // an exception gives the other shared empty list. Callers must not add to either.
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	ArrayList<LocalMusic> list;
        	try {
        		String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                    "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                    "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                    "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                    "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                    "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                    "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                    "file.lastmotifytime,file.is_form_yueku," +
                    "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                    "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                    "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                    "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                    "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                    "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                    "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                    "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                    "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                    "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                    "kugou_songs.is_server_hash," +
                    "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                    " FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                    " LEFT JOIN file ON file.fileid=localmusic.fileid" +
                    " WHERE localmusic.is_user_add = 1 AND localmusic.is_delete = 0" +
                    " ORDER BY localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                list = getMusicAndFileFromAttachCursor(c);
                // emptyList replaces the mapper's own empty list, so every empty result from here
                // is the same shared instance.
                if (list == null || list.size() == 0) {
                    return emptyList;
                } else {
                	// updateFileInfo changes the returned objects in place, and it writes the
                	// filled names to the file table before the list is returned.
                	updateFileInfo(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = sEmptyLocalMusicList;
            }
            return list;
        }
    }
    
    
    /**
     * 获取本地音乐列表， 根据播放次数排序，如果播放次数相等，则按照创建时间排序
     */
    public static ArrayList<LocalMusic> getAudioFromKGSongsSortedByPlayCount() {
        // Unlike its wrapper counterpart, this one drops logically deleted rows but keeps rows the
        // user did not add. It orders by play count, with rows lacking a playcount row last, then
        // by newest addedtime.
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	ArrayList<LocalMusic> list;
        	try {
        		String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                    "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                    "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                    "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                    "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                    "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                    "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                    "file.lastmotifytime,file.is_form_yueku," +
                    "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                    "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                    "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                    "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                    "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                    "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                    "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                    "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                    "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                    "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                    "kugou_songs.is_server_hash," +
                    "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                    " FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                    " LEFT JOIN file ON file.fileid=localmusic.fileid" +
                    " LEFT JOIN playcount ON playcount.fileid = file.fileid" +
                    " WHERE localmusic.is_delete = 0  " +
                    " ORDER BY playcount.playcount DESC, localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                list = getMusicAndFileFromAttachCursor(c);
                if (list == null || list.size() == 0) {
                    return emptyList;
                } else {
                	updateFileInfo(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = sEmptyLocalMusicList;
            }
            return list;
        } 
    }

    /**
     * 获取用户添加的本地音频并且未删除列表， 根据weight排序，如果weight相等，则按照创建时间排序
     */
    public static ArrayList<LocalMusic> getAudioFromKGSongsSortedByWeight() {
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	ArrayList<LocalMusic> list;
        	try {
        		String queryStatement = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname," +
                    "file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype," +
                    "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl," +
                    "file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name," +
                    "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple," +
                    "file.file_digit_name,file.singer_digit_name,file.song_digit_name," +
                    "file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime," +
                    "file.lastmotifytime,file.is_form_yueku," +
                    "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype," +
                    "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song," +
                    "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName," +
                    "kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id," +
                    "kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id," +
                    "kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate," +
                    "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size," +
                    "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320," +
                    "kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue," +
                    "kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time," +
                    "kugou_songs.is_server_hash," +
                    "kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge" +
                    " FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid" +
                    " LEFT JOIN file ON file.fileid=localmusic.fileid" +
                    " WHERE localmusic.is_user_add = 1" +
                    " AND localmusic.is_delete = 0" +
                    " ORDER BY localmusic.weight ASC, localmusic.addedtime DESC";
                Cursor c = null;
                try {
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                // The order from the query is kept; updateFileInfo only fills in fields and does
                // not reorder.
                list = getMusicAndFileFromAttachCursor(c);
                if (list == null || list.size() == 0) {
                    return emptyList;
                }
                updateFileInfo(list);
            } catch (Exception e) {
                e.printStackTrace();
                list = sEmptyLocalMusicList;
            }
            return list;
        } 
    }
    
    
    /**
     * Stores the list order as weights: the entry at index i gets weight i, matched by file id, so
     * reading back with weight ASC gives the same order. For 3 songs the weights are 0, 1 and 2.
     * Failures are logged, not thrown, and a null list is caught the same way.
     */
    public static void saveFromKGSongsSortedByWeight(ArrayList<LocalMusic> localMusics) {
        try {
        	long time =  System.currentTimeMillis();
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            int count = localMusics.size();
            for (int i=0;i<count;i++) {
                // If two entries share a file id, the later index is applied last and stays.
                ContentProviderOperation cpo = getMusicWeightContentValues(localMusics.get(i).getFileId(), i);
                cpos.add(cpo);
            }
            // Goes through applyBatch, which splits lists longer than maxsize into several calls.
            LocalMusicDao.applyBatch(cpos);
            DebugLog.logDebug("saveTime", "time = "+(System.currentTimeMillis()-time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Builds one update that sets weight on rows whose fileid matches. The id is written into the
     * selection text rather than bound. As a long it renders only as digits and an optional minus
     * sign; for example, 42 gives "fileid=42". Targets openUri, the same URI setMusicWeight
     * updates through.
     */
    public static ContentProviderOperation getMusicWeightContentValues(long fileID, int curWeight) {
        StringBuilder where = new StringBuilder();
        where.append("fileid").append("=").append(fileID);
        
        ContentValues val = new ContentValues(1);
        val.put("weight", curWeight);
        return ContentProviderOperation.newUpdate(LocalMusicContract.openUri).withValues(val).withSelection(where.toString(), null).build();
    }

    /**
     * Sets one row's weight, matched by the local-music _id with a bound argument. The batch path
     * above matches by file id instead. Exceptions from the update reach the caller.
     */
    public static void setMusicWeight(long id, int weight) {
        String where = "_id =?";
        String[] args = {"" + id};

        ContentValues values=new ContentValues();
        values.put("weight",weight);

        KGCommonApplication.getAppContext().getContentResolver().update(LocalMusicContract.openUri, values, where, args);
    }

    /**
     * Reads max(weight) over all local-music rows. Returns 0 when the query throws or returns no
     * cursor.
     */
    public static int getMaxMusicWeight() {
        int weight = 0;
        Cursor c = null;
        try {
        	  String sql = "select max(weight) from localmusic";
              // The SQL goes through endUri as the selection, like the readers pass theirs
              // through contentUri.
              c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.endUri, null, sql, null, null);
              // The result of moveToFirst is not checked. A null cursor throws here, and the
              // method then returns 0.
              c.moveToFirst();
              weight = c.getInt(0);
        } catch (Exception e) {
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
            }
        }
        return weight;
    }

    /**
     * Returns the weight of the row with this _id. It returns -1 when no row matches (the read at
     * position -1 throws and is caught), when the column is missing, or when the query fails.
     */
    public static int getMusicWeight(long id) {
        int weight = -1;
        String where = "_id =?";
        String[] args = {"" + id};

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.openUri, null, where, args, null);
            if (c != null) {
                c.moveToFirst();
                weight = c.getInt(c.getColumnIndex("weight"));
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return weight;
    }
    

    /**
     * Sends the operations through the content resolver, using the authority of
     * PlaylistSongUris.playlistSongOpenUri for every call. Each slice is its own applyBatch call,
     * so a failure in a later slice leaves the earlier slices applied. Exceptions are logged and
     * not rethrown, and a null or empty list does nothing.
     */
    public static void applyBatch(ArrayList<ContentProviderOperation> operationList) {
        try {
            if (operationList != null && operationList.size() > 0) {
                if (operationList.size() > maxsize && maxsize != -1) {
                    int totalsize = operationList.size();
                    // One more than the number of full slices: for 1200 operations with maxsize
                    // 500, 1200 / 500 + 1 = 3.
                    int batchcount = (totalsize / maxsize) + 1;
                    int valueSize;
                    for (int i = 0; i < batchcount; i++) {
                        ArrayList<ContentProviderOperation> tempOperationList = new ArrayList<ContentProviderOperation>();
                        // 这里记得吧最后一次的处理下,因为最后一次的数据值是不够这些的
                        valueSize = maxsize;
                        if (batchcount == i + 1) {
                            // The last slice takes the remainder: for 1200 operations, 1200 - 500
                            // × 2 = 200.
                            valueSize = totalsize - maxsize * (batchcount - 1);
                        }
                        // Slice i covers indexes from i × maxsize up to, but not including, i ×
                        // maxsize plus its size; for i = 1 that is 500 to 999.
                        for (int j = i * maxsize; j < (maxsize * i) + valueSize; j++) {
                            tempOperationList.add(operationList.get(j));
                        }
                        KGCommonApplication
                                .getAppContext()
                                .getContentResolver()
                                .applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), tempOperationList);
                    }
                } else {
                    // A list of maxsize or fewer, or any list when maxsize is -1, goes in one
                    // call.
                    KGCommonApplication.getAppContext().getContentResolver()
                            .applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), operationList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches local songs by keyword and returns KGSong objects for files that still exist on
     * disk. A keyword with GBK double-byte characters is matched against the file's music name
     * with LIKE "%keyword%". Otherwise the keyword is converted to full pinyin and matched against
     * both the full and the short file pinyin. display_name goes in as the sort order argument,
     * and there is no is_user_add or is_delete filter.
     */
    public static ArrayList<KGSong> searchAudioFromKGSongs(String keyWord, String includeId, String source) {
        StringBuilder sb = new StringBuilder();
        String defaultSortOrder = "display_name";
        sb.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,"
                + "file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,"
                + "file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,"
                + "file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,"
                + "file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,"
                + "file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,"
                + "file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,"
                + "file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,"
                + "localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,"
                + "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
                + "kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,"
                + "kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,"
                + "kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,"
                + "kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
                + "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
                + "kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,"
                + "kugou_songs.accompaniment_time,kugou_songs.charge");
        sb.append(" FROM ")
                .append("localmusic")
                .append(" LEFT JOIN ")
                .append("kugou_songs")
                .append(" ON ")
                .append("kugou_songs").append(".").append("_id")
                .append(" = ")
                .append("localmusic").append(".").append("songid")
                .append(" LEFT JOIN ")
                .append("file")
                .append(" ON ")
                .append("file").append(".").append("fileid")
                .append("=")
                .append("localmusic").append(".").append("fileid");


        Uri uri = LocalMusicContract.contentUri;
        // This flag picks the search columns. The placeholders appended below must match the
        // number of arguments set later: one for the Chinese branch, two for the pinyin branch.
        boolean hasChinese = ChineseTextUtils.containsDoubleByteGbk(keyWord);
        String[] selectArgs = null;
        sb.append(" WHERE ");
        if (hasChinese) {
            sb.append("file").append('.').append("musicname").append(" LIKE ").append("?");
        } else {
            sb.append("file").append('.').append("file_pinying_name").append(" LIKE ").append("?");
            sb.append(" OR ");
            sb.append("file").append('.').append("file_pinying_name_simple").append(" LIKE ").append("?");

        }

        ArrayList<KGSong> result = null;
        Cursor cursor = null;
        // Exceptions other than the caught NullPointerException reach the caller, after the
        // finally block has closed the cursor.
        try {
            if (hasChinese) {
                selectArgs = new String[]{
                        "%" + keyWord + "%"};

                cursor = KGCommonApplication
                        .getAppContext()
                        .getContentResolver()
                        .query(uri, null, sb.toString(), selectArgs,
                                defaultSortOrder);
            } else {

                // A NullPointerException from the pinyin conversion or the query is logged and
                // leaves cursor null, so the method returns the shared empty list.
                try {
                    // Only the full pinyin (index 0) is used for both patterns, so the
                    // short-pinyin column is also matched against the keyword's full pinyin.
                    String kwyWordInPinYin = ChineseTextUtils.toPinyinSegments(keyWord)[0];
                    selectArgs = new String[]{
                            "%" + kwyWordInPinYin + "%",
                            "%" + kwyWordInPinYin + "%"
                    };
                    cursor = KGCommonApplication
                            .getAppContext()
                            .getContentResolver()
                            .query(uri, null, sb.toString(), selectArgs,
                                    defaultSortOrder);
                } catch (java.lang.NullPointerException e) {
                    e.printStackTrace();
                }
            }
            if (cursor == null) {
                result = sEmptyKGSongList;
            } else {
                // The capacity is the row count, but rows whose file is missing on disk are
                // skipped, so the list can be shorter.
                result = new ArrayList<KGSong>(cursor.getCount());
                KGSong song;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    song = new KGSong(source);
                    song.setId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("fileid")));
                    song.setFeeAlbumId(cursor.getString(cursor
                            .getColumnIndexOrThrow("fee_album_id")));
                    song.setTrackName(cursor.getString(cursor
                            .getColumnIndexOrThrow("trackName")));
                    song.setAlbumName(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumName")));
                    song.setArtistName(cursor.getString(cursor
                            .getColumnIndexOrThrow("artistName")));
                    song.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                    song.setDisplayName(cursor.getString(cursor
                            .getColumnIndexOrThrow("musicname")));
                    song.setFilePath(cursor.getString(cursor
                            .getColumnIndexOrThrow("filepath")));
                    song.setHashValue(cursor.getString(cursor
                            .getColumnIndexOrThrow("hashValue")));
                    song.setType(0);
                    song.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mimetype")));
                    song.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("filesize")));
                    // m4a_size is read in its own try, so a failure there only leaves the size
                    // unset and does not end the loop.
                    try {
                        song.setM4aSize(cursor.getInt(cursor.getColumnIndexOrThrow("m4a_size")));
                    } catch (Exception e) {

                    }
                    song.setMvHashValue(cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue")));
                    // The MV flag depends on the hash alone: any non-null mvHashvalue, even an
                    // empty one, counts as having an MV.
                    song.setHasMV(song.getMvHashValue() != null);
                    song.setMvTracks(cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack")));
                    song.setExtName(cursor.getString(cursor.getColumnIndex("extname")));
                    song.setBitrate(cursor.getInt(cursor.getColumnIndexOrThrow("bitrate")));

                    song.setHash_320(cursor.getString(cursor.getColumnIndexOrThrow("hash_320")));
                    song.setSize_320(cursor.getInt(cursor.getColumnIndexOrThrow("size_320")));
                    song.setSqHash(cursor.getString(cursor.getColumnIndexOrThrow("sq_hash")));
                    song.setSqSize(cursor.getInt(cursor.getColumnIndexOrThrow("sq_size")));
                    song.setExtra(2);
                    song.setSongQuality(cursor.getInt(cursor.getColumnIndexOrThrow("qualitytype")));
                    song.setHashType(cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash")));
                    song.setAccompanimentHash(cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash")));
                    song.setAccompanimentTime(cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time")));

                    // Only rows whose file path exists are added to the result.
                    if (FileUtils.fileExists(song.getFilePath()))
                        result.add(song);

                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }


    /**
     * Builds the grouped list for one classification: 1 groups by singer, 2 by folder and 3 by
     * album, each sorted by its own comparator. sortType is not read, and any other classification
     * returns null. Case 3 also stores the unknown-album songs in unKnowAlbumLocalMusics and
     * writes missing album pinyin to the album table.
     */
    public static ArrayList<SongClassification> getClassificationListFromKGSongsBySortType(int classification, int sortType) {
        ArrayList<SongClassification> kgsongs = null;

        switch (classification) {
            case 1:
                kgsongs = getSongClassificationFromLocalMusicSoryByArtist();
                // 过滤名称为空的项
                ArrayList<SongClassification> empties = null;
                // Entries with an empty name are removed before sorting, so an empty singer group
                // never reaches the comparator.
                for (SongClassification item : kgsongs) {
                    if (TextUtils.isEmpty(item.getName())) {
                        if (empties == null)
                            empties = new ArrayList<SongClassification>();
                        empties.add(item);
                    }

                }
                if (empties != null)
                    kgsongs.removeAll(empties);
                Collections.sort(kgsongs, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByArtistName((SongClassification) object1,
                                (SongClassification) object2);
                    }

                    public int compareByArtistName(SongClassification lhs, SongClassification rhs) {

                        int result = -1;
                        String singer1 = lhs.getSingerPinyin(), singer2 = rhs.getSingerPinyin();

                        // Entries without singer pinyin sort after those that have it, and two
                        // such entries compare equal.
                        if (TextUtils.isEmpty(singer1)) {
                            result = (TextUtils.isEmpty(singer2)) ? 0 : 1;
                        } else if (TextUtils.isEmpty(singer2)) {
                            result = -1;
                        } else {
                            String songName1 = lhs.getName();
                            String songName2 = rhs.getName();

                            int t1 = lhs.getNameType();
                            int t2 = rhs.getNameType();

                            // A name type of -1 means not yet computed. The computed type is
                            // stored on the entry, so each entry is typed once.
                            if (t1 == -1) {

                                t1 = songNameType(songName1);
                                lhs.setNameType(t1);
                            }
                            if (t2 == -1) {

                                t2 = songNameType(songName2);
                                rhs.setNameType(t2);
                            }
                            // Here the singer pinyin, not the name's own pinyin, feeds the
                            // first-letter and pinyin checks in compareByNameType.
                            result = compareByNameType(t1, t2, songName1, songName2, singer1, singer2);
                        }
                        return result;
                    }

                });
                break;
            case 2:
                kgsongs = getSongClassificationFromLocalMusicSoryByPath();
                for (SongClassification item : kgsongs) {
                    String folder = item.getName();
                    // A leading "/mnt" is cut off: "/mnt/sdcard/Music" splits into "" and
                    // "/sdcard/Music", and the second part is kept as the folder path. The name
                    // itself is not changed.
                    if (folder.startsWith("/mnt")) {
                        String[] splits = folder.split("/mnt");
                        if (splits.length > 1)
                            folder = splits[1];
                        else
                            folder = splits[0];
                    }
                    item.setFolderPath(folder);

                    // When no folder name is set yet, the last non-empty path segment becomes the
                    // name, so "/sdcard/Music/" gives "Music". A path with no non-empty segment
                    // keeps the whole path.
                    if (TextUtils.isEmpty(item.getFolderName())) {
                        String[] splits = folder.split("/");
                        String folderName = folder;
                        for (int i = splits.length - 1; i >= 0; i--) {
                            if (!TextUtils.isEmpty(splits[i])) {
                                folderName = splits[i];
                                break;
                            }

                        }
                        item.setFolderName(folderName);
                    }

                }

                Collections.sort(kgsongs, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareByFolderPath((SongClassification) object1,
                                (SongClassification) object2);
                    }

                    public int compareByFolderPath(SongClassification lhs, SongClassification rhs) {
                        int result = -1;
                        // Folders whose name equals the fixed folder name checked here sort ahead
                        // of all others. Two such folders, or two other folders, fall back to
                        // compareWith.
                        if (lhs.getFolderName().equals("酷狗音乐") && rhs.getFolderName().equals(lhs.getFolderName()))
                            result = lhs.compareWith(rhs);
                        else if (lhs.getFolderName().equals("酷狗音乐"))
                            result = -1;
                        else if (rhs.getFolderName().equals("酷狗音乐"))
                            result = 1;
                        else
                            result = lhs.compareWith(rhs);
                        return result;
                    }
                });
                break;
            case 3:
                kgsongs = getSongClassificationFormLocalMusicSoryGroupByAlbumId();
                // 未知专辑
                ArrayList<LocalMusic> unMarchAlbums = queryLocalAudiosFromKGSongByAlbum("0", 1);
                ArrayList<LocalMusic> unKnowAlbums = queryLocalAudiosFromKGSongByAlbum("-1", 1);

                if ((unMarchAlbums != null && unMarchAlbums.size() > 0)
                        || (unKnowAlbums != null && unKnowAlbums.size() > 0)) {
                    // The synthetic entry has album id 0, and its count is the sum of both lists;
                    // 3 songs with id 0 and 2 with id -1 give a count of 5.
                    SongClassification mNew = new SongClassification();
                    mNew.setAlbumId(0L);
                    mNew.setName("未知专辑");

                    // The synthetic entry's pinyin and T9 digits are computed from its name, the
                    // same way as for any other album.
                    String[] pinyinAlbum = ChineseTextUtils.toPinyinSegments(mNew
                            .getName());
                    String digitAlbum = ChineseTextUtils
                            .toT9Digits(pinyinAlbum[0].toCharArray());
                    String digitAlbumSimple = ChineseTextUtils
                            .toT9Digits(pinyinAlbum[1].toCharArray());
                    mNew.setNamePinyin(pinyinAlbum[0]);
                    mNew.setNamePinyinSimple(pinyinAlbum[1]);
                    mNew.setNameDigit(digitAlbum);
                    mNew.setNameDigitSimple(digitAlbumSimple);

                    // Only the -1 list is kept in the static field; the 0 list adds to the count
                    // but is not stored.
                    unKnowAlbumLocalMusics = new ArrayList<LocalMusic>();
                    unKnowAlbumLocalMusics.clear();
                    int unMarchAlbumsSize = 0;
                    if (unMarchAlbums != null)
                        unMarchAlbumsSize = unMarchAlbums.size();
                    int unKnowAlbumsSize = 0;
                    if (unKnowAlbums != null) {
                        unKnowAlbumsSize = unKnowAlbums.size();
                        unKnowAlbumLocalMusics.addAll(unKnowAlbums);
                    }
                    mNew.setSongCount(unMarchAlbumsSize + unKnowAlbumsSize);

                    kgsongs.add(mNew);
                }
                // Entries without stored album pinyin get it computed here. Those same entries are
                // written to the album table by modifyAlbumInfo, so the next call finds them
                // filled.
                if (kgsongs.size() > 0) {
                    List<SongClassification> list = new ArrayList<SongClassification>();
                    for (int i = 0; i < kgsongs.size(); i++) {

                        SongClassification song = kgsongs.get(i);
                        if (song != null && TextUtils.isEmpty(song.getNamePinyin())) {

                            String[] pinyinSong = ChineseTextUtils.toPinyinSegments(song
                                    .getName());
                            String digitSong = ChineseTextUtils
                                    .toT9Digits(pinyinSong[0].toCharArray());
                            String digitSongSimple = ChineseTextUtils
                                    .toT9Digits(pinyinSong[1].toCharArray());
                            song.setNamePinyin(pinyinSong[0]);
                            song.setNamePinyinSimple(pinyinSong[1]);
                            song.setNameDigit(digitSong);
                            song.setNameDigitSimple(digitSongSimple);
                            list.add(song);
                        }
                    }
                    if (list.size() > 0) {
                        modifyAlbumInfo(list);
                    }

                    Collections.sort(kgsongs, new Comparator() {
                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareByAlbumCount((SongClassification) object1,
                                    (SongClassification) object2);
                        }

                        public int compareByAlbumCount(SongClassification lhs, SongClassification rhs) {

                            int result = -1;

                            // The unknown-album entry sorts last; the other albums sort by song
                            // count, largest first.
                            if ("未知专辑".equals(lhs.getName())) {
                                result = 1;
                            } else if ("未知专辑".equals(rhs.getName())) {
                                result = -1;
                            } else {
                                int mNum1 = lhs.getSongCount(), mNum2 = rhs.getSongCount();

                                // The count order is descending: when rhs has more songs, lhs
                                // comes after it.
                                if (mNum2 > mNum1) {
                                    result = 1;
                                } else if (mNum2 == mNum1) {


                                    String album1 = lhs.getNamePinyin();
                                    String album2 = rhs.getNamePinyin();


                                    // On equal counts, an empty pinyin sorts after a non-empty
                                    // one, and then compareByNameType decides.
                                    if (TextUtils.isEmpty(album1)) {
                                        result = (TextUtils.isEmpty(album2)) ? 0 : 1;
                                    } else if (TextUtils.isEmpty(album2)) {
                                        result = -1;
                                    } else {
                                        String songName1 = lhs.getName();
                                        String songName2 = rhs.getName();

                                        int t1 = lhs.getNameType();
                                        int t2 = rhs.getNameType();

                                        if (t1 == -1) {

                                            t1 = songNameType(songName1);
                                            lhs.setNameType(t1);
                                        }
                                        if (t2 == -1) {

                                            t2 = songNameType(songName2);
                                            rhs.setNameType(t2);
                                        }
                                        result = compareByNameType(t1, t2, songName1, songName2, album1, album2);


                                    }


                                }
                            }
                            return result;
                        }
                    });
                }
                break;
        }
        return kgsongs;
    }


    /**
     * Writes each non-null entry's full and short pinyin and digit strings to the album table.
     * Rows are matched by albumid appended as a number, and all updates go in one batch through
     * BatchProvider. The elapsed milliseconds go to the error log.
     */
    private static void modifyAlbumInfo(List<SongClassification> songs) {
        long time1 = System.currentTimeMillis();

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (int i = 0; i < songs.size(); i++) {
            SongClassification song = songs.get(i);
            if (song != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("album_pinying", song.getNamePinyin());
                contentValues.put("album_pinying_simple", song.getNamePinyinSimple());
                contentValues.put("album_digit", song.getNameDigit());
                contentValues.put("album_digit_simple", song.getNameDigitSimple());
                StringBuilder where = new StringBuilder();
                where.append("albumid").append("=").append(song.getAlbumId());
                ops.add(ContentProviderOperation.newUpdate(AlbumContract.contentUri).withValues(contentValues)
                        .withSelection(where.toString(), null).build());
            }
        }
        BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);

        DebugLog.logError("dev", System.currentTimeMillis() - time1 + "---time2");
    }

    /**
     * Counts songs per album and reads the album row's details. The join to the song table has
     * is_user_add = 1 in its ON clause, so rows the user did not add get null song columns and
     * find no album. The albumid IS NOT NULL filter then drops them, leaving only live user-added
     * songs. Album ids are grouped case-insensitively, largest group first, and the singer columns
     * come from one row of each group.
     */
    public static ArrayList<SongClassification> getSongClassificationFormLocalMusicSoryGroupByAlbumId() {
        String sql = "SELECT COUNT(localalbum.albumid) AS a, "
                + "singer,singer_pinying_name,singer_pinying_name_simple,singer_digit_name,singer_digit_name_simple,"
                + "localalbum._id,localalbum.albumid,localalbum.albumartist,localalbum.tracknumber,"
                + "localalbum.albumname,localalbum.type,localalbum.oid,localalbum.orid,"
                + "localalbum.album_pinying,localalbum.album_pinying_simple,localalbum.album_digit,"
                + "localalbum.album_digit_simple,localalbum.albumicon,localalbum.publishtime"
                + " FROM localmusic"
                + " LEFT JOIN kugou_songs ON localmusic.songid=kugou_songs._id AND is_user_add= 1 "
                + " LEFT JOIN file ON file.fileid = localmusic.fileid"
                + " LEFT JOIN localalbum ON kugou_songs.album_id = localalbum.albumid"
                + " WHERE localalbum.albumid IS NOT NULL AND localmusic.is_delete=0"
                + " GROUP BY localalbum.albumid COLLATE NOCASE ORDER BY a DESC";


        Cursor cursor = null;
        try {
            // A failed query is logged and leaves cursor null, which gives an empty list.
            cursor = KGCommonApplication
                    .getAppContext().getContentResolver()
                    .query(LocalMusicContract.contentUri, null, sql, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<SongClassification> mSongs = new ArrayList<SongClassification>();
        SongClassification song;
        int _id;
        try {
            if (cursor != null) {
                // A failure while reading stops the loop but keeps the entries read so far. The
                // cursor is closed in finally.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    song = new SongClassification();
                    _id = cursor.getInt(cursor
                            .getColumnIndexOrThrow("_id"));
                    song.setId((long) _id);
                    song.setAlbumId(cursor.getLong(cursor
                            .getColumnIndexOrThrow("albumid")));
                    song.setPublishTime(cursor.getString(cursor
                            .getColumnIndexOrThrow("publishtime")));
                    song.setAlbumIcon(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumicon")));
                    song.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow("albumname")));
                    song.setNamePinyin(cursor.getString(cursor
                            .getColumnIndexOrThrow("album_pinying")));
                    song.setNamePinyinSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("album_pinying_simple")));
                    song.setNameDigit(cursor.getString(cursor
                            .getColumnIndexOrThrow("album_digit")));
                    song.setNameDigitSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("album_digit_simple")));
                    song.setSingerPinyin(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer_pinying_name")));
                    song.setSingerPinyinSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer_pinying_name_simple")));
                    song.setSingerDigit(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer_digit_name")));
                    song.setSingerDigitSimple(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer_digit_name_simple")));
                    song.setSinger(cursor.getString(cursor
                            .getColumnIndexOrThrow("singer")));
                    song.setType(cursor.getInt(cursor
                            .getColumnIndexOrThrow("type")));
                    song.setOid(cursor.getLong(cursor
                            .getColumnIndexOrThrow("oid")));
                    song.setOrid(cursor.getLong(cursor
                            .getColumnIndexOrThrow("orid")));

                    // The count is the alias a, the COUNT in the statement.
                    song.setSongCount(cursor.getInt(cursor.getColumnIndexOrThrow("a")));
                    mSongs.add(song);
                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mSongs;
    }


	/**
	 * Counts live user-added files per singer name, merging names that differ only in letter case,
	 * largest group first. The join condition is in WHERE, so local rows without a file row are
	 * left out. The singer pinyin and digit columns come from one file of each group. Returns the
	 * shared empty list when the query gives no cursor or throws.
	 */
	public static ArrayList<SongClassification> getSongClassificationFromLocalMusicSoryByArtist() 
	{		
		ArrayList<SongClassification> result = null;
		Cursor cursor = null;

		String sql = "SELECT " + "singer" + "," + "file" + "." + "fileid"
				+ "," + "singer_pinying_name" 
				+ "," + "singer_pinying_name_simple"
				+ "," + "singer_digit_name"
				+ "," + "singer_digit_name_simple"
				
				+" ,COUNT(" + "file" + "." + "fileid" + ")" + " AS " + "singer_num"
				+ " FROM " + "localmusic" + " LEFT JOIN " + "file" + " WHERE " 
				+ "localmusic" + "." + "fileid" + "=" + "file" + "." + "fileid"
				+ " AND "
				+ "localmusic" + "." + "is_user_add" + "=" + "1"
				+ " AND "
				+ "localmusic" + "." + "is_delete" + "=" + 0
				+ " GROUP BY " + "singer" + " COLLATE NOCASE"
				+ " ORDER BY " + "singer_num" + " DESC";

		try {
			// The statement goes through the song end-path URI, while most other list readers use
			// LocalMusicContract.contentUri.
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsEndPathUri, null, sql, null, null);

			if (cursor != null) {
				int size = cursor.getCount();
				// The list is sized from getCount and filled by exactly that many moveToNext
				// steps.
				result = new ArrayList<SongClassification>(size);
				if (size > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < size; i++)
					{
						SongClassification songclass = new SongClassification();
						songclass.setFileId(cursor.getInt(cursor.getColumnIndexOrThrow("fileid")));
						songclass.setName(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
						songclass.setSingerPinyinName(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name")));
						songclass.setSingerPinyinNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_pinying_name_simple")));
						songclass.setSingerDigitName(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name")));
						songclass.setSingerDigitNameSimple(cursor.getString(cursor.getColumnIndexOrThrow("singer_digit_name_simple")));
						songclass.setCount(cursor.getInt(cursor.getColumnIndex("singer_num")));
						
						result.add(songclass);
						cursor.moveToNext();
					}
				}
				return result;//在finally之前执行
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return sEmptySongClassificationList;
	}

	public static ArrayList<SongClassification> getSongClassificationFromLocalMusicSoryByPath() 
	{
		ArrayList<SongClassification> result = null;
		// Refreshes the static fields that the folder-matching helper and makeSongClassification
		// read later.
		downloadPath = PlayerPrefs.getInstance().getDownloadedFolder();
		try {
			// Uses the second storage folder set. A failed lookup leaves an empty set, and
			// then isKugouFloder is always false.
			extStoreFolder = ExternalStorageScanner.getStorageFolders().get(1);
		} catch (Exception e) {
			extStoreFolder = new HashSet<String>();
		}

		// Loads only rows with is_delete 0, user-added or not. This read also deletes rows with
		// repeated or empty paths.
		List<LocalMusic> musiclist = getLocalMusicWithFile(UN_DELETE);
		if(musiclist == null || musiclist.size()==0){
			return sEmptySongClassificationList;
		}
		HashMap<String,Integer> paths = new HashMap<String,Integer>();
		for(LocalMusic music : musiclist){
			if(music.getFile()==null) continue;
			// When a row has no stored parent path, the parent of its file path is used instead.
			String p = music.getFile().getParentPath();
			if(TextUtils.isEmpty(p)){
				p = FileUtils.getParentPath(music.getFile().getFilePath());
			}
			// Counts songs per path: three songs under "/sdcard/Music" give that folder a count of
			// 3.
			if(paths.containsKey(p)){
				int num = paths.get(p);
				paths.put(p, num+1);
			}else{
				paths.put(p, 1);
			}
		}
		

		result = new ArrayList<SongClassification>(paths.size());
		for(Map.Entry<String, Integer> entry : paths.entrySet()){
			String name = entry.getKey();
			// An empty folder key is logged and skipped.
			if (TextUtils.isEmpty(name)) {
				DebugLog.logError("localmusic","getSongClassificationFromLocalMusicSoryByPath name is null");
				continue;
			}
			// Folders that no longer exist on disk are dropped from the result.
			File file = new PathFile(name);
			if(file.exists()){
				SongClassification songclass = new SongClassification();
				songclass.setFileId(-1l);
				songclass.setCount(entry.getValue());
				songclass.setName(name);
				if(isKugouFloder(name)){
					songclass.setDisplayName("Tunebox");
					// Each matching folder is inserted at index 0, so when several match, the last
					// one seen ends up first.
					result.add(0, songclass);
				}else{
					result.add(songclass);
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Builds a one-song folder entry from a song's parent path. The display name is the last
	 * non-empty segment of the path, so "/sdcard/Music/" gives "Music"; a path that the
	 * folder-matching helper accepts gets a fixed name instead. The helper reads the static
	 * storage roots and download path, so getSongClassificationFromLocalMusicSoryByPath must have
	 * run first. A song without a file or a parent path throws.
	 */
	public static SongClassification makeSongClassification(LocalMusic music){
		String parentPaht = music.getFile().getParentPath();
		SongClassification newAddSongClass = new SongClassification();
		newAddSongClass.setCount(1);
		newAddSongClass.setName(parentPaht);
		newAddSongClass.setFileId(-1l);
		newAddSongClass.setPath(parentPaht);
		String folderName = parentPaht;
		if(!isKugouFloder(folderName)){
			String[] splits = parentPaht.split("/");
			for(int i=splits.length-1; i>=0;i--){
				if(!TextUtils.isEmpty(splits[i])){
					folderName = splits[i];
					break;
				}
			}
		}else{
			folderName = "Tunebox";
		}
		newAddSongClass.setDisplayName(folderName);
		return newAddSongClass;
	}

	/**
	 * Tests each storage root in turn. A path under the root plus one of two fixed folder prefixes
	 * matches; root and prefix are joined with no separator added. Otherwise, a path starting with
	 * the download path stops the loop and is true only if it is that folder or continues with
	 * '/'. With download path "/sdcard/dl", "/sdcard/dl/x" matches but "/sdcard/dl2" does not.
	 * With no roots the result is false.
	 */
	private static boolean isKugouFloder(String folderPath){
		boolean result = false;
		for (String floder : extStoreFolder) {
			if (folderPath.startsWith(floder + "kgmusic")
					|| folderPath.startsWith(floder + "kugou")) {
				result = true;
				break;
			} else if (folderPath.startsWith(downloadPath)) { /*默认下载文件夹*/
				result = true;
				if (folderPath.length() > downloadPath.length()) {
					String splitFlag = folderPath.substring(downloadPath.length(),
							downloadPath.length() + 1);
					if (!"/".equals(splitFlag)) {
						result = false;
					}
				}
				break;
			} else {
				// This third prefix ends with '/', so only paths inside that folder match, not the
				// folder itself.
				String usbFloder = floder + "kugoumusic" + "/";
				if (folderPath.startsWith(usbFloder)) {
					result = true;
					break;
				}                      
			}
		}
		return result;
	}

	private static ArrayList<LocalMusic> getLocalMusicFromCursor(Cursor c) {
		return getLocalMusicFromCursor(c, false);

	}
	/**
	 * Maps each row to a LocalMusic, and also reads the song columns when readAll is true; those
	 * names must then be in the projection, as SELECTCOLUMN provides. Returns an empty list for a
	 * null cursor. Any read failure is swallowed and the rows mapped so far are returned. The
	 * cursor is always closed, and rows are neither deduplicated nor deleted.
	 */
	private static ArrayList<LocalMusic> getLocalMusicFromCursor(Cursor c, boolean readAll){
		ArrayList<LocalMusic> mlist = new ArrayList<LocalMusic>();

		if (c == null) {
			return mlist;
		}

		try {
			if (c != null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {
					LocalMusic song = new LocalMusic(NavPaths.localMusicPath);
					// Every object is built with the same local-music statistics path.
					song.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					song.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
					song.setSongId(c.getLong(c.getColumnIndexOrThrow("songid")));
					song.setMusicType(c.getInt(c.getColumnIndexOrThrow("musictype")));
					song.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));

					if (readAll == true) {
						song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
						song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
						song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));

						song.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
						song.setTrackId(c.getLong(c.getColumnIndexOrThrow("track_id")));

                       
						song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
						song.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
						song.setArtistId(c.getLong(c.getColumnIndexOrThrow("artist_id")));
						song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
						song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
						song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
						song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));

						song.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
						song.setM4aSize(c.getLong(c.getColumnIndexOrThrow("m4a_size")));
						song.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aUrl")));
						song.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
						song.setSize320(c.getLong(c.getColumnIndexOrThrow("size_320")));
						song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
						song.setSqSize(c.getLong(c.getColumnIndexOrThrow("sq_size")));
						song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
						song.setMvTrack(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
						song.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
						song.setMvMatchTime(c.getLong(c.getColumnIndexOrThrow("mv_match_time")));
						song.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
                        song.setAccompanimentHash(c.getString(c.getColumnIndexOrThrow("accompaniment_hash")));
                        song.setAccompanimentTime(c.getLong(c.getColumnIndexOrThrow("accompaniment_time")));
						//check music charge type
						song.setCharge(c.getInt(c.getColumnIndexOrThrow("charge")));
						
					}

					mlist.add(song);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return mlist;
	}
	
	/**
	 * Maps each row to a KGFile wrapped in a KGMusicWrapper, reading only file-table columns. The
	 * singer pinyin and digit columns are not read, and no local-music or song fields are kept.
	 * Rows are neither deduplicated nor deleted. A read failure is logged and the rows read so far
	 * are returned, and the cursor is closed in finally.
	 */
	private static ArrayList<KGMusicWrapper> getKGMusicWrapperAndFileFromAttachCursor(Cursor c) {
		ArrayList<KGMusicWrapper> mlist = new ArrayList<KGMusicWrapper>();

		if (c == null) {
			return mlist;
		}
		try {
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					KGFile mfile = new KGFile();
					mfile.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
					mfile.setFileUserKey(c.getString(c.getColumnIndexOrThrow("fileuserkey")));
					mfile.setFileHash(c.getString(c.getColumnIndexOrThrow("filehash")));
					mfile.setFileSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
					mfile.setExtName(c.getString(c.getColumnIndexOrThrow("extname")));
					String tempPath = c.getString(c.getColumnIndexOrThrow("filepath"));
					mfile.setFilePath(tempPath);
					mfile.setParentPath(c.getString(c.getColumnIndexOrThrow("parentpath")));
					mfile.setSource(c.getString(c.getColumnIndexOrThrow("source")));
					mfile.setMusicName(c.getString(c.getColumnIndexOrThrow("musicname")));
					mfile.setMusicHash(c.getString(c.getColumnIndexOrThrow("musichash")));
					mfile.setQualityType(c.getInt(c.getColumnIndexOrThrow("qualitytype")));
					mfile.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
					mfile.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
					mfile.setSinger(c.getString(c.getColumnIndexOrThrow("singer")));
					mfile.setSongName(c.getString(c.getColumnIndexOrThrow("songname")));
					mfile.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumname")));

					mfile.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));

					mfile.setFilePinyinName(c.getString(c.getColumnIndexOrThrow("file_pinying_name")));
					mfile.setFilePinyinNameSimple(c.getString(c.getColumnIndexOrThrow("file_pinying_name_simple")));
					mfile.setFileDigitName(c.getString(c.getColumnIndexOrThrow("file_digit_name")));
					mfile.setFileDigitNameSimple(c.getString(c.getColumnIndexOrThrow("file_digit_name_simple")));

					mfile.setSongPinyinName(c.getString(c.getColumnIndexOrThrow("song_pinying_name")));
					mfile.setSongPinyinNameSimple(c.getString(c.getColumnIndexOrThrow("song_pinying_name_simple")));
					mfile.setSongDigitName(c.getString(c.getColumnIndexOrThrow("song_digit_name")));
					mfile.setSongDigitNameSimple(c.getString(c.getColumnIndexOrThrow("song_digit_name_simple")));

					mfile.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));

					mfile.setStatisticsPath(NavPaths.localMusicPath);

					// 所有本地歌曲默认加入时间
					mfile.setAddedTime(c.getString(c.getColumnIndexOrThrow("addedtime")));

					KGMusicWrapper song = new KGMusicWrapper(mfile, "83");
					mlist.add(song);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return mlist;
	}
	
	/**
	 * Maps each joined row to a LocalMusic carrying a KGFile, then hard-deletes every row it did
	 * not keep. A row is kept only when its file path is non-empty and not seen before. For rows
	 * with paths "/a.mp3", "/a.mp3" and empty, the first is returned and the other two are deleted
	 * by _id. Names such as fileid, bitrate and duration occur in several joined tables, and each
	 * read uses whichever column the cursor resolves the name to.
	 */
	private static ArrayList<LocalMusic> getMusicAndFileFromAttachCursor(Cursor c) {
		HashSet<String> pathSets = new HashSet<String>();
		List<LocalMusic> mRepeatList = new ArrayList<LocalMusic>();
		ArrayList<LocalMusic> mlist = new ArrayList<LocalMusic>();
		
		if (c == null) {
			return mlist;
		}

		try {
			if (c != null) {
				c.moveToFirst();

				while (!c.isAfterLast()) {
					LocalMusic song = new LocalMusic(NavPaths.localMusicPath);
					song.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
					song.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
					song.setSongId(c.getLong(c.getColumnIndexOrThrow("songid")));
					song.setMusicType(c.getInt(c.getColumnIndexOrThrow("musictype")));
					song.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));
					// The correction flags are stored as integers and read as true only when the
					// value is exactly 1.
					song.setFinishCorrectSong(c.getInt(c.getColumnIndexOrThrow("is_finish_correct_song"))==1);
					song.setNeedCorrectSong(c.getInt(c.getColumnIndexOrThrow("is_need_correct_song"))==1);
					song.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
					song.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
					song.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
					song.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
					song.setTrackId(c.getLong(c.getColumnIndexOrThrow("track_id")));
					song.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
					song.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
					song.setArtistId(c.getLong(c.getColumnIndexOrThrow("artist_id")));
					song.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
					song.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
					song.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
					song.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
					song.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
					song.setM4aSize(c.getLong(c.getColumnIndexOrThrow("m4a_size")));
					song.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aUrl")));
					song.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
					song.setSize320(c.getLong(c.getColumnIndexOrThrow("size_320")));
					song.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
					song.setSqSize(c.getLong(c.getColumnIndexOrThrow("sq_size")));
					song.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
					song.setMvTrack(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
					song.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
					song.setMvMatchTime(c.getLong(c.getColumnIndexOrThrow("mv_match_time")));
					song.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
					song.setAlbumMatchTime(c.getLong(c.getColumnIndexOrThrow("album_match_time")));
                    song.setAccompanimentHash(c.getString(c.getColumnIndexOrThrow("accompaniment_hash")));
                    song.setAccompanimentTime(c.getLong(c.getColumnIndexOrThrow("accompaniment_time")));
                    //check music charge type
                    song.setCharge(c.getInt(c.getColumnIndexOrThrow("charge")));

                    
					KGFile mfile = new KGFile();
					// The file takes its music attribute from the LocalMusic after all the song
					// fields above are set.
					mfile.setMusicAttribute(song.getMusicAttribute());
					mfile.setFileId(c.getLong(c.getColumnIndexOrThrow("fileid")));
					mfile.setFileUserKey(c.getString(c.getColumnIndexOrThrow("fileuserkey")));
					mfile.setFileHash(c.getString(c.getColumnIndexOrThrow("filehash")));
					mfile.setFileSize(c.getLong(c.getColumnIndexOrThrow("filesize")));
					mfile.setExtName(c.getString(c.getColumnIndexOrThrow("extname")));
					String tempPath = c.getString(c.getColumnIndexOrThrow("filepath"));
					mfile.setFilePath(tempPath);
					mfile.setParentPath(c.getString(c.getColumnIndexOrThrow("parentpath")));
					mfile.setSource(c.getString(c.getColumnIndexOrThrow("source")));
					mfile.setMusicName(c.getString(c.getColumnIndexOrThrow("musicname")));
					mfile.setMusicHash(c.getString(c.getColumnIndexOrThrow("musichash")));
					mfile.setQualityType(c.getInt(c.getColumnIndexOrThrow("qualitytype")));
					mfile.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
					mfile.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
					mfile.setSinger(c.getString(c.getColumnIndexOrThrow("singer")));
					mfile.setSongName(c.getString(c.getColumnIndexOrThrow("songname")));
					mfile.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumname")));
					mfile.setDownloadUrl(c.getString(c.getColumnIndexOrThrow("downloadurl")));
					mfile.setFilePinyinName(c.getString(c.getColumnIndexOrThrow("file_pinying_name")));
					mfile.setFilePinyinNameSimple(c.getString(c.getColumnIndexOrThrow("file_pinying_name_simple")));
					mfile.setFileDigitName(c.getString(c.getColumnIndexOrThrow("file_digit_name")));
					mfile.setFileDigitNameSimple(c.getString(c.getColumnIndexOrThrow("file_digit_name_simple")));
					
					mfile.setSingerPinyinName(c.getString(c.getColumnIndexOrThrow("singer_pinying_name")));
					mfile.setSingerPinyinNameSimple(c.getString(c.getColumnIndexOrThrow("singer_pinying_name_simple")));
					mfile.setSingerDigitName(c.getString(c.getColumnIndexOrThrow("singer_digit_name")));
					mfile.setSingerDigitNameSimple(c.getString(c.getColumnIndexOrThrow("singer_digit_name_simple")));
					
					mfile.setSongPinyinName(c.getString(c.getColumnIndexOrThrow("song_pinying_name")));
					mfile.setSongPinyinNameSimple(c.getString(c.getColumnIndexOrThrow("song_pinying_name_simple")));
					mfile.setSongDigitName(c.getString(c.getColumnIndexOrThrow("song_digit_name")));
					mfile.setSongDigitNameSimple(c.getString(c.getColumnIndexOrThrow("song_digit_name_simple")));
					
					mfile.setClassId(c.getInt(c.getColumnIndexOrThrow("classid")));
					// 所有本地歌曲默认加入时间
					mfile.setAddedTime(c.getString(c.getColumnIndexOrThrow("addedtime")));
					// is_form_yueku becomes a boolean the same way, true only for 1.
					mfile.setFromMusicLibrary(c.getInt(c.getColumnIndexOrThrow("is_form_yueku"))==1);
					song.setFile(mfile);
					// keep the first row per file path, the rest are duplicates to be removed
					if(!TextUtils.isEmpty(mfile.getFilePath()) && !pathSets.contains(mfile.getFilePath())){
						pathSets.add(mfile.getFilePath());
						mlist.add(song);
					}
					else{
						mRepeatList.add(song);
					}
					
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			// A failure mid-read keeps the rows mapped so far, and rows already marked as repeats
			// are still deleted below, after the cursor is closed.
			e.printStackTrace();
			}
			finally {
						if (c != null)  c.close();
					}
		// The repeat rows go to deleteLocalMusic, which removes them by their own local-music _id,
		// so the kept row for the same path survives.
		if(mRepeatList.size()>0){
			deleteLocalMusic(mRepeatList.toArray(new LocalMusic[0]));
		}
		return mlist;
	}
	

	/**
	 * Runs a count(*) projection through MediaQueryHelper and returns the first column of the
	 * first row. Returns 0 for a null cursor or any failure.
	 */
	private static int count(Uri uri, String where, String[] selectionArgs) {
		int result = 0;
		String[] cols = new String[] { "count(*)" };
		Cursor c = null;
		try {
			c = MediaQueryHelper.query(KGCommonApplication.getAppContext(), uri, cols, where, selectionArgs, null);
			if (c != null) {
				c.moveToFirst();
				result = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}
	



	/**
	 * 将本地歌曲中的旧歌曲id更新为新的歌曲id
	 * @param oldMusicId
	 * @param newMusicId
	 * @return
	 */
	public static boolean updateMusicId(long oldMusicId, long newMusicId){
		String whereClause = "songid = ?";

		ContentValues values = new ContentValues();
		values.put("songid", newMusicId);
		
		// Moves every local-music row that points to the old song id, with the id bound as an
		// argument. Returns true when at least one row changed.
		int count = KGCommonApplication.getAppContext().getContentResolver().update(LocalMusicContract.openUri,
				values, whereClause, new String[] { String.valueOf(oldMusicId)});

		if (count > 0){
			return true;
		} else {

			return false;
		}
	}
	
	/**
	 * 批量更新歌曲id, 新旧id相同的跳过
	 * @param correctSidMap
	 */
	public static void updateMusicsId(HashMap<Long, Long> correctSidMap){
		
		// Queues one update per map entry whose two ids differ, each moving rows from the old song
		// id to the new one, and applies them all as one batch. Each update matches the songid
		// current when it runs. So with chained entries such as 5 to 7 and 7 to 9, rows move from
		// 5 on to 9 if the 5-to-7 update runs first. HashMap iteration order decides which runs
		// first.
		ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>();
		
		Iterator<Map.Entry<Long, Long>> iterator = correctSidMap.entrySet().iterator();
		while(iterator.hasNext()){
			 Map.Entry<Long, Long> musicIdMap = iterator.next();
			 
			 long oldMusicId = musicIdMap.getKey();
			 long newMusicId = musicIdMap.getValue();

			 // An entry that maps an id to itself is skipped, since updating it would change
			 // nothing.
			 if(oldMusicId != newMusicId){
					
					String whereClause = "songid = ?";
					
					ContentValues values = new ContentValues();
					values.put("songid", newMusicId);
			
					updateOperations.add(ContentProviderOperation.newUpdate(LocalMusicContract.openUri)
							.withValues(values)
							.withSelection(whereClause, new String[] { String.valueOf(oldMusicId)})
							.build());
				}
		}
		
		// The whole list goes to BatchProvider in one call, even when it is empty.
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), updateOperations);

	}
	
	/**
	 * Sets album_id on song rows whose originalFileName equals the given path. Returns true when
	 * at least one row changed, and false when none matched or any exception was thrown; the
	 * exception is ignored.
	 */
	public static boolean updateMusicAlbumIdByOriginalFileName( String path,long album_id)
	{
		int count = 0;
		String whereClause = "originalFileName = ?";

		ContentValues values = new ContentValues();
		values.put("album_id", album_id);
		try
		{
			count = KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri,
					values, whereClause, new String[] { path});

			if (count > 0){ return true;} 
		}catch(Exception e){}
		
		return false;
	
	}

	/**
	 * Same as updateMusicAlbumIdByOriginalFileName, but writes album_match_time, and exceptions
	 * are logged.
	 */
	public static boolean updateMusicAlbumMatchTimeByOriginalFileName( String path,long albummatchtime)
	{
		int count = 0;
		String whereClause = "originalFileName = ?";

		ContentValues values = new ContentValues();
		values.put("album_match_time", albummatchtime);
		try
		{
			count = KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri,
					values, whereClause, new String[] { path});

			if (count > 0){ return true;} 
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * Matches song rows by display_name instead of by original file name. Besides exceptions, an
	 * OutOfMemoryError during the update is also caught and gives false.
	 */
	public static boolean updateMusicAlbumId(String name,long album_id)
	{
		int count = 0;
		String whereClause = "display_name = ?";

		ContentValues values = new ContentValues();
		values.put("album_id", album_id);
		try
		{
			count = KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri,
					values, whereClause, new String[] { name});
			if (count > 0){ return true;} 
		}catch(Exception e){			
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		
		return false;
	
	}

	/**
	 * Writes album_match_time to song rows with this display_name. Returns true when any row
	 * changed.
	 */
	public static boolean updateMusicAlbumMatchTime(String name,long time)
	{
		int count = 0;
		String whereClause = "display_name = ?";

		ContentValues values = new ContentValues();
		values.put("album_match_time", time);
		try
		{
			count = KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri,
					values, whereClause, new String[] { name});

			if (count > 0){ return true;} 
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns the artistName of the first song row with this album id, which is bound as text.
	 * Returns "" when no row matches, the cursor is null or the read fails. The statement has no
	 * ORDER BY, so the database decides which row is first.
	 */
	public static String getArtistNameByAlbumId(long albumId)
	{
		StringBuffer sql = new StringBuffer();
		sql
				.append("SELECT ")
				.append("kugou_songs").append(".").append("artistName")
				.append(" FROM ").append("kugou_songs")
				.append(" WHERE ")
				.append("kugou_songs").append(".").append("album_id")
				.append("=?");
		
		Cursor cursor = null;
		try
		{
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(KugouSongsContract.songsEndPathUri, null, sql.toString(),
							new String[]{ albumId + "" }, null);
			
			if(cursor == null) return "";
			
			// An empty result leaves the cursor after the last row, so the method returns ""
			// before any read.
			cursor.moveToFirst();
			
			if(cursor.isAfterLast()) return "";
			
			return cursor.getString(cursor.getColumnIndexOrThrow("artistName"));
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (cursor != null){
				cursor.close();
			}
		}

		return "";
	}

	
	/**
	 * 根据歌手名查询本地歌曲
	 * 
	 * @param artist
	 * @param order
	 * @param isUserAdd
	 *            是否是用户自己加的歌曲
	 * @return
	 */
	public static ArrayList<LocalMusic> queryLocalAudiosFromKGSongByArtist(String artist, int order, boolean isUserAdd) {
		// Uses "singer" as the field, unqualified, so the database resolves it among the joined
		// tables. Deleted rows are not filtered, because the classification query has no is_delete
		// condition.
		return queryLocalAudiosFromKGSongByClassification("singer", artist, order, isUserAdd);
	}
	
	
	/**
	 * 根据专辑id查询本地歌曲
	 * 
	 * @param albumId
	 * @param order
	 * @return
	 */
	public static ArrayList<LocalMusic> queryLocalAudiosFromKGSongByAlbum(String albumId, int order) {

		// Loads live user-added songs of one album, with the album id bound as text. Returns null
		// when the query throws. Otherwise returns the mapper's list, which leaves out and deletes
		// rows with empty or repeated paths.
		String orderString;

		// Order 0 gives newest addedtime first, 1 gives music name in locale order, and any other
		// code gives local-music _id order.
		switch (order){
			case 0:
				orderString  = "localmusic.addedtime DESC";
				break;
			case 1:
				orderString  = "file.musicname COLLATE LOCALIZED ASC";
				break;
			default:
				orderString  = "localmusic._id";
		}

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ")
				.append("file.fileid")
				.append(",").append("file.fileuserkey")
				.append(",").append("file.filehash")
				.append(",").append("file.filesize")
				.append(",").append("file.extname")
				.append(",").append("file.filepath")
				.append(",").append("file.parentpath")
				.append(",").append("file.source")
				.append(",").append("file.mimetype")
				.append(",").append("file.musicname")
				.append(",").append("file.musichash")
				.append(",").append("file.qualitytype")
				.append(",").append("file.bitrate")
				.append(",").append("file.classid")
				.append(",").append("file.duration")
				.append(",").append("file.singer")
				.append(",").append("file.songname")
				.append(",").append("file.albumname")
				.append(",").append("file.downloadurl")
				.append(",").append("file.file_pinying_name")
				.append(",").append("file.singer_pinying_name")
				.append(",").append("file.song_pinying_name")
				.append(",").append("file.file_pinying_name_simple")
				.append(",").append("file.singer_pinying_name_simple")
				.append(",").append("file.song_pinying_name_simple")
				.append(",").append("file.file_digit_name")
				.append(",").append("file.singer_digit_name")
				.append(",").append("file.song_digit_name")
				.append(",").append("file.file_digit_name_simple")
				.append(",").append("file.singer_digit_name_simple")
				.append(",").append("file.song_digit_name_simple")
				.append(",").append("file.addedtime")
				.append(",").append("file.lastmotifytime")
				.append(",").append("file.is_form_yueku")
				.append(",").append("localmusic._id")
				.append(",").append("localmusic.fileid")
				.append(",").append("localmusic.songid")
				.append(",").append("localmusic.musictype")
				.append(",").append("localmusic.fee_album_id")
				.append(",").append("localmusic.is_finish_correct_song")
				.append(",").append("localmusic.is_need_correct_song")
				.append(",").append("kugou_songs.display_name")
				.append(",").append("kugou_songs.trackName")
				.append(",").append("kugou_songs.albumName")
				.append(",").append("kugou_songs.album_id")
				.append(",").append("kugou_songs.album_match_time")
				.append(",").append("kugou_songs.track_id")
				.append(",").append("kugou_songs.artistName")
				.append(",").append("kugou_songs.genre")
				.append(",").append("kugou_songs.artist_id")
				.append(",").append("kugou_songs.size")
				.append(",").append("kugou_songs.hashValue")
				.append(",").append("kugou_songs.bitrate")
				.append(",").append("kugou_songs.duration")
				.append(",").append("kugou_songs.m4a_hash")
				.append(",").append("kugou_songs.m4a_size")
				.append(",").append("kugou_songs.m4aUrl")
				.append(",").append("kugou_songs.hash_320")
				.append(",").append("kugou_songs.size_320")
				.append(",").append("kugou_songs.sq_hash")
				.append(",").append("kugou_songs.sq_size")
				.append(",").append("kugou_songs.mvHashvalue")
				.append(",").append("kugou_songs.mvtrack")
				.append(",").append("kugou_songs.mvtype")
				.append(",").append("kugou_songs.mv_match_time")
				.append(",").append("kugou_songs.is_server_hash")
				.append(",").append("kugou_songs.genre_id")
				.append(",").append("kugou_songs.accompaniment_hash")
				.append(",").append("kugou_songs.accompaniment_time")
				.append(",").append("kugou_songs.charge")
				.append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" ON ")
				.append("kugou_songs").append(".").append("_id")
				.append(" = ")
				.append("localmusic").append(".").append("songid")
				.append(" LEFT JOIN ").append("file")
				.append(" ON ").append("file").append(".").append("fileid").append("=")
				.append("localmusic").append(".").append("fileid")
				.append(" WHERE ")
				.append("kugou_songs").append(".").append("album_id").append("=?")
				.append(" AND ")
				.append("localmusic").append(".").append("is_user_add").append("= 1 ")
				.append(" AND ")
				.append("localmusic").append(".").append("is_delete").append("=").append(0)
				.append(" ORDER BY ")
				.append(orderString);

		Cursor cursor = null;
		ArrayList<LocalMusic> localMusics = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[]{albumId + ""}, null);

			// The mapper closes the cursor; the finally block closes it again and ignores any
			// exception from that second close.
			localMusics = getMusicAndFileFromAttachCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return localMusics;
	}

	/**
	 * Counts rows by running the full joined query and taking getCount. The filter has is_user_add
	 * but no is_delete condition and no deduplication. The count can therefore be larger than the
	 * list queryLocalAudiosFromKGSongByAlbum returns for the same id. Returns 0 on failure.
	 */
	public static int queryLocalAudiosCountFromKGSongByAlbum(String albumId) {
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ")
				.append("file.fileid")
				.append(",").append("file.fileuserkey")
				.append(",").append("file.filehash")
				.append(",").append("file.filesize")
				.append(",").append("file.extname")
				.append(",").append("file.filepath")
				.append(",").append("file.parentpath")
				.append(",").append("file.source")
				.append(",").append("file.mimetype")
				.append(",").append("file.musicname")
				.append(",").append("file.musichash")
				.append(",").append("file.qualitytype")
				.append(",").append("file.bitrate")
				.append(",").append("file.classid")
				.append(",").append("file.duration")
				.append(",").append("file.singer")
				.append(",").append("file.songname")
				.append(",").append("file.albumname")
				.append(",").append("file.downloadurl")
				.append(",").append("file.file_pinying_name")
				.append(",").append("file.singer_pinying_name")
				.append(",").append("file.song_pinying_name")
				.append(",").append("file.file_pinying_name_simple")
				.append(",").append("file.singer_pinying_name_simple")
				.append(",").append("file.song_pinying_name_simple")
				.append(",").append("file.file_digit_name")
				.append(",").append("file.singer_digit_name")
				.append(",").append("file.song_digit_name")
				.append(",").append("file.file_digit_name_simple")
				.append(",").append("file.singer_digit_name_simple")
				.append(",").append("file.song_digit_name_simple")
				.append(",").append("file.addedtime")
				.append(",").append("file.lastmotifytime")
				.append(",").append("file.is_form_yueku")
				.append(",").append("localmusic._id")
				.append(",").append("localmusic.fileid")
				.append(",").append("localmusic.songid")
				.append(",").append("localmusic.musictype")
				.append(",").append("localmusic.fee_album_id")
				.append(",").append("localmusic.is_finish_correct_song")
				.append(",").append("localmusic.is_need_correct_song")
				.append(",").append("kugou_songs.display_name")
				.append(",").append("kugou_songs.trackName")
				.append(",").append("kugou_songs.albumName")
				.append(",").append("kugou_songs.album_id")
				.append(",").append("kugou_songs.album_match_time")
				.append(",").append("kugou_songs.track_id")
				.append(",").append("kugou_songs.artistName")
				.append(",").append("kugou_songs.genre")
				.append(",").append("kugou_songs.artist_id")
				.append(",").append("kugou_songs.size")
				.append(",").append("kugou_songs.hashValue")
				.append(",").append("kugou_songs.bitrate")
				.append(",").append("kugou_songs.duration")
				.append(",").append("kugou_songs.m4a_hash")
				.append(",").append("kugou_songs.m4a_size")
				.append(",").append("kugou_songs.m4aUrl")
				.append(",").append("kugou_songs.hash_320")
				.append(",").append("kugou_songs.size_320")
				.append(",").append("kugou_songs.sq_hash")
				.append(",").append("kugou_songs.sq_size")
				.append(",").append("kugou_songs.mvHashvalue")
				.append(",").append("kugou_songs.mvtrack")
				.append(",").append("kugou_songs.mvtype")
				.append(",").append("kugou_songs.mv_match_time")
				.append(",").append("kugou_songs.is_server_hash")
				.append(",").append("kugou_songs.genre_id")
				.append(",").append("kugou_songs.accompaniment_hash")
				.append(",").append("kugou_songs.accompaniment_time")
				.append(",").append("kugou_songs.charge")
				.append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" ON ")
				.append("kugou_songs").append(".").append("_id")
				.append(" = ")
				.append("localmusic").append(".").append("songid")
				.append(" LEFT JOIN ").append("file")
				.append(" ON ").append("file").append(".").append("fileid").append("=")
				.append("localmusic").append(".").append("fileid")
				.append(" WHERE ")
				;
		sql.append("localmusic").append(".").append("is_user_add").append(" = 1")
				.append(" AND ")
				.append("kugou_songs").append(".").append("album_id").append("=?");

		Cursor cursor = null;
		int count = 0;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[] { albumId + "" }, null);

			if (cursor != null) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	/**
	 * 根据文件夹查询本地歌曲
	 * 
	 * @param folder
	 * @param order
	 * @return
	 */
	public static ArrayList<LocalMusic> queryLocalAudiosFromKGSongByFolder(String folder, int order) {

		// Returns the shared empty list for an empty folder, without a query. Matches the file's
		// parent path exactly, so songs in subfolders are not included. Live rows qualify whether
		// or not the user added them. The sort codes are the same as in
		// queryLocalAudiosFromKGSongByAlbum.
		if (TextUtils.isEmpty(folder)){
			return sEmptyLocalMusicList;
		}
		
		String orderString;

		switch (order){
			case 0:
				orderString  = "localmusic.addedtime DESC";
				break;
			case 1:
				orderString  = "file.musicname COLLATE LOCALIZED ASC";
				break;
			default:
				orderString  = "localmusic._id";
		}

		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ")
				.append("file.fileid")
				.append(",").append("file.fileuserkey")
				.append(",").append("file.filehash")
				.append(",").append("file.filesize")
				.append(",").append("file.extname")
				.append(",").append("file.filepath")
				.append(",").append("file.parentpath")
				.append(",").append("file.source")
				.append(",").append("file.mimetype")
				.append(",").append("file.musicname")
				.append(",").append("file.musichash")
				.append(",").append("file.qualitytype")
				.append(",").append("file.bitrate")
				.append(",").append("file.classid")
				.append(",").append("file.duration")
				.append(",").append("file.singer")
				.append(",").append("file.songname")
				.append(",").append("file.albumname")
				.append(",").append("file.downloadurl")
				.append(",").append("file.file_pinying_name")
				.append(",").append("file.singer_pinying_name")
				.append(",").append("file.song_pinying_name")
				.append(",").append("file.file_pinying_name_simple")
				.append(",").append("file.singer_pinying_name_simple")
				.append(",").append("file.song_pinying_name_simple")
				.append(",").append("file.file_digit_name")
				.append(",").append("file.singer_digit_name")
				.append(",").append("file.song_digit_name")
				.append(",").append("file.file_digit_name_simple")
				.append(",").append("file.singer_digit_name_simple")
				.append(",").append("file.song_digit_name_simple")
				.append(",").append("file.addedtime")
				.append(",").append("file.lastmotifytime")
				.append(",").append("file.is_form_yueku")
				.append(",").append("localmusic._id")
				.append(",").append("localmusic.fileid")
				.append(",").append("localmusic.songid")
				.append(",").append("localmusic.musictype")
				.append(",").append("localmusic.fee_album_id")
				.append(",").append("localmusic.is_finish_correct_song")
				.append(",").append("localmusic.is_need_correct_song")
				.append(",").append("kugou_songs.display_name")
				.append(",").append("kugou_songs.trackName")
				.append(",").append("kugou_songs.albumName")
				.append(",").append("kugou_songs.album_id")
				.append(",").append("kugou_songs.album_match_time")
				.append(",").append("kugou_songs.track_id")
				.append(",").append("kugou_songs.artistName")
				.append(",").append("kugou_songs.genre")
				.append(",").append("kugou_songs.artist_id")
				.append(",").append("kugou_songs.size")
				.append(",").append("kugou_songs.hashValue")
				.append(",").append("kugou_songs.bitrate")
				.append(",").append("kugou_songs.duration")
				.append(",").append("kugou_songs.m4a_hash")
				.append(",").append("kugou_songs.m4a_size")
				.append(",").append("kugou_songs.m4aUrl")
				.append(",").append("kugou_songs.hash_320")
				.append(",").append("kugou_songs.size_320")
				.append(",").append("kugou_songs.sq_hash")
				.append(",").append("kugou_songs.sq_size")
				.append(",").append("kugou_songs.mvHashvalue")
				.append(",").append("kugou_songs.mvtrack")
				.append(",").append("kugou_songs.mvtype")
				.append(",").append("kugou_songs.mv_match_time")
				.append(",").append("kugou_songs.is_server_hash")
				.append(",").append("kugou_songs.genre_id")
				.append(",").append("kugou_songs.accompaniment_hash")
				.append(",").append("kugou_songs.accompaniment_time")
				.append(",").append("kugou_songs.charge")
				.append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" ON ")
				.append("kugou_songs").append(".").append("_id")
				.append(" = ")
				.append("localmusic").append(".").append("songid")
				.append(" LEFT JOIN ").append("file")
				.append(" ON ").append("file").append(".").append("fileid").append("=")
				.append("localmusic").append(".").append("fileid")
				.append(" WHERE ")
				.append("file").append(".").append("parentpath")
				.append("=? AND ").append("localmusic").append(".").append("is_delete").append("=").append(0)
				.append(" ORDER BY ").append(orderString);

		Cursor cursor = null;
		ArrayList<LocalMusic> localMusics = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[]{folder}, null);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		// A failed query maps to an empty list. A successful one is filtered and cleaned by the
		// mapper, like every reader that uses it.
		localMusics = getMusicAndFileFromAttachCursor(cursor);
		return localMusics;
	}
	
	/**
	 * 查询被逻辑删除的本地歌曲
	 * 
	 * @return
	 */
	public static ArrayList<LocalMusic> queryLocalLogicDeleteMusics() {

		// Loads every row with is_delete 1, user-added or not. The mapper's path check applies
		// here too, so a deleted row with a repeated or empty path is removed outright. Returns
		// emptyList if the query or the mapping throws.
		StringBuilder sql = new StringBuilder();

		sql.append("SELECT ")
				.append("file.fileid")
				.append(",").append("file.fileuserkey")
				.append(",").append("file.filehash")
				.append(",").append("file.filesize")
				.append(",").append("file.extname")
				.append(",").append("file.filepath")
				.append(",").append("file.parentpath")
				.append(",").append("file.source")
				.append(",").append("file.mimetype")
				.append(",").append("file.musicname")
				.append(",").append("file.musichash")
				.append(",").append("file.qualitytype")
				.append(",").append("file.bitrate")
				.append(",").append("file.classid")
				.append(",").append("file.duration")
				.append(",").append("file.singer")
				.append(",").append("file.songname")
				.append(",").append("file.albumname")
				.append(",").append("file.downloadurl")
				.append(",").append("file.file_pinying_name")
				.append(",").append("file.singer_pinying_name")
				.append(",").append("file.song_pinying_name")
				.append(",").append("file.file_pinying_name_simple")
				.append(",").append("file.singer_pinying_name_simple")
				.append(",").append("file.song_pinying_name_simple")
				.append(",").append("file.file_digit_name")
				.append(",").append("file.singer_digit_name")
				.append(",").append("file.song_digit_name")
				.append(",").append("file.file_digit_name_simple")
				.append(",").append("file.singer_digit_name_simple")
				.append(",").append("file.song_digit_name_simple")
				.append(",").append("file.addedtime")
				.append(",").append("file.lastmotifytime")
				.append(",").append("file.is_form_yueku")
				.append(",").append("localmusic._id")
				.append(",").append("localmusic.fileid")
				.append(",").append("localmusic.songid")
				.append(",").append("localmusic.musictype")
				.append(",").append("localmusic.fee_album_id")
				.append(",").append("localmusic.is_finish_correct_song")
				.append(",").append("localmusic.is_need_correct_song")
				.append(",").append("kugou_songs.display_name")
				.append(",").append("kugou_songs.trackName")
				.append(",").append("kugou_songs.albumName")
				.append(",").append("kugou_songs.album_id")
				.append(",").append("kugou_songs.album_match_time")
				.append(",").append("kugou_songs.track_id")
				.append(",").append("kugou_songs.artistName")
				.append(",").append("kugou_songs.genre")
				.append(",").append("kugou_songs.artist_id")
				.append(",").append("kugou_songs.size")
				.append(",").append("kugou_songs.hashValue")
				.append(",").append("kugou_songs.bitrate")
				.append(",").append("kugou_songs.duration")
				.append(",").append("kugou_songs.m4a_hash")
				.append(",").append("kugou_songs.m4a_size")
				.append(",").append("kugou_songs.m4aUrl")
				.append(",").append("kugou_songs.hash_320")
				.append(",").append("kugou_songs.size_320")
				.append(",").append("kugou_songs.sq_hash")
				.append(",").append("kugou_songs.sq_size")
				.append(",").append("kugou_songs.mvHashvalue")
				.append(",").append("kugou_songs.mvtrack")
				.append(",").append("kugou_songs.mvtype")
				.append(",").append("kugou_songs.mv_match_time")
				.append(",").append("kugou_songs.is_server_hash")
				.append(",").append("kugou_songs.genre_id")
				.append(",").append("kugou_songs.accompaniment_hash")
				.append(",").append("kugou_songs.accompaniment_time")
				.append(",").append("kugou_songs.charge")
				.append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" ON ")
				.append("kugou_songs").append(".").append("_id")
				.append(" = ")
				.append("localmusic").append(".").append("songid")
				.append(" LEFT JOIN ").append("file")
				.append(" ON ").append("file").append(".").append("fileid").append("=")
				.append("localmusic").append(".").append("fileid")
				.append(" WHERE ")
				.append("localmusic").append(".").append("is_delete").append("=").append(1);
	

		Cursor cursor = null;
		ArrayList<LocalMusic> localMusics = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							null, null);

			localMusics = getMusicAndFileFromAttachCursor(cursor);
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			return emptyList;
		}

		return localMusics;
	}
	
	/**
	 * 恢复被逻辑删除的歌曲
	 * 
	 * @param localMusicArray
	 * @return 更新的行数
	 */
	public static int reBackLocalogicDeleteMusic(ArrayList<LocalMusic> localMusicArray){
		
		// Restores logically deleted rows by _id with one IN selection, for example "_id IN (4,9)"
		// for ids 4 and 9, and sets both is_delete and is_user_add to 0. Restored rows are live
		// but not user-added, whereas updateDeleteState with UN_DELETE sets is_user_add to 1.
		// Returns the number of rows updated, or 0 for a null or empty list.
		int result = 0;

		if(localMusicArray != null && localMusicArray.size() > 0){
			
			StringBuilder whereClause = new StringBuilder("_id");
			whereClause.append(" IN (");

			ContentValues values = new ContentValues();
			values.put("is_delete", 0);
			values.put("is_user_add", 0);
			
			// A comma goes before every id except the first, so no trailing comma has to be
			// removed.
			for (int i = 0; i < localMusicArray.size(); i++){
				if (i > 0){
					whereClause.append(",");
				}
				whereClause.append(localMusicArray.get(i).getId());
			}
			whereClause.append(")");
			
			
			// The ids are appended as numbers, so no arguments are bound.
			result = KGCommonApplication.getAppContext().getContentResolver().update(LocalMusicContract.openUri,
					values, whereClause.toString(), null);
		
		}
	
		return result;
	}


	/**
	 * 根据文件路径查询歌曲
	 * 
	 * @param filepath
	 * @return
	 */
	public static LocalMusic queryLocalAudiosFromKGSongByFile(String filepath) {

		// Returns the first live row whose file path equals filepath exactly. Returns null for an
		// empty path or when nothing matches.
		StringBuilder sql = new StringBuilder();

		if (TextUtils.isEmpty(filepath)){
			return null;
		}
		sql.append("SELECT ")
				.append("file.fileid")
				.append(",").append("file.fileuserkey")
				.append(",").append("file.filehash")
				.append(",").append("file.filesize")
				.append(",").append("file.extname")
				.append(",").append("file.filepath")
				.append(",").append("file.parentpath")
				.append(",").append("file.source")
				.append(",").append("file.mimetype")
				.append(",").append("file.musicname")
				.append(",").append("file.musichash")
				.append(",").append("file.qualitytype")
				.append(",").append("file.bitrate")
				.append(",").append("file.classid")
				.append(",").append("file.duration")
				.append(",").append("file.singer")
				.append(",").append("file.songname")
				.append(",").append("file.albumname")
				.append(",").append("file.downloadurl")
				.append(",").append("file.file_pinying_name")
				.append(",").append("file.singer_pinying_name")
				.append(",").append("file.song_pinying_name")
				.append(",").append("file.file_pinying_name_simple")
				.append(",").append("file.singer_pinying_name_simple")
				.append(",").append("file.song_pinying_name_simple")
				.append(",").append("file.file_digit_name")
				.append(",").append("file.singer_digit_name")
				.append(",").append("file.song_digit_name")
				.append(",").append("file.file_digit_name_simple")
				.append(",").append("file.singer_digit_name_simple")
				.append(",").append("file.song_digit_name_simple")
				.append(",").append("file.addedtime")
				.append(",").append("file.lastmotifytime")
				.append(",").append("file.is_form_yueku")
				.append(",").append("localmusic._id")
				.append(",").append("localmusic.fileid")
				.append(",").append("localmusic.songid")
				.append(",").append("localmusic.musictype")
				.append(",").append("localmusic.fee_album_id")
				.append(",").append("localmusic.is_finish_correct_song")
				.append(",").append("localmusic.is_need_correct_song")
				.append(",").append("kugou_songs.display_name")
				.append(",").append("kugou_songs.trackName")
				.append(",").append("kugou_songs.albumName")
				.append(",").append("kugou_songs.album_id")
				.append(",").append("kugou_songs.album_match_time")
				.append(",").append("kugou_songs.track_id")
				.append(",").append("kugou_songs.artistName")
				.append(",").append("kugou_songs.genre")
				.append(",").append("kugou_songs.artist_id")
				.append(",").append("kugou_songs.size")
				.append(",").append("kugou_songs.hashValue")
				.append(",").append("kugou_songs.bitrate")
				.append(",").append("kugou_songs.duration")
				.append(",").append("kugou_songs.m4a_hash")
				.append(",").append("kugou_songs.m4a_size")
				.append(",").append("kugou_songs.m4aUrl")
				.append(",").append("kugou_songs.hash_320")
				.append(",").append("kugou_songs.size_320")
				.append(",").append("kugou_songs.sq_hash")
				.append(",").append("kugou_songs.sq_size")
				.append(",").append("kugou_songs.mvHashvalue")
				.append(",").append("kugou_songs.mvtrack")
				.append(",").append("kugou_songs.mvtype")
				.append(",").append("kugou_songs.mv_match_time")
				.append(",").append("kugou_songs.is_server_hash")
				.append(",").append("kugou_songs.genre_id")
				.append(",").append("kugou_songs.accompaniment_hash")
				.append(",").append("kugou_songs.accompaniment_time")
				.append(",").append("kugou_songs.charge")
				.append(" FROM ").append("localmusic")
				.append(" LEFT JOIN ").append("kugou_songs")
				.append(" ON ")
				.append("kugou_songs").append(".").append("_id")
				.append(" = ")
				.append("localmusic").append(".").append("songid")
				.append(" LEFT JOIN ").append("file")
				.append(" ON ").append("file").append(".").append("fileid").append("=")
				.append("localmusic").append(".").append("fileid")
				.append(" WHERE ")
				.append("file").append(".").append("filepath")
				.append("=? AND ").append("localmusic").append(".").append("is_delete").append("=").append(0);

		Cursor cursor = null;
		ArrayList<LocalMusic> localMusics = null;
		LocalMusic localMusic = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[]{filepath}, null);
        } catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

        localMusics = getMusicAndFileFromAttachCursor(cursor);
		
		// Only the first kept row is returned; the mapper has already dropped any other row with
		// the same path.
		if(localMusics != null && localMusics.size() > 0){
			localMusic = localMusics.get(0);
		}
		return localMusic;
	}

	/**
	 * Alias for getAudioFromKGSongsSortedByTime.
	 */
	public static ArrayList<LocalMusic> getAudioFromKGSongsOrderByAddDate()
	{
		return getAudioFromKGSongsSortedByTime();
	}

    
    @SuppressWarnings("deprecation")
    public static ArrayList<LocalMusic> queryLocalAudiosFromKGSongByClassification(String classificationField, String classificationName, int sortType, boolean filterIsUserAdd){
        // Lists songs whose classificationField equals classificationName. The field is inserted
        // into the SQL as given, while the name is bound; a null name becomes an IS NULL test with
        // no arguments. sortType 0 orders newest first, 1 by display name in locale order, and
        // others by _id. filterIsUserAdd adds is_user_add = 1. Logically deleted rows are never
        // filtered out.
        if(classificationField == null|| TextUtils.isEmpty(classificationField)){
            return sEmptyLocalMusicList;
        }
        String sortName;
        switch (sortType) {
            // 按添加时间降序排序
            case 0:
                sortName = "localmusic.addedtime DESC";
                break;
            
            // 按单个音乐的歌名字母升序排序
            case 1:
                sortName = "kugou_songs.display_name COLLATE LOCALIZED ASC";
                break;
            
            default:
                sortName = "localmusic._id";
                break;
        }
        
        StringBuilder selectBuilder = new StringBuilder();
        
        String isAddSelection = "localmusic.is_user_add = 1 ";
        // Only sortType 1 uses the case-insensitive form, so the sort code also decides how the
        // name is matched.
        if(sortType != 1){
            selectBuilder.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM ")
                         .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ").append("localmusic").append(".")
                         .append("songid").append("=").append("kugou_songs").append(".").append("_id")
                         .append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".")
                         .append("fileid").append("=").append("localmusic").append(".").append("fileid")
                         .append(" WHERE ").append(classificationField).append(classificationName == null ? " IS NULL " : "=? ");
            if(filterIsUserAdd){
                selectBuilder.append(" AND ").append(isAddSelection);
            }
            selectBuilder.append(" ORDER BY ").append(sortName);
        }else{
            selectBuilder.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM ")
                         .append("localmusic").append(" LEFT JOIN ").append("kugou_songs").append(" ON ").append("localmusic").append(".")
                         .append("songid").append("=").append("kugou_songs").append(".").append("_id")
                         .append(" LEFT JOIN ").append("file").append(" ON ").append("file").append(".")
                         .append("fileid").append("=").append("localmusic").append(".").append("fileid")
                         .append(" WHERE ").append(" LOWER(").append(classificationField).append(classificationName == null ? ") IS NULL " : ")=LOWER(?) ");
            if(filterIsUserAdd){
                selectBuilder.append(" AND ").append(isAddSelection);
            }
            selectBuilder.append("ORDER BY ").append(sortName);
        }
        
        String[] selectionArgs = null;
        // The argument array exists only for a non-null name, to match the IS NULL form, which has
        // no placeholder.
        if(classificationName != null){
            selectionArgs = new String[]{classificationName};
        }
        Context context = KGCommonApplication.getAppContext();
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(LocalMusicContract.contentUri, null, selectBuilder.toString(), selectionArgs, null);
        }catch(Exception e){
            if( cursor != null ){
            	cursor.close();
            }            
            cursor = null;
        }
      
        return getMusicAndFileFromAttachCursor(cursor);
    }   
    
    /**
     * Splits every local-music row, deleted or not, by whether its file still exists. Existing
     * paths go into existHashCache in lower case, and entries whose file is missing go into
     * nonexistFiles. Rows with empty paths are skipped. Loading the rows also deletes rows with
     * repeated or empty paths.
     */
    public static void getScanFileCache(Set<String> existHashCache, List<LocalMusic> nonexistFiles){
        ArrayList<LocalMusic> list = getLocalMusicWithFile(- 1);
        if(list != null){
            for(LocalMusic localmusic : list){
                String path = localmusic.getFilePath();
                if( !TextUtils.isEmpty(path)){
                    Boolean b = FileUtils.checkExists(path);
                    // 检测文件是否存在失败,错误处理
                    if(b == null){
                        // A null from checkExists means the check itself failed. That path is only
                        // logged and goes into neither collection.
                        KGLog.d("vz-ScanUtil-LocalMusicDao", "filepath " + path);
                    }else{
                        if(b){
                            // Paths are lower-cased before they go into the cache, so lookups
                            // against it must lower-case too.
                            existHashCache.add(path.toLowerCase());
                        }else{
                            nonexistFiles.add(localmusic);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns every local row whose song row has this hash value, with the hash bound and lower
     * quality types first through the sort order argument. Deleted rows and rows the user did not
     * add are included. Returns emptyList for an empty hash, and a failed query gives an empty
     * list from the mapper.
     */
    public static ArrayList<LocalMusic> getSameMusicList(String hashName){
        ArrayList<LocalMusic> list;
        if (TextUtils.isEmpty(hashName)) {
            list = emptyList;
        } else {
            KGLog.d("SIMON", "hash == " + hashName);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM ")
             .append("localmusic")
             .append(" LEFT JOIN ")
             .append("kugou_songs").append(" ON ")
             .append("kugou_songs").append(".").append("_id")
             .append(" = ")
             .append("localmusic").append(".").append("songid")
             .append(" LEFT JOIN ")
             .append("file").append(" ON ")
             .append("file").append(".").append("fileid")
             .append("=")
             .append("localmusic").append(".").append("fileid")
             .append(" WHERE ")
             .append("kugou_songs").append(".").append("hashValue").append("=?");
            
            String selection = sb.toString();
                                       
            Cursor cursor = null;
            try{
                cursor = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, selection, new String[]{hashName}, "file.qualitytype ASC");
            }catch(Exception e){
                if( cursor != null ){
                	cursor.close();
                }
                cursor = null;
            }

            list = getMusicAndFileFromAttachCursor(cursor);
            // list is never null here, since the mapper returns an empty list for a null cursor.
            KGLog.d("SIMON", "musics.size() == " + list.size());
        }
        return list;
    }
    
    /**
     * 
     *  根据给定的歌曲实体类批量查询本地的对应歌曲（根据hash 值）
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<LocalMusic> getSameMusicListInSongs(ArrayList<KGSong> songs){
        // Looks up local rows for the hash values of many songs at once, with one bound
        // placeholder per non-empty hash. For three songs where one has no hash, the clause is
        // "hashValue in (?,?)". When no song has a hash, it ends as "in ()" with no arguments.
        // Results are ordered by qualitytype and go through the path deduplication.
        ArrayList<LocalMusic> list;
        if (songs == null || songs.size() <= 0) {
            list = emptyList;
        } else {
            StringBuilder songhashs = new StringBuilder();
            ArrayList<String> hashArgs = new ArrayList<String>();
            songhashs.append(" in (");
            for (KGSong song : songs) {
                if(song==null||TextUtils.isEmpty(song.getHashValue())){
                    continue;
                }
                songhashs.append("?,");
                hashArgs.add(song.getHashValue());
            }
            if(songhashs.charAt(songhashs.length()-1)==','){
                songhashs.deleteCharAt(songhashs.length()-1); //去掉最后一个,
            }
            songhashs.append(")");
          
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM ")
              .append("localmusic")
              .append(" LEFT JOIN ")
              .append("kugou_songs").append(" ON ")
              .append("kugou_songs").append(".").append("_id")
              .append(" = ")
              .append("localmusic").append(".").append("songid")
              .append(" LEFT JOIN ")
              .append("file").append(" ON ")
              .append("file").append(".").append("fileid")
              .append("=")
              .append("localmusic").append(".").append("fileid")
              .append(" WHERE ")
              .append("kugou_songs").append(".").append("hashValue").append(songhashs);
                       
            String selection = sb.toString();
            
            // qualitytype goes in unqualified, as the sort order argument.
            String sortOrder = "qualitytype";
            
            Cursor cursor = null;
            try{
                cursor = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, selection, hashArgs.toArray(new String[hashArgs.size()]), sortOrder);
            }catch(Exception e){
                if( cursor != null ){
                	cursor.close();
                }
                cursor = null;
            }

            list = getMusicAndFileFromAttachCursor(cursor);
           
        }
        return list;
    }

    /**
     * Hard-deletes every local-music row whose file path starts with any of the given mount
     * prefixes; rows without a file or a path are kept. The test is plain startsWith, so "/mnt/sd"
     * also matches "/mnt/sdcard/a.mp3". Loading all rows first also removes rows with repeated or
     * empty paths.
     */
    public static void clearRepeatMountsFile(HashSet<String> repeatMounts) {
        ArrayList<LocalMusic> musicfiles = LocalMusicDao.getLocalMusicWithFile(ALL_LOCALDATA);
        ArrayList<LocalMusic> toDelete = new ArrayList<LocalMusic>();
        if(null != musicfiles) {
            for(LocalMusic musicfile : musicfiles) {
                if(musicfile.getFile() != null) {
                    String filePath = musicfile.getFile().getPath();
                    if(!TextUtils.isEmpty(filePath)) {
                        for(String path : repeatMounts) {
                            if(filePath.startsWith(path)) {
                                toDelete.add(musicfile);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // deleteLocalMusic returns 0 for an empty array, so nothing is deleted when no path
        // matched.
        LocalMusicDao.deleteLocalMusic(toDelete.toArray(new LocalMusic[0]));
    }
    /**
     * 批量删除本地歌曲
     * @param songs 要删除的歌曲
     */
    public static void batchDeleteAudioFromKGSongs(List<LocalMusic> songs) {
        if(null == songs || songs.size() == 0) {
            return;
        }
        // Deletes by each entry's local-music _id; null entries in the list are skipped by
        // deleteLocalMusic.
        LocalMusicDao.deleteLocalMusic(songs.toArray(new LocalMusic[songs.size()]));
        
    }
    /**
     * 
     *  清除过滤文件夹中的歌曲及没有文件的歌曲
     */
    @SuppressWarnings("deprecation")
    public static void clearFilterFolderFile() {
        // Hard-deletes rows whose file did not join and rows whose file path equals one of the
        // excluded paths. Unlike clearRepeatMountsFile, the test is exact string equality, not a
        // prefix match.
        HashSet<String> excludedFolders = MusicUtils.getExcludedPaths(KGCommonApplication.getAppContext());
        ArrayList<LocalMusic> musicfiles = LocalMusicDao.getLocalMusicWithFile(ALL_LOCALDATA);
        ArrayList<LocalMusic> toDelete = new ArrayList<LocalMusic>();
        if(musicfiles != null && musicfiles.size() > 0) {
            for(LocalMusic musicfile : musicfiles) {
                if(musicfile.getFile()!=null){
                    String filePath = musicfile.getFile().getPath();
                    if(!TextUtils.isEmpty(filePath)) {
                        for(String path : excludedFolders) {
                            if(filePath.equals(path)) {
                                toDelete.add(musicfile);
                                break;
                            }
                        }
                    }
                }else{
                    // A row with a null file is deleted as well.
                    toDelete.add(musicfile);
                }
            }
        }
        LocalMusicDao.deleteLocalMusic(toDelete.toArray(new LocalMusic[0]));
    }
    
    /**
     * 更新本地歌曲是否需要校正
     * @param song 要更新的歌曲
     */
    public static void updateIsNeedCorrectSong(LocalMusic song){
        // Writes both correction flags to every row with this file id. Exceptions, including one
        // from a null song, are logged and swallowed.
        try{
            Context context = KGCommonApplication.getAppContext();
            
            ContentValues values = new ContentValues();
            values.put("is_need_correct_song", song.getNeedCorrectSong());
            values.put("is_finish_correct_song", song.getFinishCorrectSong());
            // The file id is a long, so the appended selection holds only digits and an optional
            // minus sign, for example "fileid = 42".
            String selection = "fileid = " + song.getFileId();
            context.getContentResolver().update(LocalMusicContract.openUri, values , selection, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }    
    
    /**
     * Sets is_user_add to 1 or 0 on the rows that match each entry's song id and file id together,
     * in one batch. Returns true unless an exception is thrown, which includes a null list; it
     * does not report how many rows matched.
     */
    public static boolean updateIsUserAdd(ArrayList<LocalMusic> kgSongs , boolean isAdd){
        
        try{          
            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for(LocalMusic kgSong : kgSongs){
                values.clear();
                values.put("is_user_add", isAdd ? 1 : 0);
                // Both ids are appended as numbers, for example "songid = 5 AND fileid = 42".
                String selection = "songid = " + kgSong.getSongId() + " AND fileid = " + kgSong.getFileId();
                ops.add(ContentProviderOperation.newUpdate(LocalMusicContract.openUri).withValues(values).withSelection(selection, null).build());
            }
                        
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);

            
            return true;
            
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    

    /**
     * The null selection makes this apply to every row under openUri, marking all as user-added and
     * not deleted.
     */
    public static void resetIsUserAdd(){
        
        try{
            Context context = KGCommonApplication.getAppContext();
            ContentValues values = new ContentValues();
            values.put("is_user_add", 1);
            values.put("is_delete", 0);
            context.getContentResolver().update(LocalMusicContract.openUri, values , null, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }    
    
    /**
     * 尝试从displayName分离出artistName, 用以修复artistName
     * @return 是否修复了至少一首歌曲
     */
    @SuppressWarnings("deprecation")
    public static boolean fixArtistName(){
        // Scans every song row, splits its display name into artist and title with ArtistMatcher,
        // and overwrites artistName when the split artist differs ignoring case. Each fix is its
        // own update by _id. Returns true when at least one row changed. Any exception, including
        // one from a null cursor, stops the scan and keeps the fixes made so far.
        Context context = KGCommonApplication.getAppContext();
        Cursor cursor = null;
        int count = 0;
        try{
            cursor = context.getContentResolver().query(KugouSongsContract.songsPathUri, new String[]{"artistName", "display_name", "_id"}, null, null, null);    
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){                 
                String disPlayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artistName"));
                long  id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                ArtistMatcher matcher = ArtistMatcher.getInstance(context);
                String[] spliteName = matcher.splitArtistAndTitle(disPlayName);  
                String splitedArtistName = spliteName[0];
                // Only the copy in the array is cut at the first "、". splitedArtistName still
                // holds the full split artist, and that full value is the one written.
                if(spliteName[0].contains("、")){
                    spliteName[0] = spliteName[0].substring(0, spliteName[0].indexOf("、"));
                }
                //非未知歌手并且displayName中分离出的歌手与artistName不同
                if(!matcher.normalizeArtist(spliteName[0]).equals("未知歌手") && !splitedArtistName.equalsIgnoreCase(artistName)){
                    KGLog.i("ericpeng", "fix artistName, spliteName[0]:" + spliteName[0] + " artistName:" + artistName);
                    ContentValues cv = new ContentValues();
                    cv.put("artistName", splitedArtistName);
                    String selection = "_id = " + id;
                    context.getContentResolver().update(KugouSongsContract.songsPathUri, cv, selection, null);                   
                    count = count + 1;
                }             
                cursor.moveToNext();
            }
                          
        }catch(Exception e){
            
        }finally{
        	if( cursor != null ){
        		cursor.close();
        	}            
        }
        if(count > 0){
            return true;
        }else{
            return false;
        }
    
    }
    
    /**
     * 获得用户添加且未删除的歌曲文件路径列表,用于统计
     * @return 文件路径列表
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<String> getUserAddAudioFromKGSongsForStatics(){
        // Collects the distinct non-null file paths of live user-added songs, for statistics. Only
        // file.filepath is selected. Returns null when the query fails or reading throws.
        String sql = "SELECT file.filepath FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid WHERE localmusic.is_user_add= 1 AND localmusic.is_delete=0";
        Cursor cursor = null;
        try{
            cursor = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.contentUri, null, sql, null, null);
        }catch(Exception e){
        	if( cursor != null ){
        		cursor.close();
        	}            
            cursor = null;
        }
      
        return getMusicAndFileFromAttachCursorForStatics(cursor);
        
    }
    
    /**
     * Maps a cursor to its distinct non-null filepath values in first-seen order and closes it.
     * Unlike getMusicAndFileFromAttachCursor, repeats are skipped but never deleted. Returns null
     * for a null cursor or when reading fails; it never returns a partial list.
     */
    public static ArrayList<String> getMusicAndFileFromAttachCursorForStatics(Cursor cursor){
        if (cursor != null) {
            HashSet<String> pathSets = new HashSet<String>();
            ArrayList<String> pathList = null;
            try {
                pathList = new ArrayList<String>();
                cursor.moveToFirst();
                String filePath = null;
                while (!cursor.isAfterLast()) {
                    //先检查路径，没有路径不要
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow("filepath"));
                    if(filePath != null && !pathSets.contains(filePath)){
                        pathSets.add(filePath);
                        pathList.add(filePath);
                    }
                    cursor.moveToNext();
                }     
            } catch (Exception e) {          
                e.printStackTrace();
                pathList = null;
            } finally {
                cursor.close();
            }
            return pathList;
        } else {
            return null;
        }
    }

}
