package com.zaltatro.framework.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.FileContract;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ChineseTextUtils;
import com.zaltatro.framework.common.utils.ArtistMatcher;
import com.zaltatro.framework.database.util.BatchProvider;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMusicDao {

	/**
	 * This single instance is handed to every caller that gets an empty result, so callers must
	 * not add to it.
	 */
	private static final ArrayList<LocalMusic> emptyList = new ArrayList<>(0);
	
	public static int countLocalKGMusics(){
		Uri uri = LocalMusicContract.openUri;
		// This counts user-added rows that are not marked deleted.
		String where = "is_user_add= 1 AND is_delete=0";
		int count = count(uri,where,null);
		return count;
	}
	
	public static ArrayList<LocalMusic>  getLocalMusicWithFile(int deleteState) {
		ArrayList<LocalMusic> localMusics = null;
		try {
			String sql = "SELECT file.fileid,file.fileuserkey,file.filehash,file.filesize,file.extname,file.filepath,file.parentpath,file.source,file.mimetype,file.musicname,file.musichash,file.qualitytype,file.bitrate,file.classid,file.duration,file.singer,file.songname,file.albumname,file.downloadurl,file.file_pinying_name,file.singer_pinying_name,file.song_pinying_name,file.file_pinying_name_simple,file.singer_pinying_name_simple,file.song_pinying_name_simple,file.file_digit_name,file.singer_digit_name,file.song_digit_name,file.file_digit_name_simple,file.singer_digit_name_simple,file.song_digit_name_simple,file.addedtime,file.lastmotifytime,file.is_form_yueku,localmusic._id,localmusic.fileid,localmusic.songid,localmusic.musictype,localmusic.fee_album_id,localmusic.is_finish_correct_song,localmusic.is_need_correct_song,kugou_songs.display_name,kugou_songs.trackName,kugou_songs.albumName,kugou_songs.album_id,kugou_songs.album_match_time,kugou_songs.track_id,kugou_songs.artistName,kugou_songs.genre,kugou_songs.artist_id,kugou_songs.size,kugou_songs.hashValue,kugou_songs.bitrate,kugou_songs.duration,kugou_songs.m4a_hash,kugou_songs.m4a_size,kugou_songs.m4aUrl,kugou_songs.hash_320,kugou_songs.size_320,kugou_songs.sq_hash,kugou_songs.sq_size,kugou_songs.mvHashvalue,kugou_songs.mvtrack,kugou_songs.mvtype,kugou_songs.mv_match_time,kugou_songs.is_server_hash,kugou_songs.genre_id,kugou_songs.accompaniment_hash,kugou_songs.accompaniment_time,kugou_songs.charge FROM localmusic LEFT JOIN kugou_songs ON kugou_songs._id = localmusic.songid LEFT JOIN file ON file.fileid=localmusic.fileid";
			// A negative deleteState reads rows of any delete state. Any other value is put
			// directly into the WHERE clause.
			if( deleteState > -1){
				sql += " WHERE localmusic.is_delete="+deleteState;
			}
			Cursor cursor = null;
			boolean isUseSystemDataBase = false;
			try {
				// The complete SELECT goes in the selection argument, with null projection,
				// selection args and sort order.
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
			// The cursor is null here if the query threw.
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
		// The shared emptyList is returned when the database file is missing.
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
		long e = System.currentTimeMillis();
		DebugLog.logDebug("LocalMusicTime", "database time: " + (e - start));
		// A null or empty result returns the shared emptyList instead of the query's own list.
		if (localMusics == null||localMusics.size()==0) {
			return emptyList;
		}else {
			// This must run before the sort, because the comparators read the singer and song
			// pinyin it fills in.
			updateFileInfo(localMusics);
			DebugLog.logDebug("robin","update database time: "+(System.currentTimeMillis()-e));
		}
		
		
		try {
			if (flag == 1) {
				// With a single item no comparator runs, so the name type is set here. With two or
				// more, the comparator computes it lazily. flag 1 types by song name, and any
				// other value types by singer.
				if (localMusics.size() == 1) {
					KGFile kgfile = localMusics.get(0).getFile();
					int type = songNameType(kgfile.getSongName());
					kgfile.setNameType(type);
				}else {
					Collections.sort(localMusics, new Comparator<LocalMusic>() {

						public int compare(final LocalMusic localMusic1, final LocalMusic localMusic2) {
							return compareFiles(localMusic1, localMusic2);
						}
						public int compareFiles(LocalMusic musicfile1, LocalMusic musicfile2) {

							return sortByName(musicfile1.getFile(), musicfile2.getFile());
						}
					});
				}
				
				
			}else {
				if (localMusics.size()==1) {
					KGFile kgfile = localMusics.get(0).getFile();
					int type = songNameType(kgfile.getSinger());
					kgfile.setNameType(type);
				}else {
					Collections.sort(localMusics, new Comparator<LocalMusic>() {

						public int compare(final LocalMusic localMusic1, final LocalMusic localMusic2) {
							return compareFiles(localMusic1, localMusic2);
						}
						public int compareFiles(LocalMusic musicfile1, LocalMusic musicfile2) {

							return sortBySinger(musicfile1.getFile(), musicfile2.getFile());
						}
					});

				}
				
				
			}

		} catch (Exception e2) {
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
		ArrayList<KGMusicWrapper> localMusics = null;
		if (!DatabaseHelperV7.isDatabaseFileExist()) {
			return new ArrayList<KGMusicWrapper>(0);
		}
		// Unlike the sorted LocalMusic query, this one does not filter on is_delete.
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
		// If the cursor is null, localMusics stays null and the method returns null, not an empty
		// list.
		if (cursor != null) {
			localMusics = getKGMusicWrapperAndFileFromAttachCursor(cursor);
			// This sets a process-wide system property that stays set for every later caller in
			// the process, not only for the two sorts below.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			if (sort_type == 1) {
				Collections.sort(localMusics, new Comparator<KGMusicWrapper>() {

					public int compare(final KGMusicWrapper localMusic1, final KGMusicWrapper localMusic2) {
						return compareWrappers(localMusic1, localMusic2);
					}


					public int compareWrappers(KGMusicWrapper musicfile1, KGMusicWrapper musicfile2) {

						return sortByName(musicfile1.getFile(), musicfile2.getFile());
					}
						});
			}else {
				Collections.sort(localMusics, new Comparator<KGMusicWrapper>() {

					public int compare(final KGMusicWrapper localMusic1, final KGMusicWrapper localMusic2) {
						return compareWrappers(localMusic1, localMusic2);
					}


					public int compareWrappers(KGMusicWrapper musicfile1, KGMusicWrapper musicfile2) {

						return sortBySinger(musicfile1.getFile(), musicfile2.getFile());
					}
						});
			}
			
		}
		return localMusics;
	}
	
	/**
	 * 按照歌曲名比较两首本地歌曲
	 */
	private static int sortByName(KGFile musicfile1, KGFile musicfile2) {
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

		// Missing pinyin is derived from the name and stored back on the file, so the comparator
		// changes the objects it sorts. If both pinyin and name are empty, both become "".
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
		// INVALIDATE_SONGNAME means the type has not been computed yet. It is computed once from
		// the display name and cached on the file, so later comparisons of the same file skip
		// songNameType.
		if (type1 == INVALIDATE_SONGNAME) {
			type1 = songNameType(trackName1);
			musicfile1.setNameType(type1);
		}
		if (type2 == INVALIDATE_SONGNAME) {
			type2 = songNameType(trackName2);
			musicfile2.setNameType(type2);
		}
		int flag = sortByNameType(type1, type2, trackName1, trackName2, pinyin_1, pinyin_2);
		return flag;
	}

	/**
	 * 按照歌手名比较两首本地歌曲
	 */
	private static int sortBySinger(KGFile musicfile1, KGFile musicfile2) {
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
		// The type is cached in the same field sortByName uses. A file already typed from its song
		// name keeps that type when sorted by singer, and the reverse.
		if (type1 == INVALIDATE_SONGNAME) {
			type1 = songNameType(trackName1);
			musicfile1.setNameType(type1);
		}
		if (type2 == INVALIDATE_SONGNAME) {
			type2 = songNameType(trackName2);
			musicfile2.setNameType(type2);
		}
		int flag = sortByNameType(type1, type2, trackName1, trackName2, pinyin_1, pinyin_2);
		return flag;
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
	private static int sortByNameType(int type1, int type2, String songName1, String songName2, String pinyin1, String pinyin2) {
		// Any pair not matched below keeps 1, so the first name goes after the second.
		int result = 1;

		if (type1 == SONGNAME_CHINESE) {
			if (type2 == SONGNAME_CHINESE) {
				if (isRegExSame(pinyin1, pinyin2)) {
					result = songName1.compareTo(songName2);
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else if (type2 == SONGNAME_ENGLISH) {
				// If the Chinese name's pinyin starts with the same lowercase letter as the
				// English name, the Chinese name goes first. Otherwise the two are ordered by
				// pinyin.
				if (isRegExSame(pinyin1, pinyin2)) {
					result = -1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else {
				// Chinese names go before digit-led and other names.
				result = -1;
			}

		} else if (type1 == SONGNAME_ENGLISH) {

			if (type2 == SONGNAME_CHINESE) {
				if (isRegExSame(pinyin1, pinyin2)) {
					result = 1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else if (type2 == SONGNAME_ENGLISH) {
				if (isRegExSame(pinyin1, pinyin2)) {
					result = songName1.compareTo(songName2);
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
			} else {
				// English names go before digit-led and other names.
				result = -1;
			}

		} else if (type1 == SONGNAME_DIGIT) {

			// Digit-led names compare by their leading number, not as text. For example, "9
			// Crimes" (9) sorts before "10 Years" (10), although "10" < "9" as strings. Names with
			// equal numbers fall back to plain string order.
			if (type2 == SONGNAME_DIGIT) {
				long num1 = getStrNumber(songName1);
				long num2 = getStrNumber(songName2);
				// getStrNumber returns -1 when there are no usable leading digits, so that name
				// goes after the other one.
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
				// Digit-led names go after Chinese and English names and before all other names.
				result = 1;
			}

		} else if (type1 == SONGNAME_UNCERTAIN) {
			if (type2 == SONGNAME_DIGIT) {
				result = 1;
			} else if (type2 == SONGNAME_UNCERTAIN) {
				result = songName1.compareTo(songName2);
			} else {
				// Names of the other type go after every other type. Among themselves they use
				// plain string order.
				result = 1;
			}

			}else{
		    	// Any type outside the four known ones makes the pair compare as equal.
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
		int type = SONGNAME_UNCERTAIN;
		// A null or empty name is SONGNAME_UNCERTAIN.
		if (!TextUtils.isEmpty(songName)) {
			char ch = songName.charAt(0);
			// Only ASCII letters and digits count here. Full-width letters and digits, and
			// ideographs outside the CJK Unified Ideographs block, become SONGNAME_UNCERTAIN.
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
		char[] chars = songName.toCharArray();
		String s = "";
		long number = -1;
		for (char ch : chars) {
			// This collects only the run of leading ASCII digits. For example, "007 Bond" gives
			// "007", which parses to 7.
			if (ch >= 48 && ch <= 57) {
				s = s + String.valueOf(ch);

			}else {
				break;
			}
		}
		try {
			// An empty run, such as "Abc", or a run too long for a long makes Long.valueOf throw,
			// and the result stays -1.
			number = Long.valueOf(s);
		} catch (Exception e) {
		}
		return number;
	}
	/**
	 * 两个拼音是否以相同的小写字母开头
	 * @param str1 第一个拼音
	 *               
	 * @param str2 第二个拼音
	 *               
	 * @return  true /false
	 */
	public static boolean isRegExSame(String str1,String str2){
		boolean same = false;
		// This is true only when str1 starts with a lowercase a-z and str2 starts with exactly the
		// same char. For example, ("abc", "axy") is true, but ("Abc", "abc") and ("abc", "") are
		// false.
		if (!TextUtils.isEmpty(str1)) {
			char ch = str1.charAt(0);
			if (ch >= 'a' && ch <= 'z') {
				if (!TextUtils.isEmpty(str2)) {
					char ch1 = str2.charAt(0);
					same = ch == ch1;
				}
			}
		}
		return same;
		
	}
	
	private static void updateFileInfo(ArrayList<LocalMusic> files){
		List<KGFile> needUpdatefiles = new ArrayList<KGFile>();
		for (int i = 0; i < files.size(); i++) {
			// A row counts as already processed when it has a singer pinyin. Only rows without one
			// are rebuilt and written back.
			if (files.get(i).getFile() != null 
					&& TextUtils.isEmpty(files.get(i).getFile().getSingerPinyinName())) {
				String[] singer_song_names = new String[2];
				KGFile kgfile = files.get(i).getFile();
				boolean  corrected = files.get(i).getFinishCorrectSong();
				// If correction has not finished, singer and title are split from the raw music
				// name. Otherwise the stored singer and song name are kept. Index 0 is the singer
				// and index 1 is the title.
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
				// Segment 0 is the full pinyin and segment 1 is the simple form. Each is also
				// turned into T9 digits for the digit-name columns.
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
		// All changed rows go out in one batch, and only when at least one row changed.
		if (needUpdatefiles.size() > 0 ) {
			modifyKGFileInfo(needUpdatefiles);
		}
	}
	
	private static void modifyKGFileInfo(List<KGFile> modifyfiles) {

		long start = System.currentTimeMillis();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < modifyfiles.size(); i++) {
			KGFile musicfile = modifyfiles.get(i);
			if (musicfile != null) {
				ContentValues values = new ContentValues();
				// Every name column is written, including the file-name pinyin that updateFileInfo
				// leaves as it is.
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

				// The file id is put straight into the selection, with no selection args.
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
			ArrayList<KGMusicWrapper> localMusics = null;
			if (!DatabaseHelperV7.isDatabaseFileExist()) {
				return new ArrayList<KGMusicWrapper>(0);
			}
			try {
				// This lists user-added rows of any delete state, newest addedtime first.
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
					localMusics = getKGMusicWrapperAndFileFromAttachCursor(cursor);
			} catch (Exception e) {
				e.printStackTrace();
				localMusics = null;
			}
			return localMusics;
		}

}
