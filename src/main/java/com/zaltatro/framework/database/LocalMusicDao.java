package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeleteMessageProvider;
import com.zaltatro.framework.database.util.BatchProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LocalMusicDao {
	public static final int ALL_LOCALDATA = -1;
	public static final int TYPE_CHINESE = 3;
	public static final int TYPE_ENGLISH = 1;
	public static final int TYPE_NUMBER = 2;
	public static final int TYPE_OTHER = 0;
	private static String downloadPath;
	private static int maxsize = 500;
	private static final ArrayList<LocalMusic> emptyList = new ArrayList<LocalMusic>(
			0);

	private static HashSet<String> extStoreFolder;
	/**
	 * Values stored in is_delete.
	 */
	public static final int LOGIC_DELETE = 1;
	public static final int UN_DELETE = 0;
	/**
	 * These are shared instances; adding to them would change them for every user.
	 */
	public static ArrayList<KGSong> sEmptyKGSongList = new ArrayList<KGSong>(0);
	public static ArrayList<LocalMusic> unKnowAlbumLocalMusics = new ArrayList<LocalMusic>();
	public static final ArrayList<SongClassification> sEmptySongClassificationList = new ArrayList<SongClassification>(0);
	private static ArrayList<LocalMusic> sEmptyLocalMusicList = new ArrayList<LocalMusic>(0);

	/**
	 * This returns the first row ordered by _id, or null if there is none.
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
		List<LocalMusic> mlist = getLocalMusicFromCursor(cursor);
		LocalMusic mLocalMusic = null;
		if (mlist != null && mlist.size() > 0) {
			mLocalMusic = mlist.get(0);
		}
		return mLocalMusic;
	}

	/**
	 * localmusic is joined to kugou_songs by songid and the first row for the file id is returned,
	 * or null.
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
	 * "" is passed as fee_album_id.
	 */
	public static long addLocalMusic(long songid, long fileid, int musictype) {
		return addLocalMusic(songid, fileid, musictype, "");
	}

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
			newId = ContentUris.parseId(uri);
		} else {
			// -1 means the provider returned no URI for the inserted row.
			newId = -1L;
		}
		return newId;
	}

	public static int bulkInsertLocalMusic(LocalMusic[] mlocalMusic,
			int musictype) {
		int count = 0;
		if (mlocalMusic == null || mlocalMusic.length == 0) {
			return count;
		}
		// Every entry must be non-null, because its fields are read directly.
		ContentValues[] perms = new ContentValues[mlocalMusic.length];
		for (int i = 0; i < mlocalMusic.length; i++) {
			perms[i] = new ContentValues();
			perms[i].put("songid", mlocalMusic[i].getSongId());
			perms[i].put("fileid", mlocalMusic[i].getFileId());
			perms[i].put("musictype", musictype);
			perms[i].put("is_delete", UN_DELETE);
			// Unlike addLocalMusic, which always stores 1, the flag here comes from each entry.
			perms[i].put("is_user_add",
					mlocalMusic[i].getUserAdd() ? 1 : 0);

			// The path is recorded for each entry before the bulk insert runs, so it is recorded
			// even if the insert then fails.
			DeleteMessageProvider.getInstance().record(mlocalMusic[i].getFilePath(), 100);

		}
		count = KGCommonApplication
				.getAppContext()
				.getContentResolver()
				.bulkInsert(LocalMusicContract.openUri, perms);
		return count;
	}

	public static int deleteLocalMusic(LocalMusic[] musics) {
		if (musics == null || musics.length == 0) {
			return 0;
		}

		int count = 0;
		StringBuilder selection = new StringBuilder();

		selection.append("_id").append(
				" IN (");
		for (int i = 0; i < musics.length; i++) {
			// Null entries are skipped rather than added to the id list.
			if(musics[i] == null)
				continue;
			
			selection.append(musics[i].getId()).append(",");
		}

		// The last character is a comma only if at least one non-null id was appended; for ids 3
		// and 7 this yields "_id IN (3,7)".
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
		} catch (SQLiteDiskIOException sdk) {
			sdk.printStackTrace();
			// -1 marks a disk I/O failure, so callers can tell it apart from 0 rows deleted.
			count = -1;
		}

		return count;
	}

	public static int updateDeleteState(final LocalMusic[] localMusics,
			int deleteState) {
		int count = 0;
		try {
			ContentValues cv = new ContentValues();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			StringBuilder where = new StringBuilder();

			for (int i = 0; i < localMusics.length; i++) {
				// The same ContentValues is reused for every row, since each row gets identical
				// values.
				cv.put("is_delete", deleteState);
				// A logical delete also clears is_user_add to 0; restoring a row sets it back to
				// 1.
				cv.put("is_user_add", deleteState == LOGIC_DELETE ? 0 : 1);
				where.append("_id").append(
						"=").append(localMusics[i].getId());
				operations.add(ContentProviderOperation
						.newUpdate(LocalMusicContract.openUri)
						.withValues(cv)
						.withSelection(where.toString(), null).build());
				where.setLength(0);// 清空SQL语句
			}

			ArrayList<ContentProviderResult> results = BatchProvider
					.applyBatch2(KGCommonApplication.getAppContext(),
							operations);
			if (results != null) {
				// The count is the number of results returned by the batch, not the sum of rows
				// changed.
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
		// -1 is returned for null or empty input; 0 means the delete ran but matched nothing.
		int count = -1;
		if (filedids != null && filedids.length != 0) {
			StringBuffer selection = new StringBuffer();
			selection.append("fileid")
					.append(" in (");
			for (int i = 0; i < filedids.length; i++)
				selection.append(filedids[i]).append(",");

			// This drops the trailing comma, which is present because the array is known to be
			// non-empty; fileids {5,9} give "fileid in (5,9)".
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

	public static boolean upDateLocalMusicWithMusicsAlbumId(
			List<LocalMusic> localMusics) {
		boolean bulkUpdate = true;
		try {
			ContentValues cv = new ContentValues();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < localMusics.size(); i++) {
				LocalMusic mLocalMusic = localMusics.get(i);
				// Every song in kugou_songs whose display_name matches has album_id reset to "0",
				// so songs that share a name are all reset.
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
		// The result is true unless an exception is thrown; the batch result is not checked.
		return bulkUpdate;
	}

	public static boolean upDateLocalMusicWithCorrectSong(
			List<LocalMusic> localMusics) {
		boolean bulkUpdate = true;
		try {
			ContentValues cv = new ContentValues();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < localMusics.size(); i++) {
				LocalMusic mLocalMusic = localMusics.get(i);

				// Both keys are overwritten on each pass, so reusing cv does not carry one song's
				// values into the next.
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
	 * This reads localmusic rows only, with no join, and returns the first match ordered by _id,
	 * or null.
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
	 * This returns the subset of the given file ids that have a row in localmusic. Null or empty
	 * input gives an empty set without any query.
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
		// For fileids {5,9} this is "fileid in (5,9)".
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

	public static boolean isLocalMusicByFileId(long filedid) {
		boolean isLocalMusic = false;
		// -1 is treated as "no file id" and returns false without querying.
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
				// One matching row is enough; a failed query leaves the result false.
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

	public static LocalMusic getLocalMusicByFileId(long filedid) {
		StringBuilder sql = new StringBuilder();
		// The file id is a long concatenated straight into the SQL, so only digits and a sign can
		// appear.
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
		// Ids are joined with " or "; [5,9] gives "localmusic.fileid = 5 or localmusic.fileid =
		// 9". The list must be non-null.
		for (int i = 0; i < filedids.size(); i++) {
			if (i < filedids.size() - 1) {
				fildids.append("localmusic").append(".").append("fileid")
						.append(" = ").append(filedids.get(i)).append(" or ");
			} else {
				fildids.append("localmusic").append(".").append("fileid")
						.append(" = ").append(filedids.get(i));
			}
		}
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
		ArrayList<LocalMusic> mlist = getLocalMusicFromCursor(cursor, true);
		if (mlist != null && mlist.size() > 0) {
			return mlist;
		}
		// When nothing is found this returns null, not an empty list.
		return null;
	}

	/**
	 * Any failure is swallowed and gives null; the stack trace is printed only when debug logging
	 * is on.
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
	 * Columns are qualified by table because both tables have an _id column; this list is shared
	 * by all the join queries here.
	 */
	private static final String SELECTCOLUMN = "localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge";

	/**
	 * This is the file columns followed by the same column list as SELECTCOLUMN.
	 */
	private static final String ATTACHFILESELECTCOLUMN = "file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge";

	private static final String SELECT_COLOMN_FILEPATH = "file.filepath";
}
