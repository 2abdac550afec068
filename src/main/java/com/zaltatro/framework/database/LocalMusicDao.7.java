package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MusicUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.KGLog;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.BatchProvider;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that read and change local music rows through content providers. The queries LEFT
 * JOIN localmusic to kugou_songs and file, so a localmusic row with no matching song or file row
 * still comes back, with those columns null.
 */
public class LocalMusicDao {
    /**
     * Both empty lists are returned as-is for empty input, so every such call hands back this same
     * shared instance.
     */
    private static final ArrayList<LocalMusic> emptyList = new ArrayList<LocalMusic>(0);
    private static ArrayList<LocalMusic> sEmptyLocalMusicList = new ArrayList<LocalMusic>(0);
    
    /**
     * The whole SELECT is passed as the selection string with a null projection. The rows
     * therefore depend on the provider behind LocalMusicContract.contentUri running it as a
     * complete statement.
     */
    @SuppressWarnings("deprecation")
    public static ArrayList<LocalMusic> queryLocalAudiosFromKGSongByClassification(String classificationField, String classificationName, int sortType, boolean filterIsUserAdd){
        // classificationField is placed into the SQL as a column expression, not bound as an
        // argument. An empty field returns the shared empty list without querying.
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
        // Sort type 1 also makes the match case-insensitive by applying LOWER on both sides. Other
        // sort types compare exactly, so "Jay" matches "jay" only when sortType is 1.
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
            // This fragment has no leading space, so every fragment before it must end with a
            // space: " IS NULL ", ")=LOWER(?) " and "localmusic.is_user_add = 1 " all do.
            selectBuilder.append("ORDER BY ").append(sortName);
        }
        
        String[] selectionArgs = null;
        if(classificationName != null){
            selectionArgs = new String[]{classificationName};
        }
        Context context = KGCommonApplication.getAppContext();
        Cursor cursor = null;
        try{
            // Any provider exception leaves cursor null, and it is still passed on to
            // getMusicAndFileFromAttachCursor.
            cursor = context.getContentResolver().query(LocalMusicContract.contentUri, null, selectBuilder.toString(), selectionArgs, null);
        }catch(Exception e){
            if( cursor != null ){
            	cursor.close();
            }            
            cursor = null;
        }
      
        ArrayList<LocalMusic> list = getMusicAndFileFromAttachCursor(cursor);
        return list;
    }   
    
    /**
     * Sorts known entries by whether their file is on disk. Existing paths go lowercased into
     * existHashCache and missing entries go into nonexistFiles. Entries with an empty path, or
     * whose existence check returns null, are added to neither.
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
                        KGLog.d("vz-ScanUtil-LocalMusicDao", "filepath " + path);
                    }else{
                        if(b){
                            // The path is stored lowercased, so lookups against existHashCache
                            // must lowercase too.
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
     * Returns the local entries whose kugou_songs.hashValue equals hashName, lowest
     * file.qualitytype first. An empty hash returns the shared empty list.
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
        ArrayList<LocalMusic> list;
        if (songs == null || songs.size() <= 0) {
            list = emptyList;
        } else {
            StringBuilder songhashs = new StringBuilder();
            ArrayList<String> hashArgs = new ArrayList<String>();
            // One "?" is added per song that has a non-empty hash, and null songs are skipped. For
            // songs [h1, null, "", h2] the clause is " in (?,?)" with args [h1, h2]. If every song
            // is skipped, the clause is " in ()" with no arguments, and SQLite matches no row for
            // that.
            songhashs.append(" in (");
            for (KGSong song : songs) {
                if(song==null||TextUtils.isEmpty(song.getHashValue())){
                    continue;
                }
                songhashs.append("?,");
                hashArgs.add(song.getHashValue());
            }
            // The trailing comma exists only if at least one placeholder was added; otherwise the
            // last character is "(".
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
            
            // The ordering is by qualitytype ascending, the same as in getSameMusicList.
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
     * Deletes every entry whose file path begins with any of the given strings. Entries with no
     * file object are kept here, unlike in clearFilterFolderFile. deleteLocalMusic is called even
     * when nothing matched.
     */
    public static void clearRepeatMountsFile(HashSet<String> repeatMounts) {
        ArrayList<LocalMusic> musicfiles = LocalMusicDao.getLocalMusicWithFile(-1);
        ArrayList<LocalMusic> paramList = new ArrayList<LocalMusic>();
        if(null != musicfiles) {
            for(LocalMusic musicfile : musicfiles) {
                if(musicfile.getFile() != null) {
                    String filePath = musicfile.getFile().getPath();
                    if(!TextUtils.isEmpty(filePath)) {
                        for(String path : repeatMounts) {
                            if(filePath.startsWith(path)) {
                                paramList.add(musicfile);
                                break;
                            }
                        }
                    }
                }
            }
        }
        LocalMusicDao.deleteLocalMusic(paramList.toArray(new LocalMusic[0]));
    }
    /**
     * 批量删除本地歌曲
     * @param songs 要删除的歌曲
     */
    public static void batchDeleteAudioFromKGSongs(List<LocalMusic> songs) {
        // Null or empty input returns without calling deleteLocalMusic.
        if(null == songs || songs.size() == 0) {
            return;
        }
        LocalMusicDao.deleteLocalMusic((LocalMusic[]) songs.toArray(new LocalMusic[songs.size()]));
        
    }
    /**
     * 
     *  清除过滤文件夹中的歌曲及没有文件的歌曲
     */
    @SuppressWarnings("deprecation")
    public static void clearFilterFolderFile() {
        HashSet<String> excludedFolders = MusicUtils.getExcludedPaths(KGCommonApplication.getAppContext());
        ArrayList<LocalMusic> musicfiles = LocalMusicDao.getLocalMusicWithFile(-1);
        ArrayList<LocalMusic> paramList = new ArrayList<LocalMusic>();
        if(musicfiles != null && musicfiles.size() > 0) {
            for(LocalMusic musicfile : musicfiles) {
                if(musicfile.getFile()!=null){
                    String filePath = musicfile.getFile().getPath();
                    if(!TextUtils.isEmpty(filePath)) {
                        for(String path : excludedFolders) {
                            if(filePath.equals(path)) {
                                paramList.add(musicfile);
                                break;
                            }
                        }
                    }
                }else{
                    paramList.add(musicfile);
                }
            }
        }
        LocalMusicDao.deleteLocalMusic(paramList.toArray(new LocalMusic[0]));
    }
    
    /**
     * 更新本地歌曲是否需要校正
     * @param song 要更新的歌曲
     */
    public static void updateIsNeedCorrectSong(LocalMusic song){
        try{
            Context context = KGCommonApplication.getAppContext();
            
            ContentValues values = new ContentValues();
            values.put("is_need_correct_song", song.getNeedCorrectSong());
            values.put("is_finish_correct_song", song.getFinishCorrectSong());
            String selection = "fileid = " + song.getFileId();
            context.getContentResolver().update(LocalMusicContract.endUri, values , selection, null);
        }catch(Exception e){
            e.printStackTrace();
        }
    }    
    
    /**
     * Adds one update per song, keyed by both songid and fileid, and applies them as a single
     * batch. It returns true only if the batch call returns without an exception. A null list
     * throws inside the try, so it returns false.
     */
    public static boolean updateIsUserAdd(ArrayList<LocalMusic> kgSongs , boolean isAdd){
        
        try{          
            ContentValues values = new ContentValues();
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for(LocalMusic kgSong : kgSongs){
                values.clear();
                values.put("is_user_add", isAdd ? 1 : 0);
                String selection = "songid = " + kgSong.getSongId() + " AND fileid = " + kgSong.getFileId();
                ops.add(ContentProviderOperation.newUpdate(LocalMusicContract.endUri).withValues(values).withSelection(selection, null).build());
            }
                        
            BatchProvider.applyBatch2(KGCommonApplication.getAppContext(), ops);

            
            return true;
            
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }
    

    /**
     * The null selection makes this apply to every row under endUri, marking all as user-added and
     * not deleted.
     */
    public static void resetIsUserAdd(){
        
        try{
            Context context = KGCommonApplication.getAppContext();
            ContentValues values = new ContentValues();
            values.put("is_user_add", 1);
            values.put("is_delete", 0);
            context.getContentResolver().update(LocalMusicContract.endUri, values , null, null);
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
        Context context = KGCommonApplication.getAppContext();
        Cursor cursor = null;
        int count = 0;
        try{
            cursor = context.getContentResolver().query(KugouSongsContract.songsPathUri, new String[]{"artistName", "display_name", "_id"}, null, null, null);    
            // On an empty cursor isAfterLast is already true, so the loop does not run and the
            // method returns false. A null cursor throws into the empty catch and also gives
            // false.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){                 
                String disPlayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                String artistName = cursor.getString(cursor.getColumnIndexOrThrow("artistName"));
                long  id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                ArtistMatcher matcher = ArtistMatcher.getInstance(context);
                String[] spliteName = matcher.splitArtistAndTitle(disPlayName);  
                // This value is captured before the truncation below, so the check uses the first
                // artist but the full split artist is written. If the split artist is "A、B", the
                // unknown-artist test uses "A" and "A、B" is stored.
                String splitedArtistName = spliteName[0];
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
        // The result is true when at least one row was rewritten.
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
        // Only rows with is_user_add = 1 and is_delete = 0 are read. The result is null if the
        // query fails.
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
      
        ArrayList<String> list = getMusicAndFileFromAttachCursorForStatics(cursor);
        return list;
        
    }
    
    /**
     * Returns the distinct non-null file paths in first-seen order. It always closes the cursor it
     * is given. A null cursor, or any exception while reading, gives null instead of a list.
     */
    public static ArrayList<String> getMusicAndFileFromAttachCursorForStatics(Cursor cursor){
        if (cursor != null) {
            // The set removes duplicate paths while the list keeps cursor order. A path appears
            // once even if several localmusic rows share it.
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
