/*
 * Reads and writes rows of the playlistsong table, where each row links a playlist (plistid) to a
 * song (songid) and holds a cloud file id, an order weight, a local flag, pinyin search columns
 * and a list of users the row was synced to. Single-table edits go through the content resolver on
 * playlistSongOpenUri with where clauses. Joined reads against kugou_songs are built as whole
 * SELECT statements and passed as the selection argument to playlistSongEndUri, and two cursor
 * readers turn the rows into PlaylistMusic objects. Multi-row writes are collected as
 * ContentProviderOperation lists and applied through BatchProvider.applyBatch2 or
 * applyOperationsInBatches. Hash lookups first resolve a hash to song ids through KGMusicDao, then
 * query this table by those ids.
 */
package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserSettings;
import com.zaltatro.common.filemanager.database.HashMappingStore;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.mymusic.cloudtool.PlaylistUserSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaylistSongDao {
    
    /**
     * Largest number of operations sent in one applyBatch call by applyOperationsInBatches; -1
     * turns the splitting off so the whole list goes in one call.
     */
    private static int batchSize = 500;
    
	
    /**
     * Moves every playlist row that points at oldMusicId to musicId, in all playlists, because the
     * where clause has no plistid filter. Returns true when at least one row changed and false
     * when no row held the old id.
     */
    public static boolean updateSongId(long oldMusicId,long musicId) {
        boolean isSuccess = false;
        String where = "songid = ?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("songid", musicId);
        int count = KGCommonApplication.getAppContext().getContentResolver().update(
                                                PlaylistSongUris.playlistSongOpenUri, contentValues,
                                                where, 
                                                new String[] { String.valueOf(oldMusicId) });
        if (count > 0) {
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Builds one update per map entry, where the key is the old song id and the value is the new
     * one, and sends them all through BatchProvider.applyBatch2 in a single call. Like
     * updateSongId, each update touches rows in every playlist.
     */
    public static void batchUpdateSongIds(HashMap<Long,Long> correctSidMap) {
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Iterator<Map.Entry<Long, Long>> iterator = correctSidMap.entrySet().iterator();
    	while(iterator.hasNext()){
    		Map.Entry<Long,Long> musicIdMap = iterator.next();
    		long oldMusicId = musicIdMap.getKey();
    		long newMusicId = musicIdMap.getValue();
    		// Pairs whose old and new ids are equal would change nothing, so no operation is built
    		// for them.
    		if(oldMusicId != newMusicId){
    			String where = "songid = ?";
    			ContentValues contentValues = new ContentValues();
    			contentValues.put("songid", newMusicId);

    			ops.add(ContentProviderOperation
    					.newUpdate(PlaylistSongUris.playlistSongOpenUri)
    					.withValues(contentValues)
    					.withSelection(where, new String[] { String.valueOf(oldMusicId) })
    					.build());
    		}
    	}


		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
    }
    
    /**
     * Sets the local flag of one playlist row and, unless told not to, its order weight. Passing
     * Integer.MAX_VALUE as curMaxWeight leaves the stored weight unchanged. Returns true when a
     * row matched plistid and songid.
     */
    public static boolean updateLocalFlagAndWeight(long playlistId,long musicId,int isLocal,int curMaxWeight) {
        boolean isSuccess = false;
        
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("plistid").append("=").append(playlistId);
		whereBuilder.append(" AND ");
		whereBuilder.append("songid").append("=").append(musicId);
        
		ContentValues contentValues = new ContentValues(1);
		contentValues.put("islocalmusic", isLocal);
		// Integer.MAX_VALUE is the sentinel for "keep the current weight". For example, 7 writes
		// 7, while MAX_VALUE writes only islocalmusic.
		if (curMaxWeight != Integer.MAX_VALUE) {
		    contentValues.put("cloudfileorderweight", curMaxWeight);
        }
        int count = KGCommonApplication.getAppContext().getContentResolver().update(
        		PlaylistSongUris.playlistSongOpenUri, contentValues,
        		whereBuilder.toString(),null);
        if (count > 0) {
        	isSuccess = true;
        }
        return isSuccess;
    }
    
    /**
     * Builds the operation form of updateLocalFlagAndWeight so callers can batch it, for example
     * with applyOperationsInBatches. Unlike that method, it has no sentinel: curMaxWeight is
     * always written, even when it is Integer.MAX_VALUE.
     */
    public static ContentProviderOperation buildUpdateLocalFlagOperation(long playlistId,long musicId,int isLocal,int curMaxWeight) {
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("plistid").append("=").append(playlistId);
		whereBuilder.append(" AND ");
		whereBuilder.append("songid").append("=").append(musicId);
        
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("islocalmusic", isLocal);
        contentValues.put("cloudfileorderweight", curMaxWeight);
        return ContentProviderOperation
				.newUpdate(PlaylistSongUris.playlistSongOpenUri)
				.withValues(contentValues)
				.withSelection(whereBuilder.toString(), null)
				.build();
	}
    
    /**
     * Applies the operations to the authority of playlistSongOpenUri. Lists longer than batchSize
     * are split into chunks of batchSize, and each chunk goes in its own applyBatch call. Null or
     * empty lists do nothing. Any exception is printed and swallowed. Because the chunks are
     * separate calls, a failure in a later chunk leaves the earlier chunks applied.
     */
    public static void applyOperationsInBatches(Context context, ArrayList<ContentProviderOperation> operationList) {
        try {
            if(operationList != null && operationList.size() > 0)
            {
                if (operationList.size() > batchSize && batchSize != -1) {
                    int totalsize = operationList.size();
                    // Example: 1200 operations with batchSize 500 give 1200 / 500 + 1 = 3 chunks.
                    int batchcount = ((totalsize / batchSize) + 1); // 直接这样TMP会偏多，因为totalsize%sub=0的话，这里会多加一个TMP
                    int valueSize;
                    ArrayList<ContentProviderOperation> tempOperationList;
                    
                    // Each pass copies the slice from i * batchSize up to i * batchSize +
                    // valueSize into a fresh list. The list is rebuilt each time so that a chunk
                    // never carries operations from the chunk before it.
                    for (int i = 0; i < batchcount; i++) {
                        tempOperationList = new ArrayList<ContentProviderOperation>(); // 重建
                        valueSize = batchSize;
                        if (batchcount == (i + 1)) {
                            // Only the last chunk takes the remainder. With 1200 operations the
                            // chunks are indexes 0-499, 500-999, and then 1200 - 500 * 2 = 200
                            // operations at 1000-1199.
                            valueSize = totalsize - (batchSize * (batchcount - 1));
                        }
                        for (int j = (i * batchSize); j < ((batchSize * i) + valueSize); j++) {
                            tempOperationList.add(operationList.get(j));
                        }
                        context.getContentResolver().applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), tempOperationList);
                    }
                } else {
                    context.getContentResolver().applyBatch(PlaylistSongUris.playlistSongOpenUri.getAuthority(), operationList);
                }
            }
        }  catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Builds the column values for a new playlist row. islocalmusic and the pinyin columns are
     * left out, so whatever writes these values decides their stored state.
     */
    public static ContentValues buildPlaylistSongValues(long playlistId,long songid,long cloudFileId,long cloudFileOrderWeight) {
    	ContentValues values = new ContentValues();
		values.put("plistid", playlistId);
		values.put("songid", songid);
		values.put("cloudfid", cloudFileId);
		values.put("cloudfileorderweight", cloudFileOrderWeight);
		return values;

    }
    
    /**
     * Removes every row of the playlist, whatever its local flag.
     */
    public static void deletePlaylistSongs(long playlistId) {
        String where = "plistid=?";
        KGCommonApplication.getAppContext().getContentResolver().delete(
                PlaylistSongUris.playlistSongOpenUri, 
                where, 
                new String[]{"" + playlistId});
    }
    
    /**
     * Returns the order weight of the song with this hash in the playlist, or -1 when no row is
     * found. When the hash itself finds nothing, it tries again with the hash that
     * HashMappingStore maps it to. The retry is skipped when that mapping is empty.
     */
    public static int getFileOrderWeightByHash(long playlistId, String hash) {
		
		int oldFileOrderWeight = -1;
		PlaylistMusic kgPlaylistMusic = PlaylistSongDao.findPlaylistMusicByHash(
				playlistId, 
				hash);
		
		if (kgPlaylistMusic != null) {
			oldFileOrderWeight = kgPlaylistMusic.getCloudFileOrderWeight();
		} else {
			String backupHash = HashMappingStore.getNewHash(hash);
			if (!TextUtils.isEmpty(backupHash)) {
				kgPlaylistMusic = PlaylistSongDao.findPlaylistMusicByHash(
						playlistId, 
						backupHash);
			}
			if (kgPlaylistMusic != null) {
				oldFileOrderWeight = kgPlaylistMusic.getCloudFileOrderWeight();
			}
		}
		return oldFileOrderWeight;
	}
    
    /**
	 * Finds the playlist entry of a song by its hash, also looking at the song's backup hashes.
	 * 
	 * @param userListId
	 * @param hash
	 * @return
	 */
	public static PlaylistMusic findPlaylistMusicByHash(long userListId, String hash) {
	        // Stays null and is returned as null when the hash is empty, the list id is not
	        // positive, the hash matches no song, or the song is not in the list.
	        PlaylistMusic kgPlaylistMusic = null;
			boolean isSongIDExist = !TextUtils.isEmpty(hash) && userListId > 0;
			if (isSongIDExist) {
				KGMusic kgMusic = KGMusicDao.getKGMusicByMusicHash(hash);
				KGMusic backMusic = null;
				if (kgMusic != null) {
					String backHash = null;
					// The backup hash is preferred. The fallback hash is used only when the backup
					// hash is empty.
					if (!TextUtils.isEmpty(kgMusic.getBackupHash())) {
						backHash = kgMusic.getBackupHash();
					}
					if (TextUtils.isEmpty(backHash) && !TextUtils.isEmpty(kgMusic.getFallbackHash())) {
						backHash = kgMusic.getFallbackHash();
					}
					if (!TextUtils.isEmpty(backHash)) {
						List<KGMusic> musicList = KGMusicDao.getKgMusicsByWhateverHash(backHash);
						if (musicList != null) {
							for(KGMusic m : musicList){
								// Takes the first song stored under the backup hash whose own hash
								// differs from the one being searched, so the same song found
								// under its own hash is not taken as its backup.
								boolean findBackMusic = m.getHashValue() != null &&  !m.getHashValue().equals(hash);
								if (findBackMusic) {
									backMusic = m;
									break;
								}
							}
						}
					}
					
					long[] ids = null;
					// Both ids are queried only when the backup song is a different record. If it
					// has the same music id, querying that id twice adds nothing, so only one id
					// is used.
					if (backMusic != null && backMusic.getMusicId() != kgMusic.getMusicId()) {
						ids = new long[2];
						ids[0] = kgMusic.getMusicId();
						ids[1] = backMusic.getMusicId();
					} else {
						ids = new long[1];
						ids[0] = kgMusic.getMusicId();
					}
					
					// Those ids are then queried in this table. The rows come back ordered by
					// cloudfileorderweight, so when both the song and its backup are in the list,
					// the row with the lower weight is returned.
					List<PlaylistMusic> kgPlaylistMusicList = queryPlaylistSongsByIds((int)userListId, ids);
					if (kgPlaylistMusicList != null && kgPlaylistMusicList.size() > 0) {
						kgPlaylistMusic = kgPlaylistMusicList.get(0);
					}
				}
			}
			return kgPlaylistMusic;
		}
    
    /**
     * Deletes the rows of the playlist whose songid is in the array and returns how many were
     * removed. A null or empty array builds no id list, so no delete is issued and 0 is returned.
     */
    public static int deletePlaylistSongsByIds(long playlistId,long[] musicIdArray) {
    	String idString = "";
		for(int i = 0; musicIdArray != null && i < musicIdArray.length;i++){
			if(!TextUtils.isEmpty(idString)){
				// The ids are joined as plain numbers into the IN list, for example 5 and 9 give
				// "5 ,9".
				idString += " ,";
			}
			idString += String.valueOf(musicIdArray[i]);
		}
		int delRows = 0;
		if (!TextUtils.isEmpty(idString)) {
			String where = "plistid=? AND songid in (" + idString + ")";
			delRows = KGCommonApplication.getAppContext().getContentResolver().delete(PlaylistSongUris.playlistSongOpenUri, 
					 													where, 
					 													new String[]{String.valueOf(playlistId)});
		}
		return delRows;
    }
    
    /**
     * Deletes the rows of the playlist whose islocalmusic is below 1, that is 0 or negative.
     * Errors are swallowed and printed only when debug logging is on.
     */
    public static void deleteLocalPlaylistSongs(long playlistId) {
        try {
            String where = "plistid=? AND islocalmusic < 1" ;
            KGCommonApplication.getAppContext().getContentResolver().delete(
                    PlaylistSongUris.playlistSongOpenUri, 
                    where, 
                    new String[] { "" + playlistId });
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled())
                e.printStackTrace();
        }
    }
    
    /**
     * Deletes the rows of the playlist whose islocalmusic is 1 or more. This is the set of rows
     * that queryLocalPlaylistSongs reads.
     */
    public static void deleteCloudPlaylistSongs(long playlistId) {
        String where = "plistid=? AND islocalmusic >= 1";
        KGCommonApplication.getAppContext().getContentResolver().delete(
                PlaylistSongUris.playlistSongOpenUri, 
                where, 
                new String[] { "" + playlistId });
    }
    
	/**
	 * Deletes the rows of the playlist whose song has any of the given hashes as its hashValue,
	 * hash_320 or sq_hash in kugou_songs, and returns the number removed. The array must not be
	 * null, because the for-each loop would throw on it. An empty array issues no delete and
	 * returns 0.
	 */
	public static int deletePlaylistSongsByHashes(long playlistId,String[] hashes){
		String hasString = "";
		for(String hash : hashes){
			if(!TextUtils.isEmpty(hasString)){
				hasString += ", ";
			}
			// quotes are doubled so a hash can't break out of the SQL literal
			hasString += "'" + String.valueOf(hash).replace("'", "''") + "'";
		}
		int count = 0;
		if (!TextUtils.isEmpty(hasString)) {
		    
		    String strPlaylistId = "playlistsong.plistid";
		    String strSongId = "playlistsong.songid";
		    String strKugouSong = "kugou_songs";
		    String strKugouSongId = "kugou_songs._id";
		    String strKugouSongHashvalue = "kugou_songs.hashValue";
		    String strKugouSongHash320 = "kugou_songs.hash_320";
		    String strKugouSongHashSq = "kugou_songs.sq_hash";
		    
			// The subquery picks kugou_songs ids that match in any of the three hash columns, so
			// one hash deletes the row whichever quality variant it names. Only the playlist id is
			// passed as a bound argument.
			String where = strPlaylistId + " = ? and " + strSongId + " in ( select " + strKugouSongId
					+ " from " + strKugouSong + " where " + strKugouSongHashvalue + " in (" + hasString + ") or "
					+ strKugouSongHash320 + " in (" + hasString + ") or " + strKugouSongHashSq + " in (" + hasString + ") )";
			
			count = KGCommonApplication.getAppContext().getContentResolver().delete(PlaylistSongUris.playlistSongOpenUri, 
																					where, 
																					new String[]{String.valueOf(playlistId)});
		}
		return count;
	}
    
    /**
	 * 通过歌曲id和云list ID拿到cloudFileId
	 * 
	 * @param songID
	 * @param cloudListID
	 * @return
	 */
	public static int getCloudFileId(long songID, int cloudListID) {
		// Returns -1 when no row matches plistid and songid, or when the query throws.
		int ret = -1;
		
		String[] proj = {
	             "_id"
	            ,"cloudfid"};
		
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("plistid").append("=").append(cloudListID);
		whereBuilder.append(" AND ");
		whereBuilder.append("songid").append("=").append(songID);
		Cursor c = null;
		try {
			c = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongOpenUri, proj, whereBuilder.toString(), null, null);
			// Only the first matching row is read. Any further rows for the same pair are ignored.
			if (c != null && c.moveToNext()) {
				ret = c.getInt(c.getColumnIndexOrThrow("cloudfid"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns one page of the playlist's rows, newest cloud file id first, with only the fields
	 * that readPlaylistMusicsBasic fills. Returns null for a negative playlist id. A failed query
	 * gives an empty list, because the reader accepts a null cursor.
	 */
	public static List<PlaylistMusic> queryPlaylistSongsPage(long playlistId, int startIndex, int count) {
        
        List<PlaylistMusic> localSongs = null;
        
        if ( playlistId >= 0) {
            // The test is != 1, so rows flagged 0 or any value other than 1 are kept.
            String where = " where playlistsong.plistid = " + playlistId + " AND playlistsong.islocalmusic != 1 ";
            
            String baseQueryField = "playlistsong._id,playlistsong.plistid,playlistsong.cloudfid,playlistsong.fee_album_id,"
                    + "kugou_songs.display_name,kugou_songs.hashValue";
            
            // A left join keeps playlist rows whose song has no kugou_songs record. Their display
            // name and hash come back null.
            String tableFroms = "playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id";
            
            String sql = "select " + baseQueryField + " from " + tableFroms + " " + where;
            
            String orderByCause = " order by cloudfid desc";
            
            sql = sql + orderByCause;
            
            // Uses SQLite's "limit offset,count" form. Example: startIndex 40 with count 20
            // returns rows 41 to 60.
            sql = sql + " limit " + startIndex + "," + count;
            
            Cursor cursor;
            try {
                // The whole SELECT statement travels as the selection argument to
                // playlistSongEndUri, and the projection is null because the statement already
                // names its columns.
                cursor = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
                        null, sql, null, null);
            } catch (Exception e) {
                if (false) {
                    cursor.close();
                }
                cursor = null;
            }
            
            localSongs = readPlaylistMusicsBasic(playlistId, cursor);
        }
        return localSongs;
    }

	/**
	 * Fills the playlist id, cloud file id, fee album id, display name and hash for each row. It
	 * always closes the cursor, even a partly read one. If a column is missing, the error is
	 * logged and the rows read before it are still returned.
	 */
	private static List<PlaylistMusic> readPlaylistMusicsBasic(long playlistId, Cursor c) {
        
        PlaylistMusic playlistMusic = null;
        List<PlaylistMusic> playlistMusics = new ArrayList<PlaylistMusic>();
        
        try {
            
            if (c != null) {
                while (c.moveToNext()) {
                    
                    playlistMusic = new PlaylistMusic();
                    playlistMusic.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("_id")));
                    playlistMusic.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("plistid")));
              
                    playlistMusic.setCloudFileId(c.getInt(c.getColumnIndexOrThrow("cloudfid")));
                    
                    playlistMusic.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));
                    
                    KGMusic kgMusic = playlistMusic.getKGMusic();
                    kgMusic.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                    kgMusic.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                    
                    playlistMusics.add(playlistMusic);
                }
            }
        } catch (IllegalArgumentException e) {
            DebugLog.logError("BLUE", "column not exist, see the following stackTrack warning");
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return playlistMusics;
    }

    
	/**
	 * Delegates to queryPlaylistSongsOrdered, so the rows come back ordered by weight and then by
	 * row id, and each song's source is set to listUrl.
	 */
	public static List<PlaylistMusic> queryPlaylistSongs(int playlistId, String listUrl) {
		return queryPlaylistSongsOrdered(playlistId, true, listUrl);
	}

	/**
	 * Lists the playlist's rows that have not yet been synced to the given user. It returns null
	 * for a negative playlist id and an empty list when the user id is 0 or below, without
	 * querying.
	 */
	public static List<PlaylistMusic> queryPlaylistSongsNotSyncedToUser(
			int playlistId, int id, String listUrl) {
		List<PlaylistMusic> playlistMusics = null;
		if (playlistId >= 0) {
			if (id<=0) {
				playlistMusics = new ArrayList<PlaylistMusic>();
				return playlistMusics;
			}
			// A comma is put in front of the stored id list so every id in it is preceded by a
			// comma. For stored "a,b" the test text is ",a,b", so the pattern "%,b%" matches and
			// that row is left out. Rows with a null list have never been synced, so they are
			// kept.
			String where = " where playlistsong.plistid = "
					+ playlistId
					+ " and (',' || playlistsong.song_sync_user_ids NOT LIKE '%,"
					+ PlaylistUserSync.userIdToString(id)
					+ "%' or playlistsong.song_sync_user_ids is null)";

			String baseQueryField = "playlistsong._id,playlistsong.plistid,playlistsong.songid,playlistsong.cloudfid,"
					+ "playlistsong.fee_album_id,playlistsong.cloudfileorderweight,playlistsong.addtime,playlistsong.islocalmusic,"
					+ "playlistsong.singer_pinyin_name,playlistsong.singer_pinyin_name_simple,playlistsong.singer_digit_name,"
					+ "playlistsong.singer_digit_name_simple,playlistsong.song_pinyin_name,playlistsong.song_pinyin_name_simple,"
					+ "playlistsong.song_digit_name,playlistsong.song_digit_name_simple,playlistsong.song_sync_user_ids,"
					+ "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
					+ "kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,"
					+ "kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,"
					+ "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
					+ "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
					+ "kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.flag,kugou_songs.accompaniment_time";

			String tableFroms = "playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id";

			String sql = "select " + baseQueryField + " from "
					+ tableFroms + " " + where;

			// The row id breaks ties between equal weights, so the order is stable from one read
			// to the next.
			String orderByCause = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";

			sql = sql + orderByCause;

			Cursor cursor;
			try {
				cursor = KGCommonApplication
						.getAppContext()
						.getContentResolver()
						.query(PlaylistSongUris.playlistSongEndUri,
								null, sql, null, null);
			} catch (Exception e) {
				if (false) {
					cursor.close();
				}
				cursor = null;
			}

			// listUrl becomes each song's source. false skips the pinyin fill-in.
			playlistMusics = readPlaylistMusicsFromCursor(cursor, listUrl, false);
		}
		return playlistMusics;
	}
	
	/**
	 * Reads the full rows of the playlist whose islocalmusic is 1 or more, in weight order.
	 * Returns null for a negative id, and an empty list when the query fails. No source is set on
	 * the songs.
	 */
	public static List<PlaylistMusic> queryLocalPlaylistSongs(long playlistId) {
		
		List<PlaylistMusic> localSongs = null;
		
		if ( playlistId >= 0) {
			String where = " where playlistsong.plistid = " + playlistId + " AND islocalmusic >= 1 ";
			
			String baseQueryField = "playlistsong._id,playlistsong.plistid,playlistsong.songid,playlistsong.cloudfid,"
								+ "playlistsong.fee_album_id,playlistsong.cloudfileorderweight,playlistsong.addtime,playlistsong.islocalmusic,"
								+ "playlistsong.singer_pinyin_name,playlistsong.singer_pinyin_name_simple,playlistsong.singer_digit_name,"
								+ "playlistsong.singer_digit_name_simple,playlistsong.song_pinyin_name,playlistsong.song_pinyin_name_simple,"
								+ "playlistsong.song_digit_name,playlistsong.song_digit_name_simple,playlistsong.song_sync_user_ids,"
								+ "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
								+ "kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,"
								+ "kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,"
								+ "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
								+ "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
								+ "kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.flag,kugou_songs.accompaniment_time";
			
			
			String tableFroms = "playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id";
			
			String sql = "select " + baseQueryField + " from " + tableFroms + " " + where;
			
			String orderByCause = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
			sql = sql + orderByCause;
			
			Cursor cursor;
			try {
			    cursor = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
							null, sql, null, null);
			} catch (Exception e) {
				if (false) {
					cursor.close();
				}
				cursor = null;
			}
			
			localSongs = readPlaylistMusicsFromCursor(cursor, null, false);
		}
		return localSongs;
	}

	/**
	 * Reads every row of the playlist with the full song fields, ordered by weight and then by row
	 * id. Returns null for a negative id, and an empty list when the query fails.
	 */
	public static List<PlaylistMusic> queryPlaylistSongsOrdered(int playlistId, boolean isOrderByWeight, String listUrl) {
		
		List<PlaylistMusic> playlistMusics = null;
		if( playlistId >= 0) {
			String where = " where playlistsong.plistid = " +  playlistId;
			
			String baseQueryField = "playlistsong._id,playlistsong.plistid,playlistsong.songid,playlistsong.cloudfid,"
								+ "playlistsong.fee_album_id,playlistsong.cloudfileorderweight,playlistsong.addtime,playlistsong.islocalmusic,"
								+ "playlistsong.singer_pinyin_name,playlistsong.singer_pinyin_name_simple,playlistsong.singer_digit_name,"
								+ "playlistsong.singer_digit_name_simple,playlistsong.song_pinyin_name,playlistsong.song_pinyin_name_simple,"
								+ "playlistsong.song_digit_name,playlistsong.song_digit_name_simple,playlistsong.song_sync_user_ids,"
								+ "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
								+ "kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,"
								+ "kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,"
								+ "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
								+ "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
								+ "kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.flag,kugou_songs.accompaniment_time";
			
			
			String tableFroms = "playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id";
			
			String sql = "select " + baseQueryField + " from " + tableFroms + " " + where;
			
			String orderByCause = " order by playlistsong.cloudfileorderweight asc,  playlistsong._id asc";
			sql = sql + orderByCause;
			

			Cursor cursor;
			try {
			    cursor = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
							null, sql, null, null);
			} catch (Exception e) {
				if (false) {
					cursor.close();
				}
				cursor = null;
			}
			playlistMusics = readPlaylistMusicsFromCursor(cursor, listUrl,false);
		}
		return playlistMusics;
	}
	
	/**
	 * Reads the playlist's rows for the given song ids, lowest cloudfileorderweight first. The
	 * array must not be null. Returns null for a negative playlist id, and also when the query
	 * throws SQLiteException or IllegalStateException. Other exceptions propagate to the caller.
	 */
	public static List<PlaylistMusic> queryPlaylistSongsByIds(int playlistId,long[] musicIdArray) {
		List<PlaylistMusic> playlistMusics = null;
		if( playlistId >= 0) {
			
			String idString = "";
			for(int i = 0; i < musicIdArray.length;i++){
				if(!TextUtils.isEmpty(idString)){
					idString += ", ";
				}
				idString += String.valueOf(musicIdArray[i]);
			}
			
			String where = " where playlistsong.plistid = " +  playlistId 
					+ " and playlistsong.songid in (" + idString + ") ";
			
			String baseQueryField = "playlistsong._id,playlistsong.plistid,playlistsong.songid,playlistsong.cloudfid,"
								+ "playlistsong.fee_album_id,playlistsong.cloudfileorderweight,playlistsong.addtime,playlistsong.islocalmusic,"
								+ "playlistsong.singer_pinyin_name,playlistsong.singer_pinyin_name_simple,playlistsong.singer_digit_name,"
								+ "playlistsong.singer_digit_name_simple,playlistsong.song_pinyin_name,playlistsong.song_pinyin_name_simple,"
								+ "playlistsong.song_digit_name,playlistsong.song_digit_name_simple,playlistsong.song_sync_user_ids,"
								+ "kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,"
								+ "kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,"
								+ "kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,"
								+ "kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,"
								+ "kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,"
								+ "kugou_songs.is_server_hash,kugou_songs.accompaniment_hash,kugou_songs.flag,kugou_songs.accompaniment_time";
			
			
			String tableFroms = "playlistsong left join kugou_songs on playlistsong.songid = kugou_songs._id";
			
			String sql = "select " + baseQueryField + " from " + tableFroms + " " + where;
			
			// Here "order by cloudfileorderweight" has no tie-breaker, so rows with equal weights
			// come back in whatever order the database returns them.
			String orderByCause = " order by cloudfileorderweight";

			sql = sql + orderByCause;

			Cursor cursor = null;
			try {
			    cursor = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
							null, sql, null, null);
			} catch (SQLiteException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			if (cursor != null) {
				playlistMusics = readPlaylistMusicsFromCursor(cursor, null,false);
			}
		}
		return playlistMusics;
	}
	
	/**
	 * Turns each joined row into a PlaylistMusic with its KGMusic filled from the kugou_songs
	 * columns, and closes the cursor. After the cursor is closed, it does two follow-up writes: it
	 * stores pinyin computed for rows that lacked it, and it re-splits artist and title for rows
	 * whose flag asks for it. On a missing column, the rows read so far are still returned and
	 * post-processed. Every caller in this class passes false for isFromFav.
	 */
	protected static List<PlaylistMusic> readPlaylistMusicsFromCursor(Cursor c, String listUrl, boolean isFromFav) {
		
		PlaylistMusic playlistMusic = null;
		List<PlaylistMusic> playlistMusics = new ArrayList<PlaylistMusic>();
		
		// Rows whose pinyin was computed here rather than read. They are written back in one batch
		// after reading.
		List<PlaylistMusic> fixKGPlaylistMusics = new ArrayList<PlaylistMusic>();
		// Rows whose flag passes KGMusicDao.isHaveUpdateArtistName. Their artist and track names
		// are replaced after reading.
		ArrayList<PlaylistMusic> temp = new ArrayList<>();
		try {
			
			if (c != null) {
			    while (c.moveToNext()) {
			    	
			    	playlistMusic = new PlaylistMusic();
			    	playlistMusic.setPlaylistId(c.getInt(c.getColumnIndexOrThrow("_id")));
			    	
			    	int playlistId = c.getInt(c.getColumnIndexOrThrow("plistid"));
			    	playlistMusic.setPlaylistId(playlistId);
			    	long songid = c.getInt(c.getColumnIndexOrThrow("songid"));
					playlistMusic.setSongId(songid);
			    	
			    	playlistMusic.setCloudFileId(c.getInt(c.getColumnIndexOrThrow("cloudfid")));
			    	
			    	playlistMusic.setCloudFileOrderWeight(c.getInt(c.getColumnIndexOrThrow("cloudfileorderweight")));
			    	
					playlistMusic.setAddTime(c.getLong(c.getColumnIndexOrThrow("addtime")));
					
					playlistMusic.setIsLocalMusic(c.getInt(c.getColumnIndexOrThrow("islocalmusic")));
					
			    	KGMusic kgMusic = playlistMusic.getKGMusic();
			    	// A null listUrl leaves the song's existing source untouched.
			    	if (listUrl != null) {
			    		kgMusic.setSource(listUrl);
					}
					kgMusic.setFeeAlbumId(c.getString(c.getColumnIndexOrThrow("fee_album_id")));
					kgMusic.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
			    	
			    	
			    	kgMusic.setTrackName(c.getString(c.getColumnIndexOrThrow("trackName")));
			    	kgMusic.setAlbumName(c.getString(c.getColumnIndexOrThrow("albumName")));
			    	kgMusic.setAlbumId(c.getLong(c.getColumnIndexOrThrow("album_id")));
			    	kgMusic.setTrackId(c.getLong(c.getColumnIndexOrThrow("track_id")));
			    	kgMusic.setArtistName(c.getString(c.getColumnIndexOrThrow("artistName")));
			    	kgMusic.setGenre(c.getString(c.getColumnIndexOrThrow("genre")));
			    	kgMusic.setArtistId(c.getLong(c.getColumnIndexOrThrow("artist_id")));
			    	
			    	kgMusic.setSize(c.getLong(c.getColumnIndexOrThrow("size")));
			    	kgMusic.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
			    	kgMusic.setBitrate(c.getInt(c.getColumnIndexOrThrow("bitrate")));
			    	kgMusic.setDuration(c.getLong(c.getColumnIndexOrThrow("duration")));
			    	
			    	kgMusic.setM4aHash(c.getString(c.getColumnIndexOrThrow("m4a_hash")));
			    	kgMusic.setM4aSize(c.getLong(c.getColumnIndexOrThrow("m4a_size")));
			    	kgMusic.setM4aUrl(c.getString(c.getColumnIndexOrThrow("m4aUrl")));
			    	
			    	kgMusic.setHash320(c.getString(c.getColumnIndexOrThrow("hash_320")));
			    	kgMusic.setSize320(c.getLong(c.getColumnIndexOrThrow("size_320")));
			    	
			    	kgMusic.setSqHash(c.getString(c.getColumnIndexOrThrow("sq_hash")));
			    	kgMusic.setSqSize(c.getLong(c.getColumnIndexOrThrow("sq_size")));
			    	
			    	kgMusic.setMvHashValue(c.getString(c.getColumnIndexOrThrow("mvHashvalue")));
			    	kgMusic.setMvTrack(c.getInt(c.getColumnIndexOrThrow("mvtrack")));
			    	kgMusic.setMvType(c.getInt(c.getColumnIndexOrThrow("mvtype")));
			    	kgMusic.setMvMatchTime(c.getLong(c.getColumnIndexOrThrow("mv_match_time")));

			    	kgMusic.setIsServerHash(c.getInt(c.getColumnIndexOrThrow("is_server_hash")));
			    	
			    	kgMusic.setAccompanimentHash(c.getString(c.getColumnIndexOrThrow("accompaniment_hash")));
			    	
			    	kgMusic.setAccompanimentTime(c.getLong(c.getColumnIndexOrThrow("accompaniment_time")));
			    	
			    	playlistMusic.setFlag(c.getInt(c.getColumnIndexOrThrow("flag")));
			    	
			    	
					playlistMusic.setSongSyncUserIds(c.getString(c.getColumnIndexOrThrow("song_sync_user_ids")));

			    	
					// Use the stored pinyin; when it is missing, compute it and queue the row for an update
					if (isFromFav) {
						String artist_name = kgMusic.getArtistName();
						String track_name = kgMusic.getTrackName();


						String singerPinyinName = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name"));
						String singerPinyinNameSimple = c.getString(c.getColumnIndexOrThrow("singer_pinyin_name_simple"));
						String singerDigitName = c.getString(c.getColumnIndexOrThrow("singer_digit_name"));
						String singerDigitNameSimple = c.getString(c.getColumnIndexOrThrow("singer_digit_name_simple"));
						String songPinyinName = c.getString(c.getColumnIndexOrThrow("song_pinyin_name"));
						String songPinyinNameSimple = c.getString(c.getColumnIndexOrThrow("song_pinyin_name_simple"));
						String songDigitName = c.getString(c.getColumnIndexOrThrow("song_digit_name"));
						String songDigitNameSimple = c.getString(c.getColumnIndexOrThrow("song_digit_name_simple"));


						// The stored singer pinyin stands in for all eight columns. When it is
						// empty, all eight values are recomputed from the artist and track names,
						// not only the missing ones.
						if (TextUtils.isEmpty(singerPinyinName)) {
							// Index 0 of the result is stored as the full pinyin and index 1 as
							// the simple form. Each is then turned into a digit string by
							// toT9Digits.
							String[] singerpinyin = ChineseTextUtils.toPinyinSegments(artist_name);
							String singerPinyinDigitName = ChineseTextUtils.toT9Digits(singerpinyin[0].toCharArray());
							String singerPinyinDigitNameSimple = ChineseTextUtils.toT9Digits(singerpinyin[1].toCharArray());
							String[] songpinyin = ChineseTextUtils.toPinyinSegments(track_name);
							String songPinyinDigitName = ChineseTextUtils.toT9Digits(songpinyin[0].toCharArray());
							String songPinyinDigitNameSimple = ChineseTextUtils.toT9Digits(songpinyin[1].toCharArray());

                            playlistMusic.setSingerPinyinName(singerpinyin[0]);
                            playlistMusic.setSingerPinyinNameSimple(singerpinyin[1]);
                            playlistMusic.setSingerDigitName(singerPinyinDigitName);
                            playlistMusic.setSingerDigitNameSimple(singerPinyinDigitNameSimple);
                            playlistMusic.setSongPinyinName(songpinyin[0]);
                            playlistMusic.setSongPinyinNameSimple(songpinyin[1]);
                            playlistMusic.setSongDigitName(songPinyinDigitName);
                            playlistMusic.setSongDigitNameSimple(songPinyinDigitNameSimple);
                            
                            fixKGPlaylistMusics.add(playlistMusic);
						} else {
                            playlistMusic.setSingerPinyinName(singerPinyinName);
                            playlistMusic.setSingerPinyinNameSimple(singerPinyinNameSimple);
                            playlistMusic.setSingerDigitName(singerDigitName);
                            playlistMusic.setSingerDigitNameSimple(singerDigitNameSimple);
                            playlistMusic.setSongPinyinName(songPinyinName);
                            playlistMusic.setSongPinyinNameSimple(songPinyinNameSimple);
                            playlistMusic.setSongDigitName(songDigitName);
                            playlistMusic.setSongDigitNameSimple(songDigitNameSimple);
                        }
                    }

					if (KGMusicDao.isHaveUpdateArtistName(playlistMusic.getFlag())) {
						temp.add(playlistMusic);
					}

					playlistMusics.add(playlistMusic);

			    	
			    }
			}
		} catch(IllegalArgumentException e){
			DebugLog.logError("BLUE", "column not exist, see the following stackTrack warning");
			e.printStackTrace();
		} 
		finally {
			if (c != null) {
				c.close();
			}
		}


		// The write-back happens only for the favourites path and only when at least one row
		// needed pinyin.
		if (fixKGPlaylistMusics != null && fixKGPlaylistMusics.size() > 0 && isFromFav) {
			DebugLog.logInfo("pinyin_debug", "updatePlaylistSongPinyin");
			updatePinyinNames((ArrayList<PlaylistMusic>) fixKGPlaylistMusics);
		}

		// Each display name is split by ArtistMatcher, and part 0 becomes the artist while part 1
		// becomes the track name. This overwrites the values just read from the artistName and
		// trackName columns.
		for (PlaylistMusic music : temp) {
			String[] lst = ArtistMatcher.getInstance(KGCommonApplication.getAppContext()).splitArtistAndTitle(music.getKGMusic().getDisplayName());
			music.getKGMusic().setTrackName(lst[1]);
			music.getKGMusic().setArtistName(lst[0]);
		}

		// This is called for every read, even when no row was flagged and the list is empty.
		KGMusicDao.updateUpdateFalgInSongs(temp);

		return playlistMusics;
	}
	
	/**
	 * Adds userId to the sync list of each given row and writes the lists back in one
	 * BatchProvider batch. Each update is keyed by plistid and songid. Null entries are skipped.
	 * Nothing is sent when the list is null, empty or holds only nulls.
	 */
	public static void updateSyncUserIds(List<PlaylistMusic> playlistMusics, int userId) {
		if (playlistMusics != null && playlistMusics.size() > 0) {
		    
		    ContentValues cv = new ContentValues();
		    
		    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		    
	    	for (int i = 0; i < playlistMusics.size(); ++i) {
	    		PlaylistMusic playlistMusic = playlistMusics.get(i);
	    		if (playlistMusic != null) {
					// The new list is built by PlaylistUserSync.appendUserId from the list held in
					// memory. If the row changed in the database after it was read, that change is
					// replaced by this value.
					cv.put("song_sync_user_ids", PlaylistUserSync.appendUserId(playlistMusic.getSongSyncUserIds(), userId));

					StringBuilder whereBuilder = new StringBuilder();
		    		whereBuilder.append("plistid").append("=").append(playlistMusic.getPlaylistId()).append(" AND ")
		    		.append("songid").append("=").append(playlistMusic.getSongId());
		    		ops.add(ContentProviderOperation
		    				.newUpdate(PlaylistSongUris.playlistSongOpenUri)
		    				.withValues(cv)
		    				.withSelection(whereBuilder.toString(), null)
		    				.build());
		    	}
		    }
	    	
	    	if(!ops.isEmpty()){
	    		BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
	    	}
		}
	}

	/**
	 * Writes the eight pinyin and digit-name columns of each row back to the playlist row matched
	 * by plistid and songid. All updates go in one BatchProvider batch. Null entries are skipped.
	 */
	public static void updatePinyinNames(ArrayList<PlaylistMusic> fixKGPlaylistMusics) {
		if (fixKGPlaylistMusics != null && fixKGPlaylistMusics.size() > 0) {

			ContentValues cv = new ContentValues();

			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

			for (int i = 0; i < fixKGPlaylistMusics.size(); ++i) {
				PlaylistMusic kgPlaylistMusic = fixKGPlaylistMusics.get(i);
				if (kgPlaylistMusic != null) {
					cv.put("singer_pinyin_name", kgPlaylistMusic.getSingerPinyinName());
					cv.put("singer_pinyin_name_simple", kgPlaylistMusic.getSingerPinyinNameSimple());
					cv.put("singer_digit_name", kgPlaylistMusic.getSingerDigitName());
					cv.put("singer_digit_name_simple", kgPlaylistMusic.getSingerDigitNameSimple());
					cv.put("song_pinyin_name", kgPlaylistMusic.getSongPinyinName());
					cv.put("song_pinyin_name_simple", kgPlaylistMusic.getSongPinyinNameSimple());
					cv.put("song_digit_name", kgPlaylistMusic.getSongDigitName());
					cv.put("song_digit_name_simple", kgPlaylistMusic.getSongDigitNameSimple());

					StringBuilder whereBuilder = new StringBuilder();
					whereBuilder.append("plistid").append("=").append(kgPlaylistMusic.getPlaylistId()).append(" AND ")
							.append("songid").append("=").append(kgPlaylistMusic.getSongId());
					ops.add(ContentProviderOperation
							.newUpdate(PlaylistSongUris.playlistSongOpenUri)
							.withValues(cv)
							.withSelection(whereBuilder.toString(), null)
							.build());
				}
			}

			BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);
		}
	}

	/**
	 * Counts playlist rows. A positive id counts one playlist. Any other id counts across
	 * playlists: when a user name is set, it counts rows with islocalmusic 0 in type 2 playlists
	 * owned by the login accounts; with no user name, it counts rows in type 1 playlists. Returns
	 * 0 when the query fails.
	 */
	public static int countPlaylistSongs(int playlist_id) {
		
		String sql = "select count(*) from playlistsong"
				+ " left join kugou_playlists  on playlistsong.plistid"
				+ " = kugou_playlists._id";
		String selectionArgs[] = null;
		if(playlist_id > 0){
			sql += " where playlistsong.plistid = " + playlist_id;
		}else{
			String username = UserSettings.getUserName();
			if(!TextUtils.isEmpty(username)){
				KGPlayListDao.UserAccountHelper userAccountHelper = KGPlayListDao.getLoginAccounts();
				 // The accounts go in as placeholders and are bound through selectionArgs, so only
				 // the playlist id path builds its number into the text.
				 String userAccountField = " and kugou_playlists.userAccount in (" + userAccountHelper.placeholders +  ")";
				 selectionArgs = KGPlayListDao.SelectionArgs.concat(selectionArgs,userAccountHelper.accounts);
				 sql += " where kugou_playlists.type = 2 and islocalmusic = 0" + userAccountField;
			}else{
				sql += " where kugou_playlists.type = 1";
			}
		}
		
		Cursor c;
		try {
		    c = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
						null, sql, selectionArgs, null);
		} catch (Exception e) {
			if (false) {
				c.close();
			}
			c = null;
		}
		int ret = 0;
		
		// A count(*) query gives one row, so this reads that single value.
		while (c != null && c.moveToNext()) {
			
			ret = c.getInt(0);
		}
		
		if (c != null) {
			c.close();
		}
		return ret;
	}

	/**
	 * Passes -1 so the count spans playlists under the account or type rules in countPlaylistSongs
	 * rather than a single list.
	 */
	public static int countAllPlaylistSongs() {
		return countPlaylistSongs(-1);
	}
	
	/**
	 * Sums countPlaylistSongs over the playlists returned by KGPlayListDao.getPlaylists(1). This
	 * issues one count query per playlist. Returns 0 when that call returns null.
	 */
	public static int countSongsInUserPlaylists() {
		int ret = 0;
		ArrayList<Playlist> pl = KGPlayListDao.getPlaylists(1);
		
		if (pl != null) {
			for (int i = 0; i < pl.size(); i++) {
				
				Playlist kgPlaylist = pl.get(i);
				int playlistId = kgPlaylist.getPlaylistId();
				int tmp = countPlaylistSongs(playlistId);
				ret += tmp; 
			}
		}
		return ret;
	}
	
	/**
	 * Returns the order weight of the song in the list, or 0 when there is no row or the query
	 * throws. Note that getFileOrderWeightByHash reports a missing row as -1 instead.
	 */
	public static int getFileOrderWeight(int userListId,long songID) {
		
		int fileOrderWeight = 0;

		StringBuilder where = new StringBuilder();
		
		Cursor cur = null;
		try {
			where.append("songid").append(" =  ").append(songID);
			where.append(" and ");
			where.append("plistid").append(" = ").append(userListId);
			
			cur = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongOpenUri, 
					new String[]{"cloudfileorderweight"}, 
					where.toString(), 
					null, null);
			if (cur != null && cur.moveToNext()) {
				fileOrderWeight = cur.getInt(cur.getColumnIndexOrThrow("cloudfileorderweight"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}	
		}
		return fileOrderWeight;
	}
	
	/**
	 * Returns max(cloudfid) for the list, or 0 when the query fails or returns no row. Only the
	 * last row is kept, and an aggregate query gives one row.
	 */
	public static int getMaxCloudFileId(int userListId) {

		int ret = 0;
		
		String sql = "select max(cloudfid) from playlistsong where plistid = " + userListId;

		Cursor c;
		try {
		    c = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
						null, sql, null, null);
		} catch (Exception e) {
			if (false) {
				c.close();
			}
			c = null;
		}
		if (c != null) {
			while (c.moveToNext()) {
				ret = c.getInt(0);
			}

			if (c != null) {
				c.close();
			}
		}
		return ret;
	}
	
	/**
	 * Returns min(cloudfileorderweight) for the list, or 0 when the query fails or returns no row.
	 */
	public static int getMinFileOrderWeight(int userListId) {
		
		int ret = 0;
		
		String sql = "select min(cloudfileorderweight) from playlistsong where plistid = " + userListId;

		Cursor c;
		try {
		    c = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
						null, sql, null, null);
		} catch (Exception e) {
			if (false) {
				c.close();
			}
			c = null;
		}
		if (c != null) {
			while (c.moveToNext()) {
				ret = c.getInt(0);
			}

			if (c != null) {
				c.close();
			}
		}
		return ret;
		
	}
	
	/**
	 * Returns max(cloudfileorderweight) for the list, or 0 on failure. Unlike the min and
	 * max-cloudfid versions, this one also catches errors thrown while reading rows, and it closes
	 * the cursor in finally.
	 */
	public static int getMaxFileOrderWeight(int userListId) {
		
		int ret = 0;
		
		String sql = "select max(cloudfileorderweight) from playlistsong where plistid = " + userListId;

		Cursor c = null;
		try {
		    c = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongEndUri,
						null, sql, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					ret = c.getInt(0);
				}
			}
		} catch (Exception e) {
			if (DebugLog.isDebugEnabled())
				e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ret;
		
	}
	
	/**
	 * Maps each song id in the list to its islocalmusic value. Song ids are read back with getInt,
	 * so the keys are ints. A null or empty songIds list drops the IN clause, and then every row
	 * of the playlist is returned. Errors are printed and give whatever was read so far.
	 */
	public static Map<Integer, Integer>  getIsLocalMap(List<Long> songIds, int userListId) {
		Map<Integer, Integer> isLocalList = new HashMap<Integer, Integer>();
		
		StringBuilder where = new StringBuilder();
		Cursor cur = null;
		try {
			if (songIds != null && songIds.size() > 0) {
				StringBuilder hashCodes = new StringBuilder();
				for (int i = 0; i < songIds.size(); i++) {
					long songId = songIds.get(i);
					if (hashCodes.length() != 0) {
						hashCodes.append(", ");
					}
					// Each id is written as a quoted literal, for example 5 and 9 give "'5', '9'".
					hashCodes.append("'" + songId + "'");
				}
				
				where.append("songid").append(" in (").append(hashCodes.toString()).append(")");
				where.append(" and ");
				
			}
			where.append("plistid").append(" = ").append(userListId);
			cur = KGCommonApplication.getAppContext().getContentResolver().query(PlaylistSongUris.playlistSongOpenUri, 
					new String[]{"songid", "islocalmusic"}, 
					where.toString(), 
					null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					int isLocal = cur.getInt(cur.getColumnIndexOrThrow("islocalmusic"));
					int hash = cur.getInt(cur.getColumnIndexOrThrow("songid"));
					// When one song id appears in more than one row, the last row read wins.
					isLocalList.put(hash, isLocal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}	
		}
		return isLocalList;
	}
}
