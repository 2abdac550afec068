package com.zaltatro.framework.database;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SongClassification;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.ExternalStorageScanner;
import com.zaltatro.common.settings.PlayerPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.PathFile;
import com.zaltatro.framework.database.util.MediaQueryHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.statistics.path.NavPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LocalMusicDao
{
	/**
	 * Written by getSongClassificationFromLocalMusicSoryByPath and read by isKugouFloder. Both
	 * start out null.
	 */
	private static HashSet<String> extStoreFolder = null;
	private static String downloadPath = null;

	/**
	 * Returned from several methods and shared across them, so it must stay empty.
	 */
	public static final ArrayList<SongClassification> sEmptySongClassificationList = new ArrayList<SongClassification>(0);

	public static ArrayList<SongClassification> getSongClassificationFromLocalMusicSoryByArtist() 
	{		
		ArrayList<SongClassification> result = null;
		Cursor cursor = null;

		// The LEFT JOIN with an equality in WHERE keeps only matched rows, as an inner join would.
		// Only user-added, undeleted songs count. Singers are grouped case-insensitively, so the
		// name, fileid and pinyin columns come from one row of each group, and groups are ordered
		// by song count, largest first.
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
			cursor = KGCommonApplication.getAppContext().getContentResolver().query(KugouSongsContract.songsEndPathUri, null, sql, null, null);

			if (cursor != null) {
				int size = cursor.getCount();
				result = new ArrayList<SongClassification>(size);
				// With size 0, an empty but non-shared list is returned.
				if (size > 0)
				{
					cursor.moveToFirst();
					for (int i = 0; i < size; i++)
					{
						SongClassification songclass = new SongClassification();
						songclass.setFileId((long)cursor.getInt(cursor.getColumnIndexOrThrow("fileid")));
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
		// Returned when the query yields no cursor or throws. The list is one shared static
		// instance, so callers must not add to it.
		return sEmptySongClassificationList;
	}

	public static ArrayList<SongClassification> getSongClassificationFromLocalMusicSoryByPath() 
	{
		ArrayList<SongClassification> result = null;
		// Refreshed on every call so that isKugouFloder sees the current download folder setting.
		downloadPath = PlayerPrefs.getInstance().getDownloadedFolder();
		try {
			// Uses the second storage folder set. A failed lookup or cast leaves an empty set, and
			// then isKugouFloder is always false.
			extStoreFolder = (HashSet<String>)ExternalStorageScanner.getStorageFolders().get(1);
		} catch (Exception e) {
			extStoreFolder = new HashSet<String>();
		}

		List<LocalMusic> musiclist = getLocalMusicWithFile(0);
		if(musiclist == null || musiclist.size()==0){
			return sEmptySongClassificationList;
		}
		HashMap<String,Integer> paths = new HashMap<String,Integer>();
		for(LocalMusic music : musiclist){
			if(music.getFile()==null) continue;
			String p = music.getFile().getParentPath();
			// Falls back to deriving the parent from the full file path when the stored parent
			// path is empty. If both are empty, the key stays empty and is skipped further down.
			if(TextUtils.isEmpty(p)){
				p = FileUtils.getParentPath(music.getFile().getFilePath());
			}
			if(paths.containsKey(p)){
				int num = paths.get(p);
				paths.put(p, num+1);
			}else{
				paths.put(p, 1);
			}
		}
		

		// Sized for every counted folder. Entries that are skipped below leave the list shorter.
		result = new ArrayList<SongClassification>(paths.size());
		for(Map.Entry<String, Integer> entry : paths.entrySet()){
			String name = entry.getKey();
			if (TextUtils.isEmpty(name)) {
				DebugLog.logError("localmusic","getSongClassificationFromLocalMusicSoryByPath name is null");
				continue;
			}
			File file = new PathFile(name);
			// Folders that no longer exist on disk are dropped, whatever their song count.
			if(file.exists()){
				SongClassification songclass = new SongClassification();
				// -1 because a folder entry stands for no single file.
				songclass.setFileId(-1l);
				songclass.setCount(entry.getValue());
				songclass.setName(name);
				// Tunebox folders go to the front, and a later one is placed ahead of an earlier
				// one. The other folders follow HashMap iteration order, which is unspecified.
				if(isKugouFloder(name)){
					songclass.setDisplayName("Tunebox");
					result.add(0, songclass);
				}else{
					result.add(songclass);
				}
			}
		}
	
		return result;
	}
	
	/**
	 * Requires music.getFile() to be non-null. The display name is the last non-empty path
	 * segment: "/sdcard/Music/" gives "Music". A path with no non-empty segment keeps the whole
	 * path as its name.
	 */
	public static SongClassification makeSongClassification(LocalMusic music){
		String parentPaht = music.getFile().getParentPath();
		SongClassification newAddSongClass = new SongClassification();
		newAddSongClass.setCount(1);
		newAddSongClass.setName(parentPaht);
		newAddSongClass.setFileId(-1l);
		newAddSongClass.setPath(parentPaht);
		String folderName = parentPaht;
		// Calls isKugouFloder, so the folder fields must already be set.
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
	 * Reads extStoreFolder and downloadPath, which only
	 * getSongClassificationFromLocalMusicSoryByPath fills in, so that method must have run first.
	 * With an empty folder set the loop never runs and the result is false, even for paths under
	 * the download folder.
	 */
	private static boolean isKugouFloder(String folderPath){
		boolean result = false;
		for (String floder : extStoreFolder) {
			// No separator is added between floder and the name, so any path whose next segment
			// only begins with "kgmusic" or "kugou" also matches.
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
	 * Always closes the cursor, so the caller must not use it afterwards. Any exception is
	 * swallowed with no log, and the rows read before it are returned. Without readAll, only the
	 * ids, music type and fee album id are filled in.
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
	 * Closes the cursor in every case. If an exception occurs, the rows read so far are returned.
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
	 * Builds each LocalMusic with its KGFile from a joined row. The first row for each file path
	 * is kept, and every other row is removed from the database.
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
					// Only a stored value of exactly 1 counts as true.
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
			e.printStackTrace();
			}
			finally {
						if (c != null)  c.close();
					}
		// Runs after the cursor is closed. Rows with an empty file path also land here and are
		// deleted, not only repeated paths. After an exception, the rows read before it are still
		// kept or deleted.
		if(mRepeatList.size()>0){
			deleteLocalMusic(mRepeatList.toArray(new LocalMusic[0]));
		}
		return mlist;
	}
	

	/**
	 * Returns 0 for a null cursor or any exception, for example getInt on an empty cursor, so 0
	 * does not prove that no rows match.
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
	

}
