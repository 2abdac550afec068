/*
 * Static helpers that read and write the songs table through the app's ContentResolver, always
 * addressing the songs content URI. Writes turn KGMusic fields into ContentValues and send them as
 * single inserts, bulk inserts, plain updates or batched ContentProviderOperation lists through
 * BatchProvider. Reads map cursor rows back into KGMusic objects, mostly through
 * getKGMusicFromCursor. That method also re-splits artist and track for rows whose flag lacks bit
 * 2 and writes them back, so a read can trigger an update. Hash lookups either bind the hash as a
 * selection argument or build a quoted IN list escaped with sqliteEscape. replaceMusic and
 * replaceMusics move other tables' references from an old song id to a new one and delete the old
 * row.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.relay.CommonServiceUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.musicfees.MusicFeesUtils;
import com.zaltatro.framework.mymusic.cloud.sync.error.ErrorMusicEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KGMusicDao {
	
	/**
	 * Comma-joined list of table-qualified song columns, in a form that can be dropped straight
	 * into a SELECT clause. Prefixing each column with the table name keeps it unambiguous when a
	 * query joins other tables that have columns of the same name.
	 */
	public static final String SELECTCOLUMN = "kugou_songs._id,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.display_name,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.genre_id,kugou_songs.album_match_time,kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.author_id,kugou_songs.flag,kugou_songs.charge";
	/**
	 * One shared zero-capacity list that getAllKGSongs and getSimpleKGSongListForCursor return
	 * when there is no cursor or mapping fails. Because every such caller gets this same instance,
	 * a caller that adds to the returned list changes what all later callers see, so callers
	 * should treat it as read-only.
	 */
	public static ArrayList<KGMusic> sEmptyKGSongList = new ArrayList<KGMusic>(0);
	
	/**
	 * Inserts one row holding only a fixed display name, track name and hash. It returns the new
	 * row id parsed from the URI the provider hands back, or -1 when the provider returns null.
	 */
	public static long testInsert(){
		ContentValues values = new ContentValues();
		values.put("display_name", "displayname");
		values.put("trackName", "trackname");
		values.put("hashValue", "hashvalue");
		Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(KugouSongsContract.songsPathUri, values);
		if (uri != null)
			return ContentUris.parseId(uri);
		else
			return -1;
	}
	

	/**
	 * Overwrites the track and artist names with the two halves that
	 * CommonServiceUtil.splitArtistAndTitle derives from the display name: index 0 becomes the
	 * artist and index 1 the track. Every insert path calls this before it builds its
	 * ContentValues, so the stored names come from the display name, not from the names already on
	 * the object. A null music is ignored.
	 */
	public static void matcherArtistAndTrack(KGMusic music){
		if(music!=null){
			String[] namePair = CommonServiceUtil.splitArtistAndTitle(music.getDisplayName());
			music.setTrackName(namePair[1]);
			music.setArtistName(namePair[0]);
		}
	}

	/**
	 * 
	 * @param playlistMusics 获取sid
	 * @return Hashmap, Key="FileHashValue", Value="Sid"
	 */
	public static HashMap<String, Long> getSidHashMap(List<PlaylistMusic> playlistMusics){
		// Returns null when the list is null or empty. If every entry has an empty hash, the built
		// string is empty and the delegate also returns null.
		HashMap<String, Long> hashMap = null;
		if (playlistMusics != null && playlistMusics.size() != 0) {
			// Builds a comma-separated list of quoted, escaped hashes for an SQL IN clause. For
			// example, hashes a and b'c give 'a', 'b''c'. Entries with an empty hash add nothing,
			// and the separator is only written once the builder already holds text.
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0, length = playlistMusics.size(); i < length; i++) {
				if (!TextUtils.isEmpty(playlistMusics.get(i).getHash())) {
					if (stringBuilder.length() != 0)
						stringBuilder.append(", ");
					stringBuilder.append("'" + sqliteEscape(playlistMusics.get(i).getHash()) + "'");
				}
			}
			hashMap = getSidHashMap(stringBuilder.toString());
		}
		return hashMap;
	}
	
	/**
	 * Works like the PlaylistMusic overload but takes each hash from entry.music. Every entry must
	 * therefore carry a non-null music, or getHashValue throws.
	 */
	public static HashMap<String, Long> getSidHashMapFromErrorMusic(List<ErrorMusicEntry> errorMusics){
		HashMap<String, Long> hashMap = null;
		if (errorMusics != null && errorMusics.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0, length = errorMusics.size(); i < length; i++) {
				if (!TextUtils.isEmpty(errorMusics.get(i).music.getHashValue())) {
					if (stringBuilder.length() != 0)
						stringBuilder.append(", ");
					stringBuilder.append("'" + sqliteEscape(errorMusics.get(i).music.getHashValue()) + "'");
				}
			}
			hashMap = getSidHashMap(stringBuilder.toString());
		}
		return hashMap;
	}
	
	/**
	 * hashGroup is put into the IN clause exactly as given, so it must already be quoted and
	 * escaped the way the two list overloads build it. The result is null for an empty group or a
	 * null cursor; otherwise it is a map, possibly empty, that is keyed by hash.
	 */
	public static HashMap<String, Long> getSidHashMap(String hashGroup) {
		String where;
		HashMap<String, Long> resultMusicList = null;
		Cursor cursor = null;
		if (!TextUtils.isEmpty(hashGroup)) {
			where = "hashValue IN ( " + hashGroup + " ) ";
			where += "";
			
			try {
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri,
						new String[]{"hashValue", ""}, where, null, "");
				if (cursor != null) {
					resultMusicList = new HashMap<String, Long>();
					// On an empty cursor moveToFirst fails and isAfterLast reports true, so the
					// loop body never runs and an empty map is returned.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String key = cursor.getString(cursor.getColumnIndex("hashValue"));
						long value = cursor.getLong(cursor.getColumnIndex(""));
						// When two rows share a hash, the later row's value replaces the earlier
						// one in the map.
						resultMusicList.put(key, value);
						cursor.moveToNext();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return resultMusicList;
	}
	
	/**
	 * 批量插入歌曲至数据库
	 * @param musics
	 * @return
	 */
	public static long bulkInsertMusic(List<PlaylistMusic> musics) {
		// Returns -1 when the list is null or empty, and also when every entry is skipped, because
		// then nothing is sent to the provider. Otherwise the result is whatever
		// BatchProvider.bulkInsertBatched reports for the built array.
		long result = -1;
		if (musics == null || musics.size() == 0)
			return result;
		int size = musics.size();
		KGMusic music = null;
		PlaylistMusic playlistMusic = null;
		ArrayList<ContentValues> vs = new ArrayList<ContentValues>(musics.size());
		ContentValues values = null;
		for (int i = 0; i < size; i++) {
			playlistMusic = musics.get(i);
			music = playlistMusic.getMusic();
			// Entries without a music object or without a hash are left out, so every row that
			// reaches the provider has a hashValue.
			if (music == null || TextUtils.isEmpty(music.getHashValue())) {
				continue;
			}
			// This mutates the caller's KGMusic: its track and artist names are replaced by the
			// split of its display name before they are copied into the row.
			matcherArtistAndTrack(music);
			values = new ContentValues();
			
			values.put("display_name", music.getDisplayName());
			values.put("trackName", music.getTrackName());
			values.put("albumName", music.getAlbumName());
			values.put("album_id", music.getAlbumId());
			values.put("track_id", music.getTrackId());
			values.put("artistName", music.getArtistName());
			values.put("genre", music.getGenre());
			values.put("artist_id", music.getArtistId());
			
			// add_date and modified_date each read the clock separately, so the two values can
			// differ by a millisecond.
			values.put("add_date", System.currentTimeMillis());
			values.put("modified_date", System.currentTimeMillis());
			
			values.put("size", music.getSize());
			values.put("hashValue", music.getHashValue());
			values.put("bitrate", music.getBitrate());
			values.put("duration", music.getDuration());
			values.put("m4a_hash", music.getM4aHash());
			values.put("m4a_size", music.getM4aSize());
			values.put("", music.getM4aUrl());
			values.put("hash_320", music.getHash320());
			values.put("size_320", music.getSize320());
			values.put("sq_hash", music.getSqHash());
			values.put("sq_size", music.getSqSize());
			
			values.put("mvHashvalue", music.getMvHashValue());
			values.put("mvtrack", music.getMvTrack());
			values.put("", music.getMvType());
			values.put("mv_match_time", music.getMvMatchTime());
			values.put("is_server_hash", music.getHashType());
			values.put("accompaniment_hash", music.getAccompanimentHash());	
			values.put("accompaniment_time", music.getAccompanimentTime());
			values.put("charge", music.getCharge());
			values.put("author_id", music.getAuthorId());
			// Setting flag to 2 marks the names as already split. isHaveUpdateArtistName then
			// returns false for this row, so getKGMusicFromCursor will not re-split it or write it
			// again.
			values.put("flag", 2);
			vs.add(values);
		}
		
		// vs is created above and never reassigned, so only its size decides whether the bulk
		// insert runs.
		if (vs != null && vs.size() > 0) {
			ContentValues[] valuesArray = new ContentValues[vs.size()];
			vs.toArray(valuesArray);
			result = BatchProvider.bulkInsertBatched(KGCommonApplication.getAppContext(), KugouSongsContract.songsPathUri, valuesArray);
		}
		return result;
	}
	
	/**
	 * Inserts one song with the same column set as bulkInsertMusic, after splitting its display
	 * name into artist and track. Unlike bulkInsert and insertKGMusics, it writes no genre_id. It
	 * returns the new row id, or -1 for a null music or when the provider returns no URI.
	 */
	public static long insertMusic(KGMusic music){
		long result = -1;
		if(music!=null){
			matcherArtistAndTrack(music);
			ContentValues values = new ContentValues();
			
			values.put("display_name", music.getDisplayName());
			values.put("trackName", music.getTrackName());
			values.put("albumName", music.getAlbumName());
			values.put("album_id", music.getAlbumId());
			values.put("track_id", music.getTrackId());
			values.put("artistName", music.getArtistName());
			values.put("genre", music.getGenre());
			values.put("artist_id", music.getArtistId());
			
			values.put("add_date", System.currentTimeMillis());
			values.put("modified_date", System.currentTimeMillis());
			
			values.put("size", music.getSize());
			values.put("hashValue", music.getHashValue());
			values.put("bitrate", music.getBitrate());
			values.put("duration", music.getDuration());
			values.put("m4a_hash", music.getM4aHash());
			values.put("m4a_size", music.getM4aSize());
			values.put("", music.getM4aUrl());
			values.put("hash_320", music.getHash320());
			values.put("size_320", music.getSize320());
			values.put("sq_hash", music.getSqHash());
			values.put("sq_size", music.getSqSize());
			
			values.put("mvHashvalue", music.getMvHashValue());
			values.put("mvtrack", music.getMvTrack());
			values.put("", music.getMvType());
			values.put("mv_match_time", music.getMvMatchTime());
			values.put("is_server_hash", music.getHashType());
			values.put("accompaniment_hash", music.getAccompanimentHash());	
			values.put("accompaniment_time", music.getAccompanimentTime());
			values.put("charge", music.getCharge());
			values.put("author_id", music.getAuthorId());
			values.put("flag", 2);
			
			Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(KugouSongsContract.songsPathUri, values);
			if (uri != null)
				result = ContentUris.parseId(uri);
		}
		return result;
	}
	
	/**
	 * 根据扫描得到的音乐信息插入歌曲表
	 * @return 插入成功时，返回插入的记录的ID，否则返回-1
	 */
	public static long insertFromScan(String songName ,String track ,String albumName ,String artistName,long duration , String filepath,long size) {
		// Shorthand for the isMatcher overload with isMatcher false, so the row gets no flag value
		// from this code.
		return insertFromScan(songName, track, albumName, artistName, duration, filepath, size, false);
	}
	
	/**
	 * 根据扫描得到的音乐信息插入歌曲表
	 * @return 插入成功时，返回插入的记录的ID，否则返回-1
	 */
	public static long insertFromScan(String songName ,String track ,String albumName ,String artistName,long duration , String filepath,long size , boolean isMatcher, String originalFileName) {
		// Inserts a row built only from scan data: names, duration, size and an original file
		// name, with no hash. It returns the new id, or -1 when the provider returns null.
		ContentValues values = assembleKGMusicValuesForScan(songName, track, albumName, artistName, duration, filepath, size,isMatcher,originalFileName);
		Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(KugouSongsContract.songsPathUri, values);
		if (uri != null)
			return ContentUris.parseId(uri);
		else
			return -1;
	}	
	
	/**
	 * 根据扫描得到的音乐信息插入歌曲表
	 * @return 插入成功时，返回插入的记录的ID，否则返回-1
	 */
	public static long insertFromScan(String songName ,String track ,String albumName ,String artistName,long duration , String filepath,long size , boolean isMatcher) {
		// Passes an empty original file name, so assembleKGMusicValuesForScan falls back to the
		// name taken from filepath.
		ContentValues values = assembleKGMusicValuesForScan(songName, track, albumName, artistName, duration, filepath, size,isMatcher, "");
		Uri uri = KGCommonApplication.getAppContext().getContentResolver().insert(KugouSongsContract.songsPathUri, values);
		if (uri != null)
			return ContentUris.parseId(uri);
		else
			return -1;
	}		
		
	/**
	 * Unlike bulkInsertMusic, every array element is converted with no skipping. Elements must
	 * therefore be non-null: matcherArtistAndTrack ignores null, but the next getter call would
	 * throw. It returns -1 for a null or empty array; otherwise it returns the row count that
	 * ContentResolver.bulkInsert reports.
	 */
	public static int bulkInsert(KGMusic[] musics){
		int result = -1;
		if(musics!=null && musics.length!=0){
			ContentValues[] values = new ContentValues[musics.length];
			for (int i = 0; i < musics.length; i++) {
				matcherArtistAndTrack(musics[i]);
				values[i] = new ContentValues();		
				values[i].put("display_name", musics[i].getDisplayName());	
				values[i].put("trackName", musics[i].getTrackName());
				values[i].put("albumName", musics[i].getAlbumName());
				values[i].put("album_id", musics[i].getAlbumId());
				values[i].put("track_id", musics[i].getTrackId());
				values[i].put("artistName", musics[i].getArtistName());
				values[i].put("genre", musics[i].getGenre());
				values[i].put("artist_id", musics[i].getArtistId());
				values[i].put("add_date", System.currentTimeMillis());	
				values[i].put("modified_date", System.currentTimeMillis());								
				values[i].put("size", musics[i].getSize());	
				values[i].put("hashValue", musics[i].getHashValue());
				values[i].put("bitrate", musics[i].getBitrate());
				values[i].put("duration",musics[i].getDuration());
				values[i].put("m4a_hash", musics[i].getM4aHash());
				values[i].put("m4a_size", musics[i].getM4aSize());
				values[i].put("", musics[i].getM4aUrl());
				values[i].put("hash_320", musics[i].getHash320());
				values[i].put("size_320", musics[i].getSize320());
				values[i].put("sq_hash", musics[i].getSqHash());
				values[i].put("sq_size", musics[i].getSqSize());
				values[i].put("mvHashvalue", musics[i].getMvHashValue());	
				values[i].put("mvtrack", musics[i].getMvTrack());	
				values[i].put("", musics[i].getMvType());
				values[i].put("mv_match_time", musics[i].getMvMatchTime());			
				values[i].put("is_server_hash", musics[i].getHashType());	
				// This path, unlike insertMusic and bulkInsertMusic, also writes genre_id.
				values[i].put("genre_id", musics[i].getGenreId());
				values[i].put("accompaniment_hash", musics[i].getAccompanimentHash());	
				values[i].put("accompaniment_time", musics[i].getAccompanimentTime());
				values[i].put("charge", musics[i].getCharge());
				values[i].put("author_id", musics[i].getAuthorId());
				values[i].put("flag", 2);
			}
			result = KGCommonApplication.getAppContext().getContentResolver().bulkInsert(KugouSongsContract.songsPathUri,values);
		}		
		return result;
	}
	
	/**
	 * For each incoming song, it reuses the id of an equal song already in the table; otherwise it
	 * inserts the song and stores the new id on the object. getAllKGSongs loads only id and hash
	 * for every row, and each incoming song is compared against all of them, so the cost grows
	 * with table size times input size.
	 */
	@Deprecated
	public static void insertKGMusics(ArrayList<KGMusic> songs) {
		
		if (songs != null && songs.size() > 0){

			// One ContentValues instance serves every insert. It is cleared before each use so
			// that columns from the previous song do not carry over.
			ContentValues values = new ContentValues();

			ArrayList<KGMusic> tempSongs = getAllKGSongs();

			long id = -1;
			for (KGMusic music : songs) {
                // The starting id is the song's own id. A song that already has a positive id is
                // therefore never inserted, even when no equal row is found.
                id = music.getId();
                if (tempSongs != null && tempSongs.size() > 0) {
                    for (KGMusic tempmusic : tempSongs){
                    	// Whether two songs match depends only on KGMusic.equals. The table side
                    	// holds only id and hashValue from getAllKGSongs.
                    	if(music.equals(tempmusic)){
                    		id = tempmusic.getId();
                    		break;
                    	}
                    }
                }
                
                if(id>0){
                	music.setId(id);
                }
                else{
                	matcherArtistAndTrack(music);
                    values.clear();
                    values.put("display_name", music.getDisplayName());
                    values.put("trackName", music.getTrackName());
                    values.put("albumName", music.getAlbumName());
                    values.put("album_id", music.getAlbumId());
                    values.put("track_id", music.getTrackId());
                    values.put("artistName", music.getArtistName());
                    values.put("genre", music.getGenre());                                                        
                    values.put("artist_id", music.getArtistId());    
        			values.put("add_date", System.currentTimeMillis());
        			values.put("modified_date", System.currentTimeMillis());

                    values.put("size", music.getSize());
                    values.put("hashValue", music.getHashValue());
                    values.put("bitrate", music.getBitrate());
                    values.put("duration", music.getDuration());
                    values.put("m4a_hash", music.getM4aHash());
                    values.put("m4a_size", music.getM4aSize());
                    values.put("", music.getM4aUrl());
                    values.put("hash_320", music.getHash320());
                    values.put("size_320", music.getSize320());
                    values.put("sq_hash", music.getSqHash());
                    values.put("sq_size", music.getSqSize());

                    values.put("mvHashvalue", music.getMvHashValue());	
     
                    values.put("mvtrack", music.getMvTrack());	
                    values.put("", music.getMvType());
                    values.put("mv_match_time", music.getMvMatchTime());
                    
                    values.put("is_server_hash", music.getHashType());	
                    values.put("genre_id", music.getGenreId());                                                        

                    values.put("accompaniment_hash", music.getAccompanimentHash());	
                    values.put("accompaniment_time", music.getAccompanimentTime());
                    values.put("charge", music.getCharge());
                    values.put("author_id", music.getAuthorId());
					values.put("flag", 2);

                    id = ContentUris.parseId(KGCommonApplication.getAppContext().getContentResolver().insert(KugouSongsContract.songsPathUri, values));
                    
                    // The new id is written back only when it is positive, so a failed insert
                    // leaves the song's id unchanged.
                    if(id>0){
                    	music.setId(id);
                    }
                    
                }
			}

		}
	}
	/**
	 * flag 中未置更新歌手名标记位(2)时返回true，表示歌名歌手名还需重新解析*/
	public static final boolean isHaveUpdateArtistName(int flag){
		// Tests bit 2 of the flag. For example, flag 5 (binary 101) AND 2 is 0, so this returns
		// true and the names still need splitting. Flag 6 (binary 110) AND 2 is 2, so it returns
		// false.
		return (flag & 2) == 0;
	}
	
	/**
	 * Builds one update per non-null song that ORs bit 2 into its flag and stores its current
	 * track and artist names, then sends every update in one applyBatch2 call. For example, a
	 * stored flag of 1 becomes 1 | 2 = 3. getKGMusicFromCursor calls this after every read,
	 * usually with an empty list; applyBatch2 is still invoked then, with no operations.
	 */
	public static void updateUpdateFalgInKGMusic(ArrayList<KGMusic> musics){
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for(int i=0;i<musics.size();i++){
			KGMusic musicTemp = musics.get(i);;
			if(musicTemp!=null){
				values.put("flag", musicTemp.getFlag() | 2);
				values.put("trackName", musicTemp.getTrackName());
				values.put("artistName", musicTemp.getArtistName());
				// The row is chosen by the song's record id, which is appended to the selection
				// string directly rather than bound as an argument.
				StringBuilder selection = new StringBuilder();
				selection.append("").append("=").append(musicTemp.getRecordId());
				operations.add(ContentProviderOperation.newUpdate(KugouSongsContract.songsPathUri).withValues(values).withSelection(selection.toString(), null).build());	
			
				DebugLog.logInfo("updateUpdateFalgInKGMusic", "displayname="+musicTemp.getDisplayName()+",songname="+musicTemp.getTrackName()+",artistname="+musicTemp.getArtistName());
				
				
			}
		}
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), operations);
	}
	
	/**
	 * Same batch update as updateUpdateFalgInKGMusic, but for playlist entries. The flag comes
	 * from the playlist entry and the row is chosen by getMusicId. Elements must be non-null
	 * because getMusic is called on each one; entries whose music is null are skipped.
	 */
	public static void updateUpdateFalgInSongs(ArrayList<PlaylistMusic> musics){
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for(int i=0;i<musics.size();i++){
			PlaylistMusic playlistMusicTemp = musics.get(i);
			if(playlistMusicTemp.getMusic()!=null){
				values.put("flag", playlistMusicTemp.getFlag() | 2);
				values.put("trackName", playlistMusicTemp.getMusic().getTrackName());
				values.put("artistName", playlistMusicTemp.getMusic().getArtistName());
				StringBuilder selection = new StringBuilder();
				selection.append("").append("=").append(playlistMusicTemp.getMusicId());		
				operations.add(ContentProviderOperation.newUpdate(KugouSongsContract.songsPathUri).withValues(values).withSelection(selection.toString(), null).build());
				DebugLog.logInfo("updateUpdateFalgInSongs", "displayname="+playlistMusicTemp.getMusic().getDisplayName()+",songname="+playlistMusicTemp.getMusic().getTrackName()+",artistname="+playlistMusicTemp.getMusic().getArtistName());
			}
		}	
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), operations);
	}

	//用于获得所有的KGMusic歌曲列表
	public static ArrayList<KGMusic> getAllKGSongs() {
		// The result defaults to the shared empty list, so a failed query returns that list rather
		// than null.
		Cursor c = null;
		ArrayList<KGMusic> musicList = sEmptyKGSongList;   // return empty list if any exception occured.

		try {
			// If the query throws, c has not been assigned yet, so the close call in the catch
			// block finds null. Clearing c then sends the method to the empty-list result.
			c = MediaQueryHelper.query(KGCommonApplication.getAppContext(), KugouSongsContract.songsPathUri, new String[]{}, null, null,"");
		} catch (Exception e) {
			if (c != null) { c.close(); }
			c = null;
		}

		if (c != null) {
			// getSimpleKGSongListForCursor closes the cursor, so it must not be used after this
			// call.
			musicList = getSimpleKGSongListForCursor(c);
		}
		return musicList;
	}
	
	/**
	 * Maps only the id and hashValue of each row, which is enough for matching by identity. It
	 * returns the shared empty list for a null cursor or on any mapping error. A partly built list
	 * is discarded, and the cursor is closed in every case.
	 */
	public static ArrayList<KGMusic> getSimpleKGSongListForCursor(Cursor c) {
		ArrayList<KGMusic> musicList = sEmptyKGSongList;

		if(c != null){
			try{
				// The list is sized to the row count up front, so no resizing is needed while rows
				// are added.
				musicList = new ArrayList<KGMusic>(c.getCount());
				c.moveToFirst();
				while(!c.isAfterLast()){
	        
					KGMusic music = new KGMusic();		
				
					int id = c.getInt(c.getColumnIndexOrThrow(""));
					music.setId(id);
					
					String hashvalue = c.getString(c.getColumnIndexOrThrow("hashValue"));  
					music.setHashValue(hashvalue);
				
					musicList.add(music);
					c.moveToNext();
				}
			}catch(Exception e){
				e.printStackTrace();
				musicList = sEmptyKGSongList;
			}
			finally{
				if (c != null) {c.close();}
			}
		}
		return musicList;
	}

	
	/**
	 * Writes every field unconditionally, nulls and zeros included, unlike
	 * assembleKGMusicValuesForUpdate, which skips empty values. It also resets add_date, not just
	 * modified_date, and does not touch flag or charge. Success means exactly one row changed;
	 * zero rows or several rows are logged and return false. A null music or id 0 returns false
	 * without any query.
	 */
	public static boolean updateMusic(KGMusic music){
		boolean flag = false;
		if(music == null || music.getId() == 0)
			return flag;
		ContentValues values = new ContentValues();
		values.put("display_name", music.getDisplayName());	
		values.put("trackName", music.getTrackName());
		values.put("albumName", music.getAlbumName());
		values.put("album_id", music.getAlbumId());
		values.put("track_id", music.getTrackId());
		values.put("artistName", music.getArtistName());
		values.put("genre", music.getGenre());
		values.put("artist_id", music.getArtistId());
		values.put("add_date", System.currentTimeMillis());	
		values.put("modified_date", System.currentTimeMillis());	
		values.put("size", music.getSize());
		values.put("hashValue", music.getHashValue());
		values.put("bitrate", music.getBitrate());
		values.put("duration",music.getDuration());
		values.put("m4a_hash", music.getM4aHash());
		values.put("m4a_size", music.getM4aSize());
		values.put("", music.getM4aUrl());
		values.put("hash_320", music.getHash320());
		values.put("size_320", music.getSize320());
		values.put("sq_hash", music.getSqHash());
		values.put("sq_size", music.getSqSize());
		values.put("mvHashvalue", music.getMvHashValue());	
		values.put("mvtrack", music.getMvTrack());	
		values.put("", music.getMvType()); 
		values.put("mv_match_time", music.getMvMatchTime());
		values.put("genre_id", music.getGenreId());  
		values.put("is_server_hash", music.getHashType());	
		values.put("accompaniment_hash", music.getAccompanimentHash());	
		values.put("accompaniment_time", music.getAccompanimentTime());
		values.put("author_id", music.getAuthorId());
		String where = "" + music.getId();
		int updatedRows =  KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri, values, where, null);
		if (updatedRows == 1) {
			flag = true;
		} else {
			DebugLog.logError("BLUE", "update KGMusicDao error, " + updatedRows + " lines updated");
		}		
		return flag;
	}

	/**
	 * 更新音乐的伴奏hash和伴奏时间
	 */
	public static boolean updateMusicAccompaniment(KGMusic music) {
		boolean flag = false;
		if (music != null) {
			flag = updateMusicAccompaniment(music.getId(), music.getAccompanimentHash(), music.getAccompanimentTime());
		}
		return flag;
	}

	/**
	 * Id 0 is refused before any query. As in updateMusic, only a change to exactly one row counts
	 * as success; any other count is logged.
	 */
	public static boolean updateMusicAccompaniment(long musicId, String hash, long time) {
		boolean flag = false;
		if(musicId == 0)
			return flag;
		ContentValues values = new ContentValues();
		values.put("accompaniment_hash", hash);	
		values.put("accompaniment_time", time);
		
		String where = "" + musicId;
		int updatedRows = KGCommonApplication.getAppContext().getContentResolver()
				.update(KugouSongsContract.songsPathUri, values, where, null);
		if (updatedRows == 1) {
			flag = true;
		} else {
			DebugLog.logError("BLUE", "update KGMusicDao error, " + updatedRows + " lines updated");
		}
		
		return flag;
	}
	
	/**
	 * Rebuilds display_name as artist, a spaced dash, then track, so artist A and track B give "A
	 * - B". A null name is concatenated as the text null. There is no id-0 guard here, and any
	 * positive row count counts as success, not exactly one.
	 */
	public static boolean updateTrackAndArtistById(long id, String trackName, String artistName) {
		ContentValues values = new ContentValues();
		values.put("trackName", trackName);	
		values.put("artistName", artistName);	
		values.put("display_name", artistName + " - " + trackName);
		
		String where = "" + id;
		int updatedRows = KGCommonApplication.getAppContext().getContentResolver()
				.update(KugouSongsContract.songsPathUri, values, where, null);
		if (updatedRows > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 更新本地歌曲数据库中的 专辑id
	 * @param displayName
	 * @param hash
	 * @param albumId
	 * @return
	 */
	public static boolean updateAlbumId(String displayName, String hash, int albumId) {
		// Writes only when the display name is non-empty and getAlbumId reports a different album
		// id. For example, if the stored id is 12 and albumId is 12, nothing is written and the
		// method returns false. A false result therefore covers both "already equal" and "no row
		// matched".
		boolean isSuccess = false;
		if(DebugLog.isDebugEnabled()) {
			DebugLog.logDebug("dev_album", String.format(Locale.CHINA, "fileName %s hash: %s albumId: %s", 
					displayName, hash, albumId));
		}
		if (!TextUtils.isEmpty(displayName) && getAlbumId(hash, displayName) != albumId) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("album_id", albumId);
			String selection = "display_name" + " =? ";
			String[] selectionArgs = null;
			// With a hash, the row must match both name and hash. Without one, every row with that
			// display name gets the new album id.
			if (!TextUtils.isEmpty(hash)) {
				selection += " AND " + "hashValue" + "=?";
				selectionArgs = new String[] { displayName, hash };
			} else {
				selectionArgs = new String[] { displayName };
			}
			int result = KGCommonApplication.getAppContext().getContentResolver()
					.update(KugouSongsContract.songsPathUri, contentValues, selection, selectionArgs);
			if (result > 0) {
				isSuccess = true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Looks up rows matching the display name or the hash. No match gives 0, and a single match
	 * gives that row's album_id. With several matches it prefers a row matching both name and
	 * hash; failing that, it keeps the first non-zero album_id seen. For example, rows with album
	 * ids 0, 5 and 9, none matching both values, give 5. Exceptions give 0.
	 */
	public static int getAlbumId(String hashValue, String displayName) {
		Cursor cursor = null;
		try {
			// An empty hash is replaced by the text null so that both selection arguments are
			// non-empty strings. The same replaced value is used in the later equality check.
			if (TextUtils.isEmpty(hashValue)) {
				hashValue = "null";
			}
			String sel = "display_name =? OR hashValue =? ";
			String[] selArgs = { displayName, hashValue };
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(KugouSongsContract.songsPathUri, new String[] { 
							"display_name", "hashValue", "album_id" }, sel, selArgs, "");

			if (cursor != null) {
				int size = cursor.getCount();
				if (size == 0) {
					return 0;
				}
				cursor.moveToFirst();
				if (size == 1) {
					return cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
				}
				int result = 0;
				while (!cursor.isAfterLast()) {
					String displayNameTmp = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
					String hashValueTmp = cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));
					
					boolean isSame = TextUtils.equals(hashValue, hashValueTmp) && TextUtils.equals(displayNameTmp, displayName);
					if (isSame) {
						result = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
						break;
					} else if (result == 0) {
						result = cursor.getInt(cursor.getColumnIndexOrThrow("album_id"));
					}
					cursor.moveToNext();
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	/**
	 * 更新本地歌曲数据库中的 作者id
	 * @param displayName
	 * @param authorID
	 * @return
	 */
	public static boolean updateAuthorIdByFileName(int authorID, String displayName) {
		// Only positive author ids are written, and the update reaches every row with that display
		// name. Any exception is printed and reported as false.
		boolean isSuccessed = false;
		if (authorID > 0){
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("author_id", authorID);
				String selection = "display_name =? ";
				int result = KGCommonApplication.getAppContext().getContentResolver()
						.update(KugouSongsContract.songsPathUri, contentValues, selection, new String[] { displayName });
				isSuccessed = result > 0 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccessed;
	}
	
	/**
	 * Takes the first row for the hash as mapped by getKGMusicFromCursor and returns its
	 * getAuthorId value. An empty hash or any exception gives 0. The mapping also runs the artist
	 * and track re-split and its flag write-back for rows whose flag lacks bit 2.
	 */
	public static int getAuthorIdByHash(String hash){
		try{
			int mAuthorID = 0;
			if(TextUtils.isEmpty(hash))
				return mAuthorID;
			
			String where = "hashValue =?" ;
			Cursor cursor = null;
			try{
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, null, where, new String[]{hash}, "");
			}
			catch(Exception e){
			
				if(cursor!=null)
					cursor.close();
				cursor = null;
			}
	
			List<KGMusic> mlist = KGMusicDao.getKGMusicFromCursor(cursor);
			if(mlist!=null && mlist.size()>0){
				KGMusic music = mlist.get(0);
				mAuthorID = music.getAuthorId();
			}
			return mAuthorID;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 更新本地歌曲数据库中的 作者id
	 * @param hash
	 * @param authorID
	 * @return
	 */
	public static boolean updateAuthorIdByHash(int authorID, String hash) {
		// Only positive author ids are written, to every row whose hashValue matches.
		// String.valueOf turns a null hash into the text null.
		boolean isSucceeded = false;
		if (authorID > 0){
			try {
				ContentValues contentValues = new ContentValues();
				contentValues.put("author_id", authorID);
				String selection = "hashValue =?";
				int result = KGCommonApplication.getAppContext().getContentResolver()
						.update(KugouSongsContract.songsPathUri, contentValues, selection, new String[] { String.valueOf(hash) });
				isSucceeded = result > 0 ? true : false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSucceeded;
	}

	/**
	 * displayName 或者 hashValue匹配 
	 * @param displayName
	 * @param hash
	 * @return
	 */
	public static int getAuthorId(String displayName, String hash) {
		// Matches rows by display name or hash and returns author_id from the cursor's first row,
		// or 0 when nothing matches or the query fails. If both inputs are empty, it returns 0
		// without querying. If only one is empty, that one is replaced by the text null before
		// both are bound.
		Cursor cursor = null;
		try {
			if (TextUtils.isEmpty(displayName)) {
				displayName = "null";
				if (TextUtils.isEmpty(hash)) {
					return 0;
				}
			} else if (TextUtils.isEmpty(hash)) {
				hash = "null";
			}
			String sel = "display_name =? OR hashValue =? ";
			String[] selArgs = { displayName, hash };
			cursor = KGCommonApplication.getAppContext().getContentResolver()
					.query(KugouSongsContract.songsPathUri, 
							new String[] { "author_id" },
							sel, selArgs, "");
			if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
				return cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Updates only the MV hash and MV match time of the song's row. A null music or id 0 returns
	 * false, and success needs exactly one changed row.
	 */
	public static boolean updateMVHashAndMVTime(KGMusic music) {
		boolean flag = false;
		if(music == null || music.getId() == 0)
			return flag;
		ContentValues values = new ContentValues();
		values.put("mvHashvalue", music.getMvHashValue());	
		values.put("mv_match_time", music.getMvMatchTime());
		String where = "" + music.getId();
		int updatedRows =  KGCommonApplication.getAppContext().getContentResolver().update(KugouSongsContract.songsPathUri, values, where, null);
		if (updatedRows == 1) {
			flag = true;
		} else {
			DebugLog.logError("BLUE", "update KGMusicDao error, " + updatedRows + " lines updated");
		}		
		return flag;		
	}
	
	/**
	 * Batch version of updateMusicNoOverride without its conflict handling. Every exception from
	 * the batch, including a hash constraint failure, is printed and dropped. A null or empty list
	 * returns at once.
	 */
	public static void updateMusicsNoOverride(List<KGMusic> musics, boolean needUpdateZeroHashType, boolean parseName) {
		if (musics == null || musics.size() == 0) {
			return;
		}
		try {
			doUpdateMusicsNoOverride(musics, needUpdateZeroHashType, parseName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新hashvalue时若与已存在的记录冲突，则改为更新已存在的记录并用它替换原记录
	 */
	public static boolean updateMusicNoOverride(KGMusic music, boolean needUpdateZeroHashType, boolean parseName) {
		// If writing the new hash collides with another row, the update is moved onto the row that
		// already holds that hash, and the old row is merged into it. For example, song id 10
		// carrying hash H collides with row 7: row 7 is updated, the song's id becomes 7, and
		// replaceMusic(10, 7) repoints references and deletes row 10. A second constraint failure
		// during the retry is not caught here.
		long oldMusicId;
		boolean flag = false;
		if (music == null || music.getId() == 0)
			return flag;

		try {
			flag = doUpdateMusicNoOverride(music, needUpdateZeroHashType, parseName);
		} catch (SQLiteConstraintException e) {
			KGMusic existMusic = KGMusicDao.getKGMusicByMusicHash(music.getHashValue());
			// When no row with that hash can be found, the song keeps its id and the method
			// returns false.
			if(existMusic != null) {
				oldMusicId = music.getId();
				long newMusicId = existMusic.getId();
				music.setId(newMusicId);
				flag = doUpdateMusicNoOverride(music, needUpdateZeroHashType, parseName);
				// References are moved and the old row is deleted only after the surviving row has
				// been updated successfully.
				if (flag) {
					KGMusicDao.replaceMusic(oldMusicId, newMusicId);
				}
			}
		}
		
		return flag;
	}
	
	public static boolean updateMusicNoOverride(KGMusic music, boolean needUpdateZeroHashType) {
		return updateMusicNoOverride(music, needUpdateZeroHashType, false);
	}
	
	private static boolean doUpdateMusicNoOverride(KGMusic music, boolean needUpdateZeroHashType) {
		return doUpdateMusicNoOverride(music, needUpdateZeroHashType, false);
	}
	
	/**
	 * The values come from assembleKGMusicValuesForUpdate, so empty strings and non-positive
	 * numbers leave the stored columns as they are. Only a change to exactly one row counts as
	 * success.
	 */
	private static boolean doUpdateMusicNoOverride(KGMusic music, boolean needUpdateZeroHashType, boolean parseName) {
		boolean flag = false;
		
		ContentValues values = assembleKGMusicValuesForUpdate(music, needUpdateZeroHashType, parseName);
		String where = "" + music.getId();
		int updateNum = KGCommonApplication.getAppContext().getContentResolver()
					.update(KugouSongsContract.songsPathUri, values, where, null);
		if (updateNum == 1) {
			flag = true;
		} else {
			DebugLog.logError("BLUE", "update KGMusicDao error, " + updateNum + " lines updated");
		}
		return flag;
	}
	
	
	/**
	 * 批量更新歌曲信息表
	 */
	private static void doUpdateMusicsNoOverride(List<KGMusic> musics, boolean needUpdateZeroHashType, boolean parseName) {
		// Songs that are null or have no hash are skipped. Each remaining song becomes one update
		// chosen by its id, and all of them are applied together by one applyBatch2 call.
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>(musics.size());
		for (KGMusic music : musics) {
			if (music == null || TextUtils.isEmpty(music.getHashValue())) {
				continue;
			}
			String where = new StringBuilder().append("").append(music.getId()).toString();
			ContentValues values = assembleKGMusicValuesForUpdate(music, needUpdateZeroHashType, parseName);
			
			opList.add(ContentProviderOperation.newUpdate(KugouSongsContract.songsPathUri)
							.withValues(values).withSelection(where, null).build());
		}
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), opList);
	}
	

	/**
	 * 批量更新歌曲MV信息
	 */
	public static void updateMusicMv(KGMusic[] musics) {
		// Rows are matched by hashValue, not by id, so every row sharing a song's hash is updated.
		// The match time is set to the current time, not to the song's stored value. Songs that
		// are null or lack either hash are skipped, and a null array throws.
		ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>(musics.length);
		
		for (KGMusic music : musics) {
			if (music == null || TextUtils.isEmpty(music.getHashValue())
					|| TextUtils.isEmpty(music.getMvHashValue())) {
				continue;
			}
			String where = null;
			ContentValues values = new ContentValues();
			values.put("mvHashvalue", music.getMvHashValue());
			values.put("mv_match_time", System.currentTimeMillis());
			values.put("", music.getMvType());
			values.put("mvtrack", music.getMvTrack());
			
			where = new StringBuilder().append("hashValue")
					.append(" = '").append(sqliteEscape(music.getHashValue())).append("'").toString();
			
			opList.add(ContentProviderOperation.newUpdate(KugouSongsContract.songsPathUri)
							.withValues(values).withSelection(where, null).build());
		}
		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), opList);
	}
	
	/**
	 * Adds a string only when it is non-empty. The update assembler uses this so that a missing
	 * value never blanks a stored column.
	 */
	private static void putContentValueIfCorrect(ContentValues values, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}
	
	/**
	 * Adds a long only when it is positive, so 0 and negative values leave the column as stored.
	 * currentTimeMillis is always positive, so the date columns pass this check.
	 */
	private static void putContentValueIfCorrect(ContentValues values, String key, long value) {
		if (value > 0) {
			values.put(key, value);
		}
	}
	
	/**
	 * Same positive-only rule for ints. For example, a bitrate of 0 is not written, while 128 is.
	 */
	private static void putContentValueIfCorrect(ContentValues values, String key, int value) {
		if (value > 0) {
			values.put(key, value);
		}
	}

	/**
	 * 根据数据库_id查询KGMusic对象
	 * @param musicId
	 * @return
	 */
	public static KGMusic getKGMusicById(long musicId) {
		return getKGMusicById(musicId, "");
	}
	
	/**
	 * Binds the id as a selection argument, maps the rows with getKGMusicFromCursor and returns
	 * the first song, or null when no row comes back. If the query throws, a null cursor is passed
	 * on, which maps to an empty list.
	 */
	public static KGMusic getKGMusicById(long musicId, String time) {
		KGMusic music = null;
		String where = "";
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri,
					null, where, new String[] { "" + musicId }, "");
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		List<KGMusic> mlist = KGMusicDao.getKGMusicFromCursor(cursor);
		if(mlist!=null && mlist.size()>0){
			music = mlist.get(0);
		}
		return music;
	}
	
	/**
	 * where is passed through unchanged, so the caller must quote and escape any literal in it.
	 * Only the first row is mapped, through getKGMusicForCursor. That mapper reads author_id and
	 * skips the name re-split and flag write-back that getKGMusicFromCursor performs. Errors are
	 * printed and give null.
	 */
	public static KGMusic getKGMusicByWhere(String where, String time) {
		KGMusic music = null;
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri,
					null, where, null, "");
			if (cursor != null && cursor.moveToFirst()) {
				music = getKGMusicForCursor(cursor, time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		return music;
	}
	
	/**
	 * 
	 * @param songHashes value为歌曲hash
	 * @return key为歌曲hash，value为mv hash
	 */
	public static HashMap<String, String> queryMvHash(HashMap<String, String> songHashes){
		// The song hashes are taken from the map's values; its keys are ignored. The result is
		// keyed by song hash with the stored MV hash as value. For example, values {x: "h1", y:
		// "h2"} might give {"h1": mv1, "h2": mv2}. The method always returns a map, empty when
		// there is no input or no row matches.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (songHashes != null && songHashes.size() != 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (Map.Entry<String, String> entry : songHashes.entrySet()) {
				if (!TextUtils.isEmpty(entry.getValue())) {
					if (stringBuilder.length() != 0)
						stringBuilder.append(", ");
					stringBuilder.append("'" + sqliteEscape(entry.getValue()) + "'");
				}
			}
			String hashGroup = stringBuilder.toString();
			if (!TextUtils.isEmpty(hashGroup)) {
				String where = "hashValue IN ( " + hashGroup
						+ " ) ";
				Cursor cursor = null;
				try {
					cursor = KGCommonApplication
							.getAppContext()
							.getContentResolver()
							.query(KugouSongsContract.songsPathUri,
									new String[] {
											"hashValue",
											"mvHashvalue" },
									where, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							String key = cursor
									.getString(cursor
											.getColumnIndexOrThrow("hashValue"));
							String value = cursor
									.getString(cursor
											.getColumnIndexOrThrow("mvHashvalue"));
							hashMap.put(key, value);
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
			}
		}
		return hashMap;
	}
	
	/**
	 * 根据musichash获取KGMusic对象
	 * @param musichash 
	 * @return
	 */
	public static KGMusic getKGMusicByMusicHash(String musichash) {
	// Returns null for an empty hash, when no row matches, or on any exception. Otherwise it
	// returns the first song mapped by getKGMusicFromCursor, which may also write back re-split
	// names.
	try{	
		KGMusic music = null;
		if(TextUtils.isEmpty(musichash))
			return music;
		
		String where = "hashValue =?" ;
		Cursor cursor = null;
		try{
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, null, where, new String[]{musichash}, "");
		}
		catch(Exception e){
		
			if(cursor!=null)
				cursor.close();
			cursor = null;
		}

		List<KGMusic> mlist = KGMusicDao.getKGMusicFromCursor(cursor);
		if(mlist!=null && mlist.size()>0){
			music = mlist.get(0);
		}
		
		return music;
	}catch(Exception e){
		e.printStackTrace();
		return null;
	}
	}

	/**
	 * Returns the duration of the first row with this hash. An empty hash, no match or any
	 * exception gives 0.
	 */
	public static long getSongDurationByHash(String hash) {
		long duration = 0;
		try{
			if (TextUtils.isEmpty(hash)) {
				return duration;
			}

			String where = "hashValue =?";
			Cursor cursor = null;
			try {
				cursor = KGCommonApplication
						.getAppContext()
						.getContentResolver()
						.query(KugouSongsContract.songsPathUri, null,
								where, new String[] { hash }, "");
				if (cursor != null) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						duration = cursor.getLong(cursor.getColumnIndex("duration"));
					}
				}
			} finally{
				if (cursor != null) {
					cursor.close();
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return duration;
	}


	//判断是否免费歌曲，是则返回true否则返回false
	public static boolean getIsFreeByMusicHash(String hashValue) {
		// Matches the hash against any of the four quality-specific hash columns. The result
		// starts as true and is recomputed from each row's charge with
		// MusicFeesUtils.isNotRestricted, stopping at the first row that fails. An empty hash, no
		// rows or an exception leaves the result true. With two rows, the second is checked only
		// if the first passes.
		boolean retvalue = true;
		if (TextUtils.isEmpty(hashValue)) {
			return retvalue;
		}

		StringBuilder selection = new StringBuilder();
		selection.append("hashValue").append(" =? ");
		selection.append(" OR ");
		selection.append("m4a_hash").append(" =? ");
		selection.append(" OR ");
		selection.append("hash_320").append(" =? ");
		selection.append(" OR ");
		selection.append("sq_hash").append(" =? ");
		String where = selection.toString();

		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, 
					new String[]{"charge"}, where,
					new String[]{hashValue, hashValue, hashValue, hashValue}, "");

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int charge = cursor.getInt(cursor.getColumnIndexOrThrow("charge"));
					retvalue = MusicFeesUtils.isNotRestricted(charge);
					if (!retvalue) {
						break;
					}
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
		return retvalue;
	}

	/**
	 * 删除全部记录
	 */
	public static void deleteAllMusic(){
		// A null selection with null arguments removes every row the songs URI reaches.
		KGCommonApplication.getAppContext().getContentResolver().delete(KugouSongsContract.songsPathUri, null, null);
	}
		
	/**
	 * The id is passed as the only selection argument.
	 */
	public static void deleteMusic(long id) {
		String where = "";
		KGCommonApplication.getAppContext().getContentResolver().delete(KugouSongsContract.songsPathUri,
				where, new String[]{String.valueOf(id)});
	}
	
	/**
	 * 替换歌曲
	 * @param oldId
	 * @param newId
	 */
	public static void replaceMusic(long oldId, long newId) {
		// Replacing an id with itself would delete the only row, so that case is logged and
		// ignored. References in the playlist, local, offline and other id tables are moved first
		// and the old row is deleted last. If a reference update fails, the old row is still
		// there.
		if (oldId == newId) {
			DebugLog.logError("BLUE", "replacing music with it self");
			return;
		}
		
		/*更新其它表中引用的歌曲id*/
		PlaylistSongDao.updateSongId(oldId, newId);
		LocalMusicDao.updateMusicId(oldId, newId);
		MusicIdUpdater.updateSongId(oldId, newId);
		PlaylistOfflineDao.updateMusicId(oldId, newId);
		KGMusicDao.deleteMusic(oldId);
	}
	
	/**
	 * Keys are old ids and values are new ids. Old rows are deleted first, and then every
	 * dependent table is updated in batches from the whole map. For example, {10 to 7, 5 to 5}
	 * deletes row 10, keeps row 5, and still passes both pairs to the batch updates.
	 */
	public static void replaceMusics(HashMap<Long, Long> correctSidMap) {
		for (Map.Entry<Long, Long> map : correctSidMap.entrySet()) {
			long oldId = map.getKey().longValue();
			long newId = map.getValue().longValue();

			if (oldId == newId) {
				DebugLog.logError("BLUE", "replacing music with it self");
				continue;
			}
			/*删除原id的记录*/
			KGMusicDao.deleteMusic(oldId);
		}
		/* 批量更新记录 */
		PlaylistSongDao.batchUpdateSongIds(correctSidMap);
		LocalMusicDao.updateMusicsId(correctSidMap);
		MusicIdUpdater.batchUpdateSongIds(correctSidMap);
		PlaylistOfflineDao.updateMusicIds(correctSidMap);
	}

	/**
	 * The ids are joined with commas, the trailing comma is deleted and a closing parenthesis is
	 * appended; for example, ids 3 and 8 append 3,8). Rows come back ordered by add_date. Keying
	 * the map by id folds duplicate ids together. A null or empty array gives an empty map.
	 */
	public static Map<Long,KGMusic> getKGMusicByIds(long[] ids) {
		Map<Long,KGMusic> result = new HashMap<Long, KGMusic>();
		if(ids != null && ids.length>0){
			StringBuilder selection = new StringBuilder();
			selection.append("").append("");
			for (int i = 0; i < ids.length; i++) {
				selection.append(ids[i]).append(",");
			}
			selection.deleteCharAt(selection.length()-1);
			selection.append(")");
			
			Cursor cursor = null;
			try {
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, null,selection.toString(), null, "add_date");
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = null;
			}
	
			List<KGMusic> mlist = KGMusicDao.getKGMusicFromCursor(cursor);
			// getKGMusicFromCursor returns an empty list for a null cursor, so a failed query
			// leaves the map empty rather than throwing here.
			for (KGMusic music : mlist) {
				result.put(music.getId(), music);
			}
		}
		return result;
	}
	
	/**
	 * 根据sid列表查找歌曲对象
	 * @param ids
	 * @return
	 */
	public static List<KGMusic> getKGMusicListByIds(List<Long> ids) {
		// Builds the same comma-joined id list as getKGMusicByIds, but keeps the add_date order as
		// a list. A null or empty input returns null rather than an empty list.
		List<KGMusic> result = null;
		if(ids != null && ids.size()>0){
			StringBuilder selection = new StringBuilder();
			selection.append("").append("");
			for (int i = 0; i < ids.size(); i++) {
				selection.append(ids.get(i)).append(",");
			}
			selection.deleteCharAt(selection.length()-1);
			selection.append(")");
			
			Cursor cursor = null;
			try {
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, null,selection.toString(), null, "add_date");
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = null;
			}
	
			result = KGMusicDao.getKGMusicFromCursor(cursor);
		}
		return result;
	}

	/**
	 * Matches display_name exactly, with the name bound as an argument. An empty name returns an
	 * empty list without querying.
	 */
	public static List<KGMusic> getKGMusicsByName(String fileName) {
		List<KGMusic> kgMusicList = new ArrayList<KGMusic>();
		if(!TextUtils.isEmpty(fileName)) {
			StringBuilder selection = new StringBuilder();
			selection.append("display_name");
			selection.append(" = ?");
			String[] selectArgs = new String[]{fileName};
			
			Cursor cursor = null;
			try {
				cursor = KGCommonApplication.getAppContext().getContentResolver().
						query(KugouSongsContract.songsPathUri, null, selection.toString(), selectArgs, null);
			} catch (Exception e) {
				if(cursor != null) {
					cursor.close();
				}
				cursor = null;
			}
			
			kgMusicList = KGMusicDao.getKGMusicFromCursor(cursor);
		}
		
		return kgMusicList;
	}
	
	/**
	 * fileNames must hold at least one element, because the first is read before any check. Names
	 * after the first are escaped with sqliteEscape and wrapped in single quotes before being
	 * added to the literal list.
	 */
	public static List<KGMusic> getKGMusicsByNames(List<String> fileNames) {
		List<KGMusic> kgMusicList = new ArrayList<KGMusic>();
		StringBuilder selection = new StringBuilder();
		selection.append("display_name").append("");
		String firstFileName = fileNames.get(0);
		selection.append(TextUtils.isEmpty(firstFileName) ? firstFileName : sqliteEscape(firstFileName)).append("'");
		
		for (int i = 1; i < fileNames.size(); i++) {
			selection.append(",");
			
			String fileName = fileNames.get(i);
			if(!TextUtils.isEmpty(fileName)) {
				String newFileName = sqliteEscape(fileName);
				selection.append("'").append(newFileName).append("'");
			}
		}
		selection.append(")");
		
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().
					query(KugouSongsContract.songsPathUri, null, selection.toString(), null, null);
		} catch (Exception e) {
			if(cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		
		kgMusicList = KGMusicDao.getKGMusicFromCursor(cursor);
		
		return kgMusicList;
	}
	
	/**
	 * 标准化表示SQL单引号
	 * @param keyWord
	 * @return
	 */
    public static String sqliteEscape(String keyWord){
        // Doubles every single quote so the text can sit inside an SQL string literal; for
        // example, it's becomes it''s. It adds no surrounding quotes, so callers supply them. A
        // null keyWord throws.
        keyWord = keyWord.replace("'", "''");
        return keyWord;
    } 

	/**
	 * The same hash is bound to all four placeholders, so a row matches when any of its four
	 * quality hashes equals it. An empty hash or a failed query returns null. A successful query
	 * returns a list, possibly empty.
	 */
	public static List<KGMusic> getKgMusicsByWhateverHash(String hash) {
		
		if(TextUtils.isEmpty(hash)) {
			return null;
		}
		
		StringBuilder selection = new StringBuilder();
		selection.append("hashValue").append(" =? ");
		selection.append(" OR ");
		selection.append("m4a_hash").append(" =? ");
		selection.append(" OR ");
		selection.append("hash_320").append(" =? ");
		selection.append(" OR ");
		selection.append("sq_hash").append(" =? ");
		String where = selection.toString();
		
		Cursor cursor = null;
		try {
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, 
					null, where, 
					new String[]{hash,hash,hash,hash}, "");
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
		}
		List<KGMusic> mList = null;
		if (cursor != null) {
			mList = KGMusicDao.getKGMusicFromCursor(cursor);
		}
		return mList;
	}

	/**
	 * 通过hash找到本地音乐，hash包括hashvalue，m4a hash， 320hash， sqhash
	 * @param hash
	 * @return
	 */
	public static KGMusic getKgMusicByWhateverHash(String hash) {
		// When several rows carry the hash, the duplication is logged and the first row in cursor
		// order is used. No row gives null.
		KGMusic music = null;
		List<KGMusic> musicList = KGMusicDao.getKgMusicsByWhateverHash(hash);
		if(musicList != null && musicList.size() != 0) {
			if(musicList.size() == 1) {
				music = musicList.get(0);
			} else {
				DebugLog.logError("BLUE", "more than one record contains hash '" + hash + "' in music table");
				music = musicList.get(0);
			}
		}
		return music;
	}

	/**
	 * Wraps a single hash in a one-element list for the list overload. An empty hash returns null.
	 */
	public static List<KGMusic> getKgMusicListByWhateverhash(String hash) {
		List<KGMusic> kgMusicList = null;
		if(TextUtils.isEmpty(hash)) {
			return null;
		}
		 List<String> whateverHashList = new ArrayList<String>();
		 whateverHashList.add(hash);
		 kgMusicList = KGMusicDao.getKgMusicListByWhateverhash(whateverHashList);
		 return kgMusicList;
	}
	
	/**
	 * Returns null for a null or empty list, and when every hash in it is empty, because the
	 * quoted group is then empty and no query runs.
	 */
	public static List<KGMusic> getKgMusicListByWhateverhash(List<String> hashList) {
		List<KGMusic> kgMusicList = null;
		if(hashList == null || hashList.size() == 0) {
			return null;
		}

		StringBuilder hashGroupBuilder = new StringBuilder();
		for(int i =0 ;i < hashList.size() ; i++) {
			if(!TextUtils.isEmpty(hashList.get(i))) {
				if(hashGroupBuilder.length() != 0) {
					hashGroupBuilder.append(", ");
				}
				hashGroupBuilder.append("'" + sqliteEscape(hashList.get(i)) + "'");
			}
		}
		String hashGroup = hashGroupBuilder.toString();
		if(!TextUtils.isEmpty(hashGroup)) {
			String condition1 = "hashValue IN ( " + hashGroup
					+  "";
			
			String condition2 = "m4a_hash IN ( " + hashGroup
					+  "";
			
			String condition3 = "hash_320 IN ( " + hashGroup
					+  "";
			
			String condition4 = "sq_hash IN ( " + hashGroup
					+  " ) ";
			String where = condition1 + condition2 + condition3 + condition4 ;
			
			Cursor cursor = null;
			try {
				cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsPathUri, 
						null, where, 
						null, "");
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				cursor = null;
			}
			List<KGMusic> mList = KGMusicDao.getKGMusicFromCursor(cursor);
			if(mList != null) {
				kgMusicList = mList;
			}
		}
		return kgMusicList;
	}

	/**
	 * Maps every row into a full KGMusic, including flag and genre_id but not author_id;
	 * getKGMusicForCursor reads author_id instead. The cursor is always closed here. A null cursor
	 * gives an empty list, and a mapping error keeps the rows mapped so far. Afterwards, every
	 * mapped song whose flag lacks bit 2 has its names re-split and written back, so reads can
	 * cause writes.
	 */
	public static List<KGMusic> getKGMusicFromCursor(Cursor cursor) {
		List<KGMusic> mlist = new ArrayList<KGMusic>();
		ArrayList<KGMusic> updateArtistName = new ArrayList<KGMusic>();
		try{
			if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
					
						KGMusic song = new KGMusic();
									
						int id = cursor.getInt(cursor.getColumnIndexOrThrow(""));
						song.setId(id);
			
						String displayname = 
							cursor.getString(cursor.getColumnIndexOrThrow("display_name"));  
						song.setDisplayName(displayname);
						
						String songname = 
								cursor.getString(cursor.getColumnIndexOrThrow("trackName"));						
						song.setTrackName(songname);
						
						String albumname =cursor.getString(cursor.getColumnIndexOrThrow("albumName"));			
						song.setAlbumName(albumname);						

						long albumid = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));						
						song.setAlbumId(albumid);
						
						long trackid = cursor.getLong(cursor.getColumnIndexOrThrow("track_id"));						
						song.setTrackId(trackid);
						
						String artistname = 
								cursor.getString(cursor.getColumnIndexOrThrow("artistName"));    
						song.setArtistName(artistname);
	
						String genre = cursor.getString(cursor.getColumnIndexOrThrow("genre")); 					
						song.setGenre(genre);	
						
						long artistid = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));   
						song.setArtistId(artistid);
				    					      		
						long size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));   
						song.setSize(size);
								
						String hashvalue = 
								cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));  
						song.setHashValue(hashvalue);						
	
						int bitrate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));   
						song.setBitrate(bitrate);				
						
						long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));   
						song.setDuration(duration);									
						String m4aHash = cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash"));				
						song.setM4aHash(m4aHash);
						long m4aSize = cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size"));				
						song.setM4aSize(m4aSize);	
						String m4aUrl = cursor.getString(cursor.getColumnIndexOrThrow(""));				
						song.setM4aUrl(m4aUrl);	
						String hash320 = cursor.getString(cursor.getColumnIndexOrThrow("hash_320"));				
						song.setHash320(hash320);						
						long size320 = cursor.getLong(cursor.getColumnIndexOrThrow("size_320"));				
						song.setSize320(size320);
						String sqHash = cursor.getString(cursor.getColumnIndexOrThrow("sq_hash"));				
						song.setSqHash(sqHash);							
						long sqSize = cursor.getLong(cursor.getColumnIndexOrThrow("sq_size"));				
						song.setSqSize(sqSize);					
						
						String mvHashvalue = 
								cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue"));  
						song.setMvHashValue(mvHashvalue);
						int mvTrack = cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack"));  
						song.setMvTrack(mvTrack);
						int mvType = cursor.getInt(cursor.getColumnIndexOrThrow(""));
						song.setMvType(mvType);
						long mvTime = cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time"));
						song.setMvMatchTime(mvTime);				
						
						int isServerHash = cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash"));
						
						song.setHashType(isServerHash);		
						
						int genreId = cursor.getInt(cursor.getColumnIndexOrThrow("genre_id"));
						song.setGenreId(genreId);	
						
						String accompanimentHash = cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash"));				
						song.setAccompanimentHash(accompanimentHash);		
		
						long accompanimentTime = cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time"));				
						song.setAccompanimentTime(accompanimentTime);
						
						int charge = cursor.getInt(cursor.getColumnIndexOrThrow("charge"));
						song.setCharge(charge);	
						
						int flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
						song.setFlag(flag);	
						
						// Rows whose names were never split are collected for the re-split and
						// write-back step after the cursor loop.
						if(isHaveUpdateArtistName(song.getFlag())){
							updateArtistName.add(song);							
						}
						mlist.add(song);
						cursor.moveToNext();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();  
			}finally{
				if(cursor != null){
					cursor.close();
				}
			}
		
		String trackname ="";
		String artistname="";
		// ArtistMatcher returns the artist at index 0 and the track at index 1. Both overwrite the
		// names just read from the row, and the returned list holds these updated objects.
		for(KGMusic musictemp : updateArtistName){	
				String[] namePair = ArtistMatcher.getInstance(KGCommonApplication.getAppContext()).splitArtistAndTitle(musictemp.getDisplayName());
				trackname = namePair[1];
				artistname = namePair[0];
				musictemp.setTrackName(trackname);
				musictemp. setArtistName(artistname);	
		}
			// Runs after every mapping, even when nothing was collected. Each collected row gets
			// bit 2 set together with its new names, so the next read skips it.
			updateUpdateFalgInKGMusic(updateArtistName);
		return mlist;	
	}
	
	/**
	 * Reads only the row the cursor is currently on. It neither moves nor closes the cursor, so
	 * the caller positions it first and closes it afterwards. Unlike getKGMusicFromCursor, it
	 * reads author_id but not flag or genre_id, and it never writes back.
	 */
	private static KGMusic getKGMusicForCursor(Cursor cursor, String time) {
		KGMusic song = new KGMusic();
				
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(""));
		song.setId(id);
		
		String displayname = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
		song.setDisplayName(displayname);
		
		String songname = cursor.getString(cursor.getColumnIndexOrThrow("trackName"));						
		song.setTrackName(songname);
		
		String albumname = cursor.getString(cursor.getColumnIndexOrThrow("albumName"));			
		song.setAlbumName(albumname);						
	
		long albumid = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));						
		song.setAlbumId(albumid);
		
		long trackid = cursor.getLong(cursor.getColumnIndexOrThrow("track_id"));						
		song.setTrackId(trackid);
		
		String artistname = 
				cursor.getString(cursor.getColumnIndexOrThrow("artistName"));    
		song.setArtistName(artistname);

		String genre = cursor.getString(cursor.getColumnIndexOrThrow("genre")); 					
		song.setGenre(genre);	
		
		long artistid = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));   
		song.setArtistId(artistid);
    					      		
		long size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));   
		song.setSize(size);
				
		String hashvalue = 
				cursor.getString(cursor.getColumnIndexOrThrow("hashValue"));  
		song.setHashValue(hashvalue);						

		int bitrate = cursor.getInt(cursor.getColumnIndexOrThrow("bitrate"));   
		song.setBitrate(bitrate);				
		
		long duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));   
		song.setDuration(duration);									
		String qqhash = cursor.getString(cursor.getColumnIndexOrThrow("m4a_hash"));				
		song.setM4aHash(qqhash);
		long qqsize = cursor.getLong(cursor.getColumnIndexOrThrow("m4a_size"));				
		song.setM4aSize(qqsize);	
		String m4aUrl = cursor.getString(cursor.getColumnIndexOrThrow(""));				
		song.setM4aUrl(m4aUrl);	
		String hash320 = cursor.getString(cursor.getColumnIndexOrThrow("hash_320"));				
		song.setHash320(hash320);						
		long size320 = cursor.getLong(cursor.getColumnIndexOrThrow("size_320"));				
		song.setSize320(size320);
		String sqHash = cursor.getString(cursor.getColumnIndexOrThrow("sq_hash"));				
		song.setSqHash(sqHash);							
		long sqSize = cursor.getLong(cursor.getColumnIndexOrThrow("sq_size"));				
		song.setSqSize(sqSize);					
		
		String mvHashvalue = 
				cursor.getString(cursor.getColumnIndexOrThrow("mvHashvalue"));  
		song.setMvHashValue(mvHashvalue);
		int mvTrack = cursor.getInt(cursor.getColumnIndexOrThrow("mvtrack"));  
		song.setMvTrack(mvTrack);
		int mvType = cursor.getInt(cursor.getColumnIndexOrThrow(""));
		song.setMvType(mvType);
		long mvTime = cursor.getLong(cursor.getColumnIndexOrThrow("mv_match_time"));
		song.setMvMatchTime(mvTime);				
		
		int isServerHash = cursor.getInt(cursor.getColumnIndexOrThrow("is_server_hash"));
		song.setHashType(isServerHash);		
		
		String accompanimentHash = cursor.getString(cursor.getColumnIndexOrThrow("accompaniment_hash"));				
		song.setAccompanimentHash(accompanimentHash);		

		long accompanimentTime = cursor.getLong(cursor.getColumnIndexOrThrow("accompaniment_time"));				
		song.setAccompanimentTime(accompanimentTime);
		
		int charge = cursor.getInt(cursor.getColumnIndexOrThrow("charge"));
		song.setCharge(charge);	
		
		int authorId = cursor.getInt(cursor.getColumnIndexOrThrow("author_id"));
		song.setAuthorId(authorId);
	
		return song;
	}

	/**
	 * Shorthand that passes isMatcher false and an empty original file name, so the name is taken
	 * from filepath.
	 */
	public static ContentValues assembleKGMusicValuesForScan(String songName, String track, String albumName, String artistName, long duration, String filepath,long fileSize) {
		return assembleKGMusicValuesForScan(songName, track, albumName, artistName, duration, filepath, fileSize, false, "");
	}

	/**
	 * Builds insert values from scan results only, with no hash, ids or dates. The original file
	 * name is trimmed, so " a.mp3 " is stored as "a.mp3". If it is empty, the trimmed name that
	 * FileUtils.getFileName extracts from filepath is used. is_server_hash is always set to a
	 * fixed -300.
	 */
	public static ContentValues assembleKGMusicValuesForScan(String songName,
			String track, String albumName, String artistName, long duration,
			String filepath, long fileSize, boolean isMatcher,
			String originalFileName) {
		ContentValues values = new ContentValues();
		values.put("display_name", songName);
		values.put("trackName", track);
		values.put("albumName", albumName);
		values.put("artistName", artistName);
		values.put("duration", duration);
		// 未给出原始文件名时从文件路径中取
		if (!TextUtils.isEmpty(originalFileName)) {
			values.put("originalFileName", originalFileName.trim());
		} else if (!TextUtils.isEmpty(filepath)) {
			String fileName = FileUtils.getFileName(filepath);
			if (!TextUtils.isEmpty(fileName)) {
				values.put("originalFileName", fileName.trim());
			}
		}
		values.put("size", fileSize);
		// Only matched scans get flag 2. Otherwise no flag is written and the column keeps its
		// table default.
		if (isMatcher) {
			values.put("flag", 2);
		}
		values.put("is_server_hash", -300);
		return values;
	}

	public List<KGMusic> fixKgMusicEmptyHashValueAndDuplication(List<KGMusic> oriKgMusics) {
		if(oriKgMusics == null) {
			return null;
		}
		return new ArrayList<KGMusic>();
	}

	/**
	 * 将KGSong对象转换成ContentValues对象。
	 * @param oldSong
	 * @return
	 */
	public static ContentValues assembleKGMusicValuesFromOldSong(KGSong oldSong) {
		// Copies an older KGSong into the same columns as the KGMusic insert paths. The hash is
		// written only when non-empty, and no dates, flag, charge or author id are set. A null
		// oldSong throws.
		ContentValues values = new ContentValues();
		values.put("display_name", oldSong.getDisplayName());
		values.put("trackName", oldSong.getTrackName());
		values.put("albumName", oldSong.getAlbumName());
		values.put("album_id", oldSong.getAlbumId());
		values.put("track_id", oldSong.getTrackId());
		values.put("artistName", oldSong.getArtistName());	
		values.put("genre", oldSong.getGenre());	
		values.put("artist_id", oldSong.getArtistId());	
		values.put("size", oldSong.getSize());
		if (!TextUtils.isEmpty(oldSong.getHashValue())) {
			values.put("hashValue", oldSong.getHashValue());
		}		
				
		values.put("bitrate", oldSong.getBitrate());
		values.put("duration", oldSong.getDuration());
		values.put("m4a_hash", oldSong.getM4aHash());
		values.put("m4a_size", oldSong.getM4aSize());
		values.put("", oldSong.getM4aUrl());

		values.put("hash_320", oldSong.getHash_320());
		values.put("size_320", oldSong.getSize_320());
		values.put("sq_hash", oldSong.getSqHash());			
		values.put("sq_size", oldSong.getSqSize());		
		values.put("mvHashvalue", oldSong.getMvHashValue());	
		values.put("mvtrack", oldSong.getMvTracks());	
		values.put("", oldSong.getMvType());
		
		values.put("mv_match_time", oldSong.getMvMatchTime());

		values.put("is_server_hash", oldSong.getHashType());
		
		values.put("accompaniment_hash", oldSong.getAccompanimentHash());	
		values.put("accompaniment_time", oldSong.getAccompanimentTime());		
		return values;
	}

	public static ContentValues assembleKGMusicValuesForUpdate(KGMusic music, boolean needUpdateZeroHashType) {
		return assembleKGMusicValuesForUpdate(music, needUpdateZeroHashType, false);
	} 
	
	/**
	 * Builds partial update values in which empty strings and non-positive numbers are left out,
	 * so an update never erases stored data. With parseName set and a LocalMusic, the display name
	 * comes from the backing file's name instead of the object's display name. The hash type
	 * follows the switch below. For example, a hash type of 0 with needUpdateZeroHashType false
	 * leaves the column untouched, and -300 is also left out because it is not positive.
	 */
	public static ContentValues assembleKGMusicValuesForUpdate(KGMusic music, 
			boolean needUpdateZeroHashType, boolean parseName) {
	
		ContentValues values = new ContentValues();
		if(parseName && music instanceof LocalMusic){
			LocalMusic localMusic = (LocalMusic)music;
			putContentValueIfCorrect(values, "display_name", localMusic.getFile().getName());
		}else{
			putContentValueIfCorrect(values, "display_name", music.getDisplayName());
		}
		putContentValueIfCorrect(values, "trackName", music.getTrackName());
		putContentValueIfCorrect(values, "albumName", music.getAlbumName());
		putContentValueIfCorrect(values, "album_id", music.getAlbumId());
		putContentValueIfCorrect(values, "track_id", music.getTrackId());
		putContentValueIfCorrect(values, "artistName", music.getArtistName());
		putContentValueIfCorrect(values, "genre", music.getGenre());
		putContentValueIfCorrect(values, "artist_id", music.getArtistId());
	    putContentValueIfCorrect(values,"add_date", System.currentTimeMillis());	
	    putContentValueIfCorrect(values,"modified_date", System.currentTimeMillis());		
	    putContentValueIfCorrect(values, "size", music.getSize());
		putContentValueIfCorrect(values, "hashValue", music.getHashValue());		
		putContentValueIfCorrect(values, "bitrate", music.getBitrate());
		putContentValueIfCorrect(values, "duration", music.getDuration());
		putContentValueIfCorrect(values, "m4a_hash", music.getM4aHash());
		putContentValueIfCorrect(values, "m4a_size", music.getM4aSize());
		putContentValueIfCorrect(values, "", music.getM4aUrl());
		putContentValueIfCorrect(values, "hash_320", music.getHash320());
		putContentValueIfCorrect(values, "size_320", music.getSize320());
		putContentValueIfCorrect(values, "sq_hash", music.getSqHash());			
		putContentValueIfCorrect(values, "sq_size", music.getSqSize());		
		putContentValueIfCorrect(values, "mvHashvalue", music.getMvHashValue());	
		putContentValueIfCorrect(values, "mvtrack", music.getMvTrack());	
		putContentValueIfCorrect(values, "", music.getMvType());
		putContentValueIfCorrect(values, "mv_match_time", music.getMvMatchTime());
		putContentValueIfCorrect(values, "author_id", music.getAuthorId());
		putContentValueIfCorrect(values, "accompaniment_hash", music.getAccompanimentHash());	
		putContentValueIfCorrect(values, "accompaniment_time", music.getAccompanimentTime());
		// hash类型可能为0，由参数决定是否也写入0值
		if (needUpdateZeroHashType) {
			values.put("is_server_hash", music.getHashType());
		} else {
			putContentValueIfCorrect(values, "is_server_hash", music.getHashType());	
		}
		
		return values;
	}
	
	/**
	 * 批量更新前调用此方法开始事务
	 */
	public static void beginTransation(){
		// Issues a query on the open URI and discards the cursor it returns; whatever that query
		// starts lies in the provider's handling of the URI. Each call should be paired with
		// endTransation after the batch.
		KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.openUri, null, null, null, null);
	}
	/**
	 * 批量更新结束时调用此方法标志事务结束
	 */
	public static void endTransation(){
		// Counterpart of beginTransation: it queries the end URI and likewise drops the returned
		// cursor.
		KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.endUri, null, null, null, null);
	}
	/**
	 * 触发数据库升级
	 */
	public static void upgradeDB(){
		// Queries the secondary songs URI only for its side effect in the provider, and ignores
		// the returned cursor.
		KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsSecondaryUri, null, null, null, null);
	}
	

	/**
	 * Builds an in-memory KGMusic only; nothing is written to the table. The display name is
	 * artist, a spaced dash, then song, so "A" and "B" give "A - B". Artist id, hash type and
	 * charge are set to fixed constants, whatever the inputs.
	 */
	public static KGMusic getKGMusicFormKan(String songName, String artistName,String mHash, long songLength, int songBitrate) {
		KGMusic mSong = new KGMusic();
		mSong.setDisplayName(artistName + " - " + songName);
		mSong.setArtistName(artistName);
		mSong.setTrackName(songName);
		mSong.setHashValue(mHash);
		mSong.setBitrate(songBitrate);
		mSong.setDuration(songLength);
		mSong.setArtistId(3);
		mSong.setHashType(300);	
		mSong.setCharge(2730);
		return mSong;
	}

}
