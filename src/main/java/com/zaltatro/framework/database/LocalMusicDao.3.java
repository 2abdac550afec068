package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import java.util.ArrayList;

/**
 * Static helpers over the localmusic table, joined with kugou_songs and file for reads. Every
 * reader checks that the database file exists before querying. The readers differ in how they
 * fail, so check which one a caller uses.
 */
public class LocalMusicDao {

    /**
     * Shared empty result, returned by the user-add readers when the query yields no rows. Every
     * caller gets this same instance, so callers must never add to it.
     */
    private static final ArrayList<LocalMusic> emptyList = new ArrayList<LocalMusic>(0);

    
    /**
     * 获取kgmusicwrapper列表，默认按照weight排序，如果weight相等，则按照创建时间排序
     */
    public static ArrayList<KGMusicWrapper> getKGMusicWrapperFromKGSongsSortedByWeight() {
        ArrayList<KGMusicWrapper> list;
        if (!DatabaseHelperV7.isDatabaseFileExist()) {
            return new ArrayList<KGMusicWrapper>(0);
        } else {
            try {
                // LEFT JOINs keep a localmusic row even with no kugou_songs or file match; those
                // columns then read as NULL. There is no is_delete filter, so rows marked deleted
                // are included. Equal weights fall back to newest addedtime first.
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
                    // CONTENT_URI, with no projection or arguments. If the query throws, c stays
                    // null and is still handed on.
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                // Any failure here, including inside the cursor reader, is caught below.
                list = getKGMusicWrapperAndFileFromAttachCursor(c);
            } catch (Exception e) {
                // On failure this returns null, not an empty list. Callers must handle both null
                // and an empty list.
                list = null;
                e.printStackTrace();
            }
            return list;
        }
    }
    

    /**
     * Returns every localmusic row, user-added or not and deleted or not, ordered by play count.
     * Returns a fresh empty list when there is no database file and null on failure.
     */
    public static ArrayList<KGMusicWrapper> getKGMusicWrapperFromKGSongsSortedByPlayCount() {
        ArrayList<KGMusicWrapper> list;
        if (!DatabaseHelperV7.isDatabaseFileExist()) {
            return new ArrayList<KGMusicWrapper>(0);
        } else {
            try {
                // Rows with no playcount match get NULL there. SQLite sorts NULL lowest, so under
                // DESC never-played songs come after all played ones, newest added first.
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
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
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
     * Second shared empty result, used when there is no database file and on failure. It must stay
     * unmodified for the same reason as emptyList.
     */
    private static ArrayList<LocalMusic> sEmptyLocalMusicList = new ArrayList<LocalMusic>(0);
    /**
     * 获取本地音乐列表， 根据添加时间排序
     */
    public static ArrayList<LocalMusic> getAudioFromKGSongsSortedByTime() {
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	try {
        		// Unlike the other readers these are inner JOINs, so a localmusic row missing its
        		// kugou_songs or file row is dropped. Nothing filters on is_user_add or is_delete.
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
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
                }catch (Exception e){
                	c = null;
                	if(c != null)
                		c.close();
                }
                // The rows are returned as read, without updateFileInfo. Any exception yields the
                // shared empty list.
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
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                list = getMusicAndFileFromAttachCursor(c);
                // A null or empty read returns emptyList and skips updateFileInfo. The exception
                // path returns sEmptyLocalMusicList instead; both are empty.
                if (list == null || list.size() == 0) {
                    return emptyList;
                } else {
                	// Runs inside the try, so if it throws, the rows already read are dropped and
                	// the empty list is returned.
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
        if(!DatabaseHelperV7.isDatabaseFileExist()){
        	return sEmptyLocalMusicList;
        }else{
        	ArrayList<LocalMusic> list;
        	try {
        		// Filters out deleted rows but keeps rows that were not user-added. Songs with no
        		// playcount row sort after all played ones.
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
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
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
        		// Only user-added, non-deleted rows, in the order saved by
        		// saveFromKGSongsSortedByWeight. Equal weights fall back to newest first.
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
                    c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.CONTENT_URI, null, queryStatement, null, null);
                } catch (Exception e) {
                    c = null;
                    if (c != null)
                        c.close();
                }
                list = getMusicAndFileFromAttachCursor(c);
                if (list == null || list.size() == 0) {
                    return emptyList;
                }
                // Reached only with a non-empty list.
                updateFileInfo(list);
            } catch (Exception e) {
                e.printStackTrace();
                list = sEmptyLocalMusicList;
            }
            return list;
        } 
    }
    
    
    /**
     * Stores each song's position in the given list as its weight, so reading back by weight ASC
     * restores this order. For example, [A, B, C] get weights 0, 1, 2. Updates are keyed by
     * fileid, so every localmusic row sharing a fileid gets the same weight. All updates go in one
     * batch. A null list throws inside the try and nothing is written.
     */
    public static void saveFromKGSongsSortedByWeight(ArrayList<LocalMusic> localMusics) {
        try {
        	long time =  System.currentTimeMillis();
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            int count = localMusics.size();
            for (int i=0;i<count;i++) {
                ContentProviderOperation cpo = getMusicWeightContentValues(localMusics.get(i).getFileId(), i);
                cpos.add(cpo);
            }
            LocalMusicDao.applyBatch(cpos);
            // Logs the elapsed milliseconds for building and applying the batch.
            DebugLog.logDebug("saveTime", "time = "+(System.currentTimeMillis()-time));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Builds one update that sets weight on rows whose fileid matches. The id is written into the
     * selection text rather than bound. As a long it renders only as digits and an optional minus
     * sign; for example, 42 gives "fileid=42". Targets OPEN_URI, the same URI setMusicWeight
     * updates through.
     */
    public static ContentProviderOperation getMusicWeightContentValues(long fileID, int curWeight) {
        StringBuilder where = new StringBuilder();
        where.append("fileid").append("=").append(fileID);
        
        ContentValues val = new ContentValues(1);
        val.put("weight", curWeight);
        return ContentProviderOperation.newUpdate(LocalMusicContract.OPEN_URI).withValues(val).withSelection(where.toString(), null).build();
    }

    /**
     * Unlike the batch path, this matches on localmusic._id, not fileid, binds the id as an
     * argument and applies the update immediately.
     */
    public static void setMusicWeight(long id, int weight) {
        String where = "_id =?";
        String[] args = {"" + id};

        ContentValues values=new ContentValues();
        values.put("weight",weight);

        KGCommonApplication.getAppContext().getContentResolver().update(LocalMusicContract.OPEN_URI, values, where, args);
    }

    /**
     * Returns the largest stored weight. An empty table makes max() NULL, which getInt reads as 0.
     * Any failure, including a null cursor, also returns 0, so callers cannot tell these cases
     * apart from a real maximum of 0.
     */
    public static int getMaxMusicWeight() {
        int weight = 0;
        Cursor c = null;
        try {
        	  String sql = "select max(weight) from localmusic";
              // The SQL goes through END_URI as the selection, like the readers pass theirs
              // through CONTENT_URI.
              c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.END_URI, null, sql, null, null);
              c.moveToFirst();
              weight = c.getInt(0);
        } catch (Exception e) {
        } finally {
            // Closing is guarded separately so an error on close cannot escape this method.
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
            }
        }
        return weight;
    }

    /**
     * Returns the weight of the row with this _id, or -1 when the cursor is null or any step
     * throws. A missing row makes getInt fail after moveToFirst returns false. That failure is
     * caught, so the result is -1. A stored NULL weight reads as 0.
     */
    public static int getMusicWeight(long id) {
        int weight = -1;
        String where = "_id =?";
        String[] args = {"" + id};

        Cursor c = null;
        try {
            c = KGCommonApplication.getAppContext().getContentResolver().query(LocalMusicContract.OPEN_URI, null, where, args, null);
            if (c != null) {
                c.moveToFirst();
                weight = c.getInt(c.getColumnIndex("weight"));
            }
        } catch (Exception e) {
        } finally {
            // Closed on every path, including after an exception.
            if (c != null)
                c.close();
        }
        return weight;
    }
    
}
