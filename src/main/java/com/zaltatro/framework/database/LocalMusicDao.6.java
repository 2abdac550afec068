package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.util.BatchProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalMusicDao {

	/**
	 * Shared empty result for queryLocalLogicDeleteMusics failures. The same instance goes to
	 * every caller, so callers must not add to it.
	 */
	private static final ArrayList<LocalMusic> emptyList = new ArrayList<LocalMusic>(0);
	/**
	 * Shared empty result for an empty folder argument. Like emptyList it is one instance for all
	 * callers and must stay empty.
	 */
	private static ArrayList<LocalMusic> sEmptyLocalMusicList = new ArrayList<LocalMusic>(0);

	/**
	 * 将本地歌曲中的旧歌曲id更新为新的歌曲id
	 * @param oldMusicId
	 * @param newMusicId
	 * @return
	 */
	public static boolean updateMusicId(long oldMusicId, long newMusicId){
		// Matches every row that has the old id, so one call can move several local songs at once.
		String whereClause = "songid = ?";

		ContentValues values = new ContentValues();
		values.put("songid", newMusicId);
		
		// Exceptions from the resolver are not caught here and reach the caller, unlike the album
		// update methods below.
		int count = KGCommonApplication.getAppContext().getContentResolver().update(LocalMusicContract.openUri,
				values, whereClause, new String[] { String.valueOf(oldMusicId)});

		// True when at least one row matched. False means no row had oldMusicId, not that the
		// write failed.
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
		
		// Builds one update per changed id and runs them as a single batch instead of one resolver
		// call each.
		ArrayList<ContentProviderOperation> updateOperations = new ArrayList<ContentProviderOperation>();
		
		// Entries run in HashMap iteration order. If a key is also another entry's value, e.g.
		// {1→2, 2→3}, rows moved from 1 to 2 may then be moved again to 3, depending on that
		// order.
		Iterator<Map.Entry<Long, Long>> iterator = correctSidMap.entrySet().iterator();
		while(iterator.hasNext()){
			 Map.Entry<Long, Long> musicIdMap = iterator.next();
			 
			 // Unboxing a null key or value throws NullPointerException, so the map must hold no
			 // nulls.
			 long oldMusicId = musicIdMap.getKey();
			 long newMusicId = musicIdMap.getValue();

			 // Equal ids are skipped because the update would change nothing.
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
		
		// Runs even when every entry was skipped or the map was empty, with an empty operation
		// list.
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), updateOperations);

	}
	
	/**
	 * Matches on the originalFileName column, so path must equal that stored value exactly.
	 */
	public static boolean updateMusicAlbumIdByOriginalFileName( String path,long album_id)
	{
		int count = 0;
		String whereClause = "originalFileName = ?";

		ContentValues values = new ContentValues();
		values.put("album_id", album_id);
		// Any exception is swallowed, so a failed update and an unmatched name both return false.
		try
		{
			count = KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri,
					values, whereClause, new String[] { path});

			if (count > 0){ return true;} 
		}catch(Exception e){}
		
		return false;
	
	}

	/**
	 * Same matching as updateMusicAlbumIdByOriginalFileName, but it writes album_match_time.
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
	 * Matches by display_name. Every row with that name gets the album id.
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
	 * Same matching as updateMusicAlbumId, but it writes album_match_time.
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
	 * Returns "" when the cursor is null, no row matches or the query throws. A NULL artistName
	 * column comes back as null, not "".
	 */
	public static String getArtistNameByAlbumId(long albumId)
	{
		StringBuffer sql = new StringBuffer();
		// The whole SELECT is passed as the selection argument of query(), with the album id bound
		// to the single "?".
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
			
			// When several songs share the album, only the first row's artist is returned.
			cursor.moveToFirst();
			
			if(cursor.isAfterLast()) return "";
			
			String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artistName"));
			
			return artistName;
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			// The cursor is closed on every path, including the early returns inside try.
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
		// Thin wrapper that classifies by the "singer" column, passing order and isUserAdd through
		// unchanged.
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

		String orderString;

		// order 0 puts the newest additions first. Order 1 sorts by file name using the locale's
		// collation. Any other value falls back to localmusic._id.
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

		// Every list query here selects the same columns because they all feed
		// getMusicAndFileFromAttachCursor. Keep the lists in step when adding or removing a
		// column.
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

		// The WHERE on kugou_songs.album_id drops local rows with no joined kugou_songs row,
		// because NULL never equals the bound id, despite the LEFT JOIN.
		Cursor cursor = null;
		ArrayList<LocalMusic> localMusics = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[]{albumId + ""}, null);

			// Only rows with is_user_add = 1 and is_delete = 0 are returned. On an exception
			// localMusics stays null, so callers must handle null rather than an empty list.
			localMusics = getMusicAndFileFromAttachCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// A failing close is ignored so it cannot replace the result already read.
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return localMusics;
	}

	/**
	 * Counts rows by running the full joined query and taking getCount(). Unlike
	 * queryLocalAudiosFromKGSongByAlbum there is no is_delete filter, so logically deleted rows
	 * are counted too.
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
		// Appended separately from the SELECT above. The trailing " WHERE " needs exactly this
		// condition after it.
		sql.append("localmusic").append(".").append("is_user_add").append(" = 1")
				.append(" AND ")
				.append("kugou_songs").append(".").append("album_id").append("=?");

		Cursor cursor = null;
		int count = 0;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(LocalMusicContract.contentUri, null, sql.toString(),
							new String[] { albumId + "" }, null);

			// A null cursor or an exception both leave the count at 0.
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

		// An empty or null folder returns the shared empty list without querying.
		if (TextUtils.isEmpty(folder)){
			return sEmptyLocalMusicList;
		}
		
		String orderString;

		// Same order codes as queryLocalAudiosFromKGSongByAlbum: 0 newest first, 1 by localized
		// name, otherwise by _id.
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

		// Matches parentpath exactly, so only files directly in that folder are returned, not
		// files in its subfolders. Deleted rows are excluded.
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
			// After a failed query the cursor is null, and the null is still handed to
			// getMusicAndFileFromAttachCursor below.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

		localMusics = getMusicAndFileFromAttachCursor(cursor);
		return localMusics;
	}
	
	/**
	 * 查询被逻辑删除的本地歌曲
	 * 
	 * @return
	 */
	public static ArrayList<LocalMusic> queryLocalLogicDeleteMusics() {

		// Selects only rows with is_delete = 1, the logically deleted songs, and binds no
		// arguments.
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

			// On failure the caller gets the shared emptyList rather than null.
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
		
		int result = 0;

		// A null or empty list returns 0 without touching the database, since "_id IN ()" would
		// not be valid SQL.
		if(localMusicArray != null && localMusicArray.size() > 0){
			
			// The ids are written into the clause as numbers and no selection args are used. For
			// ids 3, 7 and 9 the clause is "_id IN (3,7,9)".
			StringBuilder whereClause = new StringBuilder("_id");
			whereClause.append(" IN (");

			ContentValues values = new ContentValues();
			// Restoring also clears is_user_add, so restored rows no longer match the album
			// queries, which need is_user_add = 1.
			values.put("is_delete", 0);
			values.put("is_user_add", 0);
			
			for (int i = 0; i < localMusicArray.size(); i++){
				if (i > 0){
					whereClause.append(",");
				}
				whereClause.append(localMusicArray.get(i).getId());
			}
			whereClause.append(")");
			
			
			// The return value is the number of rows the resolver reports as updated, which can be
			// fewer than the list size if some ids no longer exist.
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

		StringBuilder sql = new StringBuilder();

		// An empty or null path returns null before any query is built.
		if (TextUtils.isEmpty(filepath)){
			return null;
		}
		// Matches the full filepath exactly and skips deleted rows.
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
			// A failed query leaves cursor null, and it is still passed on below.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}

        localMusics = getMusicAndFileFromAttachCursor(cursor);
		
		// Several matching rows are possible, but only the first is kept. Null means no match.
		if(localMusics != null && localMusics.size() > 0){
			localMusic = localMusics.get(0);
		}
		return localMusic;
	}

	/**
	 * Kept as a separately named entry point that returns the time-sorted list unchanged.
	 */
	public static ArrayList<LocalMusic> getAudioFromKGSongsOrderByAddDate()
	{
		return getAudioFromKGSongsSortedByTime();
	}

}
